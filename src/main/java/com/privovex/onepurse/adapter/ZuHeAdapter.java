/*
 * Binds a list of ZuHeBean combinations to rows inflated from item_zuhe_fragment, one bean per
 * row. getView reuses a recycled row and its cached ViewHolder when one is passed in. Otherwise it
 * inflates the layout, looks up the child views once and stores them in a holder set as the row's
 * tag. Each bind fills the avatar, site name, title, like icon, totals and a three-part ring,
 * reading the like flag from the parise_zuhe preferences keyed by the bean's iD.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.ZuHeBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.CircleImageView;
import com.privovex.onepurse.view.RoundProgressBarr;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 填充组合列表的适配器
 *
 */
public class ZuHeAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes the owner makes to this list show after
	 * notifyDataSetChanged.
	 */
	private List<ZuHeBean> lists;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Scratch value rewritten on every getView call; it carries nothing from one row to the next.
	 */
	private boolean isPraise;
	private SharedPreferences spPraise;

	public ZuHeAdapter(Context context, List<ZuHeBean> lists) {
		super();
		this.lists = lists;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		// 初始化SharedPreferences实例，文件名为parise_zuhe
		spPraise = context.getSharedPreferences("parise_zuhe",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean, so callers must index the list
		// themselves to reach the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ZuHeBean zuhe = lists.get(position);

		View view;
		ViewHolder holder;
		// view,可以复用
		if (convertView != null) {
			view = convertView;
			// A recycled row always carries a ViewHolder, because every row this adapter creates
			// is tagged in the else branch below.
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.item_zuhe_fragment, null);

			holder = new ViewHolder();
			holder.iv_touxiang = (CircleImageView) view
					.findViewById(R.id.iv_touxiang);
			holder.tv_yonghuming = (TextView) view
					.findViewById(R.id.tv_yonghuming);
			holder.tv_zongjie = (TextView) view.findViewById(R.id.tv_zongjie);
			holder.iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
			holder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			holder.tv_zongtouzi = (TextView) view
					.findViewById(R.id.tv_zongtouzi);
			holder.tv_touzi_num = (TextView) view
					.findViewById(R.id.tv_touzi_num);
			holder.rpb = (RoundProgressBarr) view.findViewById(R.id.rpb);
			holder.tv_renminbi = (TextView) view.findViewById(R.id.tv_renminbi);
			holder.tv_nianhuashouyilv = (TextView) view
					.findViewById(R.id.tv_nianhuashouyilv);
			holder.tv_dangqianyingkui = (TextView) view
					.findViewById(R.id.tv_dangqianyingkui);
			holder.ll_renminbi = (LinearLayout) view
					.findViewById(R.id.ll_renminbi);
			holder.ll_nianhuashouyilv = (LinearLayout) view
					.findViewById(R.id.ll_nianhuashouyilv);
			holder.ll_dangqianyingkui = (LinearLayout) view
					.findViewById(R.id.ll_dangqianyingkui);
			view.setTag(holder);
		}

		// Only a non-empty URL that starts with http is loaded, and TextUtils.isEmpty also treats
		// null as empty; anything else falls back to the bundled icon, so a recycled row never
		// keeps the previous avatar.
		if ((!TextUtils.isEmpty(zuhe.headUrl))
				&& (zuhe.headUrl.startsWith("http"))) {// 头像非空，自己装载

			bitmapUtils.display(holder.iv_touxiang, zuhe.headUrl);
		} else {// 默认图片
			holder.iv_touxiang.setImageResource(R.drawable.default_user_icon);
		}
		holder.tv_yonghuming.setText("[ " + zuhe.webName + " ]");// 网站名称

		holder.tv_zongjie.setText(zuhe.combinationName);// 总结标题：设置组合名称

		/**
		 * 从parise_zuhe中得到该组合"是否已经点赞"的信息，并用isPraise表示，默认值为false
		 */
		isPraise = spPraise.getBoolean(String.valueOf(
				lists.get(position).iD), false);

		// Both branches set an image so a recycled row does not keep the previous row's like icon.
		if (isPraise == true) {
			holder.iv_praise.setImageResource(R.drawable.article_praise_yes);
		} else {
			holder.iv_praise.setImageResource(R.drawable.article_praise_no);
		}
		holder.tv_praise.setText(String.valueOf(zuhe.priseCount));

		holder.tv_zongtouzi.setText("总投资  " + zuhe.totalAmount
				+ zuhe.totalAmountUnit);
		holder.tv_touzi_num.setText(String.valueOf(zuhe.totalCount));
		// The casts drop fractions, so 1200.9 becomes 1200. The ring's max is the sum of the three
		// parts: 1200 + 300 + 500 = 2000, so each segment shows its share of the whole.
		long lowProgress = (long) zuhe.lowAmount;
		long midProgress = (long) zuhe.mediumAmount;
		long highProgress = (long) zuhe.highAmount;
		long max = lowProgress + midProgress + highProgress;

		holder.rpb.setMax(max);

		// A part with no amount hides its legend row. Each branch resets visibility because rows
		// are reused.
		if (lowProgress == 0) {
			holder.ll_renminbi.setVisibility(View.GONE);
		} else {
			holder.ll_renminbi.setVisibility(View.VISIBLE);
		}

		if (midProgress == 0) {
			holder.ll_nianhuashouyilv.setVisibility(View.GONE);
		} else {
			holder.ll_nianhuashouyilv.setVisibility(View.VISIBLE);
		}

		if (highProgress == 0) {
			holder.ll_dangqianyingkui.setVisibility(View.GONE);
		} else {
			holder.ll_dangqianyingkui.setVisibility(View.VISIBLE);
		}

		holder.rpb.setProgress(lowProgress, midProgress, highProgress);
		// The legend shows the unrounded amount plus its unit, unlike the truncated value the ring
		// uses.
		holder.tv_renminbi.setText(zuhe.lowAmount + zuhe.lowAmountUnit);
		holder.tv_nianhuashouyilv.setText(CommonUtil
				.getNoPointRate(zuhe.mediumMinRate)
				+ "%"
				+ "-"
				+ CommonUtil.getNoPointRate(zuhe.mediumMaxRate)
				+ "%");

		// Only a negative rate takes the first color; zero and positive rates share the second.
		if (zuhe.highRate < 0) {	
			holder.tv_dangqianyingkui.setTextColor(Color.parseColor("#11B36C"));
		} else {
			holder.tv_dangqianyingkui.setTextColor(Color.parseColor("#FE6D72"));
		}

		holder.tv_dangqianyingkui.setText(CommonUtil.getNoPointRate(zuhe.highRate) + "%");

		return view;
	}

	/**
	 * Caches one row's child views so findViewById runs once per inflated row, not once per bind.
	 */
	class ViewHolder {
		CircleImageView iv_touxiang;// 头像
		TextView tv_yonghuming;// 用户名
		TextView tv_zongjie;// 总结
		ImageView iv_praise;// 点赞
		TextView tv_praise;// 赞数
		TextView tv_zongtouzi;// 总投资
		TextView tv_touzi_num;// 投资笔数
		RoundProgressBarr rpb;// 圆形进度条
		TextView tv_renminbi;// 人民币
		TextView tv_nianhuashouyilv;// 年化收益率
		TextView tv_dangqianyingkui;// 当前盈亏
		LinearLayout ll_renminbi, ll_nianhuashouyilv,
				ll_dangqianyingkui;// 人民币、年化收益率、当前盈亏
	}
}

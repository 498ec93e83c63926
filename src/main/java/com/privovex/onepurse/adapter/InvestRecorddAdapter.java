/*
 * Turns a list of InvestRecord entries into list rows, choosing one of three row layouts by
 * productType. Types 1, 2, 3, 6 and any unlisted type use item_invest_1 with rate, minimum amount
 * and duration. Type 5 uses item_invest_2 with up to three pictures, and types -1 and 4 use
 * item_invest_3 with a summary line. getView either inflates a layout and tags it with a holder,
 * or reads the holder back from a recycled view, then fills the fields and sets a click listener
 * that opens a detail screen. getItemViewType puts the same types into three recycling groups, so
 * a recycled view always carries the holder class that getView casts to.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.bean.InvestRecord;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class InvestRecorddAdapter extends BaseAdapter {

	/**
	 * Public fields: the list is read both while binding and later inside click listeners, so
	 * changes made to it after binding show up when a row is tapped.
	 */
	public Context context;
	public List<InvestRecord> lists;
	/**
	 * One image loader per adapter, shared by every row, that loads a URL into an ImageView.
	 */
	public BitmapUtils bitmapUtils;

	public InvestRecorddAdapter(Context context, List<InvestRecord> lists) {
		this.context = context;
		this.lists = lists;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int item) {
		return lists.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder that matches this record's layout group gets set; the other two stay
		// null for the whole call.
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		InvestRecord record = (InvestRecord) getItem(position);
		// Price and minimum amount are formatted once, before branching, although only the first
		// layout shows the minimum amount.
		double dou_price = record.amount;
		String str_price = CommonUtil.getNoZeroString(dou_price);
		double dou_qitoujine = record.investMinMoney;
		String str_qitoujine = CommonUtil.getNoZeroString(dou_qitoujine);
		if (convertView == null) {

			// Each branch inflates its layout, looks up its child views once and stores them as
			// the view's tag, so later binds skip findViewById.
			if (record.productType == 1 || record.productType == 2
					|| record.productType == 3 || record.productType == 6) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_invest_1, null);
				holder1 = new ViewHolder1();
				holder1.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder1.tv_productName = (TextView) convertView
						.findViewById(R.id.tv_productName);
				holder1.iv_show = (ImageView) convertView
						.findViewById(R.id.iv_show);
				holder1.tv_nianhuashouyilv = (TextView) convertView
						.findViewById(R.id.tv_nianhuashouyilv);
				holder1.tv_qitoujine = (TextView) convertView
						.findViewById(R.id.tv_qitoujine);
				holder1.tv_touziqixian = (TextView) convertView
						.findViewById(R.id.tv_touziqixian);
				holder1.tv_shijian = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder1.rela_touzijilu1 = (RelativeLayout) convertView
						.findViewById(R.id.rela_touzijilu1);
				holder1.iv_endstate = (ImageView) convertView.findViewById(R.id.iv_endstate);
				convertView.setTag(holder1);
			} else if (record.productType == 5) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_invest_2, null);
				holder2 = new ViewHolder2();
				holder2.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder2.tv_productName = (TextView) convertView
						.findViewById(R.id.tv_productName);
				holder2.tv_shijian = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder2.iv_show1 = (ImageView) convertView
						.findViewById(R.id.iv_show1);
				holder2.iv_show2 = (ImageView) convertView
						.findViewById(R.id.iv_show2);
				holder2.iv_show3 = (ImageView) convertView
						.findViewById(R.id.iv_show3);
				holder2.rela_touzijilu2 = (RelativeLayout) convertView
						.findViewById(R.id.rela_touzijilu2);
				holder2.iv_endstate = (ImageView) convertView.findViewById(R.id.iv_endstate);
				convertView.setTag(holder2);
			} else if (record.productType == -1 || record.productType == 4) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_invest_3, null);
				holder3 = new ViewHolder3();
				holder3.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder3.tv_productName = (TextView) convertView
						.findViewById(R.id.tv_productName);
				holder3.iv_show = (ImageView) convertView
						.findViewById(R.id.iv_show);
				holder3.tv_shijian = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder3.tv_summery = (TextView) convertView
						.findViewById(R.id.tv_summery);
				holder3.rela_touzijilu3 = (RelativeLayout) convertView
						.findViewById(R.id.rela_touzijilu3);
				holder3.iv_endstate = (ImageView) convertView.findViewById(R.id.iv_endstate);
				convertView.setTag(holder3);
			} else {
				// any other type uses the first layout
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_invest_1, null);
				holder1 = new ViewHolder1();
				holder1.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder1.tv_productName = (TextView) convertView
						.findViewById(R.id.tv_productName);
				holder1.iv_show = (ImageView) convertView
						.findViewById(R.id.iv_show);
				holder1.tv_nianhuashouyilv = (TextView) convertView
						.findViewById(R.id.tv_nianhuashouyilv);
				holder1.tv_qitoujine = (TextView) convertView
						.findViewById(R.id.tv_qitoujine);
				holder1.tv_touziqixian = (TextView) convertView
						.findViewById(R.id.tv_touziqixian);
				holder1.tv_shijian = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder1.rela_touzijilu1 = (RelativeLayout) convertView
						.findViewById(R.id.rela_touzijilu1);
				holder1.iv_endstate = (ImageView) convertView.findViewById(R.id.iv_endstate);
				convertView.setTag(holder1);
			}

		} else {
			// These casts depend on getItemViewType grouping types the same way, so a recycled
			// view always has the matching holder class as its tag.
			if (record.productType == 1 || record.productType == 2
					|| record.productType == 3 || record.productType == 6) {
				holder1 = (ViewHolder1) convertView.getTag();
			} else if (record.productType == 5) {
				holder2 = (ViewHolder2) convertView.getTag();
			} else if (record.productType == -1 || record.productType == 4) {
				holder3 = (ViewHolder3) convertView.getTag();
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
		}
		// Binding runs on every call, fresh or recycled, so every field that a previous row may
		// have set is written again here.
		if (record.productType == 1 || record.productType == 2
				|| record.productType == 3 || record.productType == 6) {
			holder1.tv_price.setText(Html.fromHtml("花<font color=#FD7363>"
					+ str_price + "</font>元购买了"));
			holder1.tv_productName.setText(record.productName);
			bitmapUtils.display(holder1.iv_show, record.icon);
			// 如果最小值大于最大值或者相等取最大值，否则显示区间
			if (record.minRate > record.maxRate
					|| record.minRate == record.maxRate) {
				holder1.tv_nianhuashouyilv.setText(Html.fromHtml("年化收益率："
						+ "<font color=#FD7363>"
						+ CommonUtil.getNoZeroString(record.maxRate) + "%</font>"));
			} else {
				holder1.tv_nianhuashouyilv.setText(Html.fromHtml("年化收益率："
						+ "<font color=#FD7363>"
						+ CommonUtil.getNoZeroString(record.minRate)+"%-"+
						CommonUtil.getNoZeroString(record.maxRate)+"%</font>"));
			}
			holder1.tv_qitoujine.setText(Html.fromHtml("起投金额：<font color=#FD7363>"
					+ str_qitoujine + "</font>元"));

			// investDuration is numeric text; zero or below shows a fixed label instead of a day
			// count, e.g. "30" shows 30 days.
			if (Integer.parseInt(record.investDuration) <= 0) {
				holder1.tv_touziqixian
						.setText(Html
								.fromHtml("投资期限：<font color=#FD7363>活期</font>"));
			} else {
				holder1.tv_touziqixian.setText(Html.fromHtml("投资期限："
						+ "<font color=#FD7363>" + record.investDuration
						+ "</font>天"));
			}
			// endState must be non-null; "0" hides the end-state badge, and any other value shows
			// it.
			if(record.endState.equals("0")){
				holder1.iv_endstate.setVisibility(View.GONE);
			}else{
				holder1.iv_endstate.setVisibility(View.VISIBLE);
			}

			// The listener is replaced on every bind because the row view is reused; it captures
			// position and reads the list again when tapped.
			holder1.rela_touzijilu1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows whose productId is -1 or 0 do nothing when tapped.
					if(lists.get(position).productId==-1||lists.get(position).productId==0){
						
					}else{
						Intent intent = new Intent(context,
								ProductDetailNewActivity.class);
						intent.putExtra("productId", lists.get(position).productId);
						// The product type is passed under the "categery" key, along with the id.
						intent.putExtra("categery",
								Integer.valueOf(lists.get(position).productType));

						System.out.println(">>>pidooo>>>"
								+ lists.get(position).productId);
						context.startActivity(intent);
					}
				}
			});

			holder1.tv_shijian.setText(DateUtils
					.getOnlyDate(String.valueOf(record.buyTime)));

		} else if (record.productType == 5) {
			holder2.tv_price.setText(Html.fromHtml("花<font color=#FD7363>"
					+ str_price + "</font>元购买了"));
			holder2.tv_productName.setText(record.productName);
			if(record.endState.equals("0")){
				holder2.iv_endstate.setVisibility(View.GONE);
			}else{
				holder2.iv_endstate.setVisibility(View.VISIBLE);
			}

			// Clearing all three pictures first stops a recycled row from showing the previous
			// record's images when this record has fewer.
			holder2.iv_show1.setImageDrawable(null);
			holder2.iv_show2.setImageDrawable(null);
			holder2.iv_show3.setImageDrawable(null);
			if (record.imageUrl != null
					&& !record.imageUrl.isEmpty()) {
				if(record.imageUrl.size()==0){
					
				}else{
				// The number of URLs decides how many slots get filled: 2 URLs fill the first two
				// and leave the third empty, and 4 or more show only the first three.
				if (record.imageUrl.size()==1) {
					bitmapUtils.display(holder2.iv_show1,
							record.imageUrl.get(0).imageUrl);
				} else if (record.imageUrl.size()==2) {
					bitmapUtils.display(holder2.iv_show1,
							record.imageUrl.get(0).imageUrl);
					bitmapUtils.display(holder2.iv_show2,
							record.imageUrl.get(1).imageUrl);
				} else if (record.imageUrl.size()==3) {
					bitmapUtils.display(holder2.iv_show1,
							record.imageUrl.get(0).imageUrl);
					bitmapUtils.display(holder2.iv_show2,
							record.imageUrl.get(1).imageUrl);
					bitmapUtils.display(holder2.iv_show3,
							record.imageUrl.get(2).imageUrl);
				} else {
					bitmapUtils.display(holder2.iv_show1,
							record.imageUrl.get(0).imageUrl);
					bitmapUtils.display(holder2.iv_show2,
							record.imageUrl.get(1).imageUrl);
					bitmapUtils.display(holder2.iv_show3,
							record.imageUrl.get(2).imageUrl);
				}
				}
			}

			// Type 5 rows always open ProductDetailShangPinActivity, with no productId check.
			holder2.rela_touzijilu2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							ProductDetailShangPinActivity.class);
					intent.putExtra("productId", lists.get(position).productId);
					intent.putExtra("categery",
							Integer.valueOf(lists.get(position).productType));
					System.out.println(">>>pidooo>>>"
							+ lists.get(position).productId);
					context.startActivity(intent);

				}
			});

			holder2.tv_shijian.setText(DateUtils
					.getOnlyDate(String.valueOf(record.buyTime)));

		} else if (record.productType == -1 || record.productType == 4) {
			holder3.tv_price.setText(Html.fromHtml("花<font color=#FD7363>"
					+ str_price + "</font>元购买了"));
			holder3.tv_productName.setText(record.productName);
			if(record.endState.equals("0")){
				holder3.iv_endstate.setVisibility(View.GONE);
			}else{
				holder3.iv_endstate.setVisibility(View.VISIBLE);
			}
			// Type -1 gets fixed summary text, a built-in icon and a listener that does nothing,
			// which also replaces any listener left from a recycled type 4 row.
			if (record.productType == -1) {
				holder3.tv_summery.setText("按下语音按钮即可享用我们全球首创的金融跑腿功能。");
				holder3.iv_show.setImageResource(R.drawable.my_icon);
				holder3.rela_touzijilu3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} else {

				// Type 4 takes its summary and icon from the record and opens
				// ProductDetailZhongChouActivity when tapped.
				holder3.tv_summery.setText(record.productSummery);
				bitmapUtils.display(holder3.iv_show, record.icon);
				holder3.rela_touzijilu3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								ProductDetailZhongChouActivity.class);
						intent.putExtra("productId",
								lists.get(position).productId);
						intent.putExtra("categery",
								Integer.valueOf(lists.get(position).productType));

						System.out.println(">>>pidooo>>>"
								+ lists.get(position).productId);
						context.startActivity(intent);

					}
				});

			}

			// buyTime is turned into a string before DateUtils.getOnlyDate formats it for display.
			holder3.tv_shijian.setText(DateUtils
					.getOnlyDate(String.valueOf(record.buyTime)));

		}

		return convertView;

	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports one view type, so this gives three, for the values 0, 1 and 2
		// returned below.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		// BaseAdapter's base type is 0, so type 5 maps to 1, types 4 and -1 map to 2, and every
		// other type maps to 0; each result must stay below getViewTypeCount.
		InvestRecord record = (InvestRecord) getItem(position);
		if (record.productType == 1) {
			return super.getItemViewType(position);
		} else if (record.productType == 2) {
			return super.getItemViewType(position);
		} else if (record.productType == 3) {
			return super.getItemViewType(position);
		} else if (record.productType == 4) {
			return super.getItemViewType(position) + 2;
		} else if (record.productType == 5) {
			return super.getItemViewType(position) + 1;
		} else if (record.productType == 6) {
			return super.getItemViewType(position);
		} else if (record.productType == -1) {
			return super.getItemViewType(position) + 2;
		} else {
			return super.getItemViewType(position);
		}
	}

	/**
	 * Cached views of item_invest_1, which shows rate, minimum amount and duration.
	 */
	public class ViewHolder1 {
		TextView tv_price;
		TextView tv_productName;
		ImageView iv_show;
		TextView tv_nianhuashouyilv;
		TextView tv_qitoujine;
		TextView tv_touziqixian;
		TextView tv_shijian;
		RelativeLayout rela_touzijilu1;
		ImageView iv_endstate;
	}

	/**
	 * Cached views of item_invest_2, which has three picture slots.
	 */
	public class ViewHolder2 {
		TextView tv_price;
		TextView tv_productName;
		ImageView iv_show1;
		ImageView iv_show2;
		ImageView iv_show3;
		TextView tv_shijian;
		RelativeLayout rela_touzijilu2;
		ImageView iv_endstate;
	}

	/**
	 * Cached views of item_invest_3, which has a summary line.
	 */
	public class ViewHolder3 {
		TextView tv_price;
		TextView tv_productName;
		ImageView iv_show;
		TextView tv_shijian;
		TextView tv_summery;
		RelativeLayout rela_touzijilu3;
		ImageView iv_endstate;
	}

}

/*
 * Lists the user's combinations in item_zuhe_fragment rows, binding them as the plain combination
 * list does, plus a delete control shown for each bean whose isClick flag is set. Tapping delete
 * calls deleteZuHe. That method signs the id, stored token, source, version and a timestamp in
 * seconds with CommonUtil's MD5 helper and sends a GET to deleteCombination. When the response's
 * success is 1, it removes that bean from the shared list and redraws. Source and version name are
 * read once in the constructor, while deleteZuHe rereads the token from user_info on each request.
 */
package com.privovex.onepurse.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.MyZuHeEntryActivity;
import com.privovex.onepurse.bean.ZuHeBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.CircleImageView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.privovex.onepurse.view.RoundProgressBarr;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的组合页面填充所有组合以及删除组合的适配器
 *
 */
public class ZuHeEntryAdapter extends BaseAdapter {

	/**
	 * Shared with the owner by reference; deleteZuHe removes entries from it directly.
	 */
	private List<ZuHeBean> lists;
	private Activity activity;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private SharedPreferences sp;
	private MyProgressDialog progressDialog;
	/**
	 * Scratch value rewritten on every getView call; it carries nothing between rows.
	 */
	private boolean isPraise;
	private SharedPreferences spPraise;
	private String source;
	private String versionName;
	private MyApplication myApplication;
	
	/**
	 * Snapshot taken at construction, so a token stored later does not reach this field.
	 */
	private String token;

	public ZuHeEntryAdapter(Activity activity, List<ZuHeBean> lists) {
		super();
		this.lists = lists;
		this.activity = activity;
		bitmapUtils = new BitmapUtils(activity);
		// 初始化进度对话框
	    progressDialog = new MyProgressDialog(activity);
	    progressDialog.setCanceledOnTouchOutside(false);
	    
		// 初始化SharedPreferences实例，文件名为parise_zuhe
		spPraise = activity.getSharedPreferences("parise_zuhe",
				Context.MODE_PRIVATE);
		
		sp = activity.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		// Empty string when no token has been stored under user_info.
		token = sp.getString("token", "");
		
		// The cast requires the Activity passed in to be a MyZuHeEntryActivity; any other activity
		// throws ClassCastException here.
		myApplication = (MyApplication) ((MyZuHeEntryActivity)activity).getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself, unlike ZuHeAdapter, which returns the position.
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ZuHeBean zuhe = lists.get(position);

		View view;
		final ViewHolder1 holder1;
		// view,可以复用
		if (convertView != null) {
			view = convertView;
			// Rows here are always tagged with a ViewHolder1 in the else branch, so the cast holds
			// for recycled rows.
			holder1 = (ViewHolder1) view.getTag();
		} else {
			view = View.inflate(activity, R.layout.item_zuhe_fragment, null);
			holder1 = new ViewHolder1();
			holder1.iv_touxiang = (CircleImageView) view
					.findViewById(R.id.iv_touxiang);
			holder1.tv_yonghuming = (TextView) view
					.findViewById(R.id.tv_yonghuming);
			holder1.tv_zongjie = (TextView) view.findViewById(R.id.tv_zongjie);
			holder1.iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
			holder1.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			holder1.tv_zongtouzi = (TextView) view
					.findViewById(R.id.tv_zongtouzi);
			holder1.tv_touzi_num = (TextView) view
					.findViewById(R.id.tv_touzi_num);
			holder1.rpb = (RoundProgressBarr) view.findViewById(R.id.rpb);
			holder1.tv_renminbi = (TextView) view.findViewById(R.id.tv_renminbi);
			holder1.tv_nianhuashouyilv = (TextView) view
					.findViewById(R.id.tv_nianhuashouyilv);
			holder1.tv_dangqianyingkui = (TextView) view
					.findViewById(R.id.tv_dangqianyingkui);
			holder1.ll_renminbi = (LinearLayout) view
					.findViewById(R.id.ll_renminbi);
			holder1.ll_nianhuashouyilv = (LinearLayout) view
					.findViewById(R.id.ll_nianhuashouyilv);
			holder1.ll_dangqianyingkui = (LinearLayout) view
					.findViewById(R.id.ll_dangqianyingkui);
			holder1.rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
			holder1.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			view.setTag(holder1);
		}
		
		// The listener is set again on every bind, so a recycled row deletes the bean at its
		// current position rather than the one it showed before.
		if (lists.get(position).isClick) {
			holder1.rl_delete.setVisibility(View.VISIBLE);
			
			holder1.iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The bean is looked up when tapped, so the id sent matches the list as it
					// stands at that moment.
					deleteZuHe(source, position, token, versionName, lists.get(position).iD);
				}
			});
			
		    
		} else{
			// A hidden delete row keeps any listener from an earlier bind, but a GONE view
			// receives no taps.
			holder1.rl_delete.setVisibility(View.GONE);
		}
		
		// Unlike ZuHeAdapter, the URL goes straight to BitmapUtils, with no http check and no
		// default icon.
		bitmapUtils.display(holder1.iv_touxiang, zuhe.headUrl);

		
		holder1.tv_yonghuming.setText("[ " + zuhe.webName + " ]");// 网站名称

		holder1.tv_zongjie.setText(zuhe.combinationName);// 总结标题：设置组合名称

		/**
		 * 从parise_zuhe中得到该组合"是否已经点赞"的信息，并用isPraise表示，默认值为false
		 */
		isPraise = spPraise.getBoolean(String.valueOf(
				lists.get(position).iD), false);

		if (isPraise == true) {
			holder1.iv_praise.setImageResource(R.drawable.article_praise_yes);
		} else {
			holder1.iv_praise.setImageResource(R.drawable.article_praise_no);
		}
		holder1.tv_praise.setText(String.valueOf(zuhe.priseCount));

		holder1.tv_zongtouzi.setText("总投资  " + zuhe.totalAmount
				+ zuhe.totalAmountUnit);
		holder1.tv_touzi_num.setText(String.valueOf(zuhe.totalCount));
		// The casts truncate, so 500.7 becomes 500. max is the sum, so the three segments split
		// one ring.
		long lowProgress = (long) zuhe.lowAmount;
		long midProgress = (long) zuhe.mediumAmount;
		long highProgress = (long) zuhe.highAmount;
		long max = lowProgress + midProgress + highProgress;

		holder1.rpb.setMax(max);

		if (lowProgress == 0) {
			holder1.ll_renminbi.setVisibility(View.GONE);
		} else {
			holder1.ll_renminbi.setVisibility(View.VISIBLE);
		}

		if (midProgress == 0) {
			holder1.ll_nianhuashouyilv.setVisibility(View.GONE);
		} else {
			holder1.ll_nianhuashouyilv.setVisibility(View.VISIBLE);
		}

		if (highProgress == 0) {
			holder1.ll_dangqianyingkui.setVisibility(View.GONE);
		} else {
			holder1.ll_dangqianyingkui.setVisibility(View.VISIBLE);
		}

		holder1.rpb.setProgress(lowProgress, midProgress, highProgress);
		holder1.tv_renminbi.setText(zuhe.lowAmount + zuhe.lowAmountUnit);
		holder1.tv_nianhuashouyilv.setText(CommonUtil
				.getNoPointRate(zuhe.mediumMinRate)
				+ "%"
				+ "-"
				+ CommonUtil.getNoPointRate(zuhe.mediumMaxRate)
				+ "%");

		// Only a negative rate takes the first color; zero and positive rates take the second.
		if (zuhe.highRate < 0) {	
			holder1.tv_dangqianyingkui.setTextColor(Color.parseColor("#11B36C"));
		} else {
			holder1.tv_dangqianyingkui.setTextColor(Color.parseColor("#FE6D72"));
		}

		holder1.tv_dangqianyingkui.setText(CommonUtil.getNoPointRate(zuhe.highRate) + "%");

		
		return view;
	}

	class ViewHolder1 {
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
		LinearLayout ll_renminbi, ll_nianhuashouyilv, ll_dangqianyingkui;// 人民币、年化收益率、当前盈亏
		RelativeLayout rl_delete;
		ImageView iv_delete;//删除图片
	}
	
	/**
	 * 向后台提交删除组合的请求
	 * @param source 渠道标识
	 * @param position 组合在列表中的位置
	 * @param token 用户token（实际使用的是user_info中保存的token）
	 * @param versionName 应用的版本名
	 * @param iD 要删除的组合id
	 */
	public void deleteZuHe(String source,final int position, String token, final String versionName,final int iD) {
		// Reread on each request, so the signature and URL use the token stored now, not the
		// constructor snapshot.
		String token2 = sp.getString("token", "");
		// Captured before sending, so the success callback removes this bean object even if the
		// list has shifted and position now points at another row.
		final ZuHeBean target = lists.get(position);
		
		// A new client is made for each delete, with a 16000 ms connection timeout, no caching and
		// no retries, so a failed delete is reported once and not resent.
		httpUtils = new HttpUtils(16000);
		// 设置当前请求的缓存时间(这里设为0，表示不缓存)
		httpUtils.configCurrentHttpCacheExpiry(0 * 1000);
		// 设置默认的缓存时间(这里设为0，表示不缓存)
		httpUtils.configDefaultHttpCacheExpiry(0);
		// 设置请求超时重试次数
		httpUtils.configRequestRetryCount(0);
		
		
		/**
		 * 根据请求参数生成签名值
		 */
		String md5 = "";
		// Seconds, not milliseconds: 12345678 ms gives 12345.
		long timeSpan = System.currentTimeMillis() / 1000;// 获取当前时间距1970年的秒数

		// These five pairs are exactly what gets signed, so the query below must carry the same
		// values for the MD5 to match them.
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(iD));
		param.put("token", token2);
		param.put("source", source);
		param.put("version", versionName);
		param.put("timespan", String.valueOf(timeSpan));

		try {
			String snString = CommonUtil.getSnString(param);// 排序后的参数字符串
			md5 = CommonUtil.Md5(snString);// 参数字符串的MD5签名
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Encoding comes after signing, so the digest covers the raw token while the URL carries
		// its percent-encoded form.
		try {
			token2 = URLEncoder.encode(token2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Values other than the token go into the query as they are, without encoding.
		String path = "https://api4app.wallet.example/api/deleteCombination?source="
				+ source
				+ "&token="
				+ token2
				+ "&id="
				+ iD
				+ "&version="
				+ versionName
				+ "&timespan="
				+ timeSpan
				+ "&MD5="
				+ md5;

		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

			// 请求失败后
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure the list is left unchanged.
				Toast.makeText(activity, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			// 请求成功后
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// An empty body produces no toast and no change.
				if (!TextUtils.isEmpty(result)) {
					try {
						// 将json字符串换成json对象
						JSONObject jb = new JSONObject(result);// json串转化为json对象
						// getInt throws if success is missing or not numeric, and the catch below
						// handles that.
						int success = jb.getInt("success");
						
						if (success == 1) {
							
							// Removing by object deletes the right bean even if indexes moved;
							// notifyDataSetChanged then rebinds the visible rows.
							lists.remove(target);
							ZuHeEntryAdapter.this.notifyDataSetChanged();
							Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
						} else {
							// Any success value other than 1 shows the server's message; if the
							// message field is missing, the catch below runs instead.
							String msg = jb.getString("message");
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
						
					} catch (Exception e) {

						// Any exception thrown in this block shows this toast, including ones from
						// the removal and redraw.
						Toast.makeText(activity, "json 解析出错", Toast.LENGTH_SHORT).show();

					}

				}

			}
		});
		
	}
	
}

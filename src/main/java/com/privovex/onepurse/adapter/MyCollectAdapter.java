/*
 * Backs the favorites list: each CollectItem is shown in one of three row layouts chosen by its
 * productCategory, and each row can be deleted or, depending on from, opened or sent. Deletion
 * edits a comma-separated id string in sp_collect when logged out, or sends a signed GET request
 * when logged in. When from is "fromIM", tapping a row opens a confirm popup; confirming calls
 * getProductDetail, whose result reaches handler, which returns the product to MyCollectActivity
 * as its result and finishes it. getView refreshes isLogin, token and source into fields that the
 * click listeners read later.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.MyCollectActivity;
import com.privovex.onepurse.activity.ProductDetailGuPiaoActivity;
import com.privovex.onepurse.activity.ProductDetailJiJinActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.bean.CollectItem;
import com.privovex.onepurse.bean.ProductDetail;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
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

import org.json.JSONObject;

/**
 * 我的收藏列表适配器类
 */
public class MyCollectAdapter extends BaseAdapter {
	/**
	 * Same value as Activity.RESULT_OK, used by handler when it hands the product back to
	 * MyCollectActivity.
	 */
	private static final int RESULT_OK = -1;
	private Context context;
	/**
	 * The same list object the caller passes in; both delete paths remove entries from it directly
	 * and then call notifyDataSetChanged.
	 */
	private List<CollectItem> lists;
	private BitmapUtils bitmapUtils;
	public SharedPreferences.Editor edit;
	private SharedPreferences sp;
	/**
	 * Holds the logged-out favorites as the "isCollect" id string, plus the "iscollection" flag
	 * that every delete tap clears.
	 */
	private SharedPreferences sp_collect;
	/**
	 * URL-encoded by getView on each call; the request methods ignore the value passed to them and
	 * re-read the raw token from sp.
	 */
	private String token;
	/**
	 * Rebuilt by each createSendIMPopupWindow call, so only the most recently built popup is
	 * tracked for dismissal.
	 */
	private PopupWindow popupwindow;
	private MyApplication myApplication;
	TextView txt_dialog_cancel;
	TextView txt_dialog_sure;
	TextView txt_changtishi;
	/**
	 * Written both by getProductDetail's success callback and by handler, and always holds the
	 * last product fetched.
	 */
	private ProductDetail productDetail;
	/**
	 * Bound to the looper of the thread that builds the adapter. It receives the parsed
	 * ProductDetail, copies its fields into a result Intent, sets that as MyCollectActivity's
	 * result, dismisses the popup and finishes the activity, so context must be a
	 * MyCollectActivity on this path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			productDetail = (ProductDetail) msg.obj;
			Intent intent = new Intent();
			
			intent.putExtra("productName", productDetail.productName);
			intent.putExtra("productCategory", productDetail.productCategory);
			intent.putExtra("productId", productDetail.productId);
			intent.putExtra("investMinMoney", productDetail.investMinMoney);
			intent.putExtra("rate", productDetail.rate);
			intent.putExtra("investDuration", productDetail.investDuration);
			intent.putExtra("productNote", productDetail.productNote);
			String imgurl;
			// A null or empty image list falls back to a bundled asset; otherwise only the first
			// image URL is sent.
			if (productDetail.productImageArray == null || productDetail.productImageArray.size() == 0) {
				imgurl = "file:///android_asset/my_icon.png";
			} else
				imgurl = productDetail.productImageArray.get(0);
			intent.putExtra("imgurl", imgurl);
			((MyCollectActivity) context).setResult(RESULT_OK, intent);
			popupwindow.dismiss();
			Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
			((MyCollectActivity) context).finish();

		}
	};
	/**
	 * Only the value "fromIM" changes behaviour: rows then open the send popup instead of a detail
	 * activity.
	 */
	private String from;
	/**
	 * Shared by every getProductDetail request; its callbacks check isShowing before show or
	 * dismiss, so a second request never stacks another dialog.
	 */
	private MyProgressDialog progressDialog;
	private String source;
	private String versionName;
	private boolean isLogin;

	/**
	 * sp supplies login state and token, sp_collect stores logged-out favorites, and versionName
	 * and from are kept for requests and click routing.
	 */
	public MyCollectAdapter(Context context, List<CollectItem> lists, String versionName, SharedPreferences sp,
			SharedPreferences sp_collect, String from) {
		this.context = context;
		this.lists = lists;
		bitmapUtils = new BitmapUtils(context);
		this.versionName = versionName;
		this.sp = sp;
		this.sp_collect = sp_collect;
		this.from = from;
		this.progressDialog = new MyProgressDialog(context);
		// Keeps a tap outside the dialog from closing it while a detail request is running.
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println(">>>>>from>>>>>>" + from);
		final CollectItem collectItem = (CollectItem) getItem(position);
		// Login state and token are re-read on every row bind, so a login change shows up in
		// listeners attached from then on.
		isLogin = sp.getBoolean("isLogin", false);
		token = sp.getString("token", "");
		try {
			// Encoded once per bind for use in URLs; if UTF-8 were unsupported the raw token would
			// be kept.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		myApplication = (MyApplication) context.getApplicationContext();
		// source comes from the application object and is passed to both request methods.
		this.source  = myApplication.source;
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		// Because getItemViewType gives categories 1, 2, 3, 6, then 5, then 4 separate types, a
		// recycled convertView always carries the holder class that matches this item's category,
		// so the tag casts below match.
		if (convertView == null) {

			// Categories 1, 2, 3 and 6 share item_mycollect, which has the rate, minimum amount
			// and term fields plus a send control.
			if (collectItem.productCategory == 1 || collectItem.productCategory == 2
					|| collectItem.productCategory == 3 || collectItem.productCategory == 6) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_mycollect, null);
				holder1 = new ViewHolder1();
				holder1.re_col_3 = (RelativeLayout) convertView.findViewById(R.id.re_col_3);
				holder1.re_col_1 = (RelativeLayout) convertView.findViewById(R.id.re_col_1);
				holder1.rela_collect_send = (RelativeLayout) convertView.findViewById(R.id.rela_collect_send);
				holder1.iv_col_delete = (ImageView) convertView.findViewById(R.id.iv_col_delete);
				holder1.txt_productName = (TextView) convertView.findViewById(R.id.txt_col_prodcutName);
				holder1.iv_ptype = (ImageView) convertView.findViewById(R.id.iv_col_ptype);
				holder1.txt_platformName = (TextView) convertView.findViewById(R.id.txt_col_platformName);
				holder1.txt_rate = (TextView) convertView.findViewById(R.id.txt_col_yujiearn);
				holder1.txt_startMoney = (TextView) convertView.findViewById(R.id.txt_col_qitoujine);
				holder1.txt_orderduration = (TextView) convertView.findViewById(R.id.txt_col_touziqixian);

				convertView.setTag(holder1);
			} else if (collectItem.productCategory == 5) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_mycollect2, null);
				holder2 = new ViewHolder2();
				holder2.re_col_3 = (RelativeLayout) convertView.findViewById(R.id.re_col_3);
				holder2.re_col_1 = (RelativeLayout) convertView.findViewById(R.id.re_col_1);
				holder2.iv_col_delete = (ImageView) convertView.findViewById(R.id.iv_col_delete);
				holder2.iv_ptype = (ImageView) convertView.findViewById(R.id.iv_col_ptype);
				holder2.txt_productName = (TextView) convertView.findViewById(R.id.txt_col_prodcutName);
				holder2.txt_price = (TextView) convertView.findViewById(R.id.txt_col_price);

				convertView.setTag(holder2);
			} else if (collectItem.productCategory == 4) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_mycollect1, null);
				holder3 = new ViewHolder3();
				holder3.re_col_3 = (RelativeLayout) convertView.findViewById(R.id.re_col_3);
				holder3.re_col_1 = (RelativeLayout) convertView.findViewById(R.id.re_col_1);
				holder3.rela_collect_send1 = (RelativeLayout) convertView.findViewById(R.id.rela_collect_send1);
				holder3.iv_col_delete = (ImageView) convertView.findViewById(R.id.iv_col_delete);
				holder3.iv_ptype = (ImageView) convertView.findViewById(R.id.iv_col_ptype);
				holder3.txt_productName = (TextView) convertView.findViewById(R.id.txt_col_prodcutName);
				holder3.txt_platformName = (TextView) convertView.findViewById(R.id.txt_col_platformName);
				holder3.txt_investalready = (TextView) convertView.findViewById(R.id.txt_col_yihcoujine);
				holder3.txt_investTotal = (TextView) convertView.findViewById(R.id.txt_col_mubiaoe);

				convertView.setTag(holder3);
			}
		} else {
			// The same category test as the inflate branch, so the cast holder type matches the
			// layout that was inflated.
			if(collectItem.productCategory == 1 || collectItem.productCategory == 2
					|| collectItem.productCategory == 3 || collectItem.productCategory == 6){
				holder1 = (ViewHolder1) convertView.getTag();
			}else{
				if ( collectItem.productCategory == 5) {
					holder2 = (ViewHolder2) convertView.getTag();
				} else if (collectItem.productCategory == 4) {
					holder3 = (ViewHolder3) convertView.getTag();
				}
			}
			
		}

		// Listeners are set again on every bind because a reused holder may have belonged to
		// another position.
		if (collectItem.productCategory == 1 || collectItem.productCategory == 2 || collectItem.productCategory == 3
				|| collectItem.productCategory == 6) {
			// isClick switches the row into delete mode: the delete overlay re_col_3 is shown and
			// the main area re_col_1 is disabled so taps go to deletion.
			if (collectItem.isClick) {
				holder1.re_col_3.setVisibility(View.VISIBLE);
				holder1.re_col_1.setEnabled(false);
			} else {
				holder1.re_col_3.setVisibility(View.GONE);
				holder1.re_col_1.setEnabled(true);
			}
			// Deletes locally when logged out and through the server when logged in, then clears
			// "iscollection" in sp_collect. The flag is cleared right away, even before the server
			// replies.
			holder1.re_col_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLogin == false) {
						deleteUnUserCollection(position, collectItem.iD);
					} else {
						deleteUserCollection(source, position, token, versionName, collectItem.iD);
					}
					edit = sp_collect.edit();
					edit.putBoolean("iscollection", false);
					edit.commit();

				}
			});

			// Picks the category icon; no other category reaches this branch.
			switch (collectItem.productCategory) {
			case 1:
				holder1.iv_ptype.setImageResource(R.drawable.add_one_wangdai_select);
				break;
			case 2:
				holder1.iv_ptype.setImageResource(R.drawable.add_one_yinhanglicai_select);
				break;
			case 3:
				holder1.iv_ptype.setImageResource(R.drawable.add_one_gupiaojijin_select);
				break;
			case 6:
				holder1.iv_ptype.setImageResource(R.drawable.add_one_shenghuofuwu_select);
				break;
			default:
				break;
			}
			// In IM mode both the row and the send control toggle the confirm popup: a tap
			// dismisses it if it is showing, and otherwise builds a new one and centres it on
			// screen.
			if ("fromIM".equals(from)) {
				holder1.re_col_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							createSendIMPopupWindow(collectItem);

							popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
						}
					}
				});
				holder1.rela_collect_send.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							createSendIMPopupWindow(collectItem);

							popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
						}
					}
				});

			} else {
				// Outside IM mode the row opens a detail screen chosen by category: 1 and 2 share
				// one activity, 3 and 6 each have their own.
				holder1.re_col_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = null;
						switch (collectItem.productCategory) {
						case 1:
						case 2:
							intent = new Intent(context, ProductDetailNewActivity.class);
							break;
						case 3:
							intent = new Intent(context, ProductDetailGuPiaoActivity.class);
							break;
						case 6:
							intent = new Intent(context, ProductDetailJiJinActivity.class);
							break;

						default:
							break;
						}
						// The stored id is a string and is parsed to an int here; a non-numeric id
						// would throw NumberFormatException. The extra key is spelled "categery".
						intent.putExtra("productId", Integer.parseInt(collectItem.iD));
						intent.putExtra("categery", collectItem.productCategory);

						context.startActivity(intent);
					}
				});
			}

			holder1.txt_productName.setText(collectItem.productName);
			holder1.txt_platformName.setText(collectItem.platFormName);
			holder1.txt_rate.setText(
					Html.fromHtml("<font color='#A8A8A8'>预计盈利率 </font><font color='#ff6e71'>" + collectItem.rate
							+ "</font>%"));
			// A term of zero or less is shown as the no-fixed-term label instead of a day count;
			// for example "0" shows that label, while "90" shows 90 days.
			if (Integer.parseInt(collectItem.investDuration) <= 0) {
				holder1.txt_orderduration.setText(Html.fromHtml(
						"<font color='#A8A8A8'>投资期限</font><font color='#313131' size='16px'>活期</font>"));
			} else {
				holder1.txt_orderduration
						.setText(Html.fromHtml("<font color='#A8A8A8'>投资期限</font><font color='#313131' size='16px'>"
								+ collectItem.investDuration + "</font>天"));
			}

			holder1.txt_startMoney
					.setText(Html.fromHtml("<font color='#A8A8A8'>起投金额 </font><font color='#313131'  size='16px'>"
							+ collectItem.investMinMoney + "</font>元"));

		} else if (collectItem.productCategory == 5) {
			if (collectItem.isClick) {
				holder2.re_col_3.setVisibility(View.VISIBLE);
				holder2.re_col_1.setEnabled(false);
			} else {
				holder2.re_col_3.setVisibility(View.GONE);
				holder2.re_col_1.setEnabled(true);
			}
			holder2.re_col_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLogin == false) {
						deleteUnUserCollection(position, collectItem.iD);
					} else {
						deleteUserCollection(source, position, token, versionName, collectItem.iD);
					}

					edit = sp_collect.edit();
					edit.putBoolean("iscollection", false);
					edit.commit();
				}
			});
			// The category 5 layout has no separate send control, so in IM mode only the row
			// itself opens the popup.
			if ("fromIM".equals(from)) {
				holder2.re_col_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							createSendIMPopupWindow(collectItem);

							popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
						}
					}
				});
			} else {
				holder2.re_col_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProductDetailShangPinActivity.class);
						intent.putExtra("productId", Integer.parseInt(collectItem.iD));
						intent.putExtra("categery", collectItem.productCategory);
						context.startActivity(intent);
					}
				});
			}

			holder2.iv_ptype.setImageResource(R.drawable.add_one_shangpin_select);
			holder2.txt_productName.setText(collectItem.productName);
			holder2.txt_price
					.setText(Html.fromHtml("<font color='#A8A8A8'>价格</font><font color='#ff6e71'>￥" + collectItem.price
							+ "</font>"));

		} else if (collectItem.productCategory == 4) {
			// Category 4 uses item_mycollect1, which shows a target amount and a raised amount
			// instead of rate and term.
			if (collectItem.isClick) {
				holder3.re_col_3.setVisibility(View.VISIBLE);
				holder3.re_col_1.setEnabled(false);
			} else {
				holder3.re_col_3.setVisibility(View.GONE);
				holder3.re_col_1.setEnabled(true);
			}
			holder3.re_col_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLogin == false) {
						deleteUnUserCollection(position, collectItem.iD);
					} else {
						deleteUserCollection(source, position, token, versionName, collectItem.iD);
					}

					edit = sp_collect.edit();
					edit.putBoolean("iscollection", false);
					edit.commit();
				}
			});
			if ("fromIM".equals(from)) {
				holder3.re_col_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							createSendIMPopupWindow(collectItem);

							popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
						}
					}
				});
				holder3.rela_collect_send1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							createSendIMPopupWindow(collectItem);

							popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
						}
					}
				});
			} else {
				holder3.re_col_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProductDetailZhongChouActivity.class);
						intent.putExtra("productId", Integer.parseInt(collectItem.iD));
						intent.putExtra("categery", collectItem.productCategory);
						context.startActivity(intent);
					}
				});
			}
			holder3.iv_ptype.setImageResource(R.drawable.add_one_zhongchou_select);
			holder3.txt_productName.setText(collectItem.productName);
			holder3.txt_platformName.setText(collectItem.platFormName);
			holder3.txt_investTotal
					.setText(Html.fromHtml("<font color='#A8A8A8'>目标金额 </font><font color='#ff6e71'>￥"
							+ collectItem.investTotal + "</font>"));
			// The raised amount is derived, not stored: with investTotal 10000 and investSurplus
			// 2500 the row shows 7500.
			holder3.txt_investalready.setText(Html.fromHtml("<font color='#A8A8A8'>已筹金额 </font><font color='#ff6e71'>￥"
					+ (collectItem.investTotal - collectItem.investSurplus) + "</font>"));
		}

		return convertView;
	}

	/**
	 * The popup's text names the product. Cancel only dismisses the popup, while confirm starts
	 * the detail request that ends in handler.
	 */
	protected void createSendIMPopupWindow(final CollectItem collectItem) {
		View customView = View.inflate(context, R.layout.pop_dialogcss, null);
		// Fills the screen so the dialog layout can dim or cover the list behind it.
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		txt_dialog_cancel = (TextView) customView.findViewById(R.id.txt_dialog_cancel);
		txt_dialog_sure = (TextView) customView.findViewById(R.id.txt_dialog_sure);
		txt_changtishi = (TextView) customView.findViewById(R.id.txt_changtishi);
		txt_changtishi.setText("将产品[" + collectItem.productName + "]发送给客服");
		txt_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
			}
		});
		txt_dialog_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Parses the stored string id the same way the detail-opening listeners do.
				int productId = Integer.parseInt(collectItem.iD);
				getProductDetail(productId, token, source, versionName);
			}
		});
		// 获取焦点
		popupwindow.setFocusable(true);

	}

	/**
	 * The token, source and version arguments are partly overridden: the token is re-read from sp,
	 * and only source and versionName are used as passed.
	 */
	private void getProductDetail(int productId, String token, String source, String versionName) {
		token = sp.getString("token", "");
		HttpUtils http = new HttpUtils();
		// Zero cache expiry and zero retries make each confirm tap send exactly one fresh request.
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		http.configRequestRetryCount(0);
		// The timestamp is in seconds, and the same value goes into both the signed map and the
		// URL.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("productId", productId + "");
		map.put("timespan", timeSpan + "");

		String md5 = "";
		try {
			// The signature is computed over the unencoded token, and the token is URL-encoded
			// only afterwards for the query string. If MD5 is unavailable, md5 stays an empty
			// string.
			String sn = CommonUtil.getSnString(map);

			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The query repeats every signed field alongside the MD5 value.
		String url = "https://api4app.example/api/getProductDetailWithCollection" + "?productId=" + productId
				+ "&source=" + source + "&token=" + token + "&version=" + versionName + "&timespan=" + timeSpan
				+ "&MD5=" + md5;

		// The progress dialog is shown when the request starts and closed on both success and
		// failure.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>....r获取产品详情：" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						String success = jb.getString("success");
						// A success value of "0" means the server rejected the request, and its
						// message is shown as a toast; any other value is treated as success.
						if ("0".equals(success)) {
							String message = jb.getString("message");
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						} else {
							// Only the "data" object is mapped to ProductDetail, then posted to
							// handler, which builds the activity result.
							JSONObject ja = jb.getJSONObject("data");
							productDetail = gson.fromJson(ja.toString(), ProductDetail.class);
							Message message = Message.obtain();
							message.obj = productDetail;
							handler.sendMessage(message);
						}

					} catch (Exception e) {
						// Any parse failure, including a missing "success" or "data" key, ends in
						// this toast and no result is sent.
						Toast.makeText(context, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

	}

	/**
	 * 未登录状态 删除收藏
	 * 
	 * @param position
	 * @param productID
	 */
	public void deleteUnUserCollection(int position, String productID) {
		// Removes by object after looking it up by position, then refreshes the list; the
		// empty-list toast is shown once nothing remains.
		lists.remove(lists.get(position));
		notifyDataSetChanged();
		if (lists.size() <= 0) {
			Toast.makeText(context, "您未收藏任何产品", Toast.LENGTH_SHORT).show();
		}
		// The stored value is a comma-separated id list read with an empty default.
		String strid = sp_collect.getString("isCollect", "");
		// A comma is prepended so that every id, including the first, has a comma on both sides.
		// For a stored value "12,34,56," and productID "34": ",12,34,56," becomes ",12,56," and
		// substring(1) gives "12,56,". An empty stored value becomes "," and then "".
		strid = ("," + strid).replace("," + productID + ",", ",").substring(1);
		System.out.println(">>>>stridsssss>>>>"+strid);
		edit = sp_collect.edit();
		edit.putString("isCollect", strid);
		edit.commit();
	}

	/**
	 * 登录状态 删除收藏
	 *
	 * @param source
	 * @param position
	 * @param token
	 * @param versionName
	 * @param productID
	 */
	public void deleteUserCollection(String source, final int position, String token, String versionName,
			String productID) {
		// The token parameter is replaced by the raw value from sp so the signature covers the
		// unencoded token.
		token = sp.getString("token", "");
		// 16000 is passed to the HttpUtils constructor; caching and retries are turned off as in
		// getProductDetail.
		HttpUtils httputils = new HttpUtils(16000);
		httputils.configCurrentHttpCacheExpiry(0);
		httputils.configDefaultHttpCacheExpiry(0);
		httputils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("productID", productID);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", timeSpan + "");
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);

			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.example/api/deleteUserCollection" + "?source=" + source + "&token=" + token
				+ "&productID=" + productID + "&version=" + versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
		// The item is captured before the request so that removal on success works by object, even
		// if positions have shifted by the time the reply arrives.
		final CollectItem item = lists.get(position);
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// Only a success value of 1 removes the row; any other value leaves the
						// list unchanged and shows nothing.
						if (success == 1) {
							lists.remove(item);
							notifyDataSetChanged();
							if (lists.size() <= 0) {
								Toast.makeText(context, "您未收藏任何产品", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e2) {
						Toast.makeText(context, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * BaseAdapter returns 0 from getItemViewType, so categories 1, 2, 3 and 6 map to type 0,
	 * category 5 to 1, category 4 to 2, and any other category to 0.
	 */
	@Override
	public int getItemViewType(int position) {
		CollectItem collectItem = (CollectItem) getItem(position);

		// These category groups must match those in getView; otherwise a recycled row's tag would
		// not match the holder being cast.
		if (collectItem.productCategory == 1 || collectItem.productCategory == 2 || collectItem.productCategory == 3
				|| collectItem.productCategory == 6) {
			return super.getItemViewType(position);
		} else {
			if (collectItem.productCategory == 5) {
				return super.getItemViewType(position) + 1;
			} else if (collectItem.productCategory == 4) {
				return super.getItemViewType(position) + 2;
			} else {
				return super.getItemViewType(position);
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports 1 type, so this gives 3, covering types 0, 1 and 2.
		return super.getViewTypeCount() + 2;
	}

	/**
	 * Caches views of item_mycollect for categories 1, 2, 3 and 6, including the send control used
	 * in IM mode.
	 */
	public class ViewHolder1 {
		RelativeLayout re_col_1;
		RelativeLayout re_col_3;
		ImageView iv_col_delete;
		TextView txt_productName;
		ImageView iv_ptype;
		TextView txt_platformName;
		TextView txt_rate;
		TextView txt_startMoney;
		TextView txt_orderduration;
		RelativeLayout rela_collect_send;
	}

	/**
	 * Caches views of item_mycollect2 for category 5, which shows a single price field and has no
	 * send control.
	 */
	public class ViewHolder2 {
		RelativeLayout re_col_1;
		RelativeLayout re_col_3;
		ImageView iv_col_delete;
		TextView txt_productName;
		ImageView iv_ptype;
		TextView txt_price;
	}

	/**
	 * Caches views of item_mycollect1 for category 4, including its own send control
	 * rela_collect_send1.
	 */
	public class ViewHolder3 {
		RelativeLayout re_col_1;
		RelativeLayout re_col_3;
		ImageView iv_col_delete;
		TextView txt_productName;
		ImageView iv_ptype;
		TextView txt_platformName;
		TextView txt_investalready;
		TextView txt_investTotal;
		RelativeLayout rela_collect_send1;
	}

}

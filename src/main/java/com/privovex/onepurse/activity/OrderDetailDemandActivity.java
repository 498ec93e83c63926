/*
 * Shows the details of one demand-deposit order and lets the user redeem it. onCreate binds the
 * views and reads the order id from the intent, then requests the order from the server. The JSON
 * reply is parsed into an OrderDemandBean, which is handed through a Handler to fill in the
 * labels, the coupon rows and the progress steps; the daily income list is bound directly. Tapping
 * the redeem label opens a pay-password dialog. Confirming it stores the password and sends a
 * signed redeem request, whose success switches the progress icons to the redeemed state.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.OrderDemandAdapter;
import com.privovex.onepurse.bean.OrderDemandBean;
import com.privovex.onepurse.payui.DialogWidget;
import com.privovex.onepurse.payui.PayPasswordView;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活期 订单详情
 */
public class OrderDetailDemandActivity extends Activity implements View.OnClickListener {

	private ImageView iv_orderdetail_back;
	private MyApplication myApplication;
	private SharedPreferences sp;
	/**
	 * Holds the raw token read from preferences until a request URL-encodes it in place, so each
	 * request re-reads it from preferences before signing.
	 */
	private String token;
	private TextView txt_orderdemand_platform,// 平台来源
			txt_orderdemand_productName,// 产品名称
			txt_orderdemand_zongshouyi,// 总收益
			txt_orderdemand_rate,// 年化收益
			txt_orderdemand_orderAmount,// 投资金额
			txt_orderdemand_daishoubenxi,// 待收本息
			txt_orderdemand_shihui,// 赎回
			txt_orderdemand_youhuiquan,// 优惠券
			txt_orderdemand_jiaxi,// 加息券
			txt_yifukuan_date,txt_yitouzi_date,txt_shuhui_date,txt_huodeshouyi_date;
	private TextView txt_everyearn;// 已获收益
	/**
	 * Null until the detail request succeeds; the product-detail click and the redeem dialog both
	 * read it.
	 */
	private OrderDemandBean bean;
	private String source;
	private String versionName;
	/**
	 * Order id taken from the launching intent; it is 0 when the extra is absent.
	 */
	private int productOrderID;// 订单ID
	private ListView list_everyincome;
	private OrderDemandAdapter adapter;
	private RelativeLayout rela_orderdemand1, rela_orderdemand_7,
			rela_orderdemand_1;// 点击跳到产品详情
	private MyProgressDialog progressDialog;
	private RelativeLayout rela_orderdemand_6;// 优惠券布局
	private ImageView img_11, img_22, img_33, img_44;
	private View view_line_youhuiquan, view_line_jiaxi;
	private DialogWidget mDialogWidget;
	private TextView txt_dialog_sure;
	private TextView txt_dialog_cancel;
	/**
	 * Set by the password dialog's confirm callback just before the redeem request reads it.
	 */
	private String payPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetaildemand);
		view_line_youhuiquan = findViewById(R.id.view_line_youhuiquan);
		view_line_jiaxi = findViewById(R.id.view_line_jiaxi);
		rela_orderdemand_7 = (RelativeLayout) findViewById(R.id.rela_orderdemand_7);
		txt_orderdemand_jiaxi = (TextView) findViewById(R.id.txt_orderdemand_jiaxi);
		progressDialog = new MyProgressDialog(OrderDetailDemandActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		txt_orderdemand_platform = (TextView) findViewById(R.id.txt_orderdemand_platform);
		txt_orderdemand_productName = (TextView) findViewById(R.id.txt_orderdemand_productName);
		txt_orderdemand_zongshouyi = (TextView) findViewById(R.id.txt_orderdemand_zongshouyi);
		txt_orderdemand_rate = (TextView) findViewById(R.id.txt_orderdemand_rate);
		txt_orderdemand_orderAmount = (TextView) findViewById(R.id.txt_orderdemand_orderAmount);
		txt_orderdemand_daishoubenxi = (TextView) findViewById(R.id.txt_orderdemand_daishoubenxi);
		txt_orderdemand_shihui = (TextView) findViewById(R.id.txt_orderdemand_shihui);
		txt_everyearn = (TextView) findViewById(R.id.txt_everyearn);
		txt_orderdemand_shihui.setOnClickListener(this);
		txt_yifukuan_date = (TextView) findViewById(R.id.txt_yifukuan_date);
		txt_yitouzi_date = (TextView) findViewById(R.id.txt_yitouzi_date);
		txt_shuhui_date = (TextView) findViewById(R.id.txt_shuhui_date);
		txt_huodeshouyi_date = (TextView) findViewById(R.id.txt_huodeshouyi_date);
		rela_orderdemand_6 = (RelativeLayout) findViewById(R.id.rela_orderdemand_6);
		txt_orderdemand_youhuiquan = (TextView) findViewById(R.id.txt_orderdemand_youhuiquan);
		list_everyincome = (ListView) findViewById(R.id.list_everyincome);
		rela_orderdemand_1 = (RelativeLayout) findViewById(R.id.rela_orderdemand_1);
		rela_orderdemand1 = (RelativeLayout) findViewById(R.id.rela_orderdemand1);
		rela_orderdemand_1.setOnClickListener(this);
		img_11 = (ImageView) findViewById(R.id.img_11);
		img_22 = (ImageView) findViewById(R.id.img_22);
		img_33 = (ImageView) findViewById(R.id.img_33);
		img_44 = (ImageView) findViewById(R.id.img_44);

		iv_orderdetail_back = (ImageView) findViewById(R.id.iv_orderdetail_back);
		iv_orderdetail_back.setOnClickListener(this);

		myApplication = (MyApplication) getApplication();
		// source and versionName are sent with, and signed into, every request this screen makes.
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");

		productOrderID = getIntent().getIntExtra("productOrderID", 0);
		System.out.println(">>>productOrderID>>>" + productOrderID);

		// 请求此订单的信息
		getOrderDemandRegular(productOrderID, source, token, versionName);

	}

	/**
	 * Created with the no-argument constructor, so it is bound to the thread that builds the
	 * activity and its handleMessage runs there; msg.obj must be a non-null OrderDemandBean.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			bean = (OrderDemandBean) msg.obj;
			txt_orderdemand_platform.setText("[ " + bean.platFormName + " ]");// 平台来源
			txt_orderdemand_productName.setText(bean.productName);// 产品名称
			txt_orderdemand_zongshouyi.setText(bean.income);// 总收益

			String rate;
			// Equal bounds give a single rate, e.g. min "6" and max "6" give "年化收益率6%"; otherwise
			// min "5" and max "8" give "年化收益率5%-8%".
			if (bean.maxRate.equals(bean.minRate)) {
				rate = bean.minRate + "%";
			} else {
				rate = bean.minRate + "%-" + bean.maxRate + "%";
			}
			txt_orderdemand_rate.setText("年化收益率" + rate);// 年化收益

			txt_orderdemand_orderAmount.setText(bean.amount + "元");// 投资金额

			double amount = Double.parseDouble(bean.amount);
			double income = Double.parseDouble(bean.income);
			double benxi = amount + income;
			// BigDecimal adds the decimal strings exactly, e.g. "1000.00" plus "12.50" gives
			// "1012.50"; toPlainString keeps the result out of exponent notation.
			txt_orderdemand_daishoubenxi.setText("￥" + new BigDecimal(bean.amount)
					.add(new BigDecimal(bean.income)).toPlainString());// 待收本息

			// A voucher id of "0" means the order used no coupon, so the coupon row is hidden.
			if (bean.voucherID.equals("0")) {
				rela_orderdemand_6.setVisibility(View.GONE);
			} else {
				rela_orderdemand_6.setVisibility(View.VISIBLE);
				txt_orderdemand_youhuiquan.setText(bean.voucherName + "￥"
						+ bean.voucherAmount);// 优惠券
			}

			// 加息券
			if (bean.raiseID.equals("0")) {
				rela_orderdemand_7.setVisibility(View.GONE);
				view_line_jiaxi.setVisibility(View.GONE);
			} else {
				rela_orderdemand_7.setVisibility(View.VISIBLE);
				view_line_jiaxi.setVisibility(View.VISIBLE);
				txt_orderdemand_jiaxi.setText(bean.raiseName + bean.raiseRate
						+ "%");
			}

			
			// Each time is formatted up front even when it is "0"; a "0" value only decides below
			// whether the matching date label is shown.
			String str_payTime = DateUtils.getTimemd(bean.payTime);
			String str_buyTime = DateUtils.getTimemd(bean.buyTime);
			String str_ransomTime = DateUtils.getTimemd(bean.ransomTime);
			String str_endTime = DateUtils.getTimemd(bean.endTime);
			// 按订单状态显示进度
			switch (Integer.parseInt(bean.orderStatus)) {
			case 1:
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.GONE);
				img_33.setVisibility(View.GONE);
				img_44.setVisibility(View.GONE);
				// Cases 1, 2 and 5 remove an empty date with GONE, while cases 3 and 6 use
				// INVISIBLE so the label keeps its space in the row.
				if (bean.payTime.equals("0")) {
					txt_yifukuan_date.setVisibility(View.GONE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
				}
				break;
				
			case 5:
			case 2:
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.VISIBLE);
				img_33.setVisibility(View.GONE);
				img_44.setVisibility(View.GONE);
				// Only statuses 2 and 5 reveal the redeem label, which is the only way to open the
				// password dialog.
				txt_orderdemand_shihui.setVisibility(View.VISIBLE);
				if (bean.payTime.equals("0")) {
					txt_yifukuan_date.setVisibility(View.GONE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
				}
				if (bean.buyTime.equals("0")) {
					txt_yitouzi_date.setVisibility(View.GONE);
				}else{
					txt_yitouzi_date.setVisibility(View.VISIBLE);
					txt_yitouzi_date.setText(str_buyTime);
				}
				break;
				
			case 3:
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.VISIBLE);
				img_33.setVisibility(View.VISIBLE);
				img_44.setVisibility(View.VISIBLE);
				if (bean.payTime.equals("0")) {
					txt_yifukuan_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
				}
				if (bean.buyTime.equals("0")) {
					txt_yitouzi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yitouzi_date.setVisibility(View.VISIBLE);
					txt_yitouzi_date.setText(str_buyTime);
				}
				if (bean.ransomTime.equals("0")) {
					txt_shuhui_date.setVisibility(View.INVISIBLE);
				}else{
					txt_shuhui_date.setVisibility(View.VISIBLE);
					txt_shuhui_date.setText(str_ransomTime);
				}
				if (bean.endTime.equals("0")) {
					txt_huodeshouyi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_huodeshouyi_date.setVisibility(View.VISIBLE);
					txt_huodeshouyi_date.setText(str_endTime);
				}
				
				break;
				
			case 6:// 已赎回
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.VISIBLE);
				img_33.setVisibility(View.VISIBLE);
				img_44.setVisibility(View.GONE);
				if (bean.payTime.equals("0")) {
					txt_yifukuan_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
				}
				if (bean.buyTime.equals("0")) {
					txt_yitouzi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yitouzi_date.setVisibility(View.VISIBLE);
					txt_yitouzi_date.setText(str_buyTime);
				}
				if (bean.ransomTime.equals("0")) {
					txt_shuhui_date.setVisibility(View.INVISIBLE);
				}else{
					txt_shuhui_date.setVisibility(View.VISIBLE);
					txt_shuhui_date.setText(str_ransomTime);
				}
				break;

			default:
				break;
			}

		};
	};

	/**
	 * 查看活期订单详情
	 */
	private void getOrderDemandRegular(final int orderId, final String appSource,
			String userToken, final String appVersion) {
		// The token is re-read because a previous request leaves the field URL-encoded; reading it
		// fresh keeps the signature over the raw value.
		token = sp.getString("token", "");

		// 16000 is passed as the connection timeout; caching is turned off and retries are set to
		// 0, so each call goes to the network exactly once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// The timestamp is in seconds, and the same value goes into both the signed map and the
		// URL so the server can check the signature.
		final long timeSpan = System.currentTimeMillis() / 1000;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", String.valueOf(productOrderID));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		// The signature is the MD5 of the string CommonUtil builds from the parameter map. If MD5
		// is unavailable it stays empty and the request is still sent.
		String MD5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		try {
			// Encoding happens after signing, so the signature covers the raw token while the URL
			// carries the encoded one.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.wallet-app.example/api/getOrderDetailDemand?"
				+ "id=" + productOrderID + "&source=" + source + "&token="
				+ token + "&version=" + versionName + "&timespan=" + timeSpan
				+ "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			public void onStart() {
				super.onStart();
				// The dialog is shown only if it is not already visible, so overlapping requests
				// share one spinner.
				if (progressDialog.isShowing()) {

				} else {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(OrderDetailDemandActivity.this, "服务器返回数据失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					JSONObject jb;
					Gson gson = new Gson();
					try {
						jb = new JSONObject(result);
						int sucess_value = jb.getInt("success");
						// Any success value other than 1 is ignored silently: the dialog is
						// dismissed but nothing is shown and the view stays empty.
						if (sucess_value == 1) {
							JSONObject ja = jb.getJSONObject("data");
							bean = gson.fromJson(ja.toString(),
									OrderDemandBean.class);

							// The bean goes to the Handler to fill the labels, while the
							// daily-income adapter below is bound here directly from bean.list.
							Message message = Message.obtain();
							message.obj = bean;
							handler.sendMessage(message);

							// 投资明细，每日收益
							adapter = new OrderDemandAdapter(
									OrderDetailDemandActivity.this, bean.list);
							list_everyincome.setAdapter(adapter);
						}

					} catch (Exception e) {
						Toast.makeText(OrderDetailDemandActivity.this,
								"json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_orderdetail_back:
			OrderDetailDemandActivity.this.finish();
			break;
		case R.id.rela_orderdemand_1:// 跳到产品详情
			// Until the detail request has filled bean, tapping the product row does nothing.
			if (bean == null) {
				break;
			}
			Intent intent = new Intent(OrderDetailDemandActivity.this,
					ProductDetailNewActivity.class);
			// productID and productCategory arrive as strings and must parse as integers, or this
			// click throws.
			intent.putExtra("productId", Integer.parseInt(bean.productID));
			intent.putExtra("categery", Integer.parseInt(bean.productCategory));
			startActivity(intent);
			break;
		case R.id.txt_orderdemand_shihui:// 将活期产品进行赎回
			// The dialog's content view comes from getDecorViewDialog, whose callbacks dismiss it
			// and clear mDialogWidget.
			mDialogWidget = new DialogWidget(OrderDetailDemandActivity.this,
					getDecorViewDialog());
			mDialogWidget.show();
			break;

		default:
			break;
		}

	}

	/**
	 * ---输密码的Dialog
	 */
	protected View getDecorViewDialog() {

		// Each of the three callbacks dismisses the dialog and clears the field. Only the confirm
		// path goes on to redeem, with the entered password.
		return PayPasswordView.getInstance("", "",
				OrderDetailDemandActivity.this, new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						// The password has to be stored before the redeem call, because
						// shuiHuiProduct reads the field rather than a parameter.
						payPassword = password;
						
						shuiHuiProduct(bean);//***赎回该订单
					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}

					@Override
					public void onCloseWindow() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				})
				.getView();
	}
	
	/**
	 * -----赎回该产品
	 */
	private void shuiHuiProduct(final OrderDemandBean bean){
		// Same request setup as the detail call: no cache, no retries, and a signature over the
		// map built before the token is URL-encoded.
		token = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		final long timeSpan = System.currentTimeMillis() / 1000;

		HashMap<String, String> map = new HashMap<String, String>();
		// The order id here comes from the loaded bean, not from the intent extra.
		map.put("id", String.valueOf(bean.productOrderID));
		map.put("token", token);
		map.put("source", source);
		map.put("payPassword", payPassword);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		String MD5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.wallet-app.example/api/ransomProductOrder?"
				+ "id=" + bean.productOrderID + "&source=" + source + "&token="
				+ token + "&version=" + versionName + "&payPassword="
				+ payPassword + "&timespan=" + timeSpan + "&MD5=" + MD5;
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			public void onStart() {
				super.onStart();
				if (progressDialog.isShowing()) {

				} else {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(OrderDetailDemandActivity.this, "服务器返回数据失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>>>res" + result);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jb;
					new Gson();
					try {
						jb = new JSONObject(result);
						// getString throws when "message" is missing, and the exception is only
						// printed, so the user then sees no feedback.
						String msg = jb.getString("message");
						int sucess_value = jb.getInt("success");
						if (sucess_value == 1) {
							Toast.makeText(OrderDetailDemandActivity.this, "赎回成功", Toast.LENGTH_SHORT).show();
							// Success updates only the in-memory status, hides the redeem label
							// and shows the same three icons as status 6; the date labels are left
							// as they were.
							bean.orderStatus = "6";
							txt_orderdemand_shihui.setVisibility(View.GONE);
							// 赎回成功
							img_11.setVisibility(View.VISIBLE);
							img_22.setVisibility(View.VISIBLE);
							img_33.setVisibility(View.VISIBLE);
							img_44.setVisibility(View.GONE);
						}else{
							// On any other success value the server's own message is shown as the
							// toast text.
							Toast.makeText(OrderDetailDemandActivity.this, msg, Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
	}

	protected void onResume() {
		super.onResume();
		// The Umeng analytics onResume/onPause pair brackets each visible session of this screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		// Each time this screen pauses, the shared fromArticle flag on the application object is
		// reset to false.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a product's purchase page and places the order. onCreate wires the views and calls
 * getProductDetail, which signs its query with an MD5 of CommonUtil's sign string, sends a GET and
 * passes the parsed PurchaseProductBean to the handler; the handler fills in price, balance, bank
 * card and the default address. The minus and plus controls keep num, total and the quantity label
 * in step, and the address picker's result replaces the address fields. Buying needs a non-empty
 * addressID, then opens a pay-password dialog whose confirm callback calls purchaseNow with these
 * shared fields; a successful response opens the success screen and finishes this one.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.PurchaseProductBean;
import com.privovex.onepurse.payui.DialogWidget;
import com.privovex.onepurse.payui.PayPasswordView;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class PurchaseShangPinActivity extends Activity implements
		View.OnClickListener {

	// app的全局变量
	private MyApplication myApplication;
	// 网络请求进度条
	private MyProgressDialog progressDialog;

	// UI
	private ImageView reback;
	private ImageView iv_show;
	private TextView tv_product_name;
	private TextView tv_price;
	private TextView tv_minus;
	private TextView tv_num;
	private TextView tv_plus;
	private TextView tv_total;
	private TextView tv_zhanghuyue;
	private TextView tv_yue_attention;
	private Button bt_buyNow;
	private TextView tv_warning_1;
	private TextView tv_warning_2;
	private TextView txt_address1;
	private TextView txt_address2;
	private RelativeLayout rela_address;

	// 商品id
	private int productId;
	// 商品详细信息数据实体
	private PurchaseProductBean detail;

	/**
	 * Starts at 1 to match the "1" the handler writes into tv_num; the click handlers re-read the
	 * count from that label, so the label is the real source of the quantity.
	 */
	private int num = 1;// 购买商品数量
	private double price;// 商品价格
	/**
	 * Always price * num as a double, recomputed on each quantity change; for example a price of
	 * 2.5 and num 3 gives 7.5, which is both shown and sent as the order amount.
	 */
	private double total;// 商品总价
	private double balance;// 账户余额
	private String token;
	private String source;// 来源
	private String versionName;// app版本号

	// 绑定的银行卡信息
	private String bankName;// 银行名称
	private String bankCardNo;// 银行卡号

	// 收货地址相关信息
	private String contactName;
	private String phoneNo;
	private String province;
	private String city;
	private String town;
	private String address;
	private String address1;
	/**
	 * Null until the detail response or the address picker sets it; while it is null or empty, the
	 * buy button only shows a toast.
	 */
	private String addressID;

	// 输入支付密码的对话框
	private DialogWidget mDialogWidget;
	private String productName;

	private BitmapUtils bitmapUtils;

	SharedPreferences sp;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; it reads only
	 * msg.obj, not msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			detail = (PurchaseProductBean) msg.obj;
			bitmapUtils.display(iv_show, detail.productLogo);
			
			productName = detail.productName;
			tv_product_name.setText(productName);
			price = detail.price;
			tv_price.setText("价格：" + price + "元");

			// total below uses the current num, which is 1 on first load.
			tv_num.setText("1");
			total = price * num;
			tv_total.setText("小计：" + total + "元");

			balance = detail.balance;
			tv_zhanghuyue.setText(Html.fromHtml("账户余额:<font color='#ff6e71'>"
					+ balance + "</font>元"));

			bankName = detail.bankname;
			bankCardNo = detail.cardnumber;
			// Shows only the last four characters of the card number, e.g. "6222000012345678"
			// becomes "5678".
			tv_yue_attention.setText(Html.fromHtml("账户余额不足时,会通过绑定的<font color='#52BEFF'>"
					+ bankName
					+ "("
					+ bankCardNo.substring(bankCardNo.length() - 4,
							bankCardNo.length()) + ")" + "</font>扣除。"));

			// Without a default address, every field becomes "", so addressID is empty and buying
			// stays blocked until an address is picked.
			if (detail.userAddress != null) {
				contactName = detail.userAddress.contactName;
				phoneNo = detail.userAddress.phoneNo;
				province = detail.userAddress.province;
				city = detail.userAddress.city;
				town = detail.userAddress.town;
				address = detail.userAddress.address;
				addressID = detail.userAddress.iD;
			} else {
				contactName = "";
				phoneNo = "";
				province = "";
				city = "";
				town = "";
				address = "";
				addressID = "";
			}
			txt_address1.setText(contactName + "   " + phoneNo);
			txt_address2.setText(province + city + town + address);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_purchase_shangpin);
		reback = (ImageView) findViewById(R.id.reback);
		reback.setOnClickListener(this);
		
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default);

		// Falls back to 0 when the launching intent carries no productId extra.
		productId = getIntent().getIntExtra("productId", 0);

		// 初始化进度条
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		// 得到app的全局变量
		myApplication = (MyApplication) getApplication();
		// 得到来源
		source = myApplication.source;
		// 得到版本号
		versionName = myApplication.getVersionName();

		// 得到物理存储对象
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// 得到token
		token = sp.getString("token", "");

		// The views are looked up after setContentView, since findViewById needs the inflated
		// layout.
		iv_show = (ImageView) findViewById(R.id.iv_show);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_minus = (TextView) findViewById(R.id.tv_minus);
		tv_minus.setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_plus = (TextView) findViewById(R.id.tv_plus);
		tv_plus.setOnClickListener(this);

		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_zhanghuyue = (TextView) findViewById(R.id.tv_zhanghuyue);
		tv_yue_attention = (TextView) findViewById(R.id.tv_yue_attention);
		bt_buyNow = (Button) findViewById(R.id.bt_buyNow);
		bt_buyNow.setOnClickListener(this);
		tv_warning_1 = (TextView) findViewById(R.id.tv_warning_1);
		tv_warning_1.setOnClickListener(this);
		tv_warning_2 = (TextView) findViewById(R.id.tv_warning_2);
		tv_warning_2.setOnClickListener(this);

		txt_address1 = (TextView) findViewById(R.id.txt_address1);
		txt_address2 = (TextView) findViewById(R.id.txt_address2);
		rela_address = (RelativeLayout) findViewById(R.id.rela_address);
		rela_address.setOnClickListener(this);

		// 获取商品详细信息
		getProductDetail(productId, source, versionName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.reback:
			finish();
			break;
		case R.id.tv_warning_1:
			intent = new Intent(PurchaseShangPinActivity.this,
					RegisterProtocolActivity.class);
			intent.putExtra("url",
					"http://www.shop.example/static/html/agreement_r.html");
			startActivity(intent);
			break;
		case R.id.tv_warning_2:
			intent = new Intent(PurchaseShangPinActivity.this,
					RegisterProtocolServiceManagerActivity.class);
			// Re-read from preferences because getProductDetail replaces the token field with its
			// URL-encoded form; encoding that value again would double-encode it.
			token = sp.getString("token", "");
			// token需要经过utf-8编码
			try {
				token = URLEncoder.encode(token, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			intent.putExtra("url",
					"https://www.shop.example/static/html/agreement_i.html?token="
							+ token);
			startActivity(intent);
			break;
		case R.id.tv_minus:
			// Reads the count from the label, and the check below keeps it at a minimum of 1.
			num = Integer.parseInt(tv_num.getText().toString().trim());
			if (num > 1) {
				num--;
			}
			tv_num.setText(String.valueOf(num));

			total = price * num;
			tv_total.setText("小计：" + total + "元");

			break;
		case R.id.tv_plus:
			num = Integer.parseInt(tv_num.getText().toString().trim());
			// There is no upper limit on the count; the total simply grows with it.
			num++;
			tv_num.setText(String.valueOf(num));

			total = price * num;
			tv_total.setText("小计：" + total + "元");

			break;
		case R.id.rela_address:
			intent = new Intent(PurchaseShangPinActivity.this,
					ShangPinAddressActivity.class);
			intent.putExtra("productId", productId);
			// The same request code is checked in onActivityResult to accept the chosen address.
			startActivityForResult(intent, 0x14e2);
			break;
		case R.id.bt_buyNow:
			num = Integer.parseInt(tv_num.getText().toString().trim());
			// TextUtils.isEmpty treats both null and "" as empty, so buying is refused before any
			// address exists.
			if (TextUtils.isEmpty(addressID)) {
				Toast.makeText(this, "收货地址不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				mDialogWidget = new DialogWidget(this, getDecorViewDialog());
				mDialogWidget.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result code pair updates the address; any other outcome, such as
		// leaving the picker with back, keeps the previous address.
		if (requestCode == 0x14e2 && resultCode == 0x14e3) {
			contactName = data.getStringExtra("contactName");
			phoneNo = data.getStringExtra("phoneNo");
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			town = data.getStringExtra("town");
			address = data.getStringExtra("address");
			addressID = data.getStringExtra("iD");

			txt_address1.setText(contactName + "   " + phoneNo);
			txt_address2.setText(province + city + town + address);
		}
	}

	// 输入支付密码的界面及其回调
	protected View getDecorViewDialog() {
		// Builds the same "bank(last four)" label as the handler for display in the password
		// dialog.
		String bankCardInfo = bankName
				+ "("
				+ bankCardNo.substring(bankCardNo.length() - 4,
						bankCardNo.length()) + ")";

		System.out.println(">>>>>>>>>abc:" + bankCardInfo);

		// The dialog shows the amount as String.valueOf(total), for example "7.5".
		return PayPasswordView.getInstance(String.valueOf(total), bankCardInfo,
				this, new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String password) {

						// The raw stored token is read again here, since the field may hold the
						// URL-encoded copy.
						token = sp.getString("token", "");

						// Each callback dismisses the dialog and clears the reference, so each
						// dialog is used once and the buy button builds a fresh one.
						mDialogWidget.dismiss();
						mDialogWidget = null;

						try {
							System.out.println(">>一般产品购买>>>");
							// The street part of the address is passed as the Remark parameter,
							// and the count and unit price are passed alongside the total.
							purchaseNow(token, total, source, productId,
									password, versionName, address, num, price,
									addressID);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "取消支付",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCloseWindow() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				}).getView();

	}

	// 网络请求获取商品详细信息
	private void getProductDetail(int productId, String source,
			String versionName) {

		// Sets a 16-second connection timeout, disables caching and allows no retries, so each
		// call reaches the server exactly once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		token = sp.getString("token", "");

		String MD5 = "";
		// The timestamp is in seconds and goes both into the signature and into the URL.
		long timespan = System.currentTimeMillis() / 1000;

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("productID", String.valueOf(productId));
		paramsMap.put("token", token);
		paramsMap.put("source", source);
		paramsMap.put("version", versionName);
		paramsMap.put("timespan", String.valueOf(timespan));

		try {
			// The signature covers the raw token, because the token is URL-encoded only
			// afterwards; if MD5 is unavailable, the MD5 parameter is sent as "".
			String sn = CommonUtil.getSnString(paramsMap);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// token需要经过utf-8编码
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Only the token is URL-encoded; the other values are appended as they are.
		String url = "https://api.shop.example/api/getProductInfoOnBuypage" + "?"
				+ "productID=" + productId + "&token=" + token + "&source="
				+ source + "&version=" + versionName + "&timespan=" + timespan
				+ "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						
						System.out.println("获取商品显示信息：result：" + result);
						
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								// A success value of 0 means the server rejected the request and
								// sent a message to show; any other value means "data" holds the
								// product details.
								int success = jb.getInt("success");

								if (success == 0) {
									String message = jb.getString("message");
									Toast.makeText(PurchaseShangPinActivity.this,
											message, Toast.LENGTH_SHORT).show();
								} else {

									JSONObject ja = jb.getJSONObject("data");
									detail = gson.fromJson(ja.toString(),
											PurchaseProductBean.class);

									// The parsed bean is handed to the handler rather than applied
									// here.
									Message message = Message.obtain();
									message.what = 0;
									message.obj = detail;
									handler.sendMessage(message);

								}
							} catch (Exception e) {
								// Any parsing failure, including a missing key, ends in this
								// generic toast.
								Toast.makeText(PurchaseShangPinActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the progress dialog is only dismissed, and the page
						// keeps its empty views.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// onStart shows the progress dialog before the request, and the handler or
						// onFailure dismisses it.
						if (!progressDialog.isShowing())
							progressDialog.show();
					}
				});

	}

	// 网络请求购买商品
	private void purchaseNow(String token, double amount, String source,
			int productId, String payPwd, String versionName, String Remark,
			int orderNum, double Price, String addresId) {

		// The token argument is replaced by the stored raw value, so the signature always covers
		// the unencoded token.
		token = sp.getString("token", "");

		String MD5 = "";
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		long timespan = System.currentTimeMillis() / 1000;

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", token);
		// String.valueOf and string concatenation give the same text for a double, so the signed
		// amount and the amount in the URL match, e.g. "7.5" in both.
		paramsMap.put("amount", String.valueOf(amount));
		paramsMap.put("productId", String.valueOf(productId));
		paramsMap.put("payPwd", payPwd);
		paramsMap.put("Remark", Remark);
		paramsMap.put("orderNum", String.valueOf(orderNum));
		paramsMap.put("Price", String.valueOf(Price));
		paramsMap.put("addressid", addresId);
		paramsMap.put("source", source);
		paramsMap.put("version", versionName);
		paramsMap.put("timespan", String.valueOf(timespan));

		try {
			String sn = CommonUtil.getSnString(paramsMap);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// token需要经过utf-8编码
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://api.shop.example/api/payOrderSplit" + "?" + "token=" + token
				+ "&amount=" + amount + "&productId=" + productId
				+ "&payPwd=" + payPwd + "&source=" + source + "&version="
				+ versionName + "&Remark=" + Remark + "&addressid=" + addresId
				+ "&orderNum=" + orderNum + "&Price=" + Price + "&timespan="
				+ timespan + "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing())
							progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed first, so it closes whatever the response holds.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						System.out.println(">>>>>>..支付成功返回数据..result："
								+ result);

						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								String messages = jb.getString("message");

								// As with the detail call, 0 means failure and the server's
								// message is shown to the user.
								if (success == 0) {

									Toast.makeText(PurchaseShangPinActivity.this,
											"" + messages, Toast.LENGTH_SHORT)
											.show();

								} else {

									Toast.makeText(PurchaseShangPinActivity.this,
											"支付成功", Toast.LENGTH_SHORT).show();

									Intent intent = new Intent(
											PurchaseShangPinActivity.this,
											PurchaseSuccessActivity.class);
									// The success screen receives the ordinary-purchase flag, the
									// amount paid and the product name saved by the handler.
									intent.putExtra("isWeiTuo", false);// true:委托购买;false：一般产品购买
									intent.putExtra("productPrice", amount);// 商品购买金额
									intent.putExtra("productName", productName);// 商品名

									startActivity(intent);

									// Finishing this page means back from the success screen does
									// not return to a completed order.
									finish();

								}

								System.out.println(">>>>>....." + "Pay" + result);

							} catch (Exception e) {

								Toast.makeText(PurchaseShangPinActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only closes the progress dialog, and the user can try
						// to buy again.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The application-wide fromArticle flag is cleared every time this page pauses.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

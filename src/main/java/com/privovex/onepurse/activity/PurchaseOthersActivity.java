/*
 * Lets the user buy one product for a typed amount. onCreate reads the token, bank details and
 * product ID, then starts a signed request for the product's buy-page details, and a Handler fills
 * in the limits, balance and coupon counts. The user may pick a voucher or an interest coupon
 * through CouponSelectActivity, whose results come back in onActivityResult, and must keep the
 * agreement box ticked. The invest button opens a payment-password dialog. Its confirm callback
 * calls purchaseNow, which sends the signed payment request and opens PurchaseSuccessActivity on
 * success. The amount paid is the text copied into field s by the last click, not a fresh read of
 * the field.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.PurchaseProductBean;
import com.privovex.onepurse.payui.DialogWidget;
import com.privovex.onepurse.payui.PayPasswordView;
import com.privovex.onepurse.payui.PayPasswordView.OnPayListener;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as its own click listener; onClick dispatches on the view ID of every view registered
 * with this in onCreate.
 */
public class PurchaseOthersActivity extends Activity implements OnClickListener {
	private Button investNow;
	private PurchaseProductBean bean;
	private TextView tv_show1;
	private TextView tv_show2;
	private TextView tv_show3;
	private TextView pname;
	private EditText et_purchase_amount;
	private TextView deadline;
	private LinearLayout linear_noEntrust;
	private LinearLayout linear_Entrust;
	private ImageView iv_delete_purchase_amount;
	private Intent intent;
	private MyProgressDialog progressDialog;
	private File fileEntrustVideo;
	private MyApplication myApplication;
	/**
	 * These three are filled by the handler from bean.investUnit, investMinMoney and
	 * investSurplus; the last two are formatted into the input hint and the remaining-amount
	 * label.
	 */
	double dizengjine;
	private double qitoujine;
	private double shengyuketou;
	private TextView tv_show_new;
	private DialogWidget mDialogWidget;
	private ImageView iv_is_check;
	/**
	 * Agreement tick state. It starts true, so the box begins ticked, and the investNow branch
	 * refuses to open the payment dialog only while it is false.
	 */
	private boolean isCheck = true;
	private LinearLayout ll_daijinquan;
	private ImageView iv_delete_daijinquan;
	private View view_line_daijinquan;
	private LinearLayout ll_jiaxiquan;
	private ImageView iv_delete_jiaxiquan;
	private View view_line_jiaxiquan;
	/**
	 * IDs of the selected voucher and interest coupon. They stay 0 until a CouponSelectActivity
	 * result sets them, the delete icons put them back to 0, and both are sent with every purchase
	 * request.
	 */
	private int voucherID = 0;
	private int raiseID = 0;
	private String source;
	private int productId;
	/**
	 * investNow is looked up only after getProductDetail has been started. The text watcher that
	 * touches it fires only on user edits, and those come after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_purchase);
		iv_is_check = (ImageView) findViewById(R.id.iv_is_check);
		iv_is_check.setOnClickListener(this);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		et_purchase_amount = (EditText) findViewById(R.id.et_purchase_amount);
		et_purchase_amount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String s2 = et_purchase_amount.getText().toString();
				// Recomputes the button style on each edit: ticked and non-empty gives the active
				// background, and anything else gives the dark one. The iv_is_check click branch
				// repeats the same rule.
				if (isCheck) {
					iv_is_check.setImageResource(R.drawable.icon_yes);
					if (TextUtils.isEmpty(s2)) {
						investNow.setBackgroundResource(R.drawable.shape_bankbtn_black);
					} else {
						investNow
								.setBackgroundResource(R.drawable.shape_bankbtn);
					}
				} else {
					iv_is_check.setImageResource(R.drawable.icon_no);
					investNow.setBackgroundResource(R.drawable.shape_bankbtn_black);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tv_show_daijinquan = (TextView) findViewById(R.id.tv_show_daijinquan);
		tv_show_daijinquan.setOnClickListener(this);
		tv_num_daijinquan = (TextView) findViewById(R.id.tv_num_daijinquan);
		tv_show_jiaxiquan = (TextView) findViewById(R.id.tv_show_jiaxi);
		tv_show_jiaxiquan.setOnClickListener(this);
		tv_num_jiaxi = (TextView) findViewById(R.id.tv_num_jiaxi);
		rl_daijinquan = (RelativeLayout) findViewById(R.id.rl_daijinquan);
		rl_daijinquan.setOnClickListener(this);
		rl_jiaxiquan = (RelativeLayout) findViewById(R.id.rl_jiaxiquan);
		rl_jiaxiquan.setOnClickListener(this);
		tv_warning_1 = (TextView) findViewById(R.id.tv_warning_1);
		tv_warning_2 = (TextView) findViewById(R.id.tv_warning_2);
		// Both warning links open a page in a separate activity; the second one rereads the token
		// and URL-encodes it before putting it in the query, so characters such as + or / survive.
		tv_warning_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(PurchaseOthersActivity.this,RegisterProtocolActivity.class);
				intent1.putExtra("url","http://www.purse.example/static/html/agreement_r.html");
				startActivity(intent1);
			}
		});
		tv_warning_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(PurchaseOthersActivity.this, RegisterProtocolServiceManagerActivity.class);
				token = sp.getString("token", "");
				try {
					token = URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				intent2.putExtra("url","https://www.purse.example/static/html/agreement_i.html?token="+token);
				startActivity(intent2);
			}
		});
				
		tv_show2 = (TextView) findViewById(R.id.tv_show2);
		tv_show3 = (TextView) findViewById(R.id.tv_show3);
		tv_show1 = (TextView) findViewById(R.id.tv_show1);
		tv_show_new = (TextView) findViewById(R.id.tv_show_new);
		pname = (TextView) findViewById(R.id.productName);
		linear_noEntrust = (LinearLayout) findViewById(R.id.linear_noEntrust);
		linear_Entrust = (LinearLayout) findViewById(R.id.linear_Entrust);
		iv_delete_purchase_amount = (ImageView) findViewById(R.id.iv_delete_purchase_amount);
		iv_delete_purchase_amount.setOnClickListener(this);
		ll_daijinquan = (LinearLayout) findViewById(R.id.ll_daijinquan);
		iv_delete_daijinquan = (ImageView) findViewById(R.id.iv_delete_daijinquan);
		iv_delete_daijinquan.setOnClickListener(this);
		view_line_daijinquan = findViewById(R.id.view_line_daijinquan);
		ll_jiaxiquan = (LinearLayout) findViewById(R.id.ll_jiaxiquan);
		iv_delete_jiaxiquan = (ImageView) findViewById(R.id.iv_delete_jiaxiquan);
		iv_delete_jiaxiquan.setOnClickListener(this);
		view_line_jiaxiquan = findViewById(R.id.view_line_jiaxiquan);
        ll_xieyi = (LinearLayout) findViewById(R.id.ll_xieyi);
		
		// productId is 0 when the caller passed no productId extra, and it is sent to the server
		// as is.
		productId = getIntent().getIntExtra("productId", 0);
		getIntent().getStringExtra("from");
	
		// The user_info preferences supply the token and the bank details for the labels;
		// bankCardNo must have at least four characters for the substring calls below.
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		bankName = sp.getString("bankName", "默认银行");
		bankCardNo = sp.getString("bankCardNo", "默认卡号");
		bankCardNo.substring(bankCardNo.length() - 4,
				bankCardNo.length());
		// These are placeholder labels shown until product data arrives. yue is still 0.00 here,
		// and the card suffix is the last four characters, e.g. 12345678 gives 5678; the handler
		// overwrites both.
		tv_show2.setText(Html.fromHtml("账户余额:<font color='#FF3232'>" + yue
				+ "</font>元"));
		tv_show3.setText(Html.fromHtml("账户余额不足时,会通过绑定的<font color='#52BEFF'>"
				+ bankName + "(" + bankCardNo.substring(bankCardNo.length() - 4,
				bankCardNo.length()) + ")</font>扣除。"));
		ImageView reback = (ImageView) findViewById(R.id.reback);
		reback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		token = sp.getString("token", "");
		// 获取产品数据
		getProductDetail(productId, source, versionName);
		investNow = (Button) findViewById(R.id.investNow);
		investNow.setOnClickListener(this);
	}

	/**
	 * 支付弹框
	 */
	protected View getDecorViewDialog() {
		// The dialog's bank text is the bank name followed by the last four card characters in
		// brackets, e.g. a card ending 12345678 shows 5678.
		String bankCardInfo = bankName+"("+bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length())+")";
		// The dialog displays the trimmed amount text, but onSurePay pays the value in field s,
		// which the investNow click branch filled just before this dialog was built.
		return PayPasswordView.getInstance(et_purchase_amount.getText()
				.toString().trim(), bankCardInfo,
				PurchaseOthersActivity.this,
				new OnPayListener() {

					@Override
					public void onSurePay(String password) {
						token = sp.getString("token", "");
						// Each of the three callbacks dismisses and clears mDialogWidget, so the
						// next investNow click builds a fresh dialog and view.
						mDialogWidget.dismiss();
						mDialogWidget = null;
						double double1;
						try {
							// If s cannot be parsed, a toast is shown and the method returns
							// before any request is made.
							double1 = Double.parseDouble(s);
						} catch (NumberFormatException e) {
							Toast.makeText(getApplicationContext(), "请输入正确的买入金额",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// An exception thrown while starting the request is only printed; the
						// dialog is already closed and the user sees no message.
						try {
							System.out.println(">>>>>>>double:" + double1);
							System.out.println(">>>>>>>productid:" + productId);
							// 开始调用接口支付请求
							purchaseNow(token, double1, source, productId,password, versionName, voucherID, raiseID);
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
	private TextView tv_num_daijinquan;
	private TextView tv_show_daijinquan;
	private RelativeLayout rl_daijinquan;
	private TextView tv_show_jiaxiquan;
	private RelativeLayout rl_jiaxiquan;
	/**
	 * A token copy shared across methods. Some paths reread it from preferences and later
	 * overwrite it with its URL-encoded form, so its value at any moment depends on which method
	 * ran last.
	 */
	private String token;
	/**
	 * The balance shown on screen. It stays 0.00 until the handler replaces it with OJGAmount or
	 * balance from the product data.
	 */
	private double yue = 0.00;
	SharedPreferences sp;
	private TextView tv_num_jiaxi;
	private String bankName;
	private String bankCardNo;
	private TextView tv_warning_1;
	private TextView tv_warning_2;
    private LinearLayout ll_xieyi;
    /**
     * Coupon counts from the product response, kept so the delete icons can restore the count
     * label, e.g. 3 shows as 3张.
     */
    private int voucherNum;
	private int raiseNum;
	String versionName;

	/**
	 * Fetches the buy-page product info with a signed GET and hands the parsed bean to handler.
	 * The progress dialog is shown in onStart and dismissed in both onSuccess and onFailure.
	 */
	private void getProductDetail(int productId, final String source, String versionName) {
		// Sets a 16000 ms connection timeout, disables caching for this and default requests, and
		// turns off automatic retries.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		token = sp.getString("token", "");
		// The timestamp is in whole seconds, e.g. 1700000000123 ms becomes 1700000000. The same
		// value goes into the signed map and the URL.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productID", String.valueOf(productId));
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			// The signature is computed over the map while it holds the raw token. Encoding
			// happens afterwards, so the URL carries the encoded token while the MD5 covers the
			// unencoded one. If hashing throws, md5 keeps its initial value.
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
		String url = "https://api.purse.example/api/getProductInfoOnBuypage?productID="
				+ productId
				+ "&token="
				+ token
				+ "&source="
				+ source
				+ "&version="
				+ versionName
				+ "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing, so it closes even when the body
						// is empty or malformed.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						String result = responseInfo.result;
						System.out.println("获取产品显示信息：result：" + result);
						if (!TextUtils.isEmpty(result)) {
							// 开始解析json数据
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								// success 0 means failure, and the server's message is shown. Any
								// other value is treated as success, and the data object is mapped
								// onto PurchaseProductBean with Gson.
								int success = jb.getInt("success");
								if (success == 0) {
									String message = jb.getString("message");
									Toast.makeText(PurchaseOthersActivity.this,
											message, Toast.LENGTH_SHORT).show();
								} else {
									JSONObject ja = jb.getJSONObject("data");
									bean = gson.fromJson(ja.toString(),
											PurchaseProductBean.class);
									Message message = Message.obtain();
									message.what = 0;
									message.obj = bean;
									// The counts are stored before the message is sent because the
									// handler reads these fields, not the message.
									voucherNum = bean.voucherCount;
									raiseNum = bean.raiseCount;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								Toast.makeText(PurchaseOthersActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
				});
	}

	/**
	 * Sends the payment with the amount, product, password and coupon IDs, signed the same way as
	 * getProductDetail. The token it uses is reread from preferences.
	 */
	private void purchaseNow(String token2, final double double1, String source,
			int productId, String payPwd, String versionName, int voucherId,
			int raiseId) {
		String token = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// String.valueOf(double) gives the same text as string concatenation in the URL, e.g. 1000
		// becomes 1000.0 in both, so the signed amount matches the amount sent.
		map.put("amount", String.valueOf(double1));
		map.put("source", source);
		map.put("version", versionName);
		map.put("productId", String.valueOf(productId));
		map.put("payPwd", payPwd);
		map.put("voucherID", String.valueOf(voucherId));
		map.put("raiseID", String.valueOf(raiseId));
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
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
		String url = "https://api.purse.example/api/payOrderSplit?token="
				+ token + "&amount=" + double1 + "&productId=" + productId + "&payPwd="
				+ payPwd + "&source=" + source + "&version=" + versionName
				+ "&voucherID=" + voucherId + "&raiseID=" + raiseId
				+ "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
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
						System.out.println(">>>>>>..支付成功返回数据..result："
								+ result);
						if (!TextUtils.isEmpty(result)) {
							new Gson();
							JSONObject jb = null;
							try {
								jb = new JSONObject(result);
								int success = jb.getInt("success");
								String messages = jb.getString("message");
								// On failure the server message is shown and the user stays on
								// this page. On success the amount and the displayed product name
								// are passed to PurchaseSuccessActivity, and this activity
								// finishes so Back does not return to it.
								if (success == 0) {
									Toast.makeText(PurchaseOthersActivity.this, ""+messages,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(PurchaseOthersActivity.this, "支付成功",
											Toast.LENGTH_SHORT).show();
									intent = new Intent(PurchaseOthersActivity.this,
											PurchaseSuccessActivity.class);
									intent.putExtra("isWeiTuo", false);
									intent.putExtra("productPrice",double1);
									intent.putExtra("productName",pname.getText().toString().trim());
									startActivity(intent);
									finish();
								}
								System.out.println(">>>>>....." + "Pay"+result);
							} catch (Exception e) {
								Toast.makeText(PurchaseOthersActivity.this, "json 解析出错",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					// No toast is shown here; only the progress dialog closes, and another invest
					// tap builds a new password dialog.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
	}

	private String tag = "purse";

	/**
	 * Handles the what=0 message posted by getProductDetail and fills the page from the bean.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				bean = (PurchaseProductBean) msg.obj;
				System.out.println(">>>>>>>>>>>>>>>>..........yes.....");
				pname.setText(bean.productName);
				shengyuketou = bean.investSurplus;
				qitoujine = bean.investMinMoney;
				dizengjine = bean.investUnit;
				// The DecimalFormat pattern ######0.00 keeps at least one integer digit and
				// exactly two decimals, e.g. 5000 gives 5000.00 and 0.5 gives 0.50.
				tv_show1.setText("剩余可购金额"
						+ new DecimalFormat( "######0.00").format(shengyuketou) + "元");
				et_purchase_amount.setHint(new DecimalFormat( "######0.00").format(qitoujine) + "元起购");
				// Experience products (isExperience 1) show OJGAmount instead of balance and hide
				// the agreement row, the card line and both coupon rows with their divider lines.
				if (bean.isExperience==1) {// 如果是体验产品   1表示是体验产品 0表示非体验产品
					yue = bean.OJGAmount;
					tv_show2.setText(Html.fromHtml("体验金额:<font color='#ff6e71'>￥"+new DecimalFormat( "######0.00").format(yue)+ "</font>"));
					tv_show3.setText(Html.fromHtml("该产品为体验标，只能使用改体验金购买"));
					tv_show3.setVisibility(View.GONE);
					tv_show_new.setText("该产品为体验标，只能用体验金购买");
					ll_xieyi.setVisibility(View.GONE);
					ll_daijinquan.setVisibility(View.GONE);
					view_line_daijinquan.setVisibility(View.GONE);
					ll_jiaxiquan.setVisibility(View.GONE);
					view_line_jiaxiquan.setVisibility(View.GONE);
				}else{
					// Regular products show the balance, the last four characters of cardnumber
					// from the response (which therefore needs at least four), the risk text and
					// the coupon counts. The delete icons stay unclickable until a coupon is
					// chosen.
					yue = bean.balance;
					tv_show2.setText(Html.fromHtml("账户余额:<font color='#ff6e71'>"+new DecimalFormat( "######0.00").format(yue)+ "</font>元"));
					tv_show3.setText(Html.fromHtml("账户余额不足时,会通过绑定的<font color='#52BEFF'>"+ bean.bankname + "("+ bean.cardnumber.substring(bean.cardnumber.length()-4, bean.cardnumber.length()) + ")</font>扣除。"));
					tv_show3.setVisibility(View.VISIBLE);
					ll_xieyi.setVisibility(View.VISIBLE);
					tv_show_new.setText(bean.riskContent);
				    ll_daijinquan.setVisibility(View.VISIBLE);
				    view_line_daijinquan.setVisibility(View.VISIBLE);
				    ll_jiaxiquan.setVisibility(View.VISIBLE);
				    view_line_jiaxiquan.setVisibility(View.VISIBLE);
				    tv_num_daijinquan.setText(""+voucherNum+"张");
				    iv_delete_daijinquan.setClickable(false);
				    tv_num_jiaxi.setText(""+raiseNum+"张");
				    iv_delete_jiaxiquan.setClickable(false);
				}
			}
		};
	};
	/**
	 * The last amount text read by onClick. onSurePay parses it later, so the investNow branch
	 * must set it before the dialog appears.
	 */
	String s;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 334 && resultCode == 334) {// 代金券
			voucherID = data.getIntExtra("iD", 0);
			tv_show_daijinquan.setText(data.getStringExtra("couponShow"));
			// Switching to the delete icon and making it clickable enables the matching delete
			// branch of onClick. The count label is cleared while a coupon is shown.
			iv_delete_daijinquan.setImageResource(R.drawable.one_bill_delete);
			iv_delete_daijinquan.setClickable(true);
			tv_num_daijinquan.setText("");
		} else if (requestCode == 443 && resultCode == 443) {// 加息券
			raiseID = data.getIntExtra("iD", 0);
			tv_show_jiaxiquan.setText(data.getStringExtra("couponShow"));
			iv_delete_jiaxiquan.setImageResource(R.drawable.one_bill_delete);
			iv_delete_jiaxiquan.setClickable(true);
			tv_num_jiaxi.setText("");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired, with onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the application-wide fromArticle flag every time this page pauses.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete_purchase_amount:
			et_purchase_amount.setText("");
			break;
		case R.id.rl_daijinquan:
		case R.id.tv_show_daijinquan:
			s = et_purchase_amount.getText().toString();
			if (!TextUtils.isEmpty(s)) {
				double amount;
				try {
					amount = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请输入正确的买入金额",Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent_daijin = new Intent(PurchaseOthersActivity.this,
						CouponSelectActivity.class);
				// voucherType 2 opens the voucher picker and 3 (below) the interest-coupon picker.
				// The parsed amount and the product ID go along, and request code 334 routes the
				// result to the voucher branch of onActivityResult.
				intent_daijin.putExtra("voucherType",2);
				intent_daijin.putExtra("productID",productId);
				intent_daijin.putExtra("amount", amount);
				startActivityForResult(intent_daijin,334);
			} else {
				Toast.makeText(getApplicationContext(), "请输入买入金额",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_jiaxiquan:
		case R.id.tv_show_jiaxi:
			s = et_purchase_amount.getText().toString();
			if (!TextUtils.isEmpty(s)) {
				double amount;
				try {
					amount = Double.parseDouble(s);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请输入正确的买入金额",Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent_jiaxi = new Intent(PurchaseOthersActivity.this,
						CouponSelectActivity.class);
				intent_jiaxi.putExtra("voucherType",3);
				intent_jiaxi.putExtra("productID",productId);
				intent_jiaxi.putExtra("amount", amount);
				startActivityForResult(intent_jiaxi,443);
			} else {
				Toast.makeText(getApplicationContext(), "请输入买入金额",Toast.LENGTH_SHORT).show();
			}
			break;
		// Returns the voucher row to its unselected state: plus icon, not clickable, the count
		// label restored and voucherID back to 0, the value the next purchase will send.
		case R.id.iv_delete_daijinquan:
			iv_delete_daijinquan.setImageResource(R.drawable.plus);
			iv_delete_daijinquan.setClickable(false);
			tv_show_daijinquan.setText("");
			tv_num_daijinquan.setText(""+voucherNum+"张");
			voucherID = 0;
			break;
		// Does the same for the interest coupon, resetting raiseID to 0 and restoring the raiseNum
		// label.
		case R.id.iv_delete_jiaxiquan:
			iv_delete_jiaxiquan.setImageResource(R.drawable.plus);
			iv_delete_jiaxiquan.setClickable(false);
			tv_show_jiaxiquan.setText("");
			tv_num_jiaxi.setText(""+raiseNum+"张");
			raiseID = 0;
			break;
		case R.id.investNow: 
			s = et_purchase_amount.getText().toString();
			if (TextUtils.isEmpty(s)) {
				Toast.makeText(getApplicationContext(), "请输入买入金额",Toast.LENGTH_SHORT).show();
			} else {
				// Empty text is rejected first, then an unticked agreement. Only after both checks
				// is a new payment dialog built around the current amount.
				if (!isCheck) {
					Toast.makeText(getApplicationContext(), "请勾选遵守协议", Toast.LENGTH_SHORT).show();
				} else {
					mDialogWidget = new DialogWidget(PurchaseOthersActivity.this, getDecorViewDialog());
					mDialogWidget.show();
				}
			}
			break;
			case R.id.iv_is_check:
				// Toggling recomputes the button background with the same rule as the text
				// watcher, e.g. ticked with 100 entered gives the active style, while unticked
				// always gives the dark one.
				isCheck = isCheck ? false : true;
				s = et_purchase_amount.getText().toString();
				if (isCheck) {
					iv_is_check.setImageResource(R.drawable.icon_yes);
					if(TextUtils.isEmpty(s)){
						investNow.setBackgroundResource(R.drawable.shape_bankbtn_black);
					}else{
						investNow.setBackgroundResource(R.drawable.shape_bankbtn);
					}
				} else {
					iv_is_check.setImageResource(R.drawable.icon_no);
					investNow.setBackgroundResource(R.drawable.shape_bankbtn_black);
				}
				break;
		default:
			break;
		}
	}
}

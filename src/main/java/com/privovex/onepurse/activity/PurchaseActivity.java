/*
 * Runs the buy screen for one product or for the voice-recorded entrust order, which is chosen
 * when the incoming product id is "-1". On creation it reads intent extras and the saved user
 * info, shows the purchase limits, requests the wallet balance and, for a normal product, the
 * product detail. Both requests pass their results to a main-thread handler that fills in the name
 * and balance text. Tapping invest opens a pay-password dialog. Its confirm callback parses the
 * amount and sends either a GET order request or a POST entrust request carrying the Base64 audio,
 * and both outcomes close this screen.
 */
package com.privovex.onepurse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.ProductDetail;
import com.privovex.onepurse.payui.DialogWidget;
import com.privovex.onepurse.payui.PayPasswordView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Most state sits in fields because the anonymous listeners and HTTP callbacks read and write it
 * after onCreate returns.
 */
public class PurchaseActivity extends Activity {

	// 产品id
	private String productId;
		private TextView pname;
	private DialogWidget mDialogWidget;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	
	// 余额
	private double yue = 0d;
	/**
	 * Shows the wallet balance. It first shows the default of zero, then the handler rewrites it
	 * once the balance request succeeds.
	 */
	private TextView tv_show;
	private String tag = "purse";
	/**
	 * Holds "user_info" preferences, where token, bank name and card number are read. It is
	 * assigned partway through onCreate, so only code that runs after that point may use it.
	 */
	SharedPreferences sp;
	private String token;
	private ImageView img_close;	
	/**
	 * Captures the amount at the moment invest is tapped. The pay callback parses this copy, not
	 * the live field.
	 */
	String amountText;
	private String source;
    String versionName;
	private String bankName;
	private String bankCardNo;
	private LinearLayout linear_noEntrust;
	private LinearLayout linear_Entrust;
	private ImageView iv_delete;
	/**
	 * Message what 0 carries a ProductDetail for the name label. Any other value carries a Double
	 * balance, which is rendered as HTML with the amount in red and the bank name plus last four
	 * card digits in blue.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				detail = (ProductDetail) msg.obj;
				System.out.println(">>>>>>>>>>>>>>>>..........yes.....");
				pname.setText(detail.productName);
			}else{
				yue = (Double)msg.obj;
				tv_show.setText(Html.fromHtml("账户余额:" + "<font color='#ff6e71'>" + yue + "</font>"
						+ "元<br/>" + "账户余额不足时,会通过绑定的"+"<font color='#52BEFF'>"+bankName + "("
						+ bankCardNo.substring(bankCardNo.length() - 4,
								bankCardNo.length()) + "</font>)" + "扣除。"));
			}
			};
	};
	/**
	 * Reused by both purchase paths to open the success screen.
	 */
	private Intent intent;
	private ProductDetail detail;
	private TextView tv_show1;
	private double shengyuketou;
	private double qitoujine;
	private double price;
	EditText inputAmount;
	/**
	 * The Base64 audio text after URL encoding; it is filled by purchaseEntrust from StrEncode.
	 */
	String StrBase64;
	private File fileEntrustVideo;
	/**
	 * The raw Base64 text of the recorded audio; it must be set before purchaseEntrust runs.
	 */
	String StrEncode;
	private TextView deadline;
	String dizengjine;
	private TextView tv_warning_1;
	private TextView tv_warning_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_purchase);
		progressDialog = new MyProgressDialog(PurchaseActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		inputAmount = (EditText) findViewById(R.id.buyAmount);
		
		tv_warning_1 = (TextView) findViewById(R.id.tv_warning_1);
		tv_warning_2 = (TextView) findViewById(R.id.tv_warning_2);
		tv_warning_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转
				Intent intent = new Intent(PurchaseActivity.this,
						RegisterProtocolActivity.class);
				intent.putExtra("url", "http://www.app.example/static/html/agreement_r.html");
				startActivity(intent);
			}
		});
		tv_warning_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转
				Intent intent = new Intent(PurchaseActivity.this,
						RegisterProtocolServiceManagerActivity.class);
				// Reads the token fresh on each tap and URL-encodes it so it can be appended to
				// the agreement query string.
				token= sp.getString("token", "");
				try {
					token=URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				intent.putExtra("url", "https://www.app.example/static/html/agreement_i.html?token="+token);
				startActivity(intent);
			}
		});
		
		
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show1 = (TextView) findViewById(R.id.tv_show1);
		pname = (TextView) findViewById(R.id.productName);
		linear_noEntrust = (LinearLayout) findViewById(R.id.linear_noEntrust);
		linear_Entrust = (LinearLayout) findViewById(R.id.linear_Entrust);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		
		// 接收productId
		productId = getIntent().getStringExtra("productId");
		
		String from = getIntent().getStringExtra("from");
		
		// Both limits default to 0 when the extra is absent, so the text then shows zero remaining
		// and zero minimum.
		shengyuketou = getIntent().getDoubleExtra("shengyuketou",0d);
		qitoujine = getIntent().getDoubleExtra("qitoujine", 0d);
		// In effect this branch runs only when "from" is exactly "shangpin": a fixed product price
		// is put in the field and editing and clearing are turned off.
		if (from!=null&&!TextUtils.isEmpty("from")&&from.equals("shangpin")) {
			price = getIntent().getDoubleExtra("price", 0d);
			// String concatenation of a double keeps the decimal, e.g. 100 becomes "100.0", and
			// that text still parses back to 100.0 at pay time.
			inputAmount.setText(price+"");
			tv_show1.setText("商品价格："+"￥"+price);
			inputAmount.setEnabled(false);
			iv_delete.setVisibility(View.GONE);
		}else {
			// 递增金额
			dizengjine = getIntent().getStringExtra("dizengjine");

			// The remaining amount, the minimum amount and the increment are shown as text only.
			// Nothing here checks the typed amount against them.
			tv_show1.setText("剩余可购金额" + shengyuketou + "元" + "\n" + qitoujine
					+ "元起投，只能购" + dizengjine + "元的整数倍");
		}
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName=myApplication.getVersionName();
		
		// The default card text has exactly four characters, so taking its last four returns the
		// whole default.
		bankName = sp.getString("bankName", "默认银行");
		bankCardNo = sp.getString("bankCardNo", "默认卡号");
		String fourNumBankNO = bankCardNo.substring(bankCardNo.length() - 4,
				bankCardNo.length());
		
		tv_show.setText("您的钱包余额" + yue + "元，余额不足时将使用绑定的" + bankName + "("+fourNumBankNO+")"
				+ "支付，请确保卡内金额充足");
		
		System.out.println(">>>>>>pid1>>>>>>"+productId);
		//区分是否是委托加息的标
		if (productId.equals("-1")) {
			System.out.println(">>>>>>pid2>>>>>>"+productId);
			// In the "-1" branch the product-limit text is hidden and the entrust section ends
			// hidden as well, after first being shown.
			linear_noEntrust.setVisibility(View.GONE);
			linear_Entrust.setVisibility(View.VISIBLE);
			
			tv_show1.setVisibility(View.GONE);
			linear_Entrust.setVisibility(View.GONE);
				
		} else {
			System.out.println(">>>>>>pid3>>>>>>"+productId);
			linear_noEntrust.setVisibility(View.VISIBLE);
			linear_Entrust.setVisibility(View.GONE);
			
			tv_show1.setVisibility(View.VISIBLE);
			linear_Entrust.setVisibility(View.GONE);
			
		}
		
		ImageView reback = (ImageView) findViewById(R.id.reback);
		
		iv_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				inputAmount.setText("");
			}
		});
		//返回
		reback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Re-reads and encodes the token because the query-string requests below need an encoded
		// value.
		token = sp.getString("token", "");
		try {
			token=URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//委托加息的标不请求产品详情
		if (!productId.equals("-1")) {
			System.out.println(">>>>>>>>>>>>>......不等于-1......productId:"+productId);
			// Product detail is requested only for real products. The entrust order has no detail,
			// so the name label keeps its layout text.
			getProductDetail(productId, source,versionName);
		}else {
			System.out.println(">>>>>>>>>>>>>......等于-1......productId:"+productId);
		}
		// 获取用户余额
		getUserBalance(token, source,versionName);
		// 立即投资按钮及触发事件	
		Button investNow = (Button) findViewById(R.id.investNow);
		// Each valid tap builds a new pay dialog; an empty amount shows a prompt and opens
		// nothing.
		investNow.setOnClickListener(new View.OnClickListener() {
			private View view;
	
			public void onClick(View v) {
				
				amountText = inputAmount.getText().toString();
				if (!TextUtils.isEmpty(amountText)) {
					mDialogWidget = new DialogWidget(PurchaseActivity.this,
							getDecorViewDialog());
					mDialogWidget.show();
				}else {
					Toast.makeText(getApplicationContext(), "请输入买入金额", Toast.LENGTH_SHORT).show();
				}
			}
				
		});

	}
/**
 * 支付密码弹窗
 */
	protected View getDecorViewDialog() {
		// Builds the card label from the bank name and the last four card digits, the same way the
		// balance text does.
		String bankCardInfo = bankName + "("+bankCardNo.substring(bankCardNo.length() - 4,
				bankCardNo.length()) + ")";
		
		// The dialog shows the trimmed field text, while payment later parses amountText captured
		// at tap time.
		return PayPasswordView.getInstance(inputAmount.getText().toString().trim(), bankCardInfo, PurchaseActivity.this,
				new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String pwd) {
						
						// The password and the token are URL-encoded here because both may end up
						// in a query string.
						token = sp.getString("token", "");
						try {
							token=URLEncoder.encode(token, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						try {
							pwd=URLEncoder.encode(pwd, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The dialog is closed before the amount is validated, so a bad amount
						// leaves the user on this screen with only a toast.
						mDialogWidget.dismiss();
						mDialogWidget = null;
						double d;
						try {
							// For example, "abc" throws NumberFormatException, shows a toast and
							// stops before any request is sent.
							d = Double.parseDouble(amountText);
						} catch (NumberFormatException e) {
							Toast.makeText(getApplicationContext(), "请输入正确的买入金额", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							System.out.println(">>>>>>>double:"+d);
							System.out.println(">>>>>>>productid:"+Integer.parseInt(productId));
							
							//判断是否是委托加息的标
							if (productId.equals("-1")) {
								// Reads the recording from "my/voice.amr" under external storage.
								// If reading fails, the catch below swallows it and no order is
								// sent.
								fileEntrustVideo = new File(
										Environment	
												.getExternalStorageDirectory(),
										"my/voice.amr");
								System.out.println(">>>>>>>ooooopath: "+fileEntrustVideo);
								// StrEncode must be set here before purchaseEntrust runs, because
								// that method reads the field rather than a parameter.
								StrEncode=encodeBase64File(fileEntrustVideo);
								System.out.println(">>>>>>>StrEncode: "+StrEncode);
								purchaseEntrust(token, d, source, pwd,fileEntrustVideo,versionName);
								System.out.println(">>委托购买>>>");
							}else {
								System.out.println(">>一般产品购买>>>");
								// The product id is sent as an int, so it must be numeric text;
								// otherwise the catch below stops the purchase.
								purchaseNow(token, d, source, Integer.parseInt(productId), pwd,versionName);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						

					}

					@Override
					public void onCancelPay() {
						// Cancel and close both dismiss and drop the dialog; only cancel shows a
						// toast.
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "取消支付", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCloseWindow() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
					}
				}).getView();
	}
	//委托加息
	private void purchaseEntrust(String token,double amount,String source, String payPwd, File fileVideo,String versionName) {
		
		try {
			// The URL-encoding failure is ignored, and StrBase64 then keeps its previous value.
			StrBase64 = URLEncoder.encode(StrEncode, "UTF-8");
		} catch (Exception e2) {
		}
		// A 16-second timeout, no caching and no retries, so a failed order is not resent
		// automatically.
		HttpUtils httpUtils = new HttpUtils(16 * 1000);

		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		String url = "https://api.app.example/api/payEntrustOrder";
		RequestParams params = new RequestParams();
		
		// The body takes the raw stored token, not the encoded token parameter, which is used only
		// in the log line.
		params.addBodyParameter("token", sp.getString("token", ""));
		params.addBodyParameter("amount", String.valueOf(amount));
		params.addBodyParameter("payPwd", payPwd);
		params.addBodyParameter("audioFile", StrBase64);
		params.addBodyParameter("source", source);
		params.addBodyParameter("version", versionName);
		System.out.println(">>>大衣看打印打印：>>>>http://api.test.app.example/api/payEntrustOrder?token=***&amount=" + amount
				+ "&payPwd=***&audioFile="+StrBase64+"&source="+source+"&version="+versionName);

		// This is the only request sent as a POST with body parameters; the other requests put
		// everything in the URL.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// onStart shows the progress dialog, and both success and failure hide it
						// before handling the result.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result1 = responseInfo.result;
						System.out.println(">>>>>>..hhhhhhhh..resultEntrust："+result1);
						if (!TextUtils.isEmpty(result1)) {
							Gson gson = new Gson();
							try {

								JSONObject jb = new JSONObject(result1);
								int success = jb.getInt("success");
								String message = jb.getString("message");

								// The server's success flag 0 means rejection, and its message is
								// shown; any other value counts as a paid order.
								if (success == 0) {
									Toast.makeText(
											PurchaseActivity.this, ""
													+ message,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(PurchaseActivity.this,
											"支付成功", Toast.LENGTH_SHORT).show();
									intent = new Intent(
											PurchaseActivity.this,
											PurchaseSuccessActivity.class);
									intent.putExtra("isWeiTuo", true);
									intent.putExtra("productPrice", amount);
									startActivity(intent);
								}

							} catch (Exception e) {
								Toast.makeText(PurchaseActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
						// The screen closes after every response, including a rejection or a parse
						// error, so the user must start again to retry.
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// On a network failure the screen closes without any message.
						finish();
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

	// 获取用户余额
	private void getUserBalance(String token, String source,String versionName) {
		// The balance request has no progress dialog, and its failure callback does nothing, so
		// the balance stays at 0.
		HttpUtils httpUtils = new HttpUtils(16 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		System.out.println(">>>>用户余额url：http://api.app.example/api/getUserBalance?" + "source="
				+ source + "&token=***" + "&version="+versionName);
		// The token arrives already URL-encoded from onCreate, so it can be concatenated straight
		// into the query.
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"https://api.app.example/api/getUserBalance?"
						+ "source=" + source+ "&token=" + token+ "&version="+versionName,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result1 = responseInfo.result;
						System.out.println(">>>>>>获取用户余额结果：：result："
								+ result1);
						if (!TextUtils.isEmpty(result1)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result1);
								int success = jb.getInt("success");
								if (success == 0) {
									String message = jb.getString("message");
									Toast.makeText(PurchaseActivity.this, message,
											Toast.LENGTH_SHORT).show();
								} else {
									// The balance is stored in the field and also sent as a boxed
									// Double, which the handler unboxes for what 1.
									yue = jb.getDouble("data");
									Message message=Message.obtain();
									message.obj=yue;
									message.what=1;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								Toast.makeText(PurchaseActivity.this, "获取账户余额出错",
										Toast.LENGTH_SHORT).show();
							}
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}

				});

	
	}

	//获取产品详情
	private void getProductDetail(String productId, String source, String versionName) {
		// Like the balance request, it uses the token field, which onCreate encodes before calling
		// this method.
		HttpUtils httpUtils = new HttpUtils(16 * 1000);

		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		System.out.println(">>>>获取产品详情url：http://api.app.example/api/getProductDetailWithCollection?"
				+ "productId=" + productId + "&source=" + source+ "&version="+versionName +"&token=***");
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api/getProductDetailWithCollection?"
				+ "productId=" + productId + "&source=" + source+ "&version="+versionName +"&token=" + token,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result1 = responseInfo.result;
						System.out.println(">>>>>>获取产品详情：result：" + result1);
						if (!TextUtils.isEmpty(result1)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result1);
								int success = jb.getInt("success");
								if (success == 0) {
									String message = jb.getString("message");
									Toast.makeText(PurchaseActivity.this, message,
											Toast.LENGTH_SHORT).show();
								} else {
									// The "data" object is mapped onto ProductDetail by Gson and
									// handed to the handler with what 0.
									JSONObject ja = jb.getJSONObject("data");
									detail = gson.fromJson(ja.toString(),
											ProductDetail.class);
									Message message=Message.obtain();
									message.what=0;
									message.obj=detail;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								Toast.makeText(PurchaseActivity.this, "json 解析出错",
										Toast.LENGTH_SHORT).show();
							}
						}
						
					}

					// On failure nothing happens, and the name label keeps its layout text.
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}

				
				});
		
	}

	//购买
	private void purchaseNow(String token, double amount, String source,
			int productId, String payPwd,String versionName) {
		HttpUtils httpUtils = new HttpUtils(16 * 1000);

		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Every order value, including the encoded password, goes in the GET query string. The
		// amount is written as a double, e.g. 500 gives "amount=500.0".
		String url = "https://api.app.example/api/payOrder?" + "token=" + token + "&amount=" + amount
				+ "&productId=" + productId + "&payPwd=" + payPwd+"&source="+source+"&version="+versionName;
		System.out.println(">>>>goumai url>>>http://api.app.example/api/payOrder?token=***&amount=" + amount
				+ "&productId=" + productId + "&payPwd=***&source="+source+"&version="+versionName);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						String result1 = responseInfo.result;
						System.out.println(">>>>>>..支付成功返回数据.."
								+ "result："+result1);
						if (!TextUtils.isEmpty(result1)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result1);
								int success = jb.getInt("success");
								String message = jb.getString("message");

								if (success == 0) {
									Toast.makeText(PurchaseActivity.this, ""
											+ message, Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(PurchaseActivity.this, "支付成功",
											Toast.LENGTH_SHORT).show();
									intent = new Intent(PurchaseActivity.this,
											PurchaseSuccessActivity.class);
									intent.putExtra("isWeiTuo", false);
									intent.putExtra("productPrice", amount);
									// The name is taken from the label, which holds the fetched
									// product name only if the detail response has already
									// arrived.
									intent.putExtra("productName",pname.getText().toString().trim());
									startActivity(intent);
								}
								System.out.println(">>>>>....."+"Pay"+result1);
								
							} catch (Exception e) {
								Toast.makeText(PurchaseActivity.this,	"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}

						
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						finish();
					}

				
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog is shown when the request starts, and either
						// callback hides it.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

				});
		
	}
	// 将文件读取为Base64字符串
		@SuppressLint("NewApi")
		public String encodeBase64File(File path) throws Exception {
			// The whole file is read into one array sized to the file length and returned as
			// Base64 text.
			File file = path;
			FileInputStream inputFile = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			// Base64.DEFAULT adds line breaks to the output, which purchaseEntrust URL-encodes
			// with the rest.
			return Base64.encodeToString(buffer, Base64.DEFAULT);
		}
		
		protected void onResume() {
			super.onResume();
			// Analytics onResume and onPause are paired so a page session is recorded for each
			// visit.
			MobclickAgent.onResume(this);
		};
		protected void onPause() {
			super.onPause();
			// Leaving this screen always clears the application-wide fromArticle flag.
			myApplication.fromArticle = false;
			MobclickAgent.onPause(this);
		};
}

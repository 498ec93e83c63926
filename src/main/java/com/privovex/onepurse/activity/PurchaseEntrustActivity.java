/*
 * Runs a purchase screen that pays either for a follow-order (when both webName and productOrderID
 * extras are present) or for an entrusted purchase that can carry a recorded voice clip. onCreate
 * reads the intent extras and the "user_info" preferences, then fetches the account balance, which
 * reaches the screen through the handler. The buy button opens a pay-password dialog, and its
 * onSurePay callback picks one of two signed POST requests. Every request is signed the same way:
 * a parameter map holding the raw token goes through CommonUtil.getSnString and Md5, and only then
 * is the token URL-encoded for sending. A successful payment opens PurchaseSuccessActivity and
 * finishes this screen.
 */
package com.privovex.onepurse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class PurchaseEntrustActivity extends Activity {
	private TextView deadline,tv_warning_1,tv_warning_2;
	/**
	 * strAmount either comes fixed from the "strPurchaseAmount" extra or is re-read from
	 * inputAmount when the buy button is pressed; onSurePay parses this field rather than the
	 * dialog's text.
	 */
	private String strAmount,productDescription;
	private ProductDetail detail;
	private LinearLayout linear_noEntrust;
	LinearLayout linear_Entrust;
	private String tag = "purse";
	private String webName,productOrderID;//委托购买的平台名称
	TextView txt_entrustProductName;//委托购买产品名称
	
	
	private MyApplication myApplication;
	private String source;//来源渠道
	String versionName;
	SharedPreferences sp;
	private String token;
	EditText inputAmount;
	private TextView tv_show,tv_show1;
	/**
	 * Balance returned by getUserBalance; it is set in the response callback and again in the
	 * handler.
	 */
	private double yue = 0.0;
	private MyProgressDialog progressDialog;
	
	private String from;
	
	private DialogWidget mDialogWidget;
	/**
	 * 银行卡名称
	 */
	private String bankName;
	
	/**
	 * 银行卡号
	 */
	private String bankCardNo;
	
	/**
	 * Voice clip looked up under the external storage directory for entrusted purchases.
	 */
	private File fileEntrustVideo;
	/**
	 * Set in onSurePay just before purchaseEntrust runs; it is an empty string when the clip file
	 * does not exist.
	 */
	String StrEncode;//base64Str
	String StrBase64;//URL编码后的Base64
	private Intent intent;
    String dizengjine;
	private ImageView img_close;
	private ImageView iv_delete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_purchase_weituo);
		progressDialog=new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false); 
		from = getIntent().getStringExtra("from");
		inputAmount = (EditText) findViewById(R.id.buyAmount);
		
		txt_entrustProductName = (TextView) findViewById(R.id.txt_entrustProductName);//委托购买产品名
		linear_Entrust = (LinearLayout) findViewById(R.id.linear_Entrust);
		
		tv_warning_1 = (TextView) findViewById(R.id.tv_warning_1);
		tv_warning_2 = (TextView) findViewById(R.id.tv_warning_2);
		
		webName = getIntent().getStringExtra("webName");
		productOrderID = getIntent().getStringExtra("productOrderID");
		// The entrust banner is shown only when from is "guangchang" and both webName and
		// productOrderID are non-empty; any other from value hides it, and missing extras leave
		// the layout's own visibility.
		if(!TextUtils.isEmpty(webName) && !TextUtils.isEmpty(productOrderID) && !TextUtils.isEmpty(from)){
			if(from.equals("guangchang")){
            	linear_Entrust.setVisibility(View.VISIBLE);
            	txt_entrustProductName.setText(webName+"买什么我就买什么");
            }else{
            	linear_Entrust.setVisibility(View.GONE);
            }
		}
		
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		// With no "from" extra, the amount is fixed by the caller: the field is filled and locked,
		// and the clear icon is hidden. productDescription is read only on this path, so in the
		// other case it stays null and is sent as a null remark.
		if(TextUtils.isEmpty(from)){
			strAmount = getIntent().getStringExtra("strPurchaseAmount");
			inputAmount.setText(strAmount);
			inputAmount.setEnabled(false);
			iv_delete.setVisibility(View.INVISIBLE);
			productDescription = getIntent().getStringExtra("productDescription");
		}
		
		
		tv_warning_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PurchaseEntrustActivity.this, RegisterProtocolActivity.class);
				intent.putExtra("url","http://www.purse-site.example/static/html/agreement_r.html");
				startActivity(intent);
			}
		});
		
		tv_warning_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PurchaseEntrustActivity.this, RegisterProtocolServiceManagerActivity.class);
				
				// The token is re-read on each click and URL-encoded, because here it is placed in
				// a query string.
				token = sp.getString("token", "");
				try {
					token = URLEncoder.encode(token,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				intent.putExtra("url","https://www.purse-site.example/static/html/agreement_i.html?token="+token);
				startActivity(intent);
			}
		});
		
		

		tv_show = (TextView) findViewById(R.id.tv_show);
		linear_noEntrust = (LinearLayout) findViewById(R.id.linear_noEntrust);
		linear_Entrust = (LinearLayout) findViewById(R.id.linear_Entrust);
		
		// sp must be assigned before getUserBalance and the later click handlers run, since they
		// all read the token from it.
		sp =  getSharedPreferences("user_info", Context.MODE_PRIVATE);
        token = sp.getString("token", "");//获取保存的token
        myApplication = (MyApplication)getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        
        
        // The card number needs at least four characters for the last-four substring used here, in
        // getDecorViewDialog and in the handler; the default value has exactly four, so the whole
        // default is shown.
        bankName = sp.getString("bankName", "默认银行");
		bankCardNo = sp.getString("bankCardNo", "默认卡号");
		String s = bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length());
        ImageView reback = (ImageView) findViewById(R.id.reback);
        
        iv_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				inputAmount.setText("");
			}
		});
        reback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		token = sp.getString("token", "");
		// Starts the balance request as soon as the screen is built; its result updates tv_show
		// through the handler.
		getUserBalance(token, source, versionName);
		
		Button investNow = (Button) findViewById(R.id.investNow);
		investNow.setOnClickListener(new OnClickListener() {
			private View view;
			@Override
			public void onClick(View v) {
				// An empty field only shows a toast. Any non-empty text opens the dialog, and the
				// number is checked later in onSurePay.
				strAmount = inputAmount.getText().toString();
				if (!TextUtils.isEmpty(strAmount)) {
					mDialogWidget = new DialogWidget(PurchaseEntrustActivity.this,getDecorViewDialog());
					mDialogWidget.show();
				
				}else{
					Toast.makeText(getApplicationContext(), "请输入买入金额", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	
	 /**
	  * Builds the pay-password view with the trimmed amount and a bank label; for example,
	  * bankName "X" with card "6222001234" gives "X(1234)". Each of the three callbacks dismisses
	  * the dialog and clears mDialogWidget, so the next click builds a fresh one.
	  */
	 protected View getDecorViewDialog() {
		 String bankCardInfo = bankName+ "(" + bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length()) + ")";
	        return PayPasswordView.getInstance(inputAmount.getText().toString().trim(),bankCardInfo, this,new PayPasswordView.OnPayListener() {
	            @Override
	            public void onSurePay(String password) {
	            	// The token is refreshed from preferences before the request is chosen.
	            	token = sp.getString("token", "");
	            	mDialogWidget.dismiss();
	        		mDialogWidget = null;
	        		
	        		double d;
	        		try {
	        			// A value such as "100.5" becomes 100.5. Text such as "abc" shows a toast
	        			// and returns without a request, after the dialog has already been closed.
	        			d = Double.parseDouble(strAmount);
	        		} catch (NumberFormatException e) {
	        			Toast.makeText(getApplicationContext(), "请输入正确的买入金额", Toast.LENGTH_SHORT).show();
	        			return;
	        		}
	        		
	        		//跟单购买
	        		if((!TextUtils.isEmpty(webName))&&(!TextUtils.isEmpty(productOrderID))){
	        			System.out.println(">>>gendan>>>>");
	        			System.out.println(">>>>>>>double1:"+d);
	        			System.out.println(">>>>>>>productOrderID1:"+productOrderID);
	        			System.out.println(">>>>>>>source1:"+source);
	        			
	        			// Follow-order path; the order id from the intent decides the endpoint.
	        			payEntrustOrderMerchandiser(token,d,source,password,productOrderID,versionName);
	        			
	        			
	        		}else{//委托购买
	        			System.out.println(">>>goumai>>>>");
		        		
	        			try {
							// Any exception while reading the clip, or from the request setup, is
							// caught here: a toast is shown and no request is sent.
							fileEntrustVideo = new File(Environment.getExternalStorageDirectory(),"my/voice.amr");
							System.out.println(">>>>>>>ooooopath: "+fileEntrustVideo);
							
				            if(fileEntrustVideo.exists()){            
				            	StrEncode = encodeBase64File(fileEntrustVideo);
				            }else{
				            	StrEncode="";
				            }
				            System.out.println(">>>>>>>StrEncode: "+StrEncode);
				            
	        				purchaseEntrust(token,d,source,password,fileEntrustVideo,versionName,productDescription);
	        				System.out.println(">>委托购买>>>");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "读取语音文件失败", Toast.LENGTH_SHORT).show();
						} 
	        			
	        		}
	        		
	        		
	        		
	        		
	            }
	            @Override
	            public void onCancelPay() {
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
	 

	 /**
	  * Signs and posts a follow-order payment. The signature uses the token read from preferences
	  * at call time, and the amount appears as String.valueOf(double), for example "100.0", both
	  * in the signed map and in the body.
	  */
	 protected void payEntrustOrderMerchandiser(String token,double amount ,String source,String payPwd,String productOrderID,String versionName) {
		String payToken = sp.getString("token", "");//获取保存的token,用于签名
		// The 16000 ms timeout, zero cache expiry and zero retries mean each payment is sent once
		// and never served from cache.
		HttpUtils httpUtils=new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		//设置默认缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);
		//设置请求重试次数
		httpUtils.configRequestRetryCount(0);
		
		// timespan is in seconds. The same value goes into the signature and into the body, so the
		// server can rebuild the signed string.
		long timespan=System.currentTimeMillis()/1000;
		
		//MD5拼接
		HashMap<String,String> map = new HashMap<String,String>();
    	map.put("token", payToken); 
    	map.put("amount",String.valueOf(amount)); 
    	map.put("payPwd", payPwd); 
    	map.put("orderid", productOrderID); 
    	map.put("source", source);
    	map.put("version", versionName);
    	map.put("timespan", String.valueOf(timespan));
    	//SN签名处理 ，MD5内容	拼接
    	String snString = "";
    	String md5Str="";
    	try {
			// If MD5 is unavailable, md5Str stays empty and the request is still sent with it.
			snString = CommonUtil.getSnString(map);
			md5Str=CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} 
		
		try {
			// Encoding happens after signing, so the MD5 covers the raw token while the body
			// carries the encoded one.
			payToken = URLEncoder.encode(payToken,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		String url = "https://api.purse-app.example/api/payEntrustOrderMerchandiser";
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", payToken);
		params.addBodyParameter("amount", String.valueOf(amount));
		params.addBodyParameter("payPwd", payPwd);
		params.addBodyParameter("orderid", productOrderID);
		params.addBodyParameter("source", source);
		params.addBodyParameter("version", versionName);
		params.addBodyParameter("MD5",md5Str);
		params.addBodyParameter("timespan", String.valueOf(timespan));
    	
		
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is shown only if it is not already visible and is dismissed
				// on both success and failure.
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
				System.out.println(">>>>>start>>>>>>>>>");
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				System.out.println(">>>>>failure>>>>>>>>>"+error);
				System.out.println(">>>>>message>>>>>>>>>"+msg);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>gendan resultEntrust："+result);
				// An empty response does nothing. A success value of 0 shows the server message,
				// and any other value counts as paid.
				if(!TextUtils.isEmpty(result)){
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						
						String messages = jb.getString("message");
						if(success==0){
							
							Toast.makeText(PurchaseEntrustActivity.this, messages+"", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(PurchaseEntrustActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							intent = new Intent(PurchaseEntrustActivity.this, PurchaseSuccessActivity.class);
							intent.putExtra("isWeiTuo", true);
			            	// The parsed double is passed as "productPrice" for the success page
			            	// to display.
			            	intent.putExtra("productPrice",amount);//投资成功页面显示的投资金额
			            	startActivity(intent);
			            	finish();
			            	
						}
						
						
					} catch (Exception e) {
						Toast.makeText(PurchaseEntrustActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
					
				}
				
				
			}
		});
		
	}
	 
	/**
	 * Signs and posts an entrusted purchase. It reads the StrEncode field, so onSurePay must
	 * assign it before calling. remark is productDescription and can be null.
	 */
	private void purchaseEntrust(String token,double amount ,String source,String payPwd,File fileEntrustVideo,String versionName, String remark) {
		String payToken = sp.getString("token", "");//获取保存的token,用于签名
		
		
		try {
			// The Base64 text uses the DEFAULT flag, which inserts line breaks and may contain
			// '+', '/' and '='; URL-encoding escapes these. The encoded string is both signed and
			// sent. If encoding throws, StrBase64 keeps its earlier value.
			StrBase64 = URLEncoder.encode(StrEncode,"UTF-8");
		} catch (Exception e2) {
		}
		HttpUtils httpUtils=new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		//设置默认缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);
		//设置请求重试次数
		httpUtils.configRequestRetryCount(0);
		
		
		long timespan=System.currentTimeMillis()/1000;
		
		//MD5拼接
		HashMap<String,String> map = new HashMap<String,String>();
    	// The same signing scheme as the follow-order request, but with remark and audioFile in
    	// place of orderid.
    	map.put("token", payToken); 
    	map.put("amount",String.valueOf(amount)); 
    	map.put("payPwd", payPwd); 
    	map.put("remark", remark);
    	map.put("audioFile", StrBase64);
    	map.put("source", source);
    	map.put("version", versionName);
    	map.put("timespan", String.valueOf(timespan));
    	//SN签名处理 ，MD5内容	拼接
    	String snString = "";
    	String md5Str="";
    	try {
			snString = CommonUtil.getSnString(map);
			md5Str=CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} 
		
		try {
			payToken = URLEncoder.encode(payToken,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String url = "https://api.purse-app.example/api/payEntrustOrder";
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", payToken);
		params.addBodyParameter("amount", String.valueOf(amount));
		params.addBodyParameter("payPwd", payPwd);
		params.addBodyParameter("audioFile", StrBase64);
		params.addBodyParameter("source", source);
		params.addBodyParameter("version", versionName);
		params.addBodyParameter("remark", remark);
		params.addBodyParameter("timespan", String.valueOf(timespan));
		params.addBodyParameter("MD5",md5Str);
		
		// The callbacks behave like the follow-order request: success==0 shows the message, and
		// any other value opens the success page.
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>..hhhhhhhh..resultEntrust："+result);
				if(!TextUtils.isEmpty(result)){
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						
						String messages = jb.getString("message");
						if(success==0){
							
							Toast.makeText(PurchaseEntrustActivity.this, messages+"", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(PurchaseEntrustActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
							intent = new Intent(PurchaseEntrustActivity.this, PurchaseSuccessActivity.class);
							intent.putExtra("isWeiTuo", true);
			            	intent.putExtra("productPrice",amount);//投资成功页面显示的投资金额
			            	startActivity(intent);

			            	finish();
			            	
						}
						
						
					} catch (Exception e) {
						Toast.makeText(PurchaseEntrustActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
					
				}
				
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(">>>>error>>>>>"+error);
				System.out.println(">>>>errormsg>>>>>"+msg);
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
			}
			
		});
		
	}


	/**
	 * The handler is created with the activity on the UI thread, so handleMessage can update
	 * tv_show. A message with what==1 carries the balance as a Double.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				yue = (Double) msg.obj;
				// The text shows the balance and says that a shortfall is taken from the bound
				// card, shown as bank name plus its last four digits.
				tv_show.setText(Html.fromHtml("账户余额:<font color='#ff6e71'>"+yue+"</font>元<br/>账户余额不足时,会通过绑定的<font color='#52BEFF'>"+bankName+"("+bankCardNo.substring(bankCardNo.length()-4, bankCardNo.length())+")</font>扣除。") );
				
			}
		};
	};
	
	//获取用户余额
	private void getUserBalance(String token,String source,String versionName){
		// The balance request uses the same no-cache, no-retry setup as the payment requests.
		HttpUtils http = new HttpUtils(16000);
		//设置当前请求的缓存时间
		http.configCurrentHttpCacheExpiry(0);
		//设置默认缓存时间
		http.configDefaultHttpCacheExpiry(0);
		//设置请求重试次数
		http.configRequestRetryCount(0);
		String token1 = sp.getString("token", "");//获取保存的token
		long timespan=System.currentTimeMillis()/1000;
		//MD5拼接
		HashMap<String,String> map = new HashMap<String,String>();
    	map.put("token", token1); 
    	map.put("source", source);
    	map.put("version", versionName);
    	map.put("timespan", String.valueOf(timespan));
    	//SN签名处理 ，MD5内容	拼接
    	String snString = "";
    	String md5Str="";
    	try {
			snString = CommonUtil.getSnString(map);
			md5Str=CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} 
		
		try {
			// As with the payments, the raw token is signed and the URL-encoded token is sent.
			// source and versionName are appended to the query unencoded.
			token1 = URLEncoder.encode(token1,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.purse-app.example/api/getUserBalance";
		url+="?source="+source+"&token="+token1+"&version="+versionName+"&timespan="+timespan+"&MD5="+md5Str;
		
		http.send(HttpMethod.GET, url,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result = responseInfo.result;
				System.out.println(">>>>>>获取用户余额结果：：result："+result);
				if(!TextUtils.isEmpty(result)){
					Gson gson = new Gson();
					
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// success==0 shows the server message. Otherwise "data" is read as a
						// double and posted to the handler.
						if(success==0){
							String message = jb.getString("message");
							Toast.makeText(PurchaseEntrustActivity.this, message, Toast.LENGTH_SHORT).show();	
						}else{
							yue = jb.getDouble("data");
							Message message = Message.obtain();
							message.obj = yue;
							message.what = 1;
							handler.sendMessage(message);
						}
						
						
					} catch (Exception e) {
						Toast.makeText(PurchaseEntrustActivity.this, "获取账户余额出错", Toast.LENGTH_SHORT).show();
					}
					
					
					
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
		});
		
		
	}
	/**
	 * Reads the whole file into a buffer sized from file.length() with a single read call and
	 * returns it as Base64 text with the DEFAULT flag. Any IO error goes back to the caller, which
	 * shows the voice-file toast.
	 */
	@SuppressLint("NewApi")
	public String encodeBase64File(File file) throws Exception {
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent analytics session is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause resets the shared fromArticle flag on the application object to false.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
	
	
}

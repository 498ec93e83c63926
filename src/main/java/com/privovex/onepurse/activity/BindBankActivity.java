/*
 * Binds a bank card to the signed-in user in two server steps: a first GET sends the form fields
 * and receives a phone token while an SMS code goes to the reserved phone, then a second GET sends
 * the same fields plus the code and that token to complete the binding. Both requests, and a
 * lookup of existing binding details, share one pattern: collect parameters in a map, sign them
 * with CommonUtil.getSnString and Md5, then append the same values and the signature to the URL
 * query. A 60-second TimeCount sets isCount, and the bind step is allowed only while it is true.
 * On success the card details are saved to the "user_info" preferences and the user may be sent on
 * to set a payment password.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.UserBindingInfoBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankActivity extends Activity implements View.OnClickListener {

	private TextView cancel,tv_bank_card_name;
	private EditText et_bank_card_no,et_real_name,et_identity,et_tel_related,et_verification_code;
	/**
	 * Display names for the bank picker; each entry's position must match the code at the same
	 * position in bankNos, because selectedIndex indexes both arrays.
	 */
	private String[] bankNames = new String[]{
			"招商银行","中国工商银行","中国农业银行",
			"中国建设银行","中国银行","浦发银行",
			"中国交通银行","中国民生银行","深圳发展银行",
			"广东发展银行","中信银行","华夏银行",
			"兴业银行","广州农村商业银行","广州银行",
			"中国银联","上海农村商业银行","中国邮政",
			"北京银行","渤海银行","北京农商银行",
			"南京银行","中国光大银行","东亚银行",
			"宁波银行","杭州银行","平安银行",
			"徽商银行","浙商银行","上海银行",
			"中国邮政储蓄银行","江苏银行","大连银行"
	};
	/**
	 * Bank codes sent to the server, parallel to bankNames by index (33 entries each); adding or
	 * reordering a bank requires the same edit in both arrays.
	 */
	private String[] bankNos = new String[]{
			"03080000","01020000","01030000",
			"01050000","01040000","03100000",
			"03010000","03050000","SDB",
			"03060000","03020000","03040000",
			"03090000","14055810","04135810",
			"CUPS","65012900","POST",
			"04031000","03170000","14181000",
			"04240001","03030000","26150704",
			"01033320","04233310","05105840",
			"04403600","03160000","04012900",
			"01000000","05213000","04202220"
	};

	private TextView tv_next;
	/**
	 * Index chosen in the bank dialog; it stays 0 until a choice is made, and the check against
	 * the placeholder text keeps unselected forms from reaching the requests.
	 */
	private int selectedIndex ;
	/**
	 * phoneToken is filled only by a successful code request and is later sent with the bind
	 * request.
	 */
	private String phone,bankType,token,bankCardNo,realName,idCardNo,versionName,source,phoneToken;
	private MyProgressDialog progressDialog;
	private SharedPreferences sp;
	private MyApplication myApplication;
	private Button bt_send_valid;
	/**
	 * True while the 60-second code countdown runs; the bind step checks it so an expired or
	 * never-requested code is refused locally.
	 */
	private boolean isCount = false;
	/**
	 * Both flags are read once in onCreate from preferences, where "1" means yes and a missing key
	 * counts as "0".
	 */
	private String hasBankCard;
	private String hasPayPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_bank_card_new);
		// Shared preference store holding the session token and the binding flags that this screen
		// both reads and updates.
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		tv_bank_card_name = (TextView) findViewById(R.id.tv_bank_card_name);
		rl_bank_card_name = (RelativeLayout) findViewById(R.id.rl_bank_card_name);
		rl_bank_card_name.setOnClickListener(this);
		et_bank_card_no = (EditText) findViewById(R.id.et_bank_card_no);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_identity= (EditText) findViewById(R.id.et_identity);
		et_tel_related = (EditText) findViewById(R.id.et_tel_related);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		bt_send_valid = (Button) findViewById(R.id.bt_send_valid);
		bt_send_valid.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		bt_send_valid = (Button) findViewById(R.id.bt_send_valid);
		bt_send_valid.setOnClickListener(this);
		
		// When a card is already bound, the holder's name and ID number are fetched from the
		// server so the new card must use the same identity.
		hasBankCard = sp.getString("hasBankCard", "0");
		hasPayPwd = sp.getString("hasPayPwd", "0");
		if("1".equals(hasBankCard)){//已绑定了银行卡
			getUserBindingInfo();//获取绑定了得银行卡对应的人名和身份证号
		}
	}
	private RelativeLayout rl_bank_card_name;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.rl_bank_card_name:
			// Builds the bank picker; the chosen row index becomes selectedIndex and its name is
			// shown in tv_bank_card_name.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择银行");
			builder.setItems(bankNames, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedIndex = which;
					tv_bank_card_name.setText(bankNames[selectedIndex]);
				}
			});
			builder.show();
			break;
		case R.id.bt_send_valid:
			// Field checks run in form order and stop at the first failure, showing one toast for
			// it.
			bankType = tv_bank_card_name.getText().toString().trim();//银行类型
			if(TextUtils.isEmpty(bankType)){//1、判断
				Toast.makeText(this, "开户银行不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// "点击选择" is the label's placeholder text, so matching it means no bank has been picked
			// yet.
			if("点击选择".equals(bankType)){
				Toast.makeText(this, "请选择开户银行", Toast.LENGTH_SHORT).show();
				return;
			}
			bankCardNo = et_bank_card_no.getText().toString().trim();//银行卡号
			if(TextUtils.isEmpty(bankCardNo)){//1、判断
				Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!CommonUtil.isCard(bankCardNo)){
				Toast.makeText(this, "银行卡位数有误", Toast.LENGTH_SHORT).show();
				return;
			}
			realName = et_real_name.getText().toString().trim();//开户名
			if(TextUtils.isEmpty(realName)){//1、判断
				Toast.makeText(this, "户主真实姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			idCardNo = et_identity.getText().toString().trim();//身份证号
			if(TextUtils.isEmpty(idCardNo)){//1、判断
				Toast.makeText(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!CommonUtil.isCertificate(idCardNo)){
				Toast.makeText(this, "身份证号码格式不对", Toast.LENGTH_SHORT).show();
				return;
			}

			phone =et_tel_related.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){//1、判断
				Toast.makeText(this, "预留手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!CommonUtil.isMobileNO(phone)){
				Toast.makeText(BindBankActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}

			// Each request gets its own client with a 16000 ms timeout, no response caching and no
			// retries, so a one-time code request is never replayed or served from cache.
			HttpUtils httpUtils = new HttpUtils(16000);
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.configRequestRetryCount(0);
			token = sp.getString("token", "");
			// Timestamp in whole seconds, e.g. 1700000000123 ms becomes 1700000000; the same value
			// goes into the signed map and into the query.
			long timeSpan = System.currentTimeMillis() / 1000;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("accountName",realName);
			map.put("bankNo", String.valueOf(bankNos[selectedIndex]));
			map.put("bankCardNo", bankCardNo);
			map.put("idCardNo", idCardNo);
			map.put("mobileNo", phone);
			map.put("source", source);
			map.put("version", versionName);
			map.put("timespan", String.valueOf(timeSpan));
			String MD5 = "";
			try {
				// The signature is computed from the map of raw values, so it must be built before
				// the token and name below are URL-encoded for the query.
				String snString = CommonUtil.getSnString(map);
				MD5 = CommonUtil.Md5(snString);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// Only the token and the holder name are percent-encoded; the other values go into the
			// query as typed, after the format checks above.
			String encodedName = realName;
			try {
				token = URLEncoder.encode(token, "UTF-8");
				encodedName = URLEncoder.encode(realName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Query parameters repeat the map entries one for one and end with the MD5 signature;
			// a parameter added here must also be added to the map, or the signatures will differ.
			String url = "https://api.wallet-app.example/api/sendBindingBankCodeCP0032"+"?"
					+"token="+token
					+"&"
					+"accountName="+encodedName
					+"&"
					+"bankNo="+bankNos[selectedIndex]
					+"&"
					+"bankCardNo="+bankCardNo
					+"&"
					+"idCardNo="+idCardNo
					+"&"
					+"mobileNo="+phone
					+"&"
					+"source=" + source
					+"&"
					+"version="+versionName
					+"&"
					+"timespan="+timeSpan
					+"&"
					+"MD5="+MD5;
			// Callbacks from the client show the shared progress dialog at start and dismiss it on
			// either outcome, then report the result with a toast.
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(BindBankActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String result = arg0.result;
					System.out.println(">>>>>>>>>......获取验证码。。。。.result:"+result);
					try {
						JSONObject jb = new JSONObject(result);
						String success = jb.getString("success");
						String message = jb.getString("message");
						// The server marks success with the string "1" in "success"; on any other
						// value its "message" is shown as is.
						if("1".equals(success)){
							Toast.makeText(BindBankActivity.this, "验证码已发送至手机", Toast.LENGTH_SHORT).show();
							// "data" carries the phone token, which the bind request must send
							// back alongside the SMS code.
							phoneToken = jb.getString("data");
							// The countdown disables the button on each tick, so a restart happens
							// only when the button is clickable, which keeps a running timer from
							// being restarted.
							if(bt_send_valid.isClickable()){
								timeCount.start();
								isCount = true;
							}
						}else{
							Toast.makeText(BindBankActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BindBankActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		// The bind step checks the same fields again because they may have been edited after the
		// code was sent, then also checks the code itself.
		case R.id.tv_next :
			bankType = tv_bank_card_name.getText().toString().trim();//银行类型
			if(TextUtils.isEmpty(bankType)){//1、判断
				Toast.makeText(this, "开户银行不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if("点击选择".equals(bankType)){
				Toast.makeText(this, "请选择开户银行", Toast.LENGTH_SHORT).show();
				return;
			}
			bankCardNo = et_bank_card_no.getText().toString().trim();//银行卡号
			if(TextUtils.isEmpty(bankCardNo)){//1、判断
				Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!CommonUtil.isCard(bankCardNo)){
				Toast.makeText(this, "银行卡位数有误", Toast.LENGTH_SHORT).show();
				return;
			}
			realName = et_real_name.getText().toString().trim();//开户名
			if(TextUtils.isEmpty(realName)){//1、判断
				Toast.makeText(this, "户主真实姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			idCardNo = et_identity.getText().toString().trim();//身份证号
			if(TextUtils.isEmpty(idCardNo)){//1、判断
				Toast.makeText(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!CommonUtil.isCertificate(idCardNo)){
				Toast.makeText(this, "身份证号码格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			
			phone =et_tel_related.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){//1、判断
				Toast.makeText(this, "预留手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!CommonUtil.isMobileNO(phone)){
				Toast.makeText(BindBankActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}

			String authCode = et_verification_code.getText().toString().trim();
			if(TextUtils.isEmpty(authCode)){//1、判断
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!CommonUtil.isValidCode(authCode)){
				Toast.makeText(this, "验证码格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			// Binding proceeds only within the 60 seconds after a successful code request;
			// otherwise the user is told to request a new code.
			if(isCount){
				token = sp.getString("token", "");
				HttpUtils httpUtils2 = new HttpUtils(16000);
				httpUtils2.configCurrentHttpCacheExpiry(0);
				httpUtils2.configDefaultHttpCacheExpiry(0);
				httpUtils2.configRequestRetryCount(0);
				long timeSpan2 = System.currentTimeMillis() / 1000;
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("token", token);
				map2.put("accountName",realName);
				// The bind endpoint uses different parameter names from the code request
				// (accountNo, bankCode, certNo) for the same card number, bank code and ID number.
				map2.put("accountNo", bankCardNo);
				map2.put("bankCode", String.valueOf(bankNos[selectedIndex]));
				map2.put("certNo", idCardNo);
				map2.put("phoneVerCode", authCode);
				map2.put("mobileNo", phone);
				map2.put("source", source);
				// phoneToken comes from the most recent successful code request and ties this bind
				// request to that SMS code.
				map2.put("phoneToken", phoneToken);
				map2.put("version",versionName);
				map2.put("timespan", String.valueOf(timeSpan2));
				String MD52 = "";
				try {
					String snString = CommonUtil.getSnString(map2);
					MD52 = CommonUtil.Md5(snString);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				String encodedName2 = realName;
				try {
					token = URLEncoder.encode(token, "UTF-8");
					encodedName2 = URLEncoder.encode(realName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url2 = "https://api.wallet-app.example/api/"+
						"bindingBankCP0030"+"?"
						+"token="+token
						+"&"
						+"accountName="+encodedName2
						+"&"
						+"bankCode="+bankNos[selectedIndex] 
						+"&"
						+"accountNo="+bankCardNo
						+"&"
						+"certNo="+idCardNo
						+"&"
						+"phoneVerCode="+authCode
						+"&"
						+"mobileNo="+phone
						+"&"
						+"phoneToken="+phoneToken
						+"&"
						+"source="+source 
						+"&"
						+"version="+versionName
						+"&"
						+"timespan="+timeSpan2
						+"&"
						+"MD5="+MD52;

				// The bind response is handled like the code response, except that a JSON parse
				// failure shows no toast.
				httpUtils2.send(HttpRequest.HttpMethod.GET, url2, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(BindBankActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}						String result = arg0.result;
						System.out.println(">>>>>>>>>........绑定银行卡。.result:"+result);
						try {
							JSONObject jb = new JSONObject(result);
							String success = jb.getString("success");
							String message = jb.getString("message");
							// On success the local flags are updated before leaving, so other
							// screens reading "user_info" see the bound card and bank name.
							if("1".equals(success)){
								Toast.makeText(BindBankActivity.this, "成功绑定银行卡", Toast.LENGTH_SHORT).show();
								//存公共参数
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("hasBankCard", "1");
								edit.putString("bankName", bankNames[selectedIndex]);
								edit.putString("bankCardNo",bankCardNo);
								edit.commit();
								//如果用户没有设置支付密码，则让用户去设置支付密码
								if(!"1".equals(hasPayPwd)){
									//跳转到设置支付密码页
									Intent intent = new Intent(BindBankActivity.this,PayPasswordSetActivity.class);
									startActivity(intent);
									//跳转后，不管用户的结果如何，都关闭绑定银行卡页面
								}
								// The screen closes after a successful bind whether or not the
								// password screen was opened.
								finish();//关闭绑定银行卡页面
							}else{
								Toast.makeText(BindBankActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			}else{
				// Reached when no code was requested or the countdown has finished and cleared
				// isCount.
				Toast.makeText(this, "已超时，重新获取验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Receives the identity of an already-bound card and writes it into the name and ID fields,
	 * then disables them so the new card uses the same holder.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// msg.obj must be a UserBindingInfoBean; getUserBindingInfo is the only sender shown.
			UserBindingInfoBean bean = (UserBindingInfoBean) msg.obj;
			et_real_name.setText(bean.userName);//银行卡户主真实姓名
			et_real_name.setEnabled(false);
			et_real_name.setFocusableInTouchMode(false);
			et_identity.setText(bean.idNo);//身份证号
			et_identity.setEnabled(false);
			et_identity.setFocusableInTouchMode(false);

		};
	};

	/**
	 * Fetches the holder name and ID number of the bound card with a signed GET built like the
	 * other two requests, but carrying only token, source, version and timespan.
	 */
	public void getUserBindingInfo() {
		token = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		httpUtils.configCurrentHttpCacheExpiry(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source",source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String MD5 = "";
		try {
			String snString = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.wallet-app.example/api/getUserBindingInfo"
				+ "?" 
				+ "token=" + token
				+"&"
				+ "source="+source
				+"&"
				+ "version=" + versionName
				+"&"
				+ "timespan=" +  timeSpan
				+"&"
				+ "MD5=" + MD5;
		// On success the parsed name and ID are passed to the handler; on failure the screen
		// closes, because it cannot enforce the bound identity without them.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				Toast.makeText(BindBankActivity.this, "服务器异常",
						Toast.LENGTH_SHORT).show();
				// Closing here stops the user from entering a different identity when the existing
				// binding cannot be loaded.
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = arg0.result;
				System.out.println(">>>>>>>>>.......获取用户绑定了得银行卡对应的人名和身份证号：.."+ "result received");
				try {
					JSONObject jb = new JSONObject(result);
					String success = jb.getString("success");
					if ("1".equals(success)) {
						// "data" must be a JSON object holding "userName" and "IDNo"; if either is
						// missing, a JSONException is thrown and only printed, leaving the fields
						// editable.
						JSONObject jb2 = (JSONObject) jb.get("data");
						String userName = jb2.getString("userName");
						String idNo = jb2.getString("IDNo");
						UserBindingInfoBean bean = new UserBindingInfoBean(userName, idNo);
						android.os.Message message = android.os.Message.obtain();
						message.obj = bean;
						// The values go through the handler rather than straight into the fields,
						// so the view updates happen in handleMessage.
						handler.sendMessage(message);
					} else {
						String message = jb.getString("message");
						Toast.makeText(BindBankActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs each resume with a pause call to the analytics agent.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops ticks and onFinish from touching the button after the
		// activity is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}
	/**
	 * Counts down 60000 ms in 1000 ms steps, which is about sixty ticks, and each tick shows the
	 * whole seconds left.
	 */
	TimeCount timeCount = new TimeCount(60000,1000);
	/**
	 * Drives both the button's countdown display and the isCount window that gates the bind step.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Ends the code's window and restores the button so a new code can be requested.
			isCount=false;
			bt_send_valid.setText("获取验证码");
			bt_send_valid.setClickable(true);
			bt_send_valid.setBackgroundResource(R.drawable.btngetvalidatebg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows the seconds left, e.g. 42500 ms
			// remaining gives 42500/1000 = 42.
			bt_send_valid.setClickable(false);
			bt_send_valid.setText(millisUntilFinished/1000+"");
			bt_send_valid.setBackgroundResource(R.drawable.btngetvalidatebg_click);
		}
	}
}

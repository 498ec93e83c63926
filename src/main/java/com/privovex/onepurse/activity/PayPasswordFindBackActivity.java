/*
 * Lets the logged-in user prove their identity so they can reset the payment password. On creation
 * it loads the user's bank cards and preselects the default card; the user can pick another card
 * from a dialog, request an SMS code, and then submit the card number, real name, ID number, phone
 * and code. `selectID` holds the chosen card id and is set by either the loader or the dialog.
 * `isCount` is true only during the 60-second countdown that starts after a code is sent. The
 * identity submission goes out only while `isCount` is true. Every request signs its parameters
 * with `CommonUtil.getSnString` and `Md5` and appends the result as the `MD5` query value.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.CardListAdapter;
import com.privovex.onepurse.bean.BankCardBean;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the cancel text, the card row, the send-code button and the next button through
 * a single `onClick` switch.
 */
public class PayPasswordFindBackActivity extends Activity implements OnClickListener {

	private TextView cancel;
	private SharedPreferences sp;
	private EditText et_bank_card_no;
	private EditText et_real_name;
	private EditText et_identity;
	private EditText et_tel_related;
	private EditText et_verification_code;
	private Button bt_send_valid;
	private TextView tv_next;
	private RelativeLayout rl_bank_card_name;
	private TextView tv_bank_card_name;
	/**
	 * Bank cards from the last successful list load. Gson output replaces the list on each load,
	 * and the dialog adapter and item clicks read it by position.
	 */
	private List<BankCardBean> list;
	private AlertDialog select_bank_card_dialog; // 银行卡上的弹出窗体
	/**
	 * Receives the default card found by the loader and writes its label. For bankName "X" and
	 * cardNumber "6222001234", subSequence(6, 10) gives "1234", so the label is "X借记卡(1234)".
	 * cardNumber needs at least four characters.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BankCardBean obj = (BankCardBean) msg.obj;
			String bankName = obj.bankName;
			String cardNumber = obj.cardNumber;
			bankCardInfoShow = bankName + "借记卡(" + cardNumber.subSequence(cardNumber.length() - 4,
					cardNumber.length()) + ")";
			tv_bank_card_name.setText(bankCardInfoShow);
		};
	};
	/**
	 * Card label shown in `tv_bank_card_name`. Validation reads it back as `bankType`.
	 */
	private String bankCardInfoShow;
	/**
	 * Holds the displayed label text, not a bank code. It is only checked to confirm that a card
	 * was chosen.
	 */
	private String bankType;
	private String bankCardNo;
	private String realName;
	private String idCardNo;
	private String token;
	private String phone;
	private String source;
	private String versionName;
	private MyProgressDialog progressDialog;
	/**
	 * Id of the chosen card. It stays 0 until the default-card loader or the dialog sets it, and
	 * it is sent as `userBankCardID`.
	 */
	private int selectID;
	/**
	 * Gates the identity submission. It is set after a successful code request and cleared by
	 * `TimeCount.onFinish`.
	 */
	private boolean isCount = false;
	/**
	 * Counts 60000 ms total in 1000 ms ticks, so the send button shows the remaining seconds for
	 * about a minute.
	 */
	TimeCount timeCount = new TimeCount(60000, 1000);
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<BankCardBean>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_pay_password_back);
		// The "user_info" preferences supply both the login phone and the token read before each
		// request.
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		phone = sp.getString("phone", ""); // 登陆的手机号

		myApplication = (MyApplication) getApplication();
		// `source` and `versionName` are included in every query string and every signature.
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		
		// One progress dialog is shared by the card-list load and the identity submission. The
		// code request does not use it.
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		tv_bank_card_name = (TextView) findViewById(R.id.tv_bank_card_name);
		rl_bank_card_name = (RelativeLayout) findViewById(R.id.rl_bank_card_name);
		rl_bank_card_name.setOnClickListener(this);
		et_bank_card_no = (EditText) findViewById(R.id.et_bank_card_no);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_identity = (EditText) findViewById(R.id.et_identity);
		et_tel_related = (EditText) findViewById(R.id.et_tel_related);
		// The phone field is filled from preferences and disabled, so the phone that gets
		// submitted is the login phone.
		et_tel_related.setText(phone); // 登陆的手机号显示在界面上
		et_tel_related.setEnabled(false);
		et_tel_related.setFocusableInTouchMode(false);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		bt_send_valid = (Button) findViewById(R.id.bt_send_valid);
		bt_send_valid.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		bt_send_valid = (Button) findViewById(R.id.bt_send_valid);
		bt_send_valid.setOnClickListener(this);

		// Starts the card load immediately so the handler can preselect the default card before
		// the user acts.
		getDataOfBankCardList();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.rl_bank_card_name: // 选择哪一张银行卡进行修改
			System.out.println(">>>>......abcd:");
			showBankCardSelectDialog();
			break;
		case R.id.bt_send_valid: // 先获取验证码：1.验证参数合法性；2.发送验证码
			// Each failed check shows a toast and breaks out of the switch, so no request is sent
			// until every field passes.
			bankType = tv_bank_card_name.getText().toString().trim();// 开户银行
			if (TextUtils.isEmpty(bankType)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "开户银行不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// The label still matching this placeholder text means neither the loader nor the
			// dialog has set a card yet.
			if ("点击选择".equals(bankType)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "请选择开户银行", Toast.LENGTH_SHORT).show();
				break;
			}
			bankCardNo = et_bank_card_no.getText().toString().trim();// 银行卡号
			if (TextUtils.isEmpty(bankCardNo)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!CommonUtil.isCard(bankCardNo)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "银行卡位数有误", Toast.LENGTH_SHORT).show();
				break;
			}
			realName = et_real_name.getText().toString().trim(); // 户主真实姓名
			if (TextUtils.isEmpty(realName)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "户主真实姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			idCardNo = et_identity.getText().toString().trim();//身份证号码
			if (TextUtils.isEmpty(idCardNo)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			boolean isCertificate = CommonUtil.isCertificate(idCardNo);
			if (!isCertificate) {
				Toast.makeText(PayPasswordFindBackActivity.this, "身份证号码格式不对", Toast.LENGTH_SHORT).show();
				break;
			}
			// Re-read from preferences because `token` is URL-encoded in place further down; this
			// keeps the signature computed over the raw token.
			token = sp.getString("token", "");
			// Uses a 16000 ms timeout, cache expiry 0 and zero retries, so each tap sends exactly
			// one fresh request.
			HttpUtils httpUtils = new HttpUtils(16000);
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.configRequestRetryCount(0);
			
			// Seconds since the epoch. The same value is signed and sent as `timespan`.
			long timespan = System.currentTimeMillis() / 1000;

			// Only these four values are signed and sent. The card, name and ID checks above only
			// gate the request.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("source", source);
			params.put("version", versionName);
			params.put("timespan", String.valueOf(timespan));

			// If MD5 is unavailable, `Md5` stays empty and the request is still sent.
			String Md5 = "";
			try {
				String signString = CommonUtil.getSnString(params); // 获取MD5的参数
				Md5 = CommonUtil.Md5(signString);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}

			// Encoding happens after signing: the signature covers the raw token while the URL
			// carries the encoded form.
			try {
				token = URLEncoder.encode(token, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The query carries the same four values as the signed map, plus their MD5.
			String url = "https://api.wallet.example/api/getPayPwdValidCode" + "?token=" + token + "&source=" + source + "&version=" + versionName + "&timespan="
					+ timespan + "&MD5=" + Md5;

			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(PayPasswordFindBackActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					System.out.println(">>>>>>>>>......获取验证码。。。。.result:" + result);
					try {
						JSONObject jb = new JSONObject(result);
						String success = jb.getString("success");
						if ("1".equals(success)) {
							Toast.makeText(PayPasswordFindBackActivity.this, "验证码已发送至手机", Toast.LENGTH_SHORT).show();
							// The timer starts only when the button is clickable, that is, when no
							// countdown is running. `onTick` makes it unclickable until
							// `onFinish`.
							if (bt_send_valid.isClickable()) { //按钮可以点击的状态，当响应成功之后把isCount赋值为true，下次再进来就可以判断是否已超时
								timeCount.start();
								isCount = true;
							}
						} else {
							// Any success value other than "1" shows the server's `message` text.
							String msg = jb.getString("message");
							Toast.makeText(PayPasswordFindBackActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

			break;
		// Repeats the card, name and ID checks, then also checks the phone and the SMS code before
		// submitting.
		case R.id.tv_next: // 重置支付密码身份验证
			bankType = tv_bank_card_name.getText().toString().trim();// 开户银行
			if (TextUtils.isEmpty(bankType)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "开户银行不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("点击选择".equals(bankType)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "请选择开户银行", Toast.LENGTH_SHORT).show();
				break;
			}
			bankCardNo = et_bank_card_no.getText().toString().trim();// 银行卡号
			if (TextUtils.isEmpty(bankCardNo)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!CommonUtil.isCard(bankCardNo)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "银行卡位数有误", Toast.LENGTH_SHORT).show();
				break;
			}
			realName = et_real_name.getText().toString().trim(); // 户主真实姓名
			if (TextUtils.isEmpty(realName)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "户主真实姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			idCardNo = et_identity.getText().toString().trim();//身份证号码
			if (TextUtils.isEmpty(idCardNo)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			boolean certificate = CommonUtil.isCertificate(idCardNo);
			if (!certificate) {
				Toast.makeText(PayPasswordFindBackActivity.this, "身份证号码格式不对", Toast.LENGTH_SHORT).show();
				break;
			}
			// Read back from the locked field, so this is normally the preference phone set in
			// `onCreate`.
			phone = et_tel_related.getText().toString().trim();// 预留手机号
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "预留手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			boolean mobileNO = CommonUtil.isMobileNO(phone);
			if (!mobileNO) {
				Toast.makeText(PayPasswordFindBackActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			final String authCode = et_verification_code.getText().toString().trim();// 验证码
			if (TextUtils.isEmpty(authCode)) {
				Toast.makeText(PayPasswordFindBackActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// `isValidCode` checks the code's format locally; the server checks whether it is
			// correct.
			boolean validCode = CommonUtil.isValidCode(authCode);
			if (!validCode) {
				Toast.makeText(PayPasswordFindBackActivity.this, "验证码格式不对", Toast.LENGTH_SHORT).show();
				break;
			}
			// `isCount` being false means no code was sent successfully, or the 60-second window
			// has ended, so the user is told to request a new code.
			if (isCount) {
				token = sp.getString("token", "");
				HttpUtils httpUtils2 = new HttpUtils(16000);
				httpUtils2.configCurrentHttpCacheExpiry(0);
				httpUtils2.configDefaultHttpCacheExpiry(0);
				httpUtils2.configRequestRetryCount(0);
				
				long timespan2 = System.currentTimeMillis() / 1000;
				
				// Signs ten values: the token, the selected card id, the form fields, the code,
				// source, version and time. The URL below carries the same ten values plus the
				// MD5.
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("token", token);
				// The label check above ensures that the loader or the dialog has set the card,
				// since both set the label and `selectID` together.
				params2.put("userBankCardID", String.valueOf(selectID));
				params2.put("userName", realName);
				params2.put("IDCardNO", idCardNo);
				params2.put("validCode", authCode);
				params2.put("bankCardNo", bankCardNo);
				params2.put("phoneNo", phone);
				params2.put("source", source);
				params2.put("version", versionName);
				params2.put("timespan", String.valueOf(timespan2));
				
				String Md52="";
				try {
					String signString2 = CommonUtil.getSnString(params2);
					Md52 = CommonUtil.Md5(signString2);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}

				try {
					token = URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String url2 = "https://api.wallet.example/api/payPwdAuthentication" + "?token=" + token + "&userBankCardID=" + selectID + "&bankCardNo=" + bankCardNo
						+ "&userName=" + realName + "&IDCardNO=" + idCardNo + "&validCode=" + authCode + "&phoneNo=" + phone
						+ "&source=" + source + "&version=" + versionName + "&timespan=" + timespan2 + "&MD5=" + Md52;
				
				httpUtils2.send(HttpRequest.HttpMethod.GET, url2, new RequestCallBack<String>() {
					
					// Shows the shared progress dialog when the request starts. Both `onFailure`
					// and `onSuccess` dismiss it.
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
						Toast.makeText(PayPasswordFindBackActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = arg0.result;
						System.out.println(">>>>>>>>>.......重置支付密码身份验证：..result:" + result);
						try {
							JSONObject jb = new JSONObject(result);
							String success = jb.getString("success");
							if ("1".equals(success)) {
								// Passes the verified code on to the reset screen and finishes
								// this one, so Back does not return to the filled form.
								Intent intent = new Intent(PayPasswordFindBackActivity.this, PayPasswordResetActivity.class);
								intent.putExtra("validCode", authCode);
								startActivity(intent);
								finish();
							} else {
								String msg = jb.getString("message");
								Toast.makeText(PayPasswordFindBackActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

			} else {
				Toast.makeText(PayPasswordFindBackActivity.this, "已超时，重新获取验证码", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}
	
	/**
	 * Uses the default `HttpUtils` timeout, unlike the 16000 ms used by the two `onClick`
	 * requests. The signing and encoding steps follow the same pattern.
	 */
	public void getDataOfBankCardList() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		token = sp.getString("token", "");
		long timespan = System.currentTimeMillis() / 1000;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("source", source);
		params.put("version", versionName);
		params.put("timespan", String.valueOf(timespan));

		String Md5 = "";
		try {
			String signString = CommonUtil.getSnString(params); // 获取MD5的参数
			Md5 = CommonUtil.Md5(signString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://api.wallet.example/api/getUserBankList" + "?token=" + token + "&source=" + source + "&version=" + versionName
				+ "&timespan=" + timespan + "&MD5=" + Md5;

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
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = arg0.result;
				Log.i("获取用户银行卡列表result：", result);
				try {
					JSONObject jb = new JSONObject(result);
					// `success` is read as an int here, whereas the `onClick` callbacks compare it
					// as the string "1".
					int success = jb.getInt("success");
					if (success == 0) {
						String message = jb.getString("message");
						Toast.makeText(PayPasswordFindBackActivity.this, "错误信息:" + message, Toast.LENGTH_SHORT).show();
					} else if (1 == success) {
						// Gson maps the `data` array to a `List<BankCardBean>` using the
						// `TypeToken`, and the result replaces `list`.
						JSONArray ja = (JSONArray) jb.get("data");
						Gson gson = new Gson();
						list.clear();
						list = gson.fromJson(ja.toString(), new TypeToken<List<BankCardBean>>() {
						}.getType());

						BankCardBean obj = null;
						// The default card is the first bean with `isDefaultCard == 1`. If there
						// is none, the label keeps its placeholder and `selectID` is unchanged, so
						// the user must pick a card.
						if (list.size() > 0) {
							// The Message comes from the pool and carries the default bean to
							// `handler`, which writes the label.
							Message message = Message.obtain();

							for (BankCardBean bean : list) {
								if (bean.isDefaultCard == 1) {
									obj = bean;
									selectID = bean.iD;
									break;
								}
							}
							if (obj != null) {
								message.obj = obj;
								handler.sendMessage(message);
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	// 展示银行卡选择对话框
	public void showBankCardSelectDialog() {
		// Builds a new dialog on each call and stores it in the field, so the close icon and item
		// clicks dismiss the current one.
		AlertDialog.Builder builder = new AlertDialog.Builder(PayPasswordFindBackActivity.this);
		select_bank_card_dialog = builder.create();
		View contentView = View.inflate(PayPasswordFindBackActivity.this, R.layout.dialog_select_bank_card, null);
		ImageView iv_delete = (ImageView) contentView.findViewById(R.id.iv_delete);
		// 关闭dialog
		iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				select_bank_card_dialog.dismiss();
			}
		});

		ListView lv = (ListView) contentView.findViewById(R.id.lv);

		// The adapter shows the current list. It is empty if the card load failed or returned no
		// cards.
		CardListAdapter cardListAdapter = new CardListAdapter(PayPasswordFindBackActivity.this, list);
		lv.setAdapter(cardListAdapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				select_bank_card_dialog.dismiss();
				// `arg2` is the tapped row's index into `list`. The label uses the same last-four
				// format as the handler, and `selectID` replaces the default card's id.
				BankCardBean obj = list.get(arg2);
				String bankName = obj.bankName;
				String cardNumber = obj.cardNumber;
				bankCardInfoShow = bankName + "借记卡(" + cardNumber.subSequence(cardNumber.length() - 4, cardNumber.length()) + ")";
				tv_bank_card_name.setText(bankCardInfoShow);
				selectID = obj.iD;
			}
		});
		// Sets the custom view with zero padding on all sides.
		select_bank_card_dialog.setView(contentView, 0, 0, 0, 0);
		select_bank_card_dialog.show();
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Created once as the `timeCount` field with 60000 ms and 1000 ms, and started from the
		 * code-request callback.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clearing `isCount` makes any later identity submission fail locally until a new code
			// is requested. The button also becomes tappable again.
			isCount = false;
			bt_send_valid.setText("获取验证码");
			bt_send_valid.setClickable(true);
			bt_send_valid.setBackgroundResource(R.drawable.btngetvalidatebg);
		}

		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示
			// Runs each second. Integer division shows whole seconds, for example 59400 ms
			// displays as "59".
			bt_send_valid.setClickable(false);
			bt_send_valid.setText(millisUntilFinished / 1000 + "");
			bt_send_valid.setBackgroundResource(R.drawable.btngetvalidatebg_click);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with `MobclickAgent.onPause` in `onPause` so the analytics session covers the
		// visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the application-wide `fromArticle` flag whenever this screen is paused.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown first so no further ticks update the button of a destroyed
		// activity.
		timeCount.cancel();
		super.onDestroy();
	}

}

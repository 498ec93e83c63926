/*
 * Signs a user in with a phone number and password, then loads the account profile before closing.
 * A tap on the login row logs out of the EMClient chat session, checks both fields and sends a
 * signed GET to /api/login. On success the token goes into the user_info preferences, an activity
 * result is set from the "from" extra, and getUserInfo runs. getUserInfo saves the profile and,
 * when the collect preferences hold pending product IDs, hands off to addUserCollection; the
 * activity finishes at the end of that chain. Each request signs its parameters with an MD5 over
 * the same seconds timestamp that goes into its URL.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.utils.CommonUtil;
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

/**
 * 登录页面
 */

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_login_name, edit_login_password;
	private LinearLayout line_login;
	private TextView txtCancel, txtRegister, txtForgetPWD;
	/**
	 * Copied from MyApplication in onCreate and sent in every request and its signature.
	 */
	private String versionName, source;
	private MyApplication myApplication;
	private String token;
	private SharedPreferences sp;
	/**
	 * Editors for the collect and IMInfo stores, created only at the moment that store is cleared.
	 */
	private SharedPreferences.Editor col_edit, edit_IMInfo;
	private SharedPreferences sp_collect, sp_IMInfo;
	/**
	 * Pending collection IDs read from the collect preferences after the login succeeds; a
	 * non-empty value makes getUserInfo call addUserCollection.
	 */
	private String strids;
	/**
	 * The "from" extra of the starting intent, which picks the result code set on a successful
	 * login.
	 */
	private String from;
	private Intent intent;
	Intent intentService;
	private String machineID = "";
	private static String tag = "purse";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// user_info holds the login flag, token and profile; collect holds product IDs to upload
		// after login; IMInfo is cleared when the chat logout succeeds.
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp_collect = getSharedPreferences("collect", MODE_PRIVATE);
		sp_IMInfo = getSharedPreferences("IMInfo", MODE_PRIVATE);
		intent = getIntent();
		from = intent.getStringExtra("from");
		txtCancel = (TextView) findViewById(R.id.txtCancel);

		txtCancel.setOnClickListener(this);
		txtRegister = (TextView) findViewById(R.id.txtRegister);
		txtRegister.setOnClickListener(this);

		et_login_name = (EditText) findViewById(R.id.et_login_name);
		edit_login_password = (EditText) findViewById(R.id.edit_login_password);
		line_login = (LinearLayout) findViewById(R.id.line_login);

		line_login.setOnClickListener(this);

		txtForgetPWD = (TextView) findViewById(R.id.txtForgetPWD);
		txtForgetPWD.setOnClickListener(this);

		// The XuanFu service stays stopped while this screen is open; cancel and the back key
		// start it again.
		MainActivity.instance.stopXuanFuService();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.txtCancel:
			this.finish();
			MainActivity.instance.startXuanFuService();

			break;

		case R.id.line_login:
			// The chat logout is asynchronous and the login below does not wait for it; only its
			// success clears the IMInfo preferences, and an error leaves them as they are.
			EMClient.getInstance().logout(true, new EMCallBack() {
				@Override
				public void onSuccess() {
					edit_IMInfo = sp_IMInfo.edit();
					edit_IMInfo.clear().commit();
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {

				}

			});

			MainActivity.instance.stopXuanFuService();

			final String name = et_login_name.getText().toString().trim();
			String password = edit_login_password.getText().toString().trim();
			// Both fields are trimmed first, so input of only spaces counts as empty and no
			// request is sent.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// A 60-second timeout, no cache and no retry, so each tap sends exactly one request to
			// the server.
			HttpUtils httpUtils = new HttpUtils(60000);
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.configRequestRetryCount(0);

			// Seconds since the epoch; the same value goes into both the signed map and the URL,
			// so the signature covers the timestamp actually sent.
			final long timeSpan = System.currentTimeMillis() / 1000;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phoneNo", name);
			map.put("pwd", password);
			map.put("source", source);
			map.put("version", versionName);
			map.put("timespan", String.valueOf(timeSpan));

			// If MD5 is unavailable, md5 stays empty and the request is still sent with an empty
			// MD5 parameter.
			String md5 = "";
			try {
				String sn = CommonUtil.getSnString(map);
				md5 = CommonUtil.Md5(sn);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}

			// 用户名和密码需编码后才能放进查询串
			String encodedName = name;
			String encodedPassword = password;
			// The signature above is built from the raw name and password; only the URL copies are
			// encoded, and if encoding fails the raw values are sent.
			try {
				encodedName = URLEncoder.encode(name, "UTF-8");
				encodedPassword = URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String url = "https://api.wallet.example" + "/api/login" + "?phoneNo="
					+ encodedName + "&pwd=" + encodedPassword + "&source=" + source
					+ "&version=" + versionName + "&timespan=" + timeSpan
					+ "&MD5=" + md5;
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					Toast.makeText(LoginActivity.this, "登录异常", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					String result = responseInfo.result;

					try {
						JSONObject jb = new JSONObject(result);
						// getString throws when success or message is missing; the JSONException
						// is only printed, so the user sees nothing.
						String success = jb.getString("success");
						String msg = jb.getString("message");

						if ("1".equals(success)) {

							token = jb.getString("data");// 用户唯一标识token
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean("isLogin", true);
							edit.putString("token", token);
							edit.putString("phone", name);
							edit.commit();

							// rb_second sets result code 2, productDetail sets 111 and invest sets
							// 112113; any other value sets no result. The activity is not finished
							// here but later, in the profile or collection callbacks.
							if ("rb_second".equals(from)) {

								Intent intent = new Intent();
								LoginActivity.this.setResult(2,
										intent);

							} else if ("productDetail".equals(from)) {
								Intent intent = new Intent();
								LoginActivity.this.setResult(111,
										intent);

							} else if ("invest".equals(from)) {
								Intent intent = new Intent();
								LoginActivity.this.setResult(
										112113, intent);
							}
							// Defaults to empty, in which case getUserInfo finishes without
							// calling addUserCollection.
							strids = sp_collect.getString("isCollect", "");
							getUserInfo(name);
						} else {
							Toast.makeText(LoginActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			break;
		// This screen finishes before the next opens, so leaving registration does not return
		// here.
		case R.id.txtRegister:
			finish();
			Intent intent = new Intent(LoginActivity.this,
					RegisterVerificationCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.txtForgetPWD:
			finish();
			Intent intentPwd = new Intent(LoginActivity.this,
					PwdForgetActivity.class);
			intentPwd.putExtra("action", "forgetPwd");
			startActivity(intentPwd);

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Restarts the service and finishes; returning false reports the key as not handled, while
		// the activity is already finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.instance.startXuanFuService();
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uploads the product IDs stored before login to the user's collection and ends the login. A
	 * failed request still shows the login-success toast and finishes, and any successful response
	 * finishes whatever its content.
	 */
	protected void addUserCollection(final String name, String source,
			String token, String strids, String versionName) {
		// The token argument is replaced by the stored token, which is signed raw and URL-encoded
		// only for the URL.
		token = sp.getString("token", "");

		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		// Drops the last character of strids, so strids must be non-empty, which getUserInfo
		// checks before calling; for example a stored value of abc sends ab.
		map.put("productIDList", strids.substring(0, strids.length() - 1));
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// A 16-second timeout, no cache and no retry.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.wallet.example" + "/api/addUserCollection"
				+ "?source=" + source + "&token=" + token + "&productIDList="
				+ strids.substring(0, strids.length() - 1) + "&version="
				+ versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				Toast.makeText(LoginActivity.this, "登陆成功",
						Toast.LENGTH_SHORT).show();
				MobclickAgent.onProfileSignIn(name);
				LoginActivity.this.finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					// 处理返回数据
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						// Only success "1" clears the collect preferences; on any other answer the
						// IDs stay stored.
						if (jb.getString("success").equals("1")) {
							Toast.makeText(LoginActivity.this, "登陆成功",
									Toast.LENGTH_SHORT).show();
							col_edit = sp_collect.edit();
							col_edit.clear().commit();
							// onProfileSignIn友盟的统计账号，
							// 须在用户登录成功之后进行调用
							MobclickAgent.onProfileSignIn(name);
							LoginActivity.this.finish();

						} else {
							String msg = jb.getString("message");
							Toast.makeText(LoginActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Toast.makeText(LoginActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}

				}
				// Reached after every branch, including an empty result or a parse error, so the
				// screen closes whenever this request returns.
				LoginActivity.this.finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// fromArticle is cleared each time this screen pauses, whatever set it.
		myApplication.fromArticle = false;
		// 友盟统计
		MobclickAgent.onPause(this);

	}

	/**
	 * 获取用户的账户信息
	 */
	public void getUserInfo(final String name) {
		// Uses the token just stored by the login callback; the signature takes the raw token,
		// then the token field is overwritten with its URL-encoded form.
		token = sp.getString("token", "");
		// Unlike the other two requests, no timeout argument is passed, but caching and retries
		// are off the same way.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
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
		String url = "https://api.wallet.example" + "/api/getProfile"
				+ "?source=" + source + "&token=" + token + "&version="
				+ versionName + "&timespan=" + timeSpan + "&MD5=" + md5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Toast.makeText(LoginActivity.this, "登录失败，请重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				Log.i(tag, "用户资料已返回");

				try {
					JSONObject jb = new JSONObject(result);
					String success = jb.getString("success");
					String message = jb.getString("message");

					if ("1".equals(success)) {
						// Every profile key must be present; a missing one throws before the
						// editor runs, so nothing is saved, the exception is only printed and the
						// screen stays open.
						JSONObject jb2 = jb.getJSONObject("data");
						String gender = jb2.getString("gender");
						String webName = jb2.getString("webName");
						String icon = jb2.getString("icon");
						String hasPayPwd = jb2.getString("hasPayPwd");
						String hasBankCard = jb2.getString("hasBankCard");
						String bankCardNo = jb2.getString("bankCardNo");
						String bankName = jb2.getString("bankName");

						SharedPreferences.Editor edit = sp.edit();
						edit.putString("bankCardNo", bankCardNo);
						edit.putString("bankName", bankName);
						edit.putString("gender", gender);
						edit.putString("webName", webName);
						edit.putString("icon", icon);
						edit.putString("hasPayPwd", hasPayPwd);
						edit.putString("hasBankCard", hasBankCard);
						// isUserInfoGot marks that the profile was saved next to the token from
						// the login step.
						edit.putBoolean("isUserInfoGot", true);
						edit.commit();

						// A non-empty strids hands the finish over to addUserCollection; an empty
						// one finishes here.
						if (!TextUtils.isEmpty(strids)) {
							addUserCollection(name, source, token, strids,
									versionName);

						} else {
							Toast.makeText(LoginActivity.this, "登陆成功",
									Toast.LENGTH_SHORT).show();
							// onProfileSignIn友盟的统计账号，
							// 须在用户登录成功之后进行调用
							MobclickAgent.onProfileSignIn(name);
							LoginActivity.this.finish();

						}

					} else if ("0".equals(success)) {
						Toast.makeText(LoginActivity.this, "" + message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

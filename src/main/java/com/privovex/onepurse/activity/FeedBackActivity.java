/*
 * Collects a feedback message and a phone-number-or-email contact, checks them and an image
 * captcha, then POSTs them with a signature and shows the outcome in toasts. onCreate binds the
 * views, draws the first captcha and reads the saved token, channel source and version name.
 * onClick routes the back, captcha-refresh and submit taps; submit validates in order and only
 * then calls submitFeeddBack. The network callback toggles the shared progress dialog and clears
 * the three inputs after a success reply.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.ValiCode;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends Activity implements OnClickListener {
	private ImageView img_feedback_back;
	private EditText edit_feedback_content;
	private EditText edit_feedback_contact;
	private MyProgressDialog progressDialog;
	private SharedPreferences sp;
	private TextView txt_feedback_submit;
	private ImageView img_valicode;
	private EditText edit_valicode;
	private String token;
	private String versionName;
	private String source;
	private MyApplication myApplication;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		img_feedback_back = (ImageView) findViewById(R.id.img_feedback_back);
		img_feedback_back.setOnClickListener(this);
		edit_feedback_content =(EditText) findViewById(R.id.edit_feedback_content);
		edit_feedback_contact = (EditText) findViewById(R.id.edit_feedback_contact);
		edit_valicode = (EditText) findViewById(R.id.edit_valicode);
		txt_feedback_submit = (TextView) findViewById(R.id.txt_feedback_submit);
		txt_feedback_submit.setOnClickListener(this);
		//获得验证码
		img_valicode = (ImageView) findViewById(R.id.img_valicode);
		img_valicode.setOnClickListener(this);
		// The captcha image is drawn once here so there is a code to check before the user taps
		// refresh.
		img_valicode.setImageBitmap(ValiCode.getInstance(FeedBackActivity.this).createBitmap());
		
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// An empty string is stored when the user has no saved token.
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_feedback_back:
			this.finish();
			break;
		case R.id.img_valicode:  //刷新验证码
			img_valicode.setImageBitmap(ValiCode.getInstance(FeedBackActivity.this).createBitmap());
			break;
		case R.id.txt_feedback_submit:   //提交意见反馈
			String str_content = edit_feedback_content.getText().toString().trim();
			if(TextUtils.isEmpty(str_content)) {
				Toast.makeText(this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The pattern strips every whitespace character, including ones inside the text, so "a
			// b\nc" is sent as "abc".
			str_content = str_content.replaceAll("\\s*","");
			
			String str_contact = edit_feedback_contact.getText().toString().trim();
			if (TextUtils.isEmpty(str_contact)){
				Toast.makeText(this, "请输入联系方式！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The contact must pass one of the two CommonUtil checks; text that is neither a phone
			// number nor an email stops here.
			if(!(CommonUtil.isMobileNO(str_contact) || CommonUtil.checkEmail(str_contact))) {
				Toast.makeText(FeedBackActivity.this, "请输入正确的联系方式！", Toast.LENGTH_SHORT).show();
				return;
			} 
			
			String str_valicode = ValiCode.getInstance(FeedBackActivity.this).getCode();
			String edittext_valicode = edit_valicode.getText().toString();
			// The comparison ignores case, so typing "ab3x" matches a code of "AB3X"; on a
			// mismatch a new captcha is drawn, so the user must read the new image.
			if (!edittext_valicode.toLowerCase().equals(str_valicode.toLowerCase())) {
				Toast.makeText(this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
				img_valicode.setImageBitmap(ValiCode.getInstance(FeedBackActivity.this).createBitmap());
				return;
			}
		
			submitFeeddBack(str_contact,str_content,source,versionName,token);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 提交反馈
	 * @param str_contact 联系方式（手机号或邮箱）
	 * @param str_content 反馈内容
	 */
	private void submitFeeddBack(String str_contact,String str_content,String source, String versionName,String token) {
		// The token is read again from preferences here rather than taken from the token argument.
		String string = sp.getString("token", "");
		// The 16000 passed here is 16 seconds in milliseconds; with caching disabled and zero
		// retries, each tap sends exactly one fresh request.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);  //设置当前请求的缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);  //设置默认的缓存时间
		httpUtils.configRequestRetryCount(0);   //设置重复请求次数
		// The time is in whole seconds, so 1700000000123 ms becomes 1700000000; the same value
		// goes into both the signed map and the body.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("contact", str_contact);
		paramsMap.put("content", str_content);
		paramsMap.put("token", string);
		paramsMap.put("source", source);
		paramsMap.put("version", versionName);
		paramsMap.put("timespan", String.valueOf(timeSpan));
		String snString = "";
		String md5="";
		try {
			// The signature is built from the six fields in the map, which hold the token before
			// URL encoding. If MD5 is unavailable, md5 stays empty and the request is still sent.
			snString = CommonUtil.getSnString(paramsMap);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		//对token进行转码
		try {
			// Only the copy sent in the body is URL-encoded; the signature above already used the
			// raw value.
			string = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example/api/addFeedBack";
		RequestParams params = new RequestParams();
		params.addBodyParameter("contact",str_contact);
		params.addBodyParameter("content", str_content);
		params.addBodyParameter("source", source);
		params.addBodyParameter("version", versionName);
		params.addBodyParameter("token", string);
		params.addBodyParameter("timespan", String.valueOf(timeSpan));
		// The server receives the signature under the key "MD5" next to the six signed fields.
		params.addBodyParameter("MD5", md5);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Checking isShowing avoids a second show call on a dialog that is already open.
				if (!progressDialog .isShowing()) {
					progressDialog.show();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog .isShowing()) {
					progressDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>result>>>" + result);
				// An empty reply gives the user no message.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int success = jsonObject.getInt("success");
						// Only a success value of 1 clears the content, contact and captcha
						// fields; any other value leaves the inputs as they are and shows nothing.
						if (success==1) {
							Toast.makeText(FeedBackActivity.this, "提交反馈成功", Toast.LENGTH_SHORT).show();
							edit_feedback_content.setText("");
							edit_feedback_contact.setText("");
							edit_valicode.setText("");
						}
					} catch (Exception e) {
						Toast.makeText(FeedBackActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called as a pair so the analytics library can
		// time each visit to this screen.
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows one notice's detail. onCreate reads the notice id from the launching intent, then calls
 * getNoticeInfo. That method builds a signed GET request and sends it asynchronously while a
 * progress dialog is shown. On a successful response, the parsed bean is passed through a Handler
 * message, whose handleMessage fills the title, content and time views.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.MsgDetailBean;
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
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/*
 *消息详情 
 */
public class MsgDetailActivity extends Activity implements OnClickListener {
	
	private ImageView img_msg_back;
	private TextView txt_msg_title,txt_msg_time,txt_msg_content;
	private Intent intent;
	private int msgId;
	private String source;
	private String token;
	private String versionName;
	private MyProgressDialog progressDialog;
	/**
	 * Holds the last parsed notice. It is written both in onSuccess and again in handleMessage
	 * from the message object.
	 */
	MsgDetailBean detailBean;
	private MyApplication myApplication;
	private SharedPreferences sp;
	/**
	 * The handler is created as the activity is constructed, so it is bound to that thread's
	 * looper. View updates happen in handleMessage rather than directly in the network callback.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			detailBean = (MsgDetailBean) msg.obj;
			txt_msg_title.setText(detailBean.title);
			txt_msg_content.setText(detailBean.content);
			txt_msg_time.setText(DateUtils.getTimeTomm(detailBean.pushTime));
			txt_msg_time.setText(DateUtils.getTimeTomm(detailBean.pushTime));
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msgdetail);
		img_msg_back = (ImageView) findViewById(R.id.img_msg_back);
		img_msg_back.setOnClickListener(this);
		txt_msg_title = (TextView) findViewById(R.id.txt_msg_title);
		txt_msg_time = (TextView) findViewById(R.id.txt_msg_time);
		txt_msg_content = (TextView) findViewById(R.id.txt_msg_content);
		intent = getIntent();
		// If the extra is absent, the id defaults to 0, and the request is still sent with id=0.
		msgId = intent.getIntExtra("msgId", 0);
		System.out.println(">>>>id>>>>"+msgId);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		myApplication = (MyApplication) this.getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// The token argument is passed here, but getNoticeInfo takes the token it sends from the
		// user_info preferences.
		getNoticeInfo(msgId,source,token,versionName);
	}

	private void getNoticeInfo(int msgId, String source, String token,
			String versionName) {
		// An empty string is used when no token has been saved, so the request and signature still
		// include a token key.
		String savedToken = sp.getString("token", "");
		// Sets a timeout of 16000 ms. A zero cache expiry forces each call to hit the network, and
		// a zero retry count makes a failure reach onFailure once.
		HttpUtils httputils = new HttpUtils(16000);
		httputils.configCurrentHttpCacheExpiry(0);
		httputils.configDefaultHttpCacheExpiry(0);//设置默认缓存时间  单位：毫秒
		httputils.configRequestRetryCount(0);     //设置请求异常重试次数
		// The timestamp is in seconds; for example, 12345678 ms becomes 12345.
		long timeSpan = System.currentTimeMillis()/1000l;
    	HashMap<String, String> map= new HashMap<String, String>();
    	map.put("id", String.valueOf(msgId));
    	map.put("token", savedToken);
    	map.put("source", source);
    	map.put("version", versionName);
    	map.put("timespan", String.valueOf(timeSpan));
    	String md5 = "";
    	try {
    		// The signature is computed over the raw map values before the token is URL-encoded
    		// below. The server therefore checks it against decoded parameters. If MD5 is
    		// unavailable, md5 stays empty and the request is still sent.
    		String sn = CommonUtil.getSnString(map);
    		md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} 
    	try {
			// Encoding happens only after signing so the signed value stays the unencoded token.
			// Only the URL copy is escaped.
			savedToken = URLEncoder.encode(savedToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		String url = "https://api.example/api/getNoticeInfo?"+"id="+msgId+"&source="+source+"&version="+versionName+"&token="+savedToken+"&timespan="+timeSpan+"&MD5="+md5;
		httputils.send(HttpRequest.HttpMethod.GET, url,  new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog was made non-cancellable by outside touches in onCreate, so it stays
				// until onFailure or onSuccess dismisses it.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				// A failure only hides the dialog; the text views keep their layout defaults.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>result>>>" + result);
				// An empty body, or a success value other than 1, leaves the screen unchanged with
				// no message to the user.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						if (success == 1) {
							JSONObject ja = jb.getJSONObject("data");
							// Only the "data" object is mapped into MsgDetailBean by Gson; the
							// wrapper fields are not kept.
							detailBean = gson.fromJson(ja.toString(),MsgDetailBean.class);
							Message message = Message.obtain();
							message.obj = detailBean;
							handler.sendMessage(message);
						}
					
					} catch (Exception e) {
						// Any parsing error, including a missing "success" or "data" key, shows
						// this toast instead of crashing.
						Toast.makeText(MsgDetailActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_msg_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause for Umeng session tracking, as in the other activities.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

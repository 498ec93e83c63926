/*
 * Shows a header with the investment-record count of a followed user, fetched by a signed GET
 * request. onCreate reads the user id from the launching intent and the token from the "user_info"
 * preferences, sizes the header block and calls loadHeaderData. The retry button calls
 * loadHeaderData again with the same stored fields. The request callback toggles the progress
 * dialog and the error text and retry button. When the server's success flag is nonzero, it stores
 * investCount in count and posts a message to the handler, which writes count into the title text.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowRecordMysteriousActivity extends Activity implements
		OnClickListener {
	public MyApplication myApplication;
	private ImageView imageBack;
	private SharedPreferences sp;
	private TextView tv_total_num;
	private int count;
	/**
	 * Created during construction on the main thread, so handleMessage runs there. It ignores the
	 * message contents and only reads the count field, which onSuccess sets just before sending.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tv_total_num.setText("投资记录（"+count+"）");
		}
	};
	private TextView tv_net_wrong;
	private Button bt_again;
	private RelativeLayout rl;
	private WindowManager wm;
	private int width;
	private int height;
	private int userid;
	private String token;
	private MyProgressDialog progressDialog;
	private String source = "YOUR_SOURCE_ID";
	private String versionName;// 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_record_mysterious);
		tv_total_num = (TextView) findViewById(R.id.tv_total_num);
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;// 渠道号
		versionName = myApplication.getVersionName();// 获取版本号
		progressDialog = new MyProgressDialog(ShowRecordMysteriousActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadHeaderData(userid, source, token, versionName);
			}
		});
		wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// A missing "userid" extra falls back to 0, which is still sent as followid.
		userid = getIntent().getIntExtra("userid", 0);
		sp = this.getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		try {
			// The field holds the URL-encoded token and is passed to loadHeaderData, which rereads
			// the raw token from preferences instead.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		imageBack = (ImageView) findViewById(R.id.imageBack);
		imageBack.setOnClickListener(this);
		rl = (RelativeLayout) findViewById(R.id.rl);
		// The header keeps a 750:480 aspect ratio using integer math; for example, a width of 1080
		// gives 1080 * 480 / 750 = 691 pixels of height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width * 480 / 750);
		rl.setLayoutParams(params);

		tv_total_num = (TextView) findViewById(R.id.tv_total_num);
		loadHeaderData(userid, source, token, versionName);
	}

	/**
	 * 获取关注用户头信息
	 */
	private void loadHeaderData(int followid, String source, String token,
			String versionName) {
		String token1 = sp.getString("token", "");
		HttpUtils utils = new HttpUtils();
		// With cache expiry set to 0 and no retries, each call goes to the network once, and a
		// failure goes straight to onFailure.
		utils.configCurrentHttpCacheExpiry(0);
		utils.configDefaultHttpCacheExpiry(0);
		utils.configRequestRetryCount(0);
		// The timestamp is in whole seconds, and the same value goes into both the signed map and
		// the URL.
		long timespan = System.currentTimeMillis() / 1000;
		String MD5 = "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("followid", followid + "");
		params.put("token", token1);
		params.put("source", source);
		params.put("version", versionName);
		params.put("timespan", timespan + "");
		String value2Magnify;
		try {
			// The signature is built from the raw token before the token is encoded. The URL below
			// carries the encoded token, so these two steps must stay in this order.
			value2Magnify = CommonUtil.getSnString(params);
			MD5 = CommonUtil.Md5(value2Magnify);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		try {
			token1 = URLEncoder.encode(token1, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.example/api/getFollowUserInfo"
				+ "?followid="
				+ followid + "&source=" + source + "&token=" + token1
				+ "&version=" + versionName + "&timespan=" + timespan + "&MD5="
				+ MD5;
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			// Each attempt hides the error text and retry button and shows the dialog only if it
			// is not already visible, so repeated retries never stack dialogs.
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
			};

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ShowRecordMysteriousActivity.this, "获取信息失败，请重试",
						Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				String result = responseInfo.result;
				try {

					JSONObject jb = new JSONObject(result);
					int success = jb.getInt("success");
					// A success value of 0 shows the server's message and leaves the count text
					// unchanged. Any other value is treated as success.
					if (success == 0) {// 请求失败
						String message = jb.getString("message");
						System.out.println(">>>>....message1:" + message);
						Toast.makeText(ShowRecordMysteriousActivity.this,
								message, Toast.LENGTH_SHORT).show();
						return;
					}
					// 请求成功
					JSONObject data = jb.getJSONObject("data");

					// A missing "data" or "investCount" key throws JSONException, which lands in
					// the catch below and shows the retry controls.
					count = data.getInt("investCount");
					Message message=Message.obtain();
					message.what=0;
					handler.sendMessage(message);
					System.out.println(">>>>>>>>>>>..........获取头信息：" + result);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShowRecordMysteriousActivity.this, "获取信息失败，请重试",
							Toast.LENGTH_SHORT).show();
					bt_again.setVisibility(View.VISIBLE);
					tv_net_wrong.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen always clears the application-wide fromArticle flag.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back image is handled here; the retry button has its own listener set in
		// onCreate.
		case R.id.imageBack:
			finish();
			break;

		default:
			break;
		}

	}
}

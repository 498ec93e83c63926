package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

import org.json.JSONObject;

/**
 * 我的返利：邀请好友获得的累计返利和邀请人数
 */
public class MyRebateActivity extends Activity implements View.OnClickListener {

	private MyApplication myApplication;
	private SharedPreferences sp;
	private MyProgressDialog progressDialog;
	private TextView tv_amount, tv_count, tv_net_wrong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_rebate);
		myApplication = (MyApplication) getApplication();
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		if (!sp.getBoolean("isLogin", false)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_bar_title)).setText("我的返利");
		tv_amount = (TextView) findViewById(R.id.tv_rebate_amount);
		tv_count = (TextView) findViewById(R.id.tv_rebate_count);
		tv_net_wrong = (TextView) findViewById(R.id.tv_rebate_net_wrong);
		tv_net_wrong.setOnClickListener(this);
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_rebate_invite).setOnClickListener(this);
		getUserRebate();
	}

	private void getUserRebate() {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String token = sp.getString("token", "");
		String source = myApplication.source;
		String version = myApplication.getVersionName();
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			token = URLEncoder.encode(token, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://api.wallet-service.example/api/getUserRebate?token=" + token + "&source=" + source
				+ "&version=" + version + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				tv_net_wrong.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				tv_net_wrong.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					if (jb.getInt("success") == 1) {
						JSONObject data = jb.getJSONObject("data");
						tv_amount.setText(CommonUtil.getNoZeroString(data.getDouble("rebateAmount")));
						tv_count.setText("已邀请好友 " + data.getInt("inviteCount") + " 人");
					} else {
						Toast.makeText(MyRebateActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyRebateActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bar_back:
			finish();
			break;
		case R.id.tv_rebate_invite:
			startActivity(new Intent(this, InviteFriendsActivity.class));
			break;
		case R.id.tv_rebate_net_wrong:
			getUserRebate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

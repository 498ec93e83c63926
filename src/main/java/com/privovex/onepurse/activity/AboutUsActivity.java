/*
 * Shows the app version after the prefix "一个钱包 V" and lets the user go back or open the dialer on
 * the support number; an empty version name leaves just the prefix.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：版本号、简介、客服电话
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		myApplication = (MyApplication) getApplication();
		((TextView) findViewById(R.id.tv_bar_title)).setText("关于我们");
		((TextView) findViewById(R.id.tv_about_version)).setText("一个钱包 V" + myApplication.getVersionName());
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_about_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bar_back:
			finish();
			break;
		case R.id.tv_about_phone:
			// ACTION_DIAL only fills the number into the dialer; the user still places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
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
		// Clears the shared fromArticle flag on every pause, as the other screens here do, so it
		// does not outlive a visit to this screen.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

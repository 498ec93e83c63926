/*
 * Confirmation screen shown after an investment is recorded, reusing the shared success layout
 * with its own texts. Back, done and record all close the screen; record first opens
 * InvestRecordActivity.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 记一笔成功页：查看投资记录或完成
 */
public class AddOneBillSuccessActivity extends Activity implements View.OnClickListener {

	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_success);
		myApplication = (MyApplication) getApplication();
		((TextView) findViewById(R.id.tv_bar_title)).setText("记一笔");
		((TextView) findViewById(R.id.tv_success_title)).setText("记一笔成功");
		((TextView) findViewById(R.id.tv_success_detail)).setText("这笔投资已记入您的投资记录");
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_success_record).setOnClickListener(this);
		findViewById(R.id.tv_success_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the record button starts a new screen, passing from1=frominvest; the finish below
		// runs for every click, so this page leaves the back stack either way.
		if (v.getId() == R.id.tv_success_record) {
			Intent intent = new Intent(this, InvestRecordActivity.class);
			intent.putExtra("from1", "frominvest");
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the shared article flag on pause, like every screen shown here.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

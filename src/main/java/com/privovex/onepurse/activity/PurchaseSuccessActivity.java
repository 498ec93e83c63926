/*
 * Result screen for a finished purchase, reusing the shared success layout. The isWeiTuo extra
 * chooses between entrusted-purchase and ordinary-product wording, and every button closes the
 * screen, the record button after opening InvestRecordActivity.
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

import java.text.DecimalFormat;

/**
 * 购买成功页：isWeiTuo（委托购买）、productPrice（金额）、productName（一般产品的名称）
 */
public class PurchaseSuccessActivity extends Activity implements View.OnClickListener {

	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_success);
		myApplication = (MyApplication) getApplication();
		Intent intent = getIntent();
		boolean isWeiTuo = intent.getBooleanExtra("isWeiTuo", false);
		// Formats the productPrice extra to two decimals: 1234.5 becomes "1234.50", and a missing
		// extra shows "0.00".
		String price = new DecimalFormat("0.00").format(intent.getDoubleExtra("productPrice", 0));
		((TextView) findViewById(R.id.tv_bar_title)).setText(isWeiTuo ? "委托成功" : "购买成功");
		((TextView) findViewById(R.id.tv_success_title)).setText(isWeiTuo ? "委托购买成功" : "购买成功");
		((TextView) findViewById(R.id.tv_success_detail)).setText(isWeiTuo
				? "委托金额：" + price + "元\n我们会尽快按您的要求完成购买"
				: "产品：" + intent.getStringExtra("productName") + "\n金额：" + price + "元");
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_success_record).setOnClickListener(this);
		findViewById(R.id.tv_success_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Passes from1=frominvest to the record screen, as the bill success page does; finish runs
		// for every click, back and done included.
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
		// Clears the shared article flag on pause.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

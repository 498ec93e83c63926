/*
 * Collects what the user wants bought and the amount. On next it checks each precondition in turn
 * and opens the first screen that is still needed: login, bank card binding, payment password
 * setup, or finally PurchaseEntrustActivity with both values. Back finishes without validation.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 懒人模式：写下想买什么和金额，委托我们代为购买（到 PurchaseEntrustActivity 付款）
 */
public class LazyModeActivity extends Activity implements View.OnClickListener {

	private MyApplication myApplication;
	private SharedPreferences sp;
	private EditText et_desc, et_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lazy_mode);
		myApplication = (MyApplication) getApplication();
		// user_info holds the login state and the "1"/"0" flags for bank card and payment password
		// that onClick checks.
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		((TextView) findViewById(R.id.tv_bar_title)).setText("懒人模式");
		et_desc = (EditText) findViewById(R.id.et_lazy_desc);
		et_amount = (EditText) findViewById(R.id.et_lazy_amount);
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_lazy_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click other than back is treated as the next button.
		if (v.getId() == R.id.tv_bar_back) {
			finish();
			return;
		}
		String desc = et_desc.getText().toString().trim();
		String amount = et_amount.getText().toString().trim();
		Intent intent;
		// An empty description or amount only shows a toast and returns; each later branch picks
		// an intent and falls through to the single startActivity below.
		if (TextUtils.isEmpty(desc)) {
			Toast.makeText(this, "请写下您想买的产品", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(amount)) {
			Toast.makeText(this, "请输入买入金额", Toast.LENGTH_SHORT).show();
			return;
		} else if (!sp.getBoolean("isLogin", false)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			intent = new Intent(this, LoginActivity.class);
		} else if (!"1".equals(sp.getString("hasBankCard", "0"))) {
			Toast.makeText(this, "请先绑定银行卡", Toast.LENGTH_SHORT).show();
			intent = new Intent(this, BindBankActivity.class);
		} else if (!"1".equals(sp.getString("hasPayPwd", "0"))) {
			Toast.makeText(this, "请先设置支付密码", Toast.LENGTH_SHORT).show();
			intent = new Intent(this, PayPasswordFindBackActivity.class);
		} else {
			intent = new Intent(this, PurchaseEntrustActivity.class);
			// The amount is passed on as the trimmed text and is not parsed here.
			intent.putExtra("strPurchaseAmount", amount);
			intent.putExtra("productDescription", desc);
		}
		startActivity(intent);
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

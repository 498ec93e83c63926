/*
 * Shows a fixed text page of the portfolio rules in the shared text layout, with a back button
 * that finishes the activity and analytics calls in onResume and onPause.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 组合规则说明
 */
public class ZuHeRuleDescriptionActivity extends Activity {

	/**
	 * The text is shown as-is; the blank lines between numbered items are part of the string.
	 */
	private static final String RULES = "1. 在\"我的资产\"里点\"生成组合\"，给组合起个名字，就能把您当前的资产配置（网贷、银行理财、股票、众筹、基金）保存为一个组合。\n\n"
			+ "2. 组合会显示各类资产的金额和占比，其他用户可以查看、点赞、评论，也可以对组合里的产品跟单购买。\n\n"
			+ "3. 组合里的金额和收益来自您在一个钱包的投资记录和记一笔，只作展示，不构成投资建议。\n\n"
			+ "4. 在\"我的组合\"里点\"编辑\"可以删除组合。";

	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_page);
		myApplication = (MyApplication) getApplication();
		((TextView) findViewById(R.id.tv_bar_title)).setText("组合规则");
		((TextView) findViewById(R.id.tv_text_page_content)).setText(RULES);
		findViewById(R.id.tv_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
		// The flag is reset on each pause, as in the other activities.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

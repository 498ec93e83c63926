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
 * 尚未开放的功能（如加入购物车）：提示敬请期待
 */
public class WaittingActivity extends Activity {

	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_page);
		myApplication = (MyApplication) getApplication();
		((TextView) findViewById(R.id.tv_bar_title)).setText("敬请期待");
		((TextView) findViewById(R.id.tv_text_page_content)).setText("该功能正在建设中，敬请期待！");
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
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

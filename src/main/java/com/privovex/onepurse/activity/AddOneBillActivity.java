/*
 * Shows one of two fragments in the framelayout container and switches between them from a two-tab
 * header. onCreate reads the "productType" extra and picks the first fragment. Tapping tv_touzi or
 * tv_xianjin swaps in the matching fragment and restyles both tabs, and iv_back closes the screen.
 * Both fragment instances are built once in onCreate and reused on every switch.
 */
package com.privovex.onepurse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.fragment.TouZiFragment;
import com.privovex.onepurse.fragment.XianJinFragment;
import com.lidroid.xutils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

public class AddOneBillActivity extends FragmentActivity implements
		View.OnClickListener {
	private MyApplication myApplication;
	private HttpUtils httpUtils;
	private ImageView iv_back;
	private FrameLayout framelayout;
	/**
	 * Created once in onCreate and handed to replace() on every tab tap, so switching back re-adds
	 * this same instance rather than a new one.
	 */
	private TouZiFragment touziFragment;
	private XianJinFragment xianjinFragment;
	private FragmentManager manager;
	private Intent intent;
	/**
	 * Defaults to 0 when the extra is absent. 0 opens XianJinFragment and any other value, for
	 * example 1 or -1, opens TouZiFragment.
	 */
	private int productType;// 传递过来的类型
	private TextView tv_touzi;// 投资
	private TextView tv_xianjin;// 现金
	private LinearLayout ll_tab;// 再头部中央的选项卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_one_bill);
		myApplication = (MyApplication) getApplication();

		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_touzi = (TextView) findViewById(R.id.tv_touzi);
		tv_xianjin = (TextView) findViewById(R.id.tv_xianjin);
		tv_touzi.setOnClickListener(this);
		tv_xianjin.setOnClickListener(this);
		manager = getSupportFragmentManager();
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
		touziFragment = new TouZiFragment();
		xianjinFragment = new XianJinFragment();

		intent = getIntent();
		productType = intent.getIntExtra("productType", 0);
		System.out.println(">>>type>>>" + productType);
		// The text colours and the top_right background here match the tv_xianjin branch of
		// onClick, and the else branch matches tv_touzi, so the first screen looks the same as
		// after a tap.
		if (productType == 0) {
			tv_touzi.setTextColor(Color.parseColor("#4FBFFF"));
			tv_xianjin.setTextColor(Color.parseColor("#FFFFFF"));
			ll_tab.setBackgroundResource(R.drawable.top_right);
			// 打开现金的
			manager.beginTransaction()
					.replace(R.id.framelayout, xianjinFragment, "XIANJIN")
					.commit();
		} else {
			tv_touzi.setTextColor(Color.parseColor("#FFFFFF"));
			tv_xianjin.setTextColor(Color.parseColor("#4FBFFF"));
			ll_tab.setBackgroundResource(R.drawable.top_left);
			// 打开投资的
			manager.beginTransaction()
					.replace(R.id.framelayout, touziFragment, "TOUZI").commit();
		}

	}

	@Override
	public void onClick(View v) {
		// Each tap commits a new replace transaction, tagged "TOUZI" or "XIANJIN", even when that
		// fragment is already showing.
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_touzi:
			tv_touzi.setTextColor(Color.parseColor("#FFFFFF"));
			tv_xianjin.setTextColor(Color.parseColor("#4FBFFF"));
			ll_tab.setBackgroundResource(R.drawable.top_left);
			manager.beginTransaction()
					.replace(R.id.framelayout, touziFragment, "TOUZI").commit();
			break;
		case R.id.tv_xianjin:
			tv_touzi.setTextColor(Color.parseColor("#4FBFFF"));
			tv_xianjin.setTextColor(Color.parseColor("#FFFFFF"));
			ll_tab.setBackgroundResource(R.drawable.top_right);

			manager.beginTransaction()
					.replace(R.id.framelayout, xianjinFragment, "XIANJIN")
					.commit();
		}
	}

	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause so each visit to this screen is counted as
		// one session.
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the application-wide fromArticle flag each time this screen leaves the
		// foreground.
		myApplication.fromArticle=false;
		MobclickAgent.onPause(this);
	}
}

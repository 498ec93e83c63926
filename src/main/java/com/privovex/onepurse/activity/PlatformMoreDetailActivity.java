/*
 * Shows two tabs, each backed by its own fragment in one FrameLayout, and switches between them by
 * hiding one fragment and showing the other. initView sizes each tab's underline from the measured
 * width of its label. initData adds both fragments once under fixed tags and starts on the left
 * tab. onClick then swaps text colours, underlines and fragment visibility, and isLeft records the
 * current tab so that tapping the tab already shown does nothing.
 */
package com.privovex.onepurse.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.fragment.PlatformMoreDetailLeftFragment;
import com.privovex.onepurse.fragment.PlatformMoreDetailRightFragment;
import com.umeng.analytics.MobclickAgent;

public class PlatformMoreDetailActivity extends FragmentActivity implements View.OnClickListener {

	private RelativeLayout rl_detail_left;
	private RelativeLayout rl_detail_right;
	private TextView tv_detail_left;
	private TextView tv_detail_right;
	private View view_detail_left;
	private View view_detail_right;
	
	private FrameLayout framelayout;
	
	/**
	 * True while the left tab is shown; it starts as true because initData shows the left
	 * fragment.
	 */
	private boolean isLeft = true;
	
	/**
	 * Looked up again by tag before each switch, so the instances held by the fragment manager are
	 * always the ones used.
	 */
	private Fragment leftFragment;
	private Fragment rightFragment;
	
	private ImageView iv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_platform_more_detail);
		
		initView();
		initData();
	}
	
	private void initView() {
		//返回键
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		//左边标签
		rl_detail_left = (RelativeLayout) findViewById(R.id.rl_detail_left);
		rl_detail_left.setOnClickListener(this);
		//右边标签
		rl_detail_right = (RelativeLayout) findViewById(R.id.rl_detail_right);
		rl_detail_right.setOnClickListener(this);		

		//测量TextView宽度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		//左边文本和下划线
		tv_detail_left = (TextView) findViewById(R.id.tv_detail_left);
		tv_detail_left.measure(w, h);
		int tv_detail_left_width = tv_detail_left.getMeasuredWidth();
		// The underline is 30 px wider than its label and 3 px tall, so a 90 px label gets a 120
		// px bar at the bottom centre.
		RelativeLayout.LayoutParams layoutParams_left = new RelativeLayout.LayoutParams(tv_detail_left_width+30, 3);
		layoutParams_left.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_left.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_detail_left = findViewById(R.id.view_detail_left);
		view_detail_left.setLayoutParams(layoutParams_left);
		//右边文本和下划线
		int w_right = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h_right = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tv_detail_right = (TextView) findViewById(R.id.tv_detail_right);
		tv_detail_right.measure(w_right, h_right);
		int tv_detail_right_width = tv_detail_right.getMeasuredWidth();
		RelativeLayout.LayoutParams layoutParams_right = new RelativeLayout.LayoutParams(tv_detail_right_width+30, 3);
		layoutParams_right.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_right.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_detail_right = findViewById(R.id.view_detail_right);
		view_detail_right.setLayoutParams(layoutParams_right);
		//左边fragment,右边fragment
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
	}

	private void initData() {
		leftFragment = getSupportFragmentManager().findFragmentByTag("LEFT_PLATFORM");
		rightFragment = getSupportFragmentManager().findFragmentByTag("RIGHT_PLATFORM");
		// After the activity is recreated, the fragment manager restores both fragments under
		// their tags. They are created and added only when neither is found, which avoids putting
		// duplicates in the container.
		if (leftFragment == null && rightFragment == null) {
			leftFragment = new PlatformMoreDetailLeftFragment();
			rightFragment = new PlatformMoreDetailRightFragment();
			
			getSupportFragmentManager().beginTransaction()
									   .add(R.id.framelayout, leftFragment, "LEFT_PLATFORM")
									   .add(R.id.framelayout, rightFragment, "RIGHT_PLATFORM")
									   .commit();
		}
		
		// Runs on every creation so the left tab is the visible one, which matches the initial
		// value of isLeft.
		getSupportFragmentManager().beginTransaction().hide(rightFragment).show(leftFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_detail_left:
			// Skipped when the left tab is already active, so no redundant transaction is
			// committed.
			if(!isLeft){
				// The active label turns black and the inactive one grey. Only the active tab's
				// underline stays in the layout, because GONE removes the other from layout.
				tv_detail_left.setTextColor(Color.parseColor("#000000"));
				tv_detail_right.setTextColor(Color.parseColor("#5c5c5c"));
				view_detail_left.setVisibility(View.VISIBLE);
				view_detail_right.setVisibility(View.GONE);
				isLeft = true;
				
				leftFragment = getSupportFragmentManager().findFragmentByTag("LEFT_PLATFORM");
				rightFragment = getSupportFragmentManager().findFragmentByTag("RIGHT_PLATFORM");
				getSupportFragmentManager().beginTransaction().show(leftFragment).hide(rightFragment).commit();
			}
			break;
		case R.id.rl_detail_right:
			// Mirrors the left case: it acts only when switching away from the left tab.
			if(isLeft){
				tv_detail_left.setTextColor(Color.parseColor("#5c5c5c"));
				tv_detail_right.setTextColor(Color.parseColor("#000000"));
				view_detail_left.setVisibility(View.GONE);
				view_detail_right.setVisibility(View.VISIBLE);
				isLeft = false;
				
				leftFragment = getSupportFragmentManager().findFragmentByTag("LEFT_PLATFORM");
				rightFragment = getSupportFragmentManager().findFragmentByTag("RIGHT_PLATFORM");
				getSupportFragmentManager().beginTransaction().show(rightFragment).hide(leftFragment).commit();
			}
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
	
	/**
	 * Pairs with onResume to report this screen to the analytics agent.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
}

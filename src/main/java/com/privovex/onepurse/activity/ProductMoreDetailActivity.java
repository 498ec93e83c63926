/*
 * Shows two tabs whose fragments share one FrameLayout, and only one fragment is visible at a
 * time. initView sizes each tab's underline to its label width. initData creates or recovers both
 * fragments by tag and shows the left one. onClick swaps the label colours, underlines and
 * fragment visibility, and isLeft records the current tab so that tapping the selected tab again
 * does nothing.
 */
package com.privovex.onepurse.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.fragment.ProductMoreDetailLeftFragment;
import com.privovex.onepurse.fragment.ProductMoreDetailRightFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 产品更多详情界面，左右两个标签页
 */
public class ProductMoreDetailActivity extends FragmentActivity implements
		OnClickListener {

	private RelativeLayout rl_detail_left;
	private RelativeLayout rl_detail_right;
	/**
	 * Starts true to match initData, which shows the left fragment first.
	 */
	private boolean isLeft = true;
	private TextView tv_detail_left;
	private TextView tv_detail_right;
	private View view_detail_left;
	private View view_detail_right;
	private FrameLayout framelayout;
	private Fragment leftFragment;
	private Fragment rightFragment;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_more_detail);
		initView();
		initData();
	}

	/**
	 * 初始化控件，标签下划线宽度随标签文字宽度而定
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		rl_detail_left = (RelativeLayout) findViewById(R.id.rl_detail_left);
		rl_detail_left.setOnClickListener(this);

		rl_detail_right = (RelativeLayout) findViewById(R.id.rl_detail_right);
		rl_detail_right.setOnClickListener(this);

		// Measuring with UNSPECIFIED specs before layout gives the label's natural width. The
		// underline is that width plus 30 pixels and is 3 pixels high, so a 120-pixel label gets a
		// 150×3 line at the bottom centre of its tab.
		int w1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tv_detail_left = (TextView) findViewById(R.id.tv_detail_left);
		tv_detail_left.measure(w1, h1);
		int width1 = tv_detail_left.getMeasuredWidth();
		LayoutParams layoutParams1 = new LayoutParams(width1 + 30, 3);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_detail_left = findViewById(R.id.view_detail_left);
		view_detail_left.setLayoutParams(layoutParams1);

		int w2 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h2 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tv_detail_right = (TextView) findViewById(R.id.tv_detail_right);
		tv_detail_right.measure(w2, h2);
		int width2 = tv_detail_right.getMeasuredWidth();
		LayoutParams layoutParams2 = new LayoutParams(width2 + 30, 3);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_detail_right = findViewById(R.id.view_detail_right);
		view_detail_right.setLayoutParams(layoutParams2);

		framelayout = (FrameLayout) findViewById(R.id.framelayout);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// After recreation the fragment manager restores fragments under their tags, and looking
		// them up first avoids adding a second pair. If either one is missing, both are created
		// and added.
		leftFragment = getSupportFragmentManager().findFragmentByTag("LEFT_PRODUCT");
		rightFragment = getSupportFragmentManager().findFragmentByTag("RIGHT_PRODUCT");
		if (leftFragment == null || rightFragment == null) {
			leftFragment = new ProductMoreDetailLeftFragment();
			rightFragment = new ProductMoreDetailRightFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.framelayout, leftFragment, "LEFT_PRODUCT")
					.add(R.id.framelayout, rightFragment, "RIGHT_PRODUCT")
					.commit();
		}
		// Runs on every onCreate, so the screen always opens on the left tab, in step with isLeft
		// starting true.
		getSupportFragmentManager().beginTransaction().hide(rightFragment)
				.show(leftFragment).commit();
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager = getSupportFragmentManager();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_detail_left:
			// 切换到左侧标签
			if (!isLeft) {
				// The selected label gets the first colour and a visible underline; the other
				// label gets the second colour and its underline is hidden.
				tv_detail_left.setTextColor(Color.parseColor("#000000"));
				tv_detail_right.setTextColor(Color.parseColor("#5c5c5c"));
				view_detail_left.setVisibility(View.VISIBLE);
				view_detail_right.setVisibility(View.GONE);
				isLeft = true;
				// Fragments are fetched again by tag so the transaction acts on the instances the
				// manager currently holds.
				leftFragment = manager.findFragmentByTag("LEFT_PRODUCT");
				rightFragment = manager.findFragmentByTag("RIGHT_PRODUCT");
				manager.beginTransaction().show(leftFragment)
						.hide(rightFragment).commit();

			}
			break;
		case R.id.rl_detail_right:
			// 切换到右侧标签
			if (isLeft) {
				tv_detail_left.setTextColor(Color.parseColor("#5c5c5c"));
				tv_detail_right.setTextColor(Color.parseColor("#000000"));
				view_detail_left.setVisibility(View.GONE);
				view_detail_right.setVisibility(View.VISIBLE);
				isLeft = false;
				leftFragment = manager.findFragmentByTag("LEFT_PRODUCT");
				rightFragment = manager.findFragmentByTag("RIGHT_PRODUCT");
				manager.beginTransaction().show(rightFragment)
						.hide(leftFragment).commit();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so analytics records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

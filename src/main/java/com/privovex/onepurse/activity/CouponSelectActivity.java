/*
 * Shows a voucher-picking screen with two tabs whose content fragments are built by an adapter and
 * placed in the FrameLayout fl. The title depends on the voucherType extra, with 3 getting its own
 * text. The first tab's fragment is created and shown in onCreate. Each tab click restyles both
 * tab labels and underlines, creates that tab's fragment on first use, then hides the other
 * fragment if it exists. A separate row opens InvalidateCouponActivity with the same voucherType.
 */
package com.privovex.onepurse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.fragment.CouponNoFragment;
import com.privovex.onepurse.fragment.CouponYesFragment;
import com.umeng.analytics.MobclickAgent;

public class CouponSelectActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView iv_logo;
	private RelativeLayout rl_yes;
	private RelativeLayout rl_no;
	private RelativeLayout rl_invalidate;
	private TextView tv_yes;
	private TextView tv_no;
	private View view_yes;
	private View view_no;
	private CouponYesFragment fragmentYes;
	private CouponNoFragment fragmentNo;
	private FrameLayout fl;
	private ListView lv;
	private int voucherType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_voucher);

		// Defaults to 0 when the extra is absent, which gets the non-3 title.
		voucherType = getIntent().getIntExtra("voucherType", 0);
		iv_logo = (TextView) findViewById(R.id.iv_logo);
		if (voucherType == 3) {
			iv_logo.setText("选择加息券");
		}else {
			iv_logo.setText("选择代金券");
		}
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		rl_yes = (RelativeLayout) findViewById(R.id.rl_yes);
		rl_yes.setOnClickListener(this);

		rl_no = (RelativeLayout) findViewById(R.id.rl_no);
		rl_no.setOnClickListener(this);
		
		tv_yes = (TextView) findViewById(R.id.tv_yes);
		tv_no = (TextView) findViewById(R.id.tv_no);
		view_yes = findViewById(R.id.view_yes);
		view_no = findViewById(R.id.view_no);
		
		// An UNSPECIFIED spec with size 0 lets the label report its natural text width before any
		// layout pass has run.
		int w1 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h1 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv_yes.measure(w1, h1);
        int width1 = tv_yes.getMeasuredWidth();
        // Underline is 30 px wider than the label and 3 px tall, e.g. a label measuring 90 px
        // gives a 120 x 3 bar; the rules keep it centred along the tab's bottom edge.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
        		width1+30, 3);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_yes.setLayoutParams(lp1);
		
		int w2 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h2 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv_no.measure(w2, h2);
        int width2 = tv_no.getMeasuredWidth();
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
        		width2+30, 3);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_no.setLayoutParams(lp2);
		
		fl = (FrameLayout) findViewById(R.id.fl);
		
		lv = (ListView) findViewById(R.id.lv);
		
		rl_invalidate = (RelativeLayout) findViewById(R.id.rl_invalidate);
		rl_invalidate.setOnClickListener(this);
		
		
		
		
		// instantiateItem calls getItem(0) and adds the new fragment into fl in a pending
		// transaction; finishUpdate then commits it, so both calls are needed for the fragment to
		// appear.
		if (fragmentYes == null) {
			fragmentYes = (CouponYesFragment) adapter.instantiateItem(fl, 0);
		}
		adapter.setPrimaryItem(fl, 0, fragmentYes);// 显示的位置
		adapter.finishUpdate(fl);

	}

	/**
	 * 适配器
	 */
	FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			// Fixed at two: position 0 is the first tab's fragment, position 1 the second's.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new CouponYesFragment();
				break;
			case 1:
				fragment = new CouponNoFragment();
			default:
				break;
			}
			return fragment;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_yes:
			tv_yes.setTextColor(Color.parseColor("#000000"));
			tv_no.setTextColor(Color.parseColor("#888888"));
			view_yes.setVisibility(View.VISIBLE);
			view_no.setVisibility(View.GONE);
			
			if (fragmentYes == null) {
				fragmentYes = (CouponYesFragment) adapter.instantiateItem(fl, 0);
			}
			adapter.setPrimaryItem(fl, 0, fragmentYes);// 显示的位置
			adapter.finishUpdate(fl);
			// The first tab's fragment already sits in fl, so once both exist only visibility
			// decides which one shows; before the second tab was ever opened there is nothing to
			// hide.
			if (fragmentNo != null) {
				getSupportFragmentManager().beginTransaction().hide(fragmentNo).show(fragmentYes).commit();
			}

			break;
		case R.id.rl_no:
			tv_yes.setTextColor(Color.parseColor("#888888"));
			tv_no.setTextColor(Color.parseColor("#000000"));
			view_yes.setVisibility(View.GONE);
			view_no.setVisibility(View.VISIBLE);

			// Created only on the first visit; later visits reuse the stored fragment.
			if (fragmentNo == null) {
				fragmentNo = (CouponNoFragment) adapter.instantiateItem(fl, 1);
			}
			adapter.setPrimaryItem(fl, 0, fragmentNo);// 显示的位置
			adapter.finishUpdate(fl);
			if (fragmentYes != null) {
				getSupportFragmentManager().beginTransaction().hide(fragmentYes).show(fragmentNo).commit();
			}

			break;
		case R.id.rl_invalidate:
			//跳到失效卡券界面
			Intent intent = new Intent(this, InvalidateCouponActivity.class);
			
			// Re-read from the launching intent, so the value passed on is the one this screen was
			// opened with.
			voucherType = getIntent().getIntExtra("voucherType", 0);
			
			intent.putExtra("voucherType", voucherType);
			startActivity(intent);
			
			
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to the analytics agent; paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

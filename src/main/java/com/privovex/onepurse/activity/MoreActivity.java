/*
 * Shows the "more" menu screen. onCreate binds the back image and three rows to this activity as
 * the single click listener. onClick then dispatches by view id, either closing the screen or
 * opening the feedback or about-us screen.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privovex.onepurse.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 更多 
 */
public class MoreActivity extends Activity implements OnClickListener {
	private ImageView img_more_back;
	private RelativeLayout re_more_1,re_more_2,re_more_3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		img_more_back = (ImageView) findViewById(R.id.img_more_back);
		img_more_back.setOnClickListener(this);
		re_more_1 = (RelativeLayout) findViewById(R.id.re_more_1);
		re_more_2 = (RelativeLayout) findViewById(R.id.re_more_2);
		re_more_3 = (RelativeLayout) findViewById(R.id.re_more_3);
		re_more_1.setOnClickListener(this);
		re_more_2.setOnClickListener(this);
		re_more_3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch depends on the ids registered in onCreate. Any id without a case falls to
		// default and is ignored.
		switch (v.getId()) {
		case R.id.img_more_back:
			// Back only finishes this activity, which returns to whatever screen started it.
			finish();
			break;
		case R.id.re_more_1://意见反馈
			Intent intentFeedBack = new Intent(MoreActivity.this,FeedBackActivity.class);
			startActivity(intentFeedBack);
			break;
		case R.id.re_more_3://关于我们
			Intent intentAboutUs = new Intent(MoreActivity.this,AboutUsActivity.class);
			startActivity(intentAboutUs);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking expects onResume and onPause to be called in pairs. The onPause
		// below ends the session this call opens.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.activity.PwdForgetActivity;
import com.privovex.onepurse.activity.RegisterVerificationCodeActivity;
import com.privovex.onepurse.activity.ThirdTagNewActivity;

/** On a phone of 360 by 740 dp, drawn with native graphics, the ways in from the start are followed by touch. */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest extends AppTestBase {

	/** A finger on the control's middle; fails if the control is 0 px or off the screen. What the touch does is checked by the caller. */
	private void tap(View v) {
		String name = name(v);
		assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // a scroll view brings it up
		settle();
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		assertTrue(name + " is off the screen", x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static String name(View v) {
		return v.getId() == View.NO_ID ? "a row" : v.getResources().getResourceEntryName(v.getId());
	}

	/** Taps the control and checks that it opened a screen. */
	private Intent opens(Activity from, View v) {
		tap(v);
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(name(v) + " opened nothing", started);
		return started;
	}

	@Test
	public void theWaysInFromTheStartTakeATouch() {
		MainActivity main = startApp();
		// the products tab: each entry opens its screen; 网贷 goes on through its tags to the list and its filter
		for (int id : new int[] { R.id.rl_lazy, R.id.rl_yinhanglicai, R.id.rl_zhongchou, R.id.rl_quanbu }) opens(main, shownTab(main).findViewById(id));
		tap(shownTab(main).findViewById(R.id.rl_wangdai));
		ThirdTagNewActivity tags = next(main, ThirdTagNewActivity.class);
		ListView tagRows = (ListView) tags.findViewById(R.id.lv);
		tap(rowAt(tagRows, tagRows.getCount() - 1).findViewById(R.id.tv_jump_over));
		APeertopeerActivity list = next(tags, APeertopeerActivity.class);
		tap(list.findViewById(R.id.screen));
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("the filter opens", filter != null && filter.isShowing());
		tap(filter.getContentView().findViewById(R.id.ups));
		assertFalse("the filter closes", filter.isShowing());

		// the other tabs, and a row of the 广场 tab
		tap(main.findViewById(R.id.rb_first));
		assertNotNull(shownTab(main).findViewById(R.id.vp_first_yige));
		tap(main.findViewById(R.id.rb_forth));
		assertNotNull(shownTab(main).findViewById(R.id.ptrlv));
		tap(main.findViewById(R.id.rb_fifth));
		ListView square = ((PullToRefreshListView) shownTab(main).findViewById(R.id.ptrlv_fifth_square)).getRefreshableView();
		opens(main, rowAt(square, square.getHeaderViewsCount()).findViewById(R.id.rela_guangchang1));

		// the wallet asks to sign in: the sign-in screen's ways on, then in
		tap(main.findViewById(R.id.rb_second));
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals(RegisterVerificationCodeActivity.class.getName(), opens(login, login.findViewById(R.id.txtRegister)).getComponent().getClassName());
		assertEquals(PwdForgetActivity.class.getName(), opens(login, login.findViewById(R.id.txtForgetPWD)).getComponent().getClassName());
		EditText name = (EditText) login.findViewById(R.id.et_login_name), pwd = (EditText) login.findViewById(R.id.edit_login_password);
		tap(name);
		assertTrue(name.hasFocus());
		name.setText("13800138000");
		tap(pwd);
		assertTrue(pwd.hasFocus());
		pwd.setText("123456");
		tap(login.findViewById(R.id.line_login));
		until(login::isFinishing);
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		settle();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_second)).isChecked());

		// the wallet's entries
		for (int id : new int[] { R.id.rela_zongzichan, R.id.re1_cnsumRecord, R.id.rl_bankcard, R.id.rl_mycollect, R.id.rl_usermanager,
				R.id.img_user_icon, R.id.re2_investRecord_yue, R.id.rela_wallet_right, R.id.img_msg, R.id.rl_jyb, R.id.rela_wallet_left,
				R.id.rela_wallet_7, R.id.rl_huoqi, R.id.rl_myzuhe, R.id.rela_wallet_6, R.id.rela_wallet_8 })
			opens(main, main.findViewById(id));
	}
}

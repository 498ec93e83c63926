package com.privovex.onepurse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.privovex.onepurse.activity.LoginActivity;

import stubserver.Server;

/** Starts the stand-in server, points the app at it, and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = new Server();
		System.setProperty("onepurse.server", "http://127.0.0.1:" + server.start(0));
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("onepurse.server");
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on worker threads). */
	protected void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			sleep(20);
		}
	}

	/** Runs the main looper for a while, so that requests in flight come back. */
	protected void settle() {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = requestsInFlight() == 0 ? quiet + 1 : 0;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tasks on the xUtils stand-in's worker pool not yet done (requests, downloads, images). */
	private static long requestsInFlight() {
		try {
			java.lang.reflect.Field f = Class.forName("com.lidroid.xutils.util.ServerUrl").getDeclaredField("POOL");
			f.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
			return pool.getTaskCount() - pool.getCompletedTaskCount();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	protected MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Starts the app and logs in as the user does: the wallet tab asks to log in, LoginActivity answers, the tab opens. */
	protected MainActivity loginAs(String phone, String pwd) {
		MainActivity main = startApp();
		main.findViewById(R.id.rb_second).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_name)).setText(phone);
		((EditText) login.findViewById(R.id.edit_login_password)).setText(pwd);
		login.findViewById(R.id.line_login).performClick();
		until(login::isFinishing);
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		settle();
		return main;
	}

	/** Opens the activity that the given one started last, as Android would. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", started: " + intent);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Back from top (finished) to under, with the calls Android makes: under paused when top opened, top pauses, under resumes. */
	protected void returnTo(Activity top, Activity under) {
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(under);
		in.callActivityOnPause(top);
		in.callActivityOnResume(under);
		settle();
	}

	/** The main screen's tab page that shows now (the tabs share one container; the others are hidden). */
	protected static View shownTab(MainActivity main) {
		ViewGroup fl = (ViewGroup) main.findViewById(R.id.fl_home_up);
		for (int i = 0; i < fl.getChildCount(); i++)
			if (fl.getChildAt(i).getVisibility() == View.VISIBLE) return fl.getChildAt(i);
		return null;
	}

	/** The row view at the list's position, scrolled into view first if it is not shown. */
	protected View rowAt(ListView lv, int position) {
		if (position < lv.getFirstVisiblePosition() || position > lv.getLastVisiblePosition()) {
			lv.setSelection(position);
			settle();
		}
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Scrolls the list to its top (dy > 0) or end, drags a finger dy pixels over it as a pull does, and settles. */
	protected void pullList(PullToRefreshListView v, int dy) {
		ListView lv = v.getRefreshableView();
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		settle();
		lv.scrollListBy(dy > 0 ? -lv.getHeight() : lv.getHeight()); // to the very top or end (a header, a row taller than the list)
		settle();
		long t = SystemClock.uptimeMillis();
		int[] ys = { 400, 400 + dy / 2, 400 + dy, 400 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		settle();
	}

	/** All the text that the view tree shows. */
	protected static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	protected static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

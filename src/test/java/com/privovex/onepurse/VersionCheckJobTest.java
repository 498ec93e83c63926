/*
 * Each test sets the stub server's version record before startApp, so the start-up check reads it,
 * then inspects the latest dialog. Against the app's code 19, the first two arguments of
 * setVersion act as a minimum and a latest code. (1, 20) gives an optional update, (20, 21) a
 * forced one, and (1, 19) none.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** At start MainActivity asks getVersionInfo; the app is versionCode 19 ("1.9.2"). */
public class VersionCheckJobTest extends AppTestBase {
	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() {
		// 1 ≤ 19 < 20, so the update is offered but can be postponed.
		server.state.setVersion(1, 20, "2.0.0", "修复已知问题");
		// The mounted state lets the download start; the second test leaves it unset and gets the
		// storage toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startApp();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("新版本:2.0.0", shadowOf(d).getTitle());
		assertEquals("修复已知问题", shadowOf(d).getMessage());
		assertEquals("稍后更新", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 立即更新
		// Any toast marks the end of the download, because the outcome is reported by toast.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		ProgressDialog bar = null;
		// Keeps the last ProgressDialog among all dialogs shown, which is the download bar.
		for (android.app.Dialog x : ShadowDialog.getShownDialogs())
			if (x instanceof ProgressDialog) bar = (ProgressDialog) x;
		assertEquals(100, bar.getProgress()); // the whole file came down
		assertFalse(bar.isShowing());
		// the served package is not signed as this app, so it is deleted and not installed
		assertEquals("下载安装包失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void belowMinVersionTheUpdateIsForcedAndTheSameVersionAsksNothing() {
		// The minimum 20 is above 19, so the dialog hides its postpone button and cannot be
		// cancelled.
		server.state.setVersion(20, 21, "2.1.0", "重要更新");
		startApp();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本:2.1.0", shadowOf(d).getTitle());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertFalse(shadowOf(d).isCancelable());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 立即更新 without an SD card
		settle();
		assertEquals("sd卡不可用", ShadowToast.getTextOfLatestToast());

		// Clearing the recorded dialogs lets the null check see only what the second start shows.
		ShadowAlertDialog.reset();
		// Latest equal to 19 means the app is current, so no dialog is created.
		server.state.setVersion(1, 19, "1.9.2", "");
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

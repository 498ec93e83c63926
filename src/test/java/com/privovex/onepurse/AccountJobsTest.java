/*
 * Robolectric tests that drive the account screens by tapping views, against the server started by
 * AppTestBase. They check what the user sees (toasts, screen text, which activity opens next) and
 * what the server state and SharedPreferences hold afterwards. Verification codes are read from
 * the server's state, and wrong() turns one into a near miss. One test skips the UI and sends
 * signed requests itself to show that the server checks the parameters' MD5.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMClient;
import com.privovex.onepurse.activity.*;
import com.privovex.onepurse.utils.CommonUtil;

import stubserver.User;

/** Register, log in, forgotten password and user management, from the wallet tab's login screen. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * Phone number the register tests sign up with; register expects the server to have no account
	 * for it yet.
	 */
	static final String NEW = "13900001111";

	/**
	 * Opens the app's own preference files, where login state, token and favourites are kept.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The login screen, as the wallet tab opens it for a guest. */
	private LoginActivity loginScreen() {
		MainActivity main = startApp();
		// For a guest, tapping the wallet tab starts LoginActivity instead of showing the tab.
		main.findViewById(R.id.rb_second).performClick();
		return next(main, LoginActivity.class);
	}

	private RegisterVerificationCodeActivity registerScreen() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.txtRegister).performClick();
		return next(login, RegisterVerificationCodeActivity.class);
	}

	/** Taps the button and waits for the server's answer (a toast). */
	private String tap(Activity a, int id) {
		// Clearing first means the wait ends only on a toast caused by this tap, not on an older
		// one.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// until() keeps idling the main looper, because the server's answer comes back from a
		// worker thread.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String wrong(String code) {
		// Only the first digit changes, by one, with 9 wrapping to 0, so the code keeps its length
		// but never matches: 482913 becomes 582913.
		return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
	}

	@Test
	public void register() throws Exception {
		RegisterVerificationCodeActivity reg = registerScreen();
		// The agreement link must open the protocol screen, and that screen must load the
		// agreement page.
		reg.findViewById(R.id.txtXieYi_1).performClick();
		RegisterProtocolActivity protocol = next(reg, RegisterProtocolActivity.class);
		assertEquals("http://www.purse-site.example/static/html/agreement_s.html",
				shadowOf((WebView) protocol.findViewById(R.id.wv_web_page)).getLastLoadedUrl());

		type(reg, R.id.et_Register_name, NEW);
		assertEquals("验证码已发送至手机", tap(reg, R.id.btnGetValidate));
		// The code is taken from the server state, which holds the last code sent to each phone.
		type(reg, R.id.et_validate, server.state.lastCode(NEW));
		type(reg, R.id.et_password, "abc123");
		assertEquals("注册成功", tap(reg, R.id.txtNext));
		// A successful registration must create the account with the typed password and log the
		// app in with a token the server maps back to that account.
		User u = server.state.userByPhone(NEW);
		assertEquals("abc123", u.pwd);
		assertTrue(prefs("user_info").getBoolean("isLogin", false));
		assertSame(u, server.state.userByToken(prefs("user_info").getString("token", "")));

		RegisterSuccessActivity profile = next(reg, RegisterSuccessActivity.class);
		assertTrue(text(profile).contains("恭喜你，注册成功"));
		profile.findViewById(R.id.img_camera).performClick(); // 上传头像 → 本地上传 → the picture picked, then cropped
		// Item 1 of the dialog is the gallery choice; the camera choice, item 0, is covered by a
		// later test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the pick with a content URI makes the app start a crop, whose result carries
		// the bitmap under "data".
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		until(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upload must have stored non-empty bytes under the icon key now saved for the user.
		assertTrue(server.state.files.get(u.icon).length > 0);

		type(profile, R.id.et_web_name, "新钱包");
		// Choosing the girl row is what makes the saved gender "2".
		profile.findViewById(R.id.rl_girl).performClick();
		assertEquals("操作成功", tap(profile, R.id.rl_done));
		assertEquals("新钱包", u.webName);
		assertEquals("2", u.gender);
		assertEquals("新钱包", prefs("user_info").getString("webName", ""));
		// A successful save must close the profile screen.
		assertTrue(profile.isFinishing());
	}

	@Test
	public void registerRefusesABadPhoneAUsedPhoneAndAWrongCode() {
		RegisterVerificationCodeActivity reg = registerScreen();
		assertEquals("请输入手机号", tap(reg, R.id.btnGetValidate));
		// A ten-digit number is refused, and no code may be stored for it.
		type(reg, R.id.et_Register_name, "1390000111");
		assertEquals("手机号不存在", tap(reg, R.id.btnGetValidate));
		assertNull(server.state.lastCode("1390000111"));
		// This number already has an account in the server's starting data, so a register code is
		// refused.
		type(reg, R.id.et_Register_name, "13800138000");
		assertEquals("该手机号已注册", tap(reg, R.id.btnGetValidate));

		type(reg, R.id.et_Register_name, NEW);
		tap(reg, R.id.btnGetValidate);
		// With a wrong code, registration must fail without creating the account or logging in.
		type(reg, R.id.et_validate, wrong(server.state.lastCode(NEW)));
		type(reg, R.id.et_password, "abc123");
		assertEquals("验证码错误或已过期", tap(reg, R.id.txtNext));
		assertNull(server.state.userByPhone(NEW));
		assertFalse(prefs("user_info").getBoolean("isLogin", false));
	}

	@Test
	public void logIn() {
		// Favourites saved while logged out must be sent to the server at login and the local list
		// emptied.
		prefs("collect").edit().putString("isCollect", "3,5,").commit(); // favourites picked while logged out
		MainActivity main = loginAs("13800138000", "123456");
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		User u = server.state.userByPhone("13800138000");
		SharedPreferences sp = prefs("user_info");
		assertSame(u, server.state.userByToken(sp.getString("token", "")));
		assertEquals("小钱", sp.getString("webName", ""));
		// Login copies profile fields from the server's reply into user_info.
		assertEquals("1", sp.getString("hasPayPwd", ""));
		assertEquals("6225880212345678", sp.getString("bankCardNo", ""));
		assertTrue(u.collections.contains("3") && u.collections.contains("5"));
		assertEquals("", prefs("collect").getString("isCollect", ""));
		// After login the main screen shows the wallet tab with its asset summary.
		assertTrue(main.rb_second.isChecked());
		assertTrue(text(main).contains("总资产"));
	}

	@Test
	public void forgottenPassword() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.txtForgetPWD).performClick();
		PwdForgetActivity pf = next(login, PwdForgetActivity.class);
		type(pf, R.id.et_phoneNo, "13800138000");
		assertEquals("验证码已发送至手机", tap(pf, R.id.txt_GetValidate));
		type(pf, R.id.et_validateCode, server.state.lastCode("13800138000"));
		type(pf, R.id.et_new_password, "newpass8");
		assertEquals("重置密码成功", tap(pf, R.id.txt_sureSubmit));
		// A successful reset closes the screen and reopens login, where the old password now fails
		// and the new one works.
		assertTrue(pf.isFinishing());

		LoginActivity again = next(pf, LoginActivity.class);
		type(again, R.id.et_login_name, "13800138000");
		type(again, R.id.edit_login_password, "123456");
		assertEquals("用户名或密码错误", tap(again, R.id.line_login));
		type(again, R.id.edit_login_password, "newpass8");
		ShadowToast.reset();
		again.findViewById(R.id.line_login).performClick();
		// Here the wait is on LoginActivity closing, which a successful login does, and the toast
		// is read afterwards.
		until(again::isFinishing);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordOrCodeIsRefused() {
		LoginActivity login = loginScreen();
		type(login, R.id.et_login_name, "13800138000");
		type(login, R.id.edit_login_password, "654321");
		assertEquals("用户名或密码错误", tap(login, R.id.line_login));
		// A refused login must leave the app logged out with the login screen still open.
		assertFalse(prefs("user_info").getBoolean("isLogin", false));
		assertFalse(login.isFinishing());

		login.findViewById(R.id.txtForgetPWD).performClick();
		PwdForgetActivity pf = next(login, PwdForgetActivity.class);
		type(pf, R.id.et_phoneNo, "13800138000");
		tap(pf, R.id.txt_GetValidate);
		type(pf, R.id.et_validateCode, wrong(server.state.lastCode("13800138000")));
		type(pf, R.id.et_new_password, "newpass8");
		assertEquals("验证码错误或已过期", tap(pf, R.id.txt_sureSubmit));
		// The refused reset must leave the stored password unchanged.
		assertEquals("123456", server.state.userByPhone("13800138000").pwd);
	}

	@Test
	public void userManagementShowsTheProfileAndLogsOut() {
		loginAs("13800138000", "123456").finish();
		// The wait covers the chat client's login, which finishes asynchronously after the app
		// starts.
		MainActivity main = startApp(); // started again logged in: the IM logs in too
		until(() -> EMClient.getInstance().getCurrentUser() != null);
		main.findViewById(R.id.rb_second).performClick();
		settle();
		main.findViewById(R.id.rl_usermanager).performClick();
		UserManageActivity um = next(main, UserManageActivity.class);
		// User management shows the nickname and the phone masked to its first three and last four
		// digits.
		assertTrue(text(um).contains("小钱\n138****8000\n"));

		um.findViewById(R.id.tv_usermanage_logout).performClick();
		// Logout asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(um.isFinishing());
		// Logout must clear the login flag, the token, the chat session and the IMInfo
		// preferences, and switch the main screen to the third tab.
		assertFalse(prefs("user_info").getBoolean("isLogin", false));
		assertEquals("", prefs("user_info").getString("token", ""));
		assertNull(EMClient.getInstance().getCurrentUser());
		assertTrue(prefs("IMInfo").getAll().isEmpty());
		assertTrue(main.rb_third.isChecked());
		main.findViewById(R.id.rb_second).performClick(); // the wallet tab asks to log in again
		next(main, LoginActivity.class);
	}

	/** The profile screen, as user management opens it. */
	private RegisterSuccessActivity profileScreen(String phone) {
		MainActivity main = loginAs(phone, "123456");
		main.findViewById(R.id.rb_second).performClick();
		settle();
		main.findViewById(R.id.rl_usermanager).performClick();
		UserManageActivity um = next(main, UserManageActivity.class);
		um.findViewById(R.id.tv_usermanage_profile).performClick();
		return next(um, RegisterSuccessActivity.class);
	}

	@Test
	public void profileSavedUnchangedKeepsAFemaleGender() {
		// This user's stored gender is female, and saving without touching the gender rows must
		// keep it at "2".
		assertEquals("操作成功", tap(profileScreen("13900000002"), R.id.rl_done));
		assertEquals("2", server.state.userByPhone("13900000002").gender);
	}

	@Test
	public void profileCropsNoCancelledPhotoAndStaysOpenWhenRefused() {
		// External storage is set as mounted before the camera choice is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RegisterSuccessActivity profile = profileScreen("13800138000");
		profile.findViewById(R.id.img_camera).performClick(); // 上传头像 → 拍照上传, then the camera cancelled
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(profile).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// The next started activity is still the camera intent, which shows that a cancelled
		// capture starts no crop.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivity().getAction()); // no crop after it

		type(profile, R.id.et_web_name, "");
		// An empty nickname is refused, and the screen stays open until a valid save.
		assertEquals("昵称不能为空", tap(profile, R.id.rl_done));
		assertFalse(profile.isFinishing());
		type(profile, R.id.et_web_name, "小钱包");
		assertEquals("操作成功", tap(profile, R.id.rl_done));
		assertTrue(profile.isFinishing());
		assertEquals("小钱包", server.state.userByPhone("13800138000").webName);
	}

	/** The server refuses a request whose parameters do not match its MD5, as the app signs them (CommonUtil). */
	@Test
	public void wrongSignatureIsRefused() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("phoneNo", "13800138000");
		p.put("pwd", "123456");
		p.put("source", "YOUR_SOURCE_ID");
		p.put("version", "1.9.2");
		p.put("timespan", String.valueOf(System.currentTimeMillis() / 1000));
		// The parameters are signed once, with the app's own helper, before any of them change.
		String md5 = CommonUtil.Md5(CommonUtil.getSnString(p));
		assertTrue(get("login", p, md5).contains("\"success\":1"));
		p.put("pwd", "654321");
		// The server answers with a signature error rather than a wrong password, so it checks the
		// signature before the credentials.
		assertTrue(get("login", p, md5).contains("签名错误"));
		p.put("phoneNo", "13900001111");
		p.remove("pwd");
		// Reusing the signature on another parameter set and endpoint is refused too, and no code
		// is issued.
		assertTrue(get("getRegisterValidCode", p, md5).contains("签名错误"));
		assertNull(server.state.lastCode("13900001111"));
	}

	private String get(String endpoint, Map<String, String> p, String md5) throws Exception {
		StringBuilder q = new StringBuilder();
		// Values are URL-encoded and joined as key=value&. The MD5 goes last as its own parameter,
		// outside the signed set.
		for (Map.Entry<String, String> e : p.entrySet()) q.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
		// The server address comes from the system property that AppTestBase sets before each
		// test.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("onepurse.server") + "/api/" + endpoint + "?" + q + "MD5=" + md5).openConnection();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}

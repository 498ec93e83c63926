/*
 * Shows the logged-in user's avatar, name and masked phone from the user_info preferences, and
 * routes to the profile, bank card, login password and pay password screens, plus a confirmed
 * logout. The display is filled in onResume rather than onCreate, so changes made on the screens
 * opened from here show on return. Logout removes the stored user keys, logs out of the chat
 * client and finishes this screen.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 账户管理：显示头像、昵称、手机号；个人资料、银行卡、登录密码、支付密码；退出登录
 */
public class UserManageActivity extends Activity implements View.OnClickListener {

	/** LoginActivity 登录后写入 user_info 的用户数据 */
	private static final String[] USER_KEYS = { "isLogin", "token", "phone", "bankCardNo", "bankName", "gender",
			"webName", "icon", "hasPayPwd", "hasBankCard", "isUserInfoGot" };

	private MyApplication myApplication;
	private SharedPreferences sp;
	private ImageView iv_icon;
	private TextView tv_name, tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_manage);
		myApplication = (MyApplication) getApplication();
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		((TextView) findViewById(R.id.tv_bar_title)).setText("账户管理");
		iv_icon = (ImageView) findViewById(R.id.iv_usermanage_icon);
		tv_name = (TextView) findViewById(R.id.tv_usermanage_name);
		tv_phone = (TextView) findViewById(R.id.tv_usermanage_phone);
		int[] ids = { R.id.tv_bar_back, R.id.tv_usermanage_profile, R.id.tv_usermanage_bank, R.id.tv_usermanage_pwd,
				R.id.tv_usermanage_paypwd, R.id.tv_usermanage_logout };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only values starting with http are loaded as images; anything else, including the empty
		// default, shows the bundled default icon.
		String icon = sp.getString("icon", "");
		if (icon.startsWith("http")) {
			new BitmapUtils(this).display(iv_icon, icon);
		} else {
			iv_icon.setImageResource(R.drawable.default_user_icon);
		}
		String phone = sp.getString("phone", "");
		String webName = sp.getString("webName", "");
		// Falls back to the phone number when no nickname is stored.
		tv_name.setText(TextUtils.isEmpty(webName) ? phone : webName);
		// An 11-character phone is masked to its first three and last four characters, e.g.
		// 12345678901 becomes 123****8901; any other length is shown as stored.
		tv_phone.setText(phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
	}

	@Override
	public void onClick(View v) {
		// Cases that don't open a screen return early; the rest set intent and fall through to the
		// single startActivity call.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_bar_back:
			finish();
			return;
		case R.id.tv_usermanage_profile:
			intent = new Intent(this, RegisterSuccessActivity.class);
			intent.putExtra("from", "edit_menu");
			break;
		case R.id.tv_usermanage_bank:
			intent = new Intent(this, BankCardManagerActivity.class);
			break;
		case R.id.tv_usermanage_pwd:
			intent = new Intent(this, PwdForgetActivity.class);
			intent.putExtra("action", "changePwd");
			break;
		case R.id.tv_usermanage_paypwd:
			// A hasPayPwd of "1" opens pay-password recovery; anything else, including a missing
			// value, opens pay-password setup.
			intent = new Intent(this, "1".equals(sp.getString("hasPayPwd", "0")) ? PayPasswordFindBackActivity.class
					: PayPasswordSetActivity.class);
			break;
		case R.id.tv_usermanage_logout:
			new AlertDialog.Builder(this).setMessage("确定退出登录？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton("取消", null).show();
			// Logout runs only from the dialog's confirm button; cancel just closes the dialog.
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	private void logout() {
		SharedPreferences.Editor edit = sp.edit();
		// Only the listed keys are removed, so other entries in user_info survive logout.
		for (String key : USER_KEYS) {
			edit.remove(key);
		}
		// commit writes synchronously, so the keys are gone before any next screen reads them.
		edit.commit();
		// This call is asynchronous. The IMInfo preferences are cleared only when it succeeds, and
		// errors are ignored.
		EMClient.getInstance().logout(true, new EMCallBack() {
			@Override
			public void onSuccess() {
				getSharedPreferences("IMInfo", MODE_PRIVATE).edit().clear().commit();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		// The static instance can be null, hence the check before calling it.
		if (MainActivity.instance != null) {
			MainActivity.instance.showThree();
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

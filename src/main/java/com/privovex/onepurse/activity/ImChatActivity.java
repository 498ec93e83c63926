/*
 * Hosts a one-to-one ChatFragment whose partner is the id stored under 'imusername' in the
 * 'IMInfo' preferences. onCreate reads the cached names and avatars and registers an EaseUI
 * profile provider backed by getUserInfo. It then passes chat type, partner id and nickname to the
 * fragment and stops MainActivity's floating-window service. The back key restarts that service
 * and closes the screen. onResume registers the provider again on the shared EaseUI instance, so
 * this screen's provider is the one in use whenever it is visible.
 */
package com.privovex.onepurse.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.R;
import com.privovex.onepurse.fragment.ChatFragment;

public class ImChatActivity extends EaseBaseActivity {

	// 当前聊天界面的实例
	public static ImChatActivity activityInstance;
	ImageView imageView;
	private ChatFragment chatFragment;
	private String toChatUsername;
	private EaseUI easeUI;

	private int chatType;

	// 获取记录用户名，和头像的缓存
	private SharedPreferences sp_IMInfo;
	private SharedPreferences sp_IMInfo_user;
	private String headimage; // 缓存头像
	private String nickname; // 缓存昵称
	private String imusername; // 缓存环信用户名
	private String userNickname; // 缓存用户昵称
	private String headuserimage; // 缓存用户头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);

		// 获取记录的头像和昵称

		sp_IMInfo = getSharedPreferences("IMInfo", Context.MODE_PRIVATE);

		headimage = sp_IMInfo.getString("headimage", "");
		nickname = sp_IMInfo.getString("nickname", "");
		imusername = sp_IMInfo.getString("imusername", "");

		sp_IMInfo_user = getSharedPreferences("IMuserInfo",
				Context.MODE_PRIVATE);
		userNickname = sp_IMInfo_user.getString("userNickname", "");
		headuserimage = sp_IMInfo_user.getString("headuserimage", "");

		chatFragment = new ChatFragment();

		// The partner id comes from stored preferences, not from the Intent; onNewIntent compares
		// the incoming 'userId' extra against it.
		toChatUsername = imusername;
		easeUI = EaseUI.getInstance();
		easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {

				EaseUser easeUser = getUserInfo(username);
				return easeUser;
			}
		});

		// 单聊
		chatType = 1;
		// The fragment receives chat type, partner id and display nickname through these
		// arguments.
		Bundle bundle = new Bundle();
		bundle.putInt("chatType", chatType);
		bundle.putString("userId", toChatUsername);
		bundle.putString("showUserNick", nickname);
		chatFragment.setArguments(bundle);

		// 添加fragment的布局
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, chatFragment).commit();

		// 进入聊天界面时停止悬浮窗服务
		MainActivity.instance.stopXuanFuService();

	}

	/**
	 * 获取会话列表中的扩展信息,头像昵称等
	 */
	protected EaseUser getUserInfo(String username) {

		// Preferences are re-read on each call, so avatar changes saved elsewhere appear without
		// reopening the chat. For the partner id, the nickname and an 'http:'-prefixed avatar come
		// from 'IMuserInfo'; every other user gets only the raw avatar from 'IMInfo' and no
		// nickname.
		if (username.equals(imusername)) {

			EaseUser easeUser = new EaseUser(username);

			headuserimage = sp_IMInfo_user
					.getString("headuserimage", "");

			easeUser.setNick(sp_IMInfo_user.getString("userNickname", ""));
			easeUser.setAvatar("http:" + headuserimage);
			return easeUser;

		} else {
			EaseUser easeUser = new EaseUser(username);

			headimage = sp_IMInfo.getString("headimage", "");
			System.out.println(">>>headimage>>>>" + headimage);

			easeUser.setAvatar(headimage);
			return easeUser;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back restarts the floating service that onCreate stopped, then finishes; it returns
			// false instead of calling super.
			MainActivity.instance.startXuanFuService();
			ImChatActivity.this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Reinstalls the provider before resuming, so a provider set by another screen is not left
		// in place.
		easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {

				EaseUser easeUser = getUserInfo(username);
				return easeUser;
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		String username = intent.getStringExtra("userId");
		// The same partner keeps this screen. A different or missing 'userId' finishes this screen
		// and starts a new chat with the incoming Intent.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation goes to the fragment instead of the Activity default.
		chatFragment.onBackPressed();
	}
}

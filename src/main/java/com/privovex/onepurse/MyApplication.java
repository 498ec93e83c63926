/*
 * Holds process-wide state that activities reach by casting getApplication(): the source and
 * share-platform keys used in requests and sharing, the fromArticle flag, the cached tags and the
 * per-article praise map. onCreate initializes the EaseUI IM layer once per process. The version
 * and machine-id helpers read the package info or a private preferences file each time they are
 * called.
 */
package com.privovex.onepurse;

import java.util.HashMap;
import java.util.UUID;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.privovex.onepurse.bean.TagBean;

/**
 * 全局数据：渠道号、版本信息、本机标识、标签缓存、文章点赞状态和分享平台的 key。
 */
public class MyApplication extends Application {

	public String source = "YOUR_SOURCE_ID";
	/** 从文章详情返回时为 true，列表据此刷新点赞状态 */
	public boolean fromArticle = false;
	/** 标签数据，第一次进入标签页时从服务器取得 */
	public TagBean tagBean;
	/** 文章 id → 是否已点赞 */
	public HashMap<Integer, Boolean> praiseMap = new HashMap<Integer, Boolean>();

	// 分享平台的 key（占位值）
	public String appid_qq = "YOUR_QQ_APPID";
	public String appkey_qq = "YOUR_QQ_APPKEY";
	public String appid_weixin = "YOUR_WEIXIN_APPID";
	public String appsecret_weixin = "YOUR_WEIXIN_APPSECRET";
	public String appkey_sina = "YOUR_SINA_APPKEY";
	public String appsecret_sina = "YOUR_SINA_APPSECRET";

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化环信 IM
		EaseUI.getInstance().init(this, new EMOptions());
	}

	/**
	 * Looks up this app's own package; a failed lookup returns null, which the two version getters
	 * turn into "" or 0.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** 本次安装的唯一标识：第一次调用时生成并保存在 prefs 里 */
	public String getMachineID() {
		SharedPreferences sp = getSharedPreferences("device_info", MODE_PRIVATE);
		String id = sp.getString("machineID", "");
		// An empty stored value means no id exists yet: a random UUID with its dashes removed (32
		// hex characters) is saved with a synchronous commit, so later calls return the same
		// string until app data is cleared.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("machineID", id).commit();
		}
		return id;
	}
}

/*
 * Web page for an investment-page banner, reusing RegisterProtocolActivity's WebView and
 * overriding only the title and the url it loads.
 */
package com.privovex.onepurse.activity;

import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 投资页轮播图的网页链接：url，isWriteToken 为 1 时把登录用户的 token 带在链接上
 */
public class BannerActivity extends RegisterProtocolActivity {

	@Override
	protected String getPageTitle() {
		return "活动详情";
	}

	@Override
	protected String getUrl() {
		String url = getIntent().getStringExtra("url");
		int isWriteToken = getIntent().getIntExtra("isWriteToken", 0);
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		if (url != null && isWriteToken == 1 && sp.getBoolean("isLogin", false)) {
			try {
				// The separator depends on whether a query already exists: "a.html" becomes
				// "a.html?token=...", "a.html?x=1" becomes "a.html?x=1&token=..."; the token is
				// URL-encoded as UTF-8.
				url += (url.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(sp.getString("token", ""), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
}

/*
 * Generic web page screen: onCreate sets the bar title from getPageTitle, asks getUrl for the
 * address and loads it in a WebView with JavaScript enabled. Subclasses change only those two
 * methods, as BannerActivity does to append a token.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 协议页：用网页显示调用方传来的 url（注册、购买时的各种协议）
 */
public class RegisterProtocolActivity extends Activity {

	protected WebView webView;
	protected TextView tv_title;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_page);
		myApplication = (MyApplication) getApplication();
		tv_title = (TextView) findViewById(R.id.tv_bar_title);
		tv_title.setText(getPageTitle());
		findViewById(R.id.tv_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.wv_web_page);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's own title replaces the bar title unless it is empty or starts with
				// http.
				if (title != null && title.length() > 0 && !title.startsWith("http")) {
					tv_title.setText(title);
				}
			}
		});
		String url = getUrl();
		// Without an address there is nothing to show, so the screen closes before anything loads.
		if (url == null || url.length() == 0) {
			finish();
			return;
		}
		webView.loadUrl(url);
	}

	protected String getPageTitle() {
		return "协议";
	}

	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the page history and leaves the screen only when none is left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

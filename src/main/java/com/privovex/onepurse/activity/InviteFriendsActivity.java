package com.privovex.onepurse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.utils.ShareComment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 邀请好友：把一个钱包分享到微信、朋友圈、QQ、QQ空间、新浪微博
 */
public class InviteFriendsActivity extends Activity implements View.OnClickListener {

	private static final String INVITE_URL = "http://www.share.example/invite";
	private static final String INVITE_TITLE = "纷繁世界一个钱包就够了";
	private static final String INVITE_CONTENT = "我在用一个钱包管理全部投资，网贷、理财、股票、众筹一站搞定，邀请你一起来！";

	private MyApplication myApplication;
	private UMSocialService mController;
	private SnsPostListener mSnsPostListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_friends);
		myApplication = (MyApplication) getApplication();
		((TextView) findViewById(R.id.tv_bar_title)).setText("邀请好友");
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_invite_share).setOnClickListener(this);

		mController = ShareComment.CreatSharePannel(INVITE_TITLE);
		mSnsPostListener = ShareComment.WechatCallback(this);
		mController.registerListener(mSnsPostListener);
		ShareComment.ShareToWechatHttp(myApplication.appid_weixin, myApplication.appsecret_weixin, this, INVITE_CONTENT, INVITE_TITLE, "", INVITE_URL);
		ShareComment.ShareToWechatFriendHttp(myApplication.appid_weixin, myApplication.appsecret_weixin, this, INVITE_CONTENT, INVITE_TITLE, "", INVITE_URL);
		ShareComment.ShareToQQHttp(myApplication.appid_qq, myApplication.appkey_qq, this, INVITE_CONTENT, INVITE_TITLE, "", INVITE_URL);
		ShareComment.ShareToQQzoneHttp(myApplication.appid_qq, myApplication.appkey_qq, this, INVITE_CONTENT, INVITE_TITLE, "", INVITE_URL);
		ShareComment.ShareToSina();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_invite_share) {
			mController.openShare(this, false);
		} else {
			finish();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.unregisterListener(mSnsPostListener);
	}
}

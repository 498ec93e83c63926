/*
 * Drives the Umeng social SDK through one static UMSocialService. CreatSharePannel makes the
 * service and sets the default text; each ShareTo method then registers a platform handler with
 * the SDK and attaches that platform's content to the same service. CreatSharePannel must run
 * before any ShareTo method except ShareToSina, which never touches the service. Each platform has
 * a pair of methods that differ only in building the UMImage from a resource id or from an image
 * address.
 */
package com.privovex.onepurse.utils;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 友盟分享：CreatSharePannel 建分享面板，ShareToXxx 把各平台加到面板并设置该平台的分享内容
 * （标题、文字、链接、图片：资源 id 或图片网址），作用于最近一次建的面板。
 */
public class ShareComment {

	/**
	 * Set only by CreatSharePannel and replaced on each call; share() reads it, so content goes to
	 * whichever service was made last.
	 */
	private static UMSocialService mController;

	public static UMSocialService CreatSharePannel(String content) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent(content);
		return mController;
	}

	/** 分享结果提示 */
	public static SnsPostListener WechatCallback(final Activity activity) {
		return new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only ST_CODE_SUCCESSED counts as success; every other code shows 分享失败, and
				// onStart does nothing.
				Toast.makeText(activity, eCode == StatusCode.ST_CODE_SUCCESSED ? "分享成功" : "分享失败",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	private static void share(UMSsoHandler handler, BaseShareContent media, String content, String title,
			UMImage image, String url) {
		// Registers the platform with the SDK first, then fills the media and sets it on the
		// shared service; the handler is built anew on every call.
		handler.addToSocialSDK();
		media.setShareContent(content);
		media.setTitle(title);
		media.setTargetUrl(url);
		media.setShareImage(image);
		mController.setShareMedia(media);
	}

	private static UMWXHandler circle(Activity activity, String appId, String appSecret) {
		UMWXHandler h = new UMWXHandler(activity, appId, appSecret);
		// setToCircle(true) switches the UMWXHandler to the circle target. ShareToWechatFriend and
		// ShareToWechatFriendHttp use it with CircleShareContent, while ShareToWechat uses a plain
		// handler and WeiXinShareContent.
		h.setToCircle(true);
		return h;
	}

	public static void ShareToWechat(String appId, String appSecret, Activity activity, String content,
			String title, int imgRes, String url) {
		share(new UMWXHandler(activity, appId, appSecret), new WeiXinShareContent(), content, title,
				new UMImage(activity, imgRes), url);
	}

	public static void ShareToWechatFriend(String appId, String appSecret, Activity activity, String content,
			String title, int imgRes, String url) {
		share(circle(activity, appId, appSecret), new CircleShareContent(), content, title,
				new UMImage(activity, imgRes), url);
	}

	public static void ShareToQQ(String appId, String appKey, Activity activity, String content, String title,
			int imgRes, String url) {
		// The QQ and Qzone handlers take appId and appKey, where the UMWXHandler methods take an
		// app secret.
		share(new UMQQSsoHandler(activity, appId, appKey), new QQShareContent(), content, title,
				new UMImage(activity, imgRes), url);
	}

	public static void ShareToQQzone(String appId, String appKey, Activity activity, String content,
			String title, int imgRes, String url) {
		share(new QZoneSsoHandler(activity, appId, appKey), new QZoneShareContent(), content, title,
				new UMImage(activity, imgRes), url);
	}

	public static void ShareToWechatHttp(String appId, String appSecret, Activity activity, String content,
			String title, String imgUrl, String url) {
		share(new UMWXHandler(activity, appId, appSecret), new WeiXinShareContent(), content, title,
				new UMImage(activity, imgUrl), url);
	}

	public static void ShareToWechatFriendHttp(String appId, String appSecret, Activity activity,
			String content, String title, String imgUrl, String url) {
		share(circle(activity, appId, appSecret), new CircleShareContent(), content, title,
				new UMImage(activity, imgUrl), url);
	}

	public static void ShareToQQHttp(String appId, String appKey, Activity activity, String content,
			String title, String imgUrl, String url) {
		share(new UMQQSsoHandler(activity, appId, appKey), new QQShareContent(), content, title,
				new UMImage(activity, imgUrl), url);
	}

	public static void ShareToQQzoneHttp(String appId, String appKey, Activity activity, String content,
			String title, String imgUrl, String url) {
		share(new QZoneSsoHandler(activity, appId, appKey), new QZoneShareContent(), content, title,
				new UMImage(activity, imgUrl), url);
	}

	/** 新浪微博：只加平台，内容用面板的文字 */
	public static void ShareToSina() {
		new SinaSsoHandler().addToSocialSDK();
	}
}

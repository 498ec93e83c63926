/*
 * Shows one article from a signed HTTP API, with its first comment, a praise button and share
 * content for several social targets. Each onResume sends two requests at once: the article
 * detail, and page one of the comment list with a single item. Their callbacks parse the JSON and
 * pass results to the handler by message code: 0 for the article, 1 for a completed praise and 2
 * for the first comment or null. Two success flags let whichever request finishes last clear the
 * progress dialog and error views, while either failure shows the retry button. Praise state is
 * kept in private preferences keyed by article id, and onPause records in the application's
 * praiseMap whether this visit added a praise.
 */
package com.privovex.onepurse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.ProductComment;
import com.privovex.onepurse.bean.TakeLookBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.utils.ShareComment;
import com.privovex.onepurse.view.CircleImageView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check is silenced because the handler below is an anonymous inner subclass holding a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class TakeLookDetailActivity extends Activity implements View.OnClickListener{
	
	private ImageView iv_back,iv_share,iv_praise;
	private LinearLayout ll_content,ll_comment,ll_praise;
	private TextView artTitle,author,publishTime,artContent,tv_comment_num,tv_praise_num,txt_answerName,txt_answerTime,txt_answerComment;
	/**
	 * Read from the launching intent's articleId extra, 0 when absent; it keys the praise
	 * preference, the praiseMap entry and all three requests.
	 */
	private int articleId;
	private MyProgressDialog progressDialog;
	private BitmapUtils bitmapUtils;
	/**
	 * Assigned only by a successful detail parse; the handler reads it for the share URL, the
	 * texts, the preference lookup and the praise count.
	 */
	private TakeLookBean bean;
	/**
	 * Built in onCreate; the handler registers share listeners on it, the share button opens its
	 * panel and onActivityResult asks it for SSO handlers.
	 */
	public UMSocialService mController;
	private MyApplication myApplication;
	private String source,versionName;
	private String appid_weixin,appsecret_weixin;
	private String appid_qq,appkey_qq;
	private String appkey_sina,appsecret_sina;
	/**
	 * Rebuilt from the article each time message 0 arrives, then passed unchanged to every share
	 * target.
	 */
	private String share_url,share_title,share_content;
	private int share_img;
	private RelativeLayout rl_show,rl_comment;
	private CircleImageView img_answerface;
	/**
	 * isPraiseBefore is the stored state when the activity was created; isPraise is the current
	 * state, loaded when the article arrives and set by a successful praise; onPause compares the
	 * two.
	 */
	private boolean isPraiseBefore,isPraise;
	private SharedPreferences sp;
	/**
	 * Created once in onCreate and reused for each commit.
	 */
	private SharedPreferences.Editor edit;
	private TextView tv_net_wrong;
	private Button bt_again;
	/**
	 * Each flag is cleared when its request starts and set when it succeeds; a success callback
	 * that finds the other flag set knows both loads are done.
	 */
	public boolean isLoadCommentSuccess,isLoadDataSuccess;
	/**
	 * Replaced by each comment-list parse; only its first element is shown.
	 */
	List<ProductComment> listAddItem = new ArrayList<ProductComment>();
	/**
	 * Kept so the listener can be unregistered before the next one is registered, and again in
	 * onDestroy.
	 */
	public SocializeListeners.SnsPostListener mSnsPostListener;
	
	/**
	 * Built with the looper of the thread that creates the activity, so messages run on the main
	 * thread and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Any message closes the dialog, even while the other parallel request is still
			// running.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(msg.what == 0){
				//成功
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				ll_content.setVisibility(View.VISIBLE);
				// The article id becomes the id query value; for example, iD 57 ends the URL with
				// id=57.
				share_url ="http://www.wallet-app.example/articleinfo?id="+bean.iD;
				share_title = bean.title;
				share_content = bean.articleDesc;
				share_img = R.drawable.onepurse;
				
				//微信平台的回调
				mController.unregisterListener(mSnsPostListener); // each reload registers anew: one report per share
				mSnsPostListener = ShareComment.WechatCallback(TakeLookDetailActivity.this);
				mController.registerListener(mSnsPostListener);
				
				// All four targets receive the same content, title, icon and URL.
				ShareComment.ShareToWechat(appid_weixin, appsecret_weixin, TakeLookDetailActivity.this,
						share_content, share_title, share_img, share_url);
				ShareComment.ShareToWechatFriend(appid_weixin, appsecret_weixin, TakeLookDetailActivity.this,
						share_content, share_title, share_img, share_url);
				ShareComment.ShareToQQ(appid_qq, appkey_qq, TakeLookDetailActivity.this,
						share_content, share_title, share_img, share_url);
				ShareComment.ShareToQQzone(appid_qq, appkey_qq, TakeLookDetailActivity.this,
						share_content, share_title, share_img, share_url);
				
				artTitle.setText(bean.title);
				author.setText(bean.author);
				publishTime.setText(DateUtils.getTimeTomd(String.valueOf(bean.showTime)));
				artContent.setText(bean.articleDesc);
				tv_praise_num.setText(String.valueOf(bean.praiseCount));
				tv_comment_num.setText(String.valueOf(bean.commentCount));
				//从sp里得到是否点赞过此文章
				isPraise = sp.getBoolean(String.valueOf(bean.iD), false);
				if(isPraise){
					iv_praise.setImageResource(R.drawable.article_praise_yes);
				}else{
					iv_praise.setImageResource(R.drawable.article_praise_no);
				}
				
			}else if(msg.what == 1){
				//点赞成功  ，设置图片
				iv_praise.setImageResource(R.drawable.article_praise_yes);
				// The loaded count plus one is shown; for example, praiseCount 12 displays 13,
				// while bean itself keeps 12 until the next reload.
				tv_praise_num.setText(String.valueOf(bean.praiseCount+1));
			}else if(msg.what == 2){
				// Null means the comment page held no items, so both preview views are hidden.
				ProductComment productCommentBean = (ProductComment) msg.obj;
				if(productCommentBean == null){
					rl_comment.setVisibility(View.GONE);
					rl_show.setVisibility(View.GONE);
				}else{
					rl_comment.setVisibility(View.VISIBLE);
					rl_show.setVisibility(View.VISIBLE);
					// 评论
					bitmapUtils.display(img_answerface,productCommentBean.userIcon);
					txt_answerName.setText(productCommentBean.webName);
					// commentTime must hold a decimal long, since parseLong throws on any other
					// text.
					txt_answerTime.setText(DateUtils.convertTimeToFormat(Long.parseLong(productCommentBean.commentTime)));
					txt_answerComment.setText(productCommentBean.commentContent);
				}
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_takelook_detail);
		
		sp = getSharedPreferences("parise_article", MODE_PRIVATE);
		edit = sp.edit();
		
		// Source, version and share credentials are copied once here; later reassignments in the
		// application object are not seen.
		myApplication = (MyApplication) getApplication();
		
		source = myApplication.source;
		appid_weixin = myApplication.appid_weixin;
		appsecret_weixin = myApplication.appsecret_weixin;
		appid_qq = myApplication.appid_qq;
		appkey_qq = myApplication.appkey_qq;
		appkey_sina = myApplication.appkey_sina;
		appsecret_sina = myApplication.appsecret_sina;
		versionName = myApplication.getVersionName();
		
		bitmapUtils = new BitmapUtils(this);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// Missing extra gives 0, which is then used as an ordinary article id.
		articleId = getIntent().getIntExtra("articleId", 0);
		isPraiseBefore = sp.getBoolean(String.valueOf(articleId), false); // before this visit, not reset by each reload
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		
		artTitle = (TextView) findViewById(R.id.artTitle);
		author = (TextView) findViewById(R.id.author);
		publishTime = (TextView) findViewById(R.id.publishTime);
		artContent = (TextView) findViewById(R.id.artContent);
		
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
		ll_praise.setOnClickListener(this);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		tv_praise_num = (TextView) findViewById(R.id.tv_praise_num);
		
		//评论展示
		rl_show = (RelativeLayout) findViewById(R.id.rl_show);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		img_answerface = (CircleImageView) findViewById(R.id.img_answerface);
		txt_answerName = (TextView) findViewById(R.id.txt_answerName);
		txt_answerTime = (TextView) findViewById(R.id.txt_answerTime);
		txt_answerComment = (TextView) findViewById(R.id.txt_answerComment);
		
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		
		
		/** 支持微信友盟分享 */
		UMWXHandler wxHandler = new UMWXHandler(this,appid_weixin,appsecret_weixin);
		wxHandler.addToSocialSDK();
		
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appid_weixin,appsecret_weixin);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		
		// Must exist before onResume's requests return, because the handler registers listeners on
		// this controller.
		mController = ShareComment.CreatSharePannel("纷繁世界一个钱包就够了");
		
	}
	
	
	private void getDataFromNet(int articleId,String version,String source) {
		// The timeout is 16*1000 = 16000 ms; zero cache expiry and zero retries send each call to
		// the server once.
		HttpUtils httpUtils = new HttpUtils(16*1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		// Seconds since the epoch, e.g. 12345678 ms becomes 12345; the same value is signed and
		// sent as timespan.
		long timestamp = System.currentTimeMillis()/1000;
		
		// 排序的数据
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("articleId", String.valueOf(articleId));
		hm.put("source", source);
		// The versionName field is signed while the URL uses the version argument; both callers
		// pass versionName, so the two values match.
		hm.put("version", versionName);
		hm.put("timespan", String.valueOf(timestamp));
		
		String sn = "";
		String MD5 = "";
		// If MD5 is unavailable, the exception is only printed and the request still goes out.
		try {
			sn = CommonUtil.getSnString(hm);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		String url_get = "https://api.wallet-app.example/api/getArticleDetailView?source="+source+"&version="+version+"&articleId="+articleId+"&timespan="+timestamp+"&MD5="+MD5;
		System.out.println(">>>>>>>看看> url:"+url_get);
		httpUtils.send(HttpRequest.HttpMethod.GET, url_get, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Set before parsing, so a response that fails to parse still counts as loaded for
				// the dialog logic.
				isLoadDataSuccess = true;
				if(isLoadCommentSuccess){
					//已经全都加载成功
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					bt_again.setVisibility(View.GONE);
					tv_net_wrong.setVisibility(View.GONE);
				}
				String result = responseInfo.result;
				System.out.println(">>>>看看>>....articlelist："+result);
				if(!TextUtils.isEmpty(result)){
					
					Gson gson = new Gson();
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						// A success of 0 shows the server's message and leaves bean as it was.
						int success = jb.getInt("success");
						
						if(success == 0){
							Toast.makeText(TakeLookDetailActivity.this, jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
						}else{
							
							// data must be a JSON object; a missing key or wrong type falls into
							// the catch below.
							JSONObject ja = (JSONObject) jb.get("data");
							bean = gson.fromJson(ja.toString(),TakeLookBean.class);
							if (bean != null) {
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = bean;
								handler.sendMessage(msg);
							} else {
								Toast.makeText(TakeLookDetailActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
							}
							
						}
						
					} catch (Exception e2) {
						// Any parse failure only shows a toast and sends no handler message.
						Toast.makeText(TakeLookDetailActivity.this, "json 解析出错1", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
			}
			@Override
			public void onStart() {
				super.onStart();
				isLoadDataSuccess = false;
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
			}
		});
		
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		getDataFromNet(articleId,versionName,source);
		// Page 1 with size 1 fetches only the single comment shown in the preview.
		getCommentList(articleId,source,versionName,1,1);
		MobclickAgent.onResume(this);
	}
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_again:
			// Retry reruns both requests, because either failure shows the same controls.
			getDataFromNet(articleId,versionName,source);
			getCommentList(articleId,source,versionName,1,1);
			break;
		case R.id.iv_share:
			mController.openShare(this, false);
			break;
		case R.id.ll_comment:
			// The article id goes out as productId with commentType 1, the same pair the
			// comment-list request uses.
			intent = new Intent(this, ProductCommentActivity.class);
			intent.putExtra("productId", articleId);
			intent.putExtra("from", "article");
			intent.putExtra("commentType", 1);
			startActivity(intent);
			break;
		case R.id.ll_praise:
			//点赞
			if(isPraise){//点过
				System.out.println(">>>>>>..a.a.a.a.a.a.a.......a");
				
			}else{
				System.out.println(">>>>>>..a.a.a.a.a.a.a.......b");
				
				HttpUtils httpUtils = new HttpUtils(16*1000);
				httpUtils.configCurrentHttpCacheExpiry(0);
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configRequestRetryCount(0);
				
				
				long timestamp = System.currentTimeMillis()/1000;
				
				// 排序的数据
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("articleId", String.valueOf(articleId));
				hm.put("source", source);
				hm.put("version", versionName);
				hm.put("timespan", String.valueOf(timestamp));
				
				String sn = "";
				String MD5 = "";
				try {
					sn = CommonUtil.getSnString(hm);
					MD5 = CommonUtil.Md5(sn);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				
				// The signed map and the URL carry the same four values as the detail request.
				String url_get = "https://api.wallet-app.example/api/articlePraise?source="+source+"&articleId="+articleId+"&version="+versionName+"&timespan="+timestamp+"&MD5="+MD5;
				System.out.println(">>>>>>>>>uuuu>>>>>"+url_get);
				httpUtils.send(HttpRequest.HttpMethod.GET, url_get, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(">>>>rrrr>>>>>"+result);
						if(!TextUtils.isEmpty(result)){
							
							Gson gson = new Gson();
							JSONObject jb;
							try {
								jb = new JSONObject(result);
								// Here success is read as a string and compared with "1", while
								// the detail call reads it as an int.
								String success = jb.getString("success");
								
								if("1".equals(success)){
									// Set before the UI message, so later taps send nothing and
									// onPause reports the praise.
									isPraise = true;
									
									// commit writes synchronously under the same key that onCreate
									// and the handler read.
									edit.putBoolean(String.valueOf(articleId), true).commit();
									
									//点赞成功 改变UI，改变isPraise变量
									Message msg = Message.obtain();
									msg.what = 1;
									handler.sendMessage(msg);
									
									
								}else{
									Toast.makeText(TakeLookDetailActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
								}
								
								
							} catch (Exception e2) {
								Toast.makeText(TakeLookDetailActivity.this, "json解析出錯", Toast.LENGTH_SHORT).show();
							}
							
						}
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure isPraise stays false, so the user can tap again.
						Toast.makeText(TakeLookDetailActivity.this, "点赞失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = true;
		
		MobclickAgent.onPause(this);
		
		//保存点赞到application
		if(!isPraiseBefore && isPraise){
			myApplication.praiseMap.put(articleId,true);
			System.out.println("qqqq....>>>>>>>>>......true:.."+String.valueOf(myApplication.praiseMap.get(articleId)));
			
		}else{
			myApplication.praiseMap.put(articleId,false);
			System.out.println("qqqq....>>>>>>>>>.......false:."+String.valueOf(myApplication.praiseMap.get(articleId)));
		}
	}
	
	
	/**
	 * Signs and fetches one page of comments for the article; the success path sends message 2
	 * carrying the first item or null.
	 */
	private void getCommentList(int articleId,String source,String versionName,int pageIndex,int pageSize){
		
		HttpUtils httpUtils = new HttpUtils(16*1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		
		long timestamp = System.currentTimeMillis()/1000;
		
		// 排序的数据
		HashMap<String, String> hm = new HashMap<String, String>();
		// The article id is signed under productId, the same name the URL uses.
		hm.put("productId", String.valueOf(articleId));
		hm.put("commentType", "1");
		hm.put("pageIndex", String.valueOf(pageIndex));
		hm.put("pageSize", String.valueOf(pageSize));
		hm.put("source", source);
		hm.put("version", versionName);
		hm.put("timespan", String.valueOf(timestamp));
		
		String sn = "";
		String MD5 = "";
		try {
			sn = CommonUtil.getSnString(hm);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		String url_get = "https://api.wallet-app.example/api/getCommentList?productId="+articleId+"&source="+source+"&pageIndex="+pageIndex+"&pageSize="+pageSize+"&version="+versionName+"&commentType=1&timespan="+timestamp+"&MD5="+MD5;
		System.out.println(">>>>>>url1>>>>>"+url_get);
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url_get, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				
			}
			@Override
			public void onStart() {
				super.onStart();
				// Cleared at start, mirroring isLoadDataSuccess in the detail request.
				isLoadCommentSuccess = false;
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Set before parsing, like the detail callback, so the dialog logic does not wait
				// on parse success.
				isLoadCommentSuccess = true;
				if(isLoadDataSuccess){
					//文章详情已经显示数据，则在成功后把ProgressDialog取消
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					bt_again.setVisibility(View.GONE);
					tv_net_wrong.setVisibility(View.GONE);
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>>result123>>>>"+result);
				if(!TextUtils.isEmpty(result)){
					
					Gson gson = new Gson();
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						// data must be a JSON array; an empty array yields a null comment and
						// hides the preview.
						JSONArray ja = (JSONArray) jb.get("data");
						// Gson needs the TypeToken to keep the list's element type at runtime.
						listAddItem = gson.fromJson(ja.toString(),new TypeToken<List<ProductComment>>() {}.getType());
						System.out.print(">>>>ccccc>>>>>>"+listAddItem.size());
						ProductComment productCommentBean = null;
						if(listAddItem.size()>0){
							productCommentBean = listAddItem.get(0);
						}
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = productCommentBean;
						handler.sendMessage(msg);
					} catch (Exception e3) {
						Toast.makeText(TakeLookDetailActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last share listener the handler registered on the controller.
		mController.unregisterListener(mSnsPostListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		// SSO logins started from the share panel return through this activity; the controller
		// looks up a handler by request code and forwards the result only when one matches.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}

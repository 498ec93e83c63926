/*
 * Shows one order's entrust details and can play the voice recording attached to that order.
 * onCreate reads orderId from the intent, wires the views and calls getData, which sends a signed
 * GET request. A successful response is parsed into a WeiTuoInfoBean and posted to handler, which
 * fills the amount, pay date, remark and fail-reason rows and stores the recording address in url.
 * Tapping the voice icon downloads that address to a fixed file on external storage and plays it
 * with the single mediaPlayer, blinking the icon meanwhile. playState tracks playback across the
 * download callback, the completion listener and onDestroy.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.WeiTuoInfoBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情界面：委托查询
 */
public class ProductDetailWeiTuoActivity extends Activity implements
		OnClickListener {

	private ImageView iv_back;
	private RelativeLayout rl_remark;
	private RelativeLayout rl_tuikuanyuanyin;
	private TextView tv_fukuanriqi;
	private TextView tv_touzijine;
	private String source;
	private String versionName;
	private MyApplication myApplication;
	private MyProgressDialog progressDialog;
	/**
	 * Order to show. It is 0 when the intent carries no "orderId" extra, and the retry button
	 * reuses it.
	 */
	private int orderId;
	private Button bt_again;
	private TextView tv_net_wrong;
	private LinearLayout ll_all;
	/**
	 * Recording address copied from bean.filePath by handler. It stays null until the detail
	 * response arrives, so voice taps before then do nothing.
	 */
	private String url;
	private HttpUtils httpUtils;
	private ImageView iv_yuyin;
	private TextView tv_wenzi;
	/**
	 * Created once in onCreate, reset before each playback and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private View view_remark;
	private View view_tuikuanyuanyin;
	private TextView tv_tuikuanyuanyin;
	/**
	 * Static, so every instance of this activity shares one value. It is true from a successful
	 * start until completion, the stop branch or onDestroy.
	 */
	private static boolean playState=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_weituo);
		mediaPlayer=new MediaPlayer();
		Intent intent = getIntent();
		orderId = intent.getIntExtra("orderId", 0);
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_touzijine = (TextView) findViewById(R.id.tv_touzijine);
		tv_fukuanriqi = (TextView) findViewById(R.id.tv_fukuanriqi);
		rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		rl_tuikuanyuanyin = (RelativeLayout) findViewById(R.id.rl_tuikuanyuanyin);
		tv_tuikuanyuanyin = (TextView) findViewById(R.id.tv_tuikuanyuanyin);
		view_remark = findViewById(R.id.view_remark);
		view_tuikuanyuanyin = findViewById(R.id.view_tuikuanyuanyin);
		iv_yuyin = (ImageView) findViewById(R.id.iv_yuyin);
		iv_yuyin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only addresses ending in "amr" are played; an empty or null url, or any other
				// ending, makes the tap a no-op.
				if (TextUtils.isEmpty(url)||!url.endsWith("amr")) {
					return;
				}
				// The icon stays unclickable until the download fails, playback fails or
				// completes, or the success branch finds playState already set, so one tap cannot
				// start overlapping downloads.
				iv_yuyin.setClickable(false);
				// Timeout of 16 seconds (1000 * 16 ms), with no cache and no retries, so each tap
				// fetches the file again.
				HttpUtils http = new HttpUtils(1000 * 16);
				http.configCurrentHttpCacheExpiry(0);
				http.configDefaultHttpCacheExpiry(0);
				http.configRequestRetryCount(0);// 设置网络繁忙情况下的请求次数
				File file = new File(Environment.getExternalStorageDirectory(),
						"my1/entrust.amr");
				final String path = file.getAbsolutePath();
				// An earlier download at this path is deleted, and an empty file is created at the
				// same path, so the new download replaces it.
				if (file.exists()) {
					file.delete();
				}
				File parentFile = new File(Environment.getExternalStorageDirectory(),
						"my1/entrust.amr");
				if (!parentFile.exists()) {
					try {
						parentFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
				System.out.println(">>>>>file>>>>" + url);
				// 下载url上的文件到file所指的文件中，autoResume是否断点续传，autoRename是否自动重命名
				http.download(url, parentFile.toString(),
						true, true, new RequestCallBack<File>() {

							// 下载成功
							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								// With nothing playing, this starts playback; otherwise the else
								// branch ends the current playback instead.
								if (!playState) {
									// Fades the icon from full to zero opacity over 1000 ms,
									// repeated 600000 times, so it blinks for the length of
									// playback until clearAnimation is called.
									Animation ani = new AlphaAnimation(1.0f, 0.0f);
									ani.setDuration(1000);
									ani.setRepeatCount(600000);
									iv_yuyin.startAnimation(ani);
									try {
										// reset returns the player to the idle state, which
										// setDataSource requires even after an earlier playback.
										mediaPlayer.reset();
										mediaPlayer.setDataSource(path);
										mediaPlayer.prepare();
										mediaPlayer.start();
										playState=true;
										mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer mediaPlayer) {
												// On natural completion the blink stops and the icon
												// can be tapped again.
												if (playState) {
													playState=false;
													iv_yuyin.clearAnimation();
													iv_yuyin.setClickable(true);
												}
												
											}
										});
									} catch (IllegalArgumentException e) {
										// If the file cannot be loaded or started, the blink
										// stops, the icon is re-enabled and playState stays false.
										iv_yuyin.clearAnimation();
										iv_yuyin.setClickable(true);
										e.printStackTrace();
									} catch (IllegalStateException e) {
										iv_yuyin.clearAnimation();
										iv_yuyin.setClickable(true);
										e.printStackTrace();
									} catch (IOException e) {
										iv_yuyin.clearAnimation();
										iv_yuyin.setClickable(true);
										e.printStackTrace();
									}
									
								}else {
									// Reached when playState is already true: a running player is
									// stopped, and in both branches the state is cleared and the
									// icon re-enabled.
									if (mediaPlayer.isPlaying()) {
										mediaPlayer.stop();
										playState=false;
										iv_yuyin.setClickable(true);
									}else {
										playState=false;
										iv_yuyin.setClickable(true);
									}
								}
							}

							// 下载失败
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// Download failure shows a short "failed" toast and re-enables the
								// icon.
								Toast.makeText(ProductDetailWeiTuoActivity.this, "failed", Toast.LENGTH_SHORT).show();
								iv_yuyin.setClickable(true);
							}
						});
			}
		});
		tv_wenzi = (TextView) findViewById(R.id.tv_wenzi);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		getData(orderId);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_again:
			getData(orderId);
			break;
		}
	}

	/**
	 * Signs the request parameters and sends the GET. The callbacks switch between the content
	 * (ll_all) and the error text with retry button.
	 */
	public void getData(int orderId) {
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long time = System.currentTimeMillis();
		// Current time in whole seconds, for example 12345 ms becomes 12.
		long timeSpan = time / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(orderId));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		// If the digest algorithm is unavailable, MD5 stays empty and the request is still sent
		// with an empty MD5 value.
		String MD5 = "";
		try {
			String snString = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// The query repeats the four values placed in map, followed by the MD5 of
		// CommonUtil.getSnString(map).
		String url = "https://api4app.demo-lender.example/api/getOrderDetailEntrust"
				+ "?" + "id" + "=" + orderId + "&" + "source" + "=" + source
				+ "&" + "version" + "=" + versionName + "&" + "timespan" + "="
				+ timeSpan + "&" + "MD5" + "=" + MD5;
		System.out.println(">>>>>>>>>>......获取委托信息：" + url);
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The isShowing check keeps a retry from opening a second dialog. At the start of
				// a request the content is shown and the error views are hidden.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
					tv_net_wrong.setVisibility(View.GONE);
					bt_again.setVisibility(View.GONE);
					ll_all.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Network failure dismisses the dialog and replaces the content with the error
				// text and retry button.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					tv_net_wrong.setVisibility(View.VISIBLE);
					bt_again.setVisibility(View.VISIBLE);
					ll_all.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					tv_net_wrong.setVisibility(View.GONE);
					bt_again.setVisibility(View.GONE);
					ll_all.setVisibility(View.VISIBLE);
				}
				Gson gson = new Gson();
				String result = arg0.result;
				System.out.println(">>>>>>>>.........result:" + result);
				JSONObject jb;
				try {
					jb = new JSONObject(result);
					int success = jb.getInt("success");
					// Only success == 1 is accepted. Any other value shows the server's "message".
					// A JSON error is printed and shows the error text and retry button.
					if (success == 1) {
						// "data" must be a JSON object. The bean reaches handler through a
						// Message.
						JSONObject jo = (JSONObject) jb.get("data");
						WeiTuoInfoBean bean = gson.fromJson(jo.toString(),
								WeiTuoInfoBean.class);
						System.out.println(">>>>>>>>>>>>>.ss...amount:"
								+ bean.amount);
						System.out.println(">>>>>>>>>>>>>..ss..filePath:"
								+ bean.filePath);
						System.out.println(">>>>>>>>>>>>>..ss..iD:" + bean.iD);
						System.out.println(">>>>>>>>>>>>>..ss..payTime:"
								+ bean.payTime);
						System.out.println(">>>>>>>>>>>>>...ss.remark:"
								+ bean.remark);
						Message msg = Message.obtain();
						msg.obj = bean;
						handler.sendMessage(msg);
					} else {
						String message = jb.getString("message");
						Toast.makeText(ProductDetailWeiTuoActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tv_net_wrong.setVisibility(View.VISIBLE);
					bt_again.setVisibility(View.VISIBLE);
					ll_all.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * messages are handled on that thread's looper, the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final WeiTuoInfoBean bean = (WeiTuoInfoBean) msg.obj;
			// Amount is shown with the "元" suffix. payTime is turned into a string and formatted
			// by DateUtils.getOnlyDate.
			tv_touzijine.setText(String.valueOf(bean.amount) + "元");
			tv_fukuanriqi.setText(DateUtils.getOnlyDate(String.valueOf(bean.payTime)));
			url = bean.filePath;
			System.out.println(">>>>>filpath>>>>" + url);
			// Each optional row is hidden together with its divider view when its text is null or
			// empty.
			if (TextUtils.isEmpty(bean.remark)) {
				rl_remark.setVisibility(View.GONE);
				view_remark.setVisibility(View.GONE);
			}else {
				rl_remark.setVisibility(View.VISIBLE);
				view_remark.setVisibility(View.VISIBLE);
				tv_wenzi.setText(bean.remark);
			}
			if(TextUtils.isEmpty(bean.failReason)){
				rl_tuikuanyuanyin.setVisibility(View.GONE);
				view_tuikuanyuanyin.setVisibility(View.GONE);
			}else {
				rl_tuikuanyuanyin.setVisibility(View.VISIBLE);
				tv_tuikuanyuanyin.setText(bean.failReason);
				view_tuikuanyuanyin.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped and playState cleared in both branches before release. After release
		// the player must not be used again.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			playState=false;
		}else {
			playState=false;
		}
		mediaPlayer.release();
		if (playState) {
			playState=false;
			iv_yuyin.clearAnimation();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so analytics records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// fromArticle on the application is cleared on every pause.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

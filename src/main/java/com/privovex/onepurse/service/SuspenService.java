package com.privovex.onepurse.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ImChatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SuspenService extends Service {
	private static final String TAG = "FxService";
	public static SuspenService instance;
	FrameLayout mFloatView;
	private String imusername;
	private String username;
	private String headimage;
	private String password;
	private String impassword;
	private String nickname;
	private String phoneno;
	private String kefuemail;
	private String xuanyan;
	private int unmsgcount;

	/** For show and hide **/
	public FrameLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;

	private TextView txt_msg_count;
	private ImageView img_tips;
	private SharedPreferences sp_IMInfo;
	public boolean isClick = true;			//有可能会暴力双击，快速点击悬浮窗，所以要加上个点击属性
	private SharedPreferences sp;
	private String token = "";
	private boolean isLogin;
	private String versionName = "";
	private MyApplication myApplication;
	private String machineID = "";
	private boolean isloginIM;		//登陆过IM不？

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		wmParams.type = 2005;
		wmParams.format = 1;
		/** 如下x，y表示相对屏幕右上角的偏移 **/
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
		wmParams.x = 0;
		wmParams.y = 150;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (FrameLayout) inflater.inflate(R.layout.activity_xuanfu, null);
		/** 定义好了风格，然后就在窗体上拿出我们定义好的组件**/
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView = (FrameLayout) mFloatLayout.findViewById(R.id.fraglayout_xuanfu);
		img_tips = (ImageView) mFloatLayout.findViewById(R.id.img_tips);
		txt_msg_count = (TextView) mFloatLayout.findViewById(R.id.txt_msg_count);
		isLogin = sp.getBoolean("isLogin", false);
		System.out.println(">>>isLogin>>>>>>>" + isLogin);
		if (isLogin) {
			img_tips.setImageResource(R.drawable.im_weidu);
			int tips_count = unmsgcount;	//未读消息数
			String str_tips_count;
			if (tips_count > 99) {
				str_tips_count = "···";
			} else if(tips_count <= 0){
				str_tips_count = "";
			}else{
				str_tips_count = String.valueOf(tips_count);
			}
			txt_msg_count.setText(str_tips_count);
		} else {
			img_tips.setImageResource(R.drawable.im_hi2);
		}
		
		
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 获取浮动窗口视图的宽度
		/** 设置监听浮动窗口的触摸移动 **/
		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
				wmParams.x = 0;
				Log.i(TAG, "RawX" + event.getRawX());
				Log.i(TAG, "X" + event.getX());
				// 25为状态栏的高度
				wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 25;
				Log.i(TAG, "RawY" + event.getRawY());
				Log.i(TAG, "Y" + event.getY());
				/*** 刷新 ***/
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				return false;
			}
		});
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClick) {
					isloginIM = sp_IMInfo.getBoolean("isloginIM", false);
					System.out.println(">>isloginIM>>>" + isloginIM);
					if (isloginIM) {	//如果登陆过IM
						Intent intent = new Intent(SuspenService.this, ImChatActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						MainActivity.instance.stopXuanFuService();
					}else{	//如果从来没登陆过IM
						MainActivity.instance.what = 1;
						isLogin = sp.getBoolean("isLogin", false);
						System.out.println(">>>islogin>>>>" + isLogin);
						if (isLogin) {
							token = sp.getString("token", "");
							try {
								token = URLEncoder.encode(token, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							MainActivity.instance.getEasemobInfo(token, "");
						} else {
							machineID = myApplication.getMachineID();
							MainActivity.instance.getEasemobInfo("", machineID);
						}
					}

					isClick = false;
				}
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreat");
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		isLogin = sp.getBoolean("isLogin", false);
		sp_IMInfo = getSharedPreferences("IMInfo", MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();
		versionName = myApplication.getVersionName();
		sp_IMInfo.edit();

		imusername = sp_IMInfo.getString("imusername", "");
		username = sp_IMInfo.getString("username", "");
		password = sp_IMInfo.getString("password", "");
		xuanyan = sp_IMInfo.getString("xuanyan", "");
		unmsgcount = sp_IMInfo.getInt("unmsgcount", 0);

		System.out.println(">>>>>>>ddaa  imusername>>>>>>>>>>" + imusername);
		System.out.println(">>>>>>>ddaa  username>>>>>>>>>>" + username);
		System.out.println(">>>>>>>ddaa  xuanyan>>>>>>>>>>" + xuanyan);
		System.out.println(">>>>>>>ddaa  unmsgcount>>>>>>>>>>>" + unmsgcount);
		instance = this;
		createFloatView();

	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}

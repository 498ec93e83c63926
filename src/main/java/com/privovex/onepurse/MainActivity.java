/*
 * Hosts the app's main tabbed screen and the work that starts with it. onCreate sends a signed
 * version check that may open an optional or forced update dialog; an update downloads a package,
 * checks its signature against the installed app and hands it to the system installer. It then
 * reads the login and first-run flags and either fetches chat credentials through getEasemobInfo,
 * logs in with EMClient and acts on the shared what code, or starts the floating SuspenService
 * directly. A radio group swaps fragments from one state pager adapter into a single frame. Back
 * needs two presses within two seconds to exit, and lifecycle callbacks stop or restart the
 * floating service.
 */
package com.privovex.onepurse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.privovex.onepurse.activity.ImChatActivity;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.fragment.FifthFragment;
import com.privovex.onepurse.fragment.FirstFragment;
import com.privovex.onepurse.fragment.FirstFragmentList;
import com.privovex.onepurse.fragment.ForthFragment;
import com.privovex.onepurse.fragment.SecondWalletFragment;
import com.privovex.onepurse.fragment.ThirdFragmentNew;
import com.privovex.onepurse.service.SuspenService;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.privovex.onepurse.view.MyRadioButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    public RadioGroup radioGroup;
	private FrameLayout fl_home_up;
	/**
	 * Sent as the source parameter and put into the signed map of both requests in this class.
	 */
	private String source="YOUR_SOURCE_ID";
	/**
	 * Filled from the data object of a successful getEasemobInfo response and copied into the
	 * IMInfo preferences.
	 */
	private String username,password,nickname,xuanyan,imusername,headimage,impassword,phoneno,kefuemail;
	/**
	 * sp is the user_info store, read for isLogin and token; sp1 is config_main, which holds only
	 * the first-run flag here.
	 */
	private SharedPreferences sp,sp1;
	private boolean isLogin;
	/**
	 * True while the first tab shows the list fragment at adapter position 5 instead of the board
	 * fragment at position 0; flipped only by toggleFirstFragment.
	 */
	public boolean isListOrNot;
	private boolean isNotFirstMain;
	public boolean isMenuShow = false;
	private HttpUtils httpUtils;
	private String versionName;

	/**
	 * Tab fragments are cached here the first time their tab is chosen, so later switches reuse
	 * them.
	 */
	private FirstFragment first;
	private SecondWalletFragment second;
	private ThirdFragmentNew third;
	private ForthFragment forth;
	private FifthFragment fifth;
	public MyRadioButton rb_first,rb_second,rb_third,rb_forth,rb_fifth;
	public FirstFragmentList firstFragmentList ;
	/**
	 * Compared with the minVersion and maxVersion codes from the version check.
	 */
	private int currentVersionCode;
	private MyApplication myapplication;
	private String token = "";
	private String machineID="";
	private SharedPreferences sp_IMInfo;
	private SharedPreferences.Editor edit_IMInfo;
	private ProgressDialog pbarDialog;
	private PopupWindow popupwindow_tips;
	private RelativeLayout rela_home_btn;
	private LinearLayout ll_home_msg;
	/**
	 * Used only to retry showing the tips popup until the layout has a size.
	 */
	private Handler mHandler1;
	/**
	 * Shown while chat credentials are fetched and the chat login runs; each exit path dismisses
	 * it only if it is showing.
	 */
	private MyProgressDialog progressDialog;
    public SocializeListeners.SnsPostListener mSnsPostListener;
	public UMSocialService mController;
	/**
	 * Set only by startXuanFuService, so stopXuanFuService does nothing until the service has been
	 * started once.
	 */
	private Intent intentService;
	/**
	 * Chosen before getEasemobInfo runs and sent to handler after a successful chat login: 0
	 * starts the floating service, 1 opens the chat screen, 2 only logs.
	 */
	public int what=0;
	public static MainActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_home);
		progressDialog=new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		mHandler1 = new Handler();
		instance=this;
		myapplication = (MyApplication) getApplication();
		versionName = myapplication.getVersionName();
		currentVersionCode = myapplication.getVersionCode();
		// IMInfo receives the fetched chat credentials and, after login, the unread message count.
		sp_IMInfo = getSharedPreferences("IMInfo", MODE_PRIVATE);
		edit_IMInfo =sp_IMInfo.edit();

		//////////////////////////检查版本更新///////////////////////////////////////////////
		httpUtils = new HttpUtils(16000);
		// Seconds since the epoch, sent as timespan and included in the signed map.
		long timeSpan = System.currentTimeMillis()/1000; //时间戳
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String sn = "";
		String md5 = "";
		// getSnString turns the map into a string that Md5 then hashes; if MD5 is unavailable the
		// request still goes out with an empty MD5 value.
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);  //调用md5加密方法
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The query repeats the three mapped values next to the digest.
		String url = "https://api4app.wallet.example/api/"+"getVersionInfo?"+"source="+source+"&"+"version="+versionName+"&"+"timespan="+timeSpan+"&"+"MD5="
				+md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
					Toast.makeText(getApplicationContext(),"系统忙请重试",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jb = new JSONObject(result);
					// Only success == 1 is handled as data; any other value shows the server's
					// message.
					int success = jb.getInt("success");
					String message = jb.getString("message");
					if (success==1)
					{
						JSONObject jo = jb.getJSONObject("data");
						String minVersion = jo.getString("minVersion");
						String maxVersion = jo.getString("maxVersion");
						String description = jo.getString("description");
						String appUrl = jo.getString("apkUrl");
						int minVersionCode = Integer.valueOf(minVersion);
						int maxVersionCode = Integer.valueOf(maxVersion);
						String maxVersionName = jo.getString("maxVersionName");
						// Example: with min 8 and max 12, version code 10 gets the optional
						// dialog, 7 gets the forced one, and 12 or higher gets nothing.
						if (currentVersionCode<maxVersionCode)
						{
							if (currentVersionCode>=minVersionCode)
							{
								showUpdateDialog(description,maxVersionName,appUrl);
							}
							else
							{
								showForceUpdateDialog(description, maxVersionName, appUrl);
							}
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		//////////////////////////检查版本更新///////////////////////////////////////////////

		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		isLogin = sp.getBoolean("isLogin",false);
		sp1 = getSharedPreferences("config_main", MODE_PRIVATE);
		isNotFirstMain = sp1.getBoolean("isNotFirstMain",false);
		System.out.println(">>>>isNotFirstMain>>>>>"+isNotFirstMain);
		// After the first launch, a logged-in user fetches chat credentials with what 0, so the
		// floating service starts only after the chat login succeeds; a logged-out user gets the
		// service at once.
		if (isNotFirstMain)
		{
			if (isLogin)
			{
				what = 0;
				// token is still empty here, which does not matter because getEasemobInfo reads
				// the saved token from sp itself.
				getEasemobInfo(token,"");
			}
			else
			{
				startXuanFuService();
			}
		}
		else
		{
			// On the first launch only version 1.9.2 shows the tips popup, and its buttons lead to
			// the chat flow; other versions start the floating service.
			if (versionName.equals("1.9.2"))
			{
				createPopupWindowDialog();   //显示提示弹窗
			}
			else
			{
				startXuanFuService();
			}
			// The flag is written after either branch, so this first-launch path runs once per
			// install.
			SharedPreferences.Editor edit = sp1.edit();
			edit.putBoolean("isNotFirstMain",true);
			edit.commit();
		}

		radioGroup = (RadioGroup) findViewById(R.id.rg);
		rb_second = (MyRadioButton) findViewById(R.id.rb_second);
		rb_first = (MyRadioButton) findViewById(R.id.rb_first);
		rb_third = (MyRadioButton) findViewById(R.id.rb_third);
		rb_forth = (MyRadioButton) findViewById(R.id.rb_forth);
		rb_fifth = (MyRadioButton) findViewById(R.id.rb_fifth);
		fl_home_up = (FrameLayout) findViewById(R.id.fl_home_up);
		// Each case records index, creates its fragment through the adapter on first use, makes it
		// the primary item and calls finishUpdate, which commits the pending fragment transaction
		// into fl_home_up.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_first:
					index = 0;
					if (!isListOrNot)
					{
						if (first==null)
						{
							// Positions 0 and 5 both belong to the first tab; isListOrNot picks
							// which one is shown.
							first = (FirstFragment) adapter.instantiateItem(fl_home_up, 0);
						}
						first.shuaxin();
						adapter.setPrimaryItem(fl_home_up, 0, first);
						adapter.finishUpdate(fl_home_up);
					}
					else
					{
						if (firstFragmentList==null)
						{
							firstFragmentList = (FirstFragmentList) adapter.instantiateItem(fl_home_up, 5);
						}
						adapter.setPrimaryItem(fl_home_up, 0, firstFragmentList);
						adapter.finishUpdate(fl_home_up);
					}
					
					break;
				case R.id.rb_second:
					// Read again because login can change in other screens while this activity
					// lives.
					isLogin = sp.getBoolean("isLogin", false);
					if (!isLogin) {
						// Request code 1 lets onActivityResult recognise a login started from this
						// tab.
						Intent intent = new Intent(MainActivity.this,LoginActivity.class);
						intent.putExtra("from", "rb_second");
						startActivityForResult(intent, 1);
						// index still holds the previous tab here, because it becomes 1 only on
						// the logged-in path, so the previous button is re-checked and its case
						// runs again.
						switch (index)
						{
							case 0:
								rb_first.setChecked(true);
								break;
							case 2:
								rb_third.setChecked(true);
								break;
							case 3:
								rb_forth.setChecked(true);
								break;
							case 4:
								rb_fifth.setChecked(true);
								break;
						}
					} else {
						index=1;
						if (second==null){
                            second = (SecondWalletFragment) adapter.instantiateItem(fl_home_up, 1);
                        }
						second.shuaxin();
						adapter.setPrimaryItem(fl_home_up, 0, second);
						adapter.finishUpdate(fl_home_up);
					}
					break;
				case R.id.rb_third:
					index = 2;
					if (third==null)
					{
						third = (ThirdFragmentNew) adapter.instantiateItem(fl_home_up, 2);
					}
					adapter.setPrimaryItem(fl_home_up, 0, third);
					adapter.finishUpdate(fl_home_up);
					break;
				case R.id.rb_forth:
					index = 3;
					if (forth==null)
					{
						forth = (ForthFragment) adapter.instantiateItem(fl_home_up, 3);
					}
					adapter.setPrimaryItem(fl_home_up, 0, forth);
					adapter.finishUpdate(fl_home_up);
					break;
				case R.id.rb_fifth:
					index = 4;
					if (fifth==null)
					{
						fifth = (FifthFragment) adapter.instantiateItem(fl_home_up, 4);
					}
					adapter.setPrimaryItem(fl_home_up, 0, fifth);
					adapter.finishUpdate(fl_home_up);
					break;
				default:
					break;
				}
			}
		});
		// Checking the third button fires the listener, so the third tab is the first fragment
		// shown.
		radioGroup.check(R.id.rb_third);
		
	}

	/**
	 * Fetches chat credentials for a logged-in user with what 0; otherwise stops the floating
	 * service, opens the login screen and fetches them by machine ID with what 2.
	 */
	private void loginIMKeFu() {
		if (isLogin) {// 已登陆，立即咨询到环信客服
			what =0;
			token = sp.getString("token", "");
			try {
				token = URLEncoder.encode(token, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			getEasemobInfo(token,"");

		} else { // 未登陆，立即咨询到环信客服
			what=2;
			stopXuanFuService();
			Intent intentLogin = new Intent(MainActivity.this,LoginActivity.class);
			startActivity(intentLogin);
			machineID=myapplication.getMachineID();
			getEasemobInfo("",machineID);
		}
	}

	/**
	 * Builds a full-screen tips popup with two click areas: the button runs loginIMKeFu, and the
	 * message area sets what to 1 so a successful chat login opens the chat screen.
	 */
	private void createPopupWindowDialog() {
		View customView = View.inflate(this, R.layout.pop_home_tips,null);
		popupwindow_tips=new PopupWindow(customView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupwindow_tips.setAnimationStyle(R.style.mypopwindow_anim_style);
		rela_home_btn = (RelativeLayout) customView.findViewById(R.id.rela_home_btn);
		ll_home_msg = (LinearLayout) customView.findViewById(R.id.ll_home_msg);
		rela_home_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLogin = sp.getBoolean("isLogin", false);
				loginIMKeFu();
				popupwindow_tips.dismiss();
			}
		});
		ll_home_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				what =1;
				isLogin = sp.getBoolean("isLogin", false);
				System.out.println(">>>islogin>>>>"+isLogin);
				if (isLogin) {// 已登陆
					token = sp.getString("token", "");
					try {
						token = URLEncoder.encode(token, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					getEasemobInfo(token,"");
				} else { // 未登陆
					machineID = myapplication.getMachineID();
					System.out.println(">>>>dddmachineID>>>>"+machineID);
					getEasemobInfo("",machineID);
				}
				popupwindow_tips.dismiss();
			}
		});
		// When this is called from onCreate the anchor view has not been laid out, so the runnable
		// reposts itself every 5 ms until the view has a positive width and height and only then
		// shows the popup.
		Runnable showPopWindowRunnable = new Runnable() {
			@Override
			public void run() {
				final View view = findViewById(R.id.fragment_home);
				if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
					popupwindow_tips.showAtLocation((View) findViewById(R.id.fragment_home), Gravity.CENTER, 0, 0);
					// Clears any repost still queued once the popup is shown.
					mHandler1.removeCallbacks(this);
				} else {
					mHandler1.postDelayed(this, 5);
				}
			}
		};
		mHandler1.post(showPopWindowRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed here so a login made in another activity is seen when this screen returns.
		isLogin = sp
				.getBoolean("isLogin", false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isLogin = sp.getBoolean("isLogin", false);
		// Results from social-login activities are passed to the matching single-sign-on handler
		// when a social controller has been set.
		if (this.mController != null) {
			//友盟分享
			UMSsoHandler ssoHandler = this.mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler!= null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		// Request 1 with result 2 checks rb_second, which runs the tab listener again with the
		// fresh isLogin.
		if (requestCode==1&&resultCode==2)
		{
			rb_second.setChecked(true);
		}
	}

	/**
	 * Offers the update with a later button and an update-now button; update-now downloads to
	 * external storage as /wallet plus seconds plus .apk, then passes the file to installApk.
	 */
	protected void showUpdateDialog(String description,String maxVersionName,final String apkurl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(description);
		builder.setTitle("新版本:"+maxVersionName);
		builder.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					HttpUtils http = new HttpUtils(60 * 1000);
					http.download(apkurl,Environment.getExternalStorageDirectory()+"/wallet"+getCurrent()+".apk",true,true,new RequestCallBack<File>() {
						@Override
						public void onStart() {
							pbarDialog = new ProgressDialog(MainActivity.this);
							pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pbarDialog.setMessage("正在下载，请稍等！");
							pbarDialog.show();
							pbarDialog.setCancelable(false);
						}
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							// Percentage of bytes received, for example 512 of 2048 gives 25.
							final int progress = (int) (current * 100 / total);
							pbarDialog.setProgress(progress);
							// The bar closes at 100 percent, and onSuccess checks isShowing so it
							// does not dismiss twice.
							if(progress >= 100){
								pbarDialog.dismiss();
							}
						}
						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
							Toast.makeText(getApplicationContext(),"下载安装包失败",Toast.LENGTH_LONG).show();
							pbarDialog.dismiss();
						}
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							File installFile = responseInfo.result;
							if (pbarDialog.isShowing())
							{
								pbarDialog.dismiss();
							}
							installApk(installFile);
						}
					});
				}
				else
				{
					Toast.makeText(getApplicationContext(),"sd卡不可用",Toast.LENGTH_LONG).show();
				}
			}
		});
		AlertDialog dialog = builder.create();
		// The dialog closes only through one of its buttons, not by back or an outside touch.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Same download and install flow as showUpdateDialog, but update-now is the only button
	 * offered.
	 */
	protected void showForceUpdateDialog(String description,String maxVersionName,final String apkurl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(description);
		builder.setTitle("新版本:"+maxVersionName);
		builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					HttpUtils http = new HttpUtils(60 * 1000);
					http.download(apkurl,Environment.getExternalStorageDirectory()+"/wallet"+getCurrent()+".apk",true,true,new RequestCallBack<File>() {
						@Override
						public void onStart() {
							pbarDialog = new ProgressDialog(MainActivity.this);
							pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pbarDialog.setMessage("正在下载，请稍等！");
							pbarDialog.show();
							pbarDialog.setCancelable(false);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							final int progress = (int) (current * 100 / total);
							pbarDialog.setProgress(progress);
							if(progress >= 100){
								pbarDialog.dismiss();
							}
						}

						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
							Toast.makeText(getApplicationContext(),"下载安装包失败",Toast.LENGTH_LONG).show();
							pbarDialog.dismiss();
							Toast.makeText(getApplicationContext(),"下载安装包失败",Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							File installFile = responseInfo.result;
							if (pbarDialog.isShowing())
							{
								pbarDialog.dismiss();
							}
							installApk(installFile);
						}
					});
				}
				else
				{
					Toast.makeText(getApplicationContext(),"sd卡不可用",Toast.LENGTH_LONG).show();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * Static flag for the double-press exit; set by the first back press and cleared by mHandler
	 * two seconds later.
	 */
	private static boolean isExit = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isbackDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){ // 如果监听到back健
			// super.onKeyDown is not called for back, so the default back handling is skipped and
			// KeyBack decides.
			isbackDown = KeyBack();
		}else{
			isbackDown = super.onKeyDown(keyCode, event);  //否则通知系统执行该键的系统操作
		}
		return isbackDown;
	}
	/**
	 * A first press shows a hint and schedules the reset; a second press within 2000 ms stops the
	 * floating service and finishes. The return value is always false.
	 */
	private boolean KeyBack() { // 如果监听到为back健
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			stopXuanFuService();
			finish();
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopXuanFuService();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		startXuanFuService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopXuanFuService();
	}

	@Override
	protected void onUserLeaveHint() {
		stopXuanFuService();
		super.onUserLeaveHint();
	}

	/**
	 * Accepts the archive only if it can be parsed with signatures, declares this app's package
	 * name, and carries a signature array equal in count, order and content to the installed
	 * app's, which must be non-empty.
	 */
	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A missing, non-regular or differently signed file is deleted and reported as a failed
	 * download, and no install starts.
	 */
	private void installApk(File file) {
		if (file == null || !file.isFile() || !isSignedAsThisApp(file)) {
			if (file != null) {
				file.delete();
			}
			Toast.makeText(getApplicationContext(),"下载安装包失败",Toast.LENGTH_LONG).show();
			return;
		}
		// sp now points at the config store; the process is killed right after, so this lasts only
		// until then. Resetting isNotFirst there is what the next launch reads as the first start
		// in that store.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isNotFirst",false);
		edit.commit();
		Intent intent = new Intent();
		//执行动作
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory("android.intent.category.DEFAULT");
		//执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
		// Ends this app's own process right after handing the archive to the installer.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Six positions, 0 to 4 for the five tabs and 5 for the list variant of the first tab. The
	 * adapter is not attached to a pager; the activity calls instantiateItem, setPrimaryItem and
	 * finishUpdate itself.
	 */
	FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			// 设置要展示几个fragment
            return 6;
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;
			switch (arg0) {
			case 0:
				fragment = new FirstFragment();
				break;
			case 1:
				
                fragment = new SecondWalletFragment();
                break;
			case 2:
				
                fragment = new ThirdFragmentNew();
                break;
			case 3:
				
                fragment = new ForthFragment();
                break;
			case 4:
				
                fragment = new FifthFragment();
                break;
            case 5:

                fragment = new FirstFragmentList();
                break;

			// Out-of-range positions return null.
			default:
				break;
			}

			return fragment;
		}
	};

	/**
	 * Tab shown last, 0 to 4, used to restore the check when the wallet tab needs a login first.
	 */
	private int index = 0;
	
	/**
	 * Checking the button runs the tab listener, which shows the third fragment.
	 */
	public void showThree(){
		radioGroup.check(R.id.rb_third);
	}
 
	/**
	 * Seconds since the epoch, used as a file name suffix, so two downloads in the same second get
	 * the same name.
	 */
	private String getCurrent() {
		return String.valueOf(System.currentTimeMillis()/1000);
	}
	/**
	 * 切换首页列表视图和板块视图
	 */
	public void toggleFirstFragment() {
		// Shows whichever first-tab fragment is not current and then flips the flag;
		// instantiateItem returns the instance already held for that position when there is one.
		if (!isListOrNot)
		{
			firstFragmentList = (FirstFragmentList) adapter.instantiateItem(fl_home_up, 5);
			adapter.setPrimaryItem(fl_home_up, 0, firstFragmentList);
			adapter.finishUpdate(fl_home_up);
		}
		else
		{
			first = (FirstFragment) adapter.instantiateItem(fl_home_up, 0);
			adapter.setPrimaryItem(fl_home_up, 0, first);
			adapter.finishUpdate(fl_home_up);
		}
		isListOrNot = !isListOrNot;
	}

	/**
	 * Created on the main thread, so the action chosen by what runs there whatever thread sends
	 * the message from loginIM.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what==0)
			{
				startXuanFuService();
			}
			else if (msg.what==1)
			{
				Intent intent = new Intent(MainActivity.this,ImChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopXuanFuService();
			}
			else if (msg.what==2)
			{
				System.out.println(">>>>dddsdfsfsfsdf>>>>");
			}
		}
	};

	public void startXuanFuService(){
		// A new Intent is built on each call; stopXuanFuService stops the service through the last
		// one.
		intentService = new Intent(MainActivity.this,SuspenService.class);
		startService(intentService);
	}
	public void stopXuanFuService(){
		if (intentService!=null)
		{
			stopService(intentService);
		}
	}
	/**
	 * Signs source, version, saved token, timestamp and machine ID, then sends the token
	 * URL-encoded, so the digest covers the raw token. Caching and retries are off, so each call
	 * reaches the server once.
	 */
	public void getEasemobInfo(final String token, final String machineID){
		String savedToken = sp.getString("token","");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		HashMap<String, String> map = new HashMap<>();
		long timeSpan = System.currentTimeMillis()/1000; //时间戳
		map.put("source", source);
		map.put("version", versionName);
		map.put("token", savedToken);
		map.put("timespan", String.valueOf(timeSpan));
		map.put("machineID", machineID);
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);  //调用md5加密方法
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			// Encoding happens after signing, so only the URL carries the encoded form.
			savedToken = URLEncoder.encode(savedToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.wallet.example/api/"+"getEasemobInfo?"+"token="+savedToken+"&"+"source="+source+"&"+"version="+versionName+"&"+"machineID="+machineID+
		"&"+"timespan="+timeSpan+"&"+"MD5="+md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing())
				{
					progressDialog.show();
				}
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)){
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						if (success==1)
						{
							JSONObject ja = jb.getJSONObject("data");
							username=ja.getString("username");
							password=ja.getString("password");
							nickname=ja.getString("nickname");
							xuanyan=ja.getString("xuanyan");
							imusername=ja.getString("imusername");
							impassword=ja.getString("impassword");
							phoneno=ja.getString("phoneno");
							kefuemail=ja.getString("kefuemail");
							// A logged-out user gets the bundled default icon instead of the
							// server's head image.
							if (isLogin){
								headimage=ja.getString("headimage");
							}
							else
							{
								headimage="file:///android_asset/default_icon.png";
							}
							System.out.println(">>>>>>cccc username>>>>>>>>>"+username);
							System.out.println(">>>>>>cccc nickname>>>>>>>>>"+nickname);

							System.out.println(">>>>>>cccc imusername>>>>>>>>>"+imusername);
							edit_IMInfo.putBoolean("isloginIM",true);
							edit_IMInfo.putString("username",username);
							edit_IMInfo.putString("password",password);
							edit_IMInfo.putString("headimage",headimage);
							edit_IMInfo.putString("nickname",nickname);
							edit_IMInfo.putString("xuanyan",xuanyan);
							edit_IMInfo.putString("imusername",imusername);
							edit_IMInfo.putString("impassword",impassword);
							edit_IMInfo.putString("phoneno",phoneno);
							edit_IMInfo.putString("kefuemail",kefuemail);
							// commit writes synchronously, so the credentials are stored before
							// loginIM starts.
							edit_IMInfo.commit();
							loginIM(username,password,imusername);
						}
						else
						{
							if (progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
							startXuanFuService();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						startXuanFuService();
					}
				}
			}
		});
	}
	/**
	 * Logs in with username and password, not imusername; imusername names the conversation whose
	 * unread count is saved.
	 */
	protected void loginIM(String username, String password, final String imusername) {
		EMClient.getInstance().login(username, password, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				// The true flag makes getConversation create the conversation if it does not
				// exist, so the count is available even before any message.
				EMConversation conversation = EMClient.getInstance().chatManager().getConversation(imusername, EaseCommonUtils.getConversationType(1), true);
				int count = conversation.getUnreadMsgCount();
				System.out.println(">>>count>>>>"+count);
				edit_IMInfo=sp_IMInfo.edit();
				edit_IMInfo.putInt("unmsgcount",count);
				edit_IMInfo.commit();
				Message msg = new Message();
				// Forwards the what code set by the caller, so the same login can start the
				// service, open the chat or only log.
				msg.what = what;
				handler.sendMessage(msg);
			}
			@Override
			public void onProgress(int progress, String status) {
			}
			@Override
			public void onError(int code, String message) {
				// A failed chat login falls back to the floating service, as a failed credential
				// request does.
				startXuanFuService();
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}

		});
	}

}

/*
 * Runs the voice-order screen and a grid of six product categories, and keeps the signed-in user's
 * profile flags current. The record button is held down to record: the UI thread starts the
 * recorder, a one-second on-screen counter and a dialog, while a background loop adds up elapsed
 * time and ends the recording at MAX_TIME. RECODE_STATE is shared by the touch handler and that
 * loop, and whichever path first moves it away from RECORD_ING is the one that stops the recorder.
 * Category taps read tag data fetched from the server and cached on the application, plus
 * per-category preference flags, to choose the next screen. The confirm button checks cached
 * login, bank card and pay password flags, which getUserInfo refreshes from the server on each
 * resume.
 */
package com.privovex.onepurse.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.APeertopeerActivity;
import com.privovex.onepurse.BPeertopeerActivity;
import com.privovex.onepurse.CPeertopeerActivity;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.BindBankActivity;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.activity.PayPasswordSetActivity;
import com.privovex.onepurse.activity.PurchaseEntrustActivity;
import com.privovex.onepurse.activity.ThirdTagNewActivity;
import com.privovex.onepurse.bean.TagBean;
import com.privovex.uitl.AudioRecorder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdFragment extends BaseFragment implements OnClickListener{
	private String source;
	private AudioRecorder mr;  
    /**
     * The background loop ends recording when this is reached, and the on-screen counter stops
     * here as well; a value of 0 disables the loop's limit.
     */
    private static int MAX_TIME = 60;    //最长录制时间，单位秒，0为无时间限制 
    private static int MIX_TIME = 1;      //最短录制时间，单位秒，0为无时间限制，建议设为1  
    private static int RECORD_NO = 0;     //不在录音  
    private static int RECORD_ING = 1;    //正在录音  
    private static int RECODE_ED = 2;     //完成录音  
    /**
     * Written on the UI thread and polled by the background recording thread, so it is volatile;
     * moves RECORD_NO, then RECORD_ING, then RECODE_ED, and returns to RECORD_NO after a recording
     * that is too short.
     */
    private static volatile int RECODE_STATE = 0;  //录音的状态  
    /**
     * Seconds accumulated in 0.2 s steps by the background loop and read on the UI thread to
     * decide whether the take was too short.
     */
    private static float recodeTime=0.0f; //录音的时间  
    private static double voiceValue=0.0; //麦克风获取的音量值
    //录音、重听、确认按钮
    private ImageView imgSpeak,ivRelisten,ivSure;
    private TextView luyin_time;

    // 录音时显示Dialog  
    private Dialog dialog;  
    ImageView dialog_img;  
    private Thread recordThread;  
    private MediaPlayer mediaPlayer;//用于录音后的播放
    /**
     * Static, so the play or stop state is shared by every instance of this fragment, not held per
     * view.
     */
    private static boolean playState = false;//播放的状态
    
    
    private RelativeLayout rl_wangdai,rl_yinhanglicai,rl_gupiaojijin,rl_zhongchou,rl_shangpin,rl_shenghuofuwu;
    private ImageView iv_user;
    private SharedPreferences sp;
    private boolean isLogin;
    private int type = 1;
    private Intent intent;
    private MyApplication myApplication;
    private String versionName;
    String hasBankCard,bankName,bankCardNo,hasPayPwd;
    //Tags
    private boolean isShowTagsPage_wangdai = true,isShowTagsPage_yinhanglicai = true,isShowTagsPage_gupiaojijin=true,isShowTagsPage_zhongchou=true,isShowTagsPage_shangpin=true,isShowTagsPage_shenghuofuwu=true;//判断tag对应的页面是否直接展示项目而不必先展示Tag页面
	private TagBean tagBean;
	/**
	 * Holds the six category entries, used by position 0 to 5 in onClick; stays null until the tag
	 * request succeeds, and onClick blocks category taps while it is null.
	 */
	private List<TagBean.Tag> data;
    //存储token
	private String token="";
		
	/**
	 * Reuses tag data cached on the application when present, and fetches it only when it is
	 * absent. The cached account flags and tag-page flags are then loaded and every listener is
	 * wired up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		tagBean = myApplication.tagBean;
		if (tagBean == null) {
			getTagInfo();
		}else{
			data = tagBean.data;
		}
		View view = View.inflate(getActivity(), R.layout.fragment_speak, null);
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		isLogin = sp.getBoolean("isLogin", false);
		hasBankCard = sp.getString("hasBankCard", "");
		bankName = sp.getString("bankName", "");
		bankCardNo = sp.getString("bankCardNo", "");
		hasPayPwd = sp.getString("hasPayPwd", "");
		
		isShowTagsPage_wangdai = sp.getBoolean("isShowTagsPage_wangdai", true);
		isShowTagsPage_yinhanglicai = sp.getBoolean("isShowTagsPage_yinhanglicai", true);
		isShowTagsPage_gupiaojijin = sp.getBoolean("isShowTagsPage_gupiaojijin", true);
		isShowTagsPage_zhongchou = sp.getBoolean("isShowTagsPage_zhongchou", true);
		isShowTagsPage_shangpin = sp.getBoolean("isShowTagsPage_shangpin", true);
		isShowTagsPage_shenghuofuwu = sp.getBoolean("isShowTagsPage_shenghuofuwu", true);
		//获取控件　
		iv_user = (ImageView) view.findViewById(R.id.myData);
		iv_user.setOnClickListener(this);
		ivRelisten = (ImageView) view.findViewById(R.id.ivReListen);
		ivSure = (ImageView) view.findViewById(R.id.ivSure);
		ivRelisten.setOnClickListener(this);
		ivSure.setOnClickListener(this);
		rl_wangdai = (RelativeLayout) view.findViewById(R.id.rl_wangdai);
		rl_yinhanglicai = (RelativeLayout) view.findViewById(R.id.rl_yinhanglicai);
		rl_gupiaojijin = (RelativeLayout) view.findViewById(R.id.rl_gupiaojijin);
		rl_zhongchou = (RelativeLayout) view.findViewById(R.id.rl_zhongchou);
		rl_shangpin = (RelativeLayout) view.findViewById(R.id.rl_shangpin);
		rl_shenghuofuwu = (RelativeLayout) view.findViewById(R.id.rl_shenghuofuwu);
		
		rl_wangdai.setOnClickListener(this);
		rl_yinhanglicai.setOnClickListener(this);
		rl_gupiaojijin.setOnClickListener(this);
		rl_zhongchou.setOnClickListener(this);
		rl_shangpin.setOnClickListener(this);
		rl_shenghuofuwu.setOnClickListener(this);
		//录音的两个原图标(语音录入页面)  
        imgSpeak = (ImageView) view.findViewById(R.id.imageSpeak);  
        luyin_time = (TextView) view.findViewById(R.id.luyin_time);
        // This listener replaces the fragment listener set just above, so taps on this view never
        // reach onClick. Each step is read again from preferences on every tap, because
        // getUserInfo may have rewritten them since. The order is login, then bank card ("1"),
        // then pay password ("1"); the first check that fails shows a toast and opens the screen
        // that fixes it.
        ivSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isLogin = sp.getBoolean("isLogin", false);
				if (isLogin) {
					hasBankCard = sp.getString("hasBankCard", "");
					if (hasBankCard.equals("1")) {
						hasPayPwd = sp.getString("hasPayPwd", "");
						if (hasPayPwd.equals("1")) {
							Intent intent = new Intent(getActivity(),
									PurchaseEntrustActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getActivity(),
									PayPasswordSetActivity.class);
							startActivity(intent);
						}
					} else {
						Toast.makeText(getActivity(), "请先绑定银行卡", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(),
								BindBankActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
        
        // This also replaces the fragment listener. It toggles playback on the static playState.
        ivRelisten.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!playState) {
					ivRelisten.setImageResource(R.drawable.iv_third_playing);
					// A new player is built for every play, so the previous one is released first.
					// A stopped player is kept until the next play press.
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.setDataSource(getAmrPath());
						System.out.println(">>>>>>>>>>>>>>>>>>>>>path:"+getAmrPath());
						mediaPlayer.prepare();
						mediaPlayer.start();
						playState = true;
						// When playback ends on its own, the flag and the icon are reset so the
						// next press plays again rather than trying to stop.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (playState) {
									playState = false;
									ivRelisten.setImageResource(R.drawable.iv_third_play);
								}
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						showPlayError();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						showPlayError();
					} catch (IOException e) {
						e.printStackTrace();
						showPlayError();
					}
				} else {
					// The flag is cleared even when the player has already finished, so the next
					// press always starts a fresh playback.
					ivRelisten.setImageResource(R.drawable.iv_third_play);
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						playState = false;
					} else {
						playState = false;
					}
				}
			}
		});
        // Press starts a recording and release ends it. Returning true consumes the down event so
        // that the matching ACTION_UP is delivered to this listener.
        imgSpeak.setOnTouchListener(new OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                //更改图片  
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                    // A second press while recording is ignored, so a recorder or thread is never
                    // started twice.
                    if(RECODE_STATE != RECORD_ING){  
                        // The old file is removed and the UI counter and dialog start before the
                        // recorder itself starts.
                        scanOldFile();  
                        mr = new AudioRecorder("voice");
                        RECODE_STATE = RECORD_ING;  
                        //开启计时
                        CalTimes();
                        //显示弹窗
                        showVoiceDialog();   
                        try {
							mr.start();
						} catch (IOException e2) {
							e2.printStackTrace();
							RECODE_STATE = RECORD_NO;
							handlerTime.removeCallbacks(runnable);
							dialog.dismiss();
						}
                        mythread();  
                    }  
                    break;  
                case MotionEvent.ACTION_UP:  
                	//释放
                	handlerTime.removeCallbacks(runnable); 
                    if(RECODE_STATE == RECORD_ING){  
                        // Leaving RECORD_ING ends the background loop at its next check. It also
                        // makes the loop's own timeout path skip the stop if it fires later.
                        RECODE_STATE = RECODE_ED;  
                        if(dialog.isShowing()){  
                            dialog.dismiss();  
                        }
                        try {
                            mr.stop();  
                            voiceValue = 0.0;
                            imgSpeak.setImageResource(R.drawable.maikefeng);
                            ivRelisten.setVisibility(View.VISIBLE);
                            ivSure.setVisibility(View.VISIBLE);
                        } catch (IOException e1) {
							e1.printStackTrace();
						}  
                        //录音时间太短则提示录音失败 
                        if(recodeTime < MIX_TIME){  
                            showWarnToast();
                            luyin_time.setText("点击话筒，体验我们全球独创的语音下单、金融跑腿服务"); 
                            RECODE_STATE = RECORD_NO;  
                        }
                    }
                    break;
                default:
                    break;
                }  
                return true;  
                }
            });
            return view;  
	}
	
	/** 
	    * 获取录音文件的路径，文件不存在时先创建
	    */   
	private String getAmrPath(){
		// Uses the same external-storage path that scanOldFile deletes. If createNewFile throws,
		// for example because the folder is absent, the exception is printed and the path is
		// returned anyway.
		File file = new File(Environment.getExternalStorageDirectory(), "my/voice.amr");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Puts playback back to idle after any player error and tells the user.
	 */
	private void showPlayError(){
		playState = false;
		ivRelisten.setImageResource(R.drawable.iv_third_play);
		Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 录音过程中的计时子线程
	 */
	private Runnable ImgThread = new Runnable() {  
		//用于UI更新的Handler  
		Handler imgHandle = new Handler(){  
			// Runs on the thread that created the handler, the UI thread during fragment setup, so
			// the background loop can touch views through it. Message 0 is the timeout stop;
			// message 1 is sent on every 0.2 s tick while recording.
			public void handleMessage(android.os.Message msg) {  
			    switch (msg.what) {  
				case 0:    
				    // This stop only runs if the release handler has not already moved the state
				    // away from RECORD_ING.
				    if(RECODE_STATE == RECORD_ING){  
				        RECODE_STATE = RECODE_ED;  
						if(dialog.isShowing()){  
						    dialog.dismiss();  
						}
						try {
						    mr.stop();  
						    voiceValue = 0.0;
						    imgSpeak.setImageResource(R.drawable.maikefeng);
						    ivRelisten.setVisibility(View.VISIBLE);
						    ivSure.setVisibility(View.VISIBLE);
						} catch (IOException e1) {
							e1.printStackTrace();
						} 
						//录音时间太短,提示录音失败  
		                if(recodeTime < 1){  
		                    showWarnToast();
		                    luyin_time.setText("点击话筒，体验我们全球独创的语音下单、金融跑腿服务"); 
		                    RECODE_STATE = RECORD_NO;  
		                }else {
		                	// Shows whole seconds rounded up and capped at 60. For example,
		                	// recodeTime 3.4 gives (int)3.4 + 1 = 4 seconds, and 60.0 gives 61,
		                	// which is capped to 60.
		                	luyin_time.setText("录音时间：" + ((int)recodeTime+1<=60?(int)recodeTime+1:60) + "秒"); 
		                }
				    }  
				    break;  
				case 1:
					 imgSpeak.setImageResource(R.drawable.maikefeng_press);
			         break;  
				}
			}
		};
		// Resets the elapsed time, then polls every 200 ms while the state is RECORD_ING. Each
		// tick adds 0.2 s, reads the recorder amplitude into voiceValue and asks the handler to
		// show the pressed mic icon. Once recodeTime reaches MAX_TIME it posts message 0 and
		// leaves. An interrupt is only printed and the loop carries on.
		@Override  
		public void run() {  
			recodeTime = 0.0f;  
			while(RECODE_STATE == RECORD_ING){  
		        if(recodeTime >= MAX_TIME && MAX_TIME != 0){  
		           imgHandle.sendEmptyMessage(0);  
		           break;
		        }  
		        else{  
		            try { 
		                Thread.sleep(200);  
		                recodeTime += 0.2;  
		                // The state is checked again after the sleep, so the recorder is not read
		                // after the release handler has stopped it.
		                if(RECODE_STATE == RECORD_ING){  
							voiceValue = mr.getAmplitude();  
		                    imgHandle.sendEmptyMessage(1);  
		                }  
		            } catch (InterruptedException e) {
		            	e.printStackTrace();
		            }
		        }  
			}  
		}
	};
	
	/**
	 * 录音计时
	 */
	Runnable runnable;
	/**
	 * Created as a field on the UI thread, so the counter runnable posted here updates the text
	 * view on that thread.
	 */
	final Handler handlerTime = new Handler();
	/**
	 * Each call builds a fresh runnable with its own count, so every recording starts again from
	 * zero. The ACTION_UP handler and the start-failure path cancel it through the runnable field.
	 */
	void CalTimes(){
		runnable = new Runnable() { 
			int i = 0;
			@Override 
			public void run() {
				// The next tick is posted before the checks below. At the last tick,
				// removeCallbacks then cancels the repost that was just made.
				handlerTime.postDelayed(this, 1000);//设置延迟时间，此处是1秒 
				// ++i runs first, so both sides see the new count: ticks 1 to 9 show "00:01" to
				// "00:09", ticks 10 to 59 show "00:10" to "00:59", and tick 60 stops the counter.
				if (++i>=10&i<MAX_TIME) {
					luyin_time.setText("00:" + i);
				}else if (i<10) {
					luyin_time.setText("00:0" + i);
				}else if (i>=MAX_TIME) {
					handlerTime.removeCallbacks(runnable);
				}
			} 
		};
		handlerTime.postDelayed(runnable, 0);//打开定时器，执行操作
	}
	
	/**
	 * 显示录音时间太短的信息
	 */
	void showWarnToast(){  
        // Builds a custom toast (image plus white text on the record background) centred on
        // screen. It also resets the mic icon and hides the replay and confirm buttons, since a
        // take that is too short leaves nothing to play or submit.
        Toast toast = new Toast(getActivity());  
        LinearLayout linearLayout = new LinearLayout(getActivity());  
        linearLayout.setOrientation(LinearLayout.VERTICAL);  
        linearLayout.setPadding(20, 20, 20, 20);  
   
        // 定义一个ImageView  
		ImageView imageView = new ImageView(getActivity());  
		imageView.setImageResource(R.drawable.voice_to_short);       
   
		TextView mTv = new TextView(getActivity());  
		mTv.setText("时间太短   录音失败");  
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);  
		imgSpeak.setImageResource(R.drawable.maikefeng);
		ivRelisten.setVisibility(View.INVISIBLE);
		ivSure.setVisibility(View.INVISIBLE);
		
        linearLayout.addView(imageView);  
        linearLayout.addView(mTv);  
        linearLayout.setGravity(Gravity.CENTER);  
        linearLayout.setBackgroundResource(R.drawable.record_bg);  
   
        toast.setView(linearLayout);  
        toast.setGravity(Gravity.CENTER, 0, 0);   
        toast.show();  
	}  
	
	/**
	 * 显示录音的弹窗
	 */
	void showVoiceDialog(){  
        //设置全屏
        dialog = new Dialog(getActivity(),R.style.DialogStyle);  
        // A new dialog is stored in the dialog field on every recording, and both stop paths
        // dismiss that field. The title feature must be requested before setContentView, as
        // Android requires.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        dialog.setContentView(R.layout.my_dialog);  
        dialog.show();  
    }
	
	/**
	 * 删除原文件
	 */
	void scanOldFile(){  
		// Deletes the file at the playback path before a new recording starts.
		File file = new File(Environment.getExternalStorageDirectory(), "my/voice.amr");
		if (file.exists()) {
			file.delete();// 如果文件已经存在则删除后重新录制    	
	    }
	}
	
	/**
	 * 用于录音的子线程
	 */
    void mythread() {  
        // Starts a new thread running ImgThread on each press. Both stop paths end it by changing
        // RECODE_STATE rather than by interrupting it.
        recordThread = new Thread(ImgThread);  
        recordThread.start();  
    }  

	/**
	 * The avatar opens or closes the sliding menu of MainActivity, so this fragment must be hosted
	 * there. A category tap made before the tag data arrives shows a toast and requests the tags
	 * again.
	 */
	@Override
	public void onClick(View v) {
		if (data == null && v.getId() != R.id.myData) {
			Toast.makeText(getActivity(), "数据加载中，请稍候", Toast.LENGTH_SHORT).show();
			getTagInfo();
			return;
		}
		switch (v.getId()) {
			case R.id.myData:
				if (((MainActivity)getActivity()).getSlidingMenu().isMenuShowing()) {
					((MainActivity)getActivity()).getSlidingMenu().toggle();
				}else {
					((MainActivity)getActivity()).getSlidingMenu().showMenu();
				}
				break;
				// Every category case follows this pattern, with type 1 to 6 matching data
				// positions 0 to 5. If the tag page is enabled and the category has tags,
				// ThirdTagNewActivity opens; otherwise the list screen opens directly with an
				// empty tag string.
				case R.id.rl_wangdai:
					type = 1;
					if (isShowTagsPage_wangdai) {
						if (data.get(0).tagList == null||data.get(0).tagList.size()<=0) {
							intent = new Intent(getActivity(),
									APeertopeerActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("tag", "");
							startActivity(intent);
						}else {
							intent = new Intent(getActivity(),ThirdTagNewActivity.class);
							intent.putExtra("type", type);
							getActivity().startActivity(intent);
						}
					} else {
						//当isShowTagsPage为false时标签为点击进入的标签的id 展示项目
						String tag = "";
						// For a category with three tags, this builds "1,2,3," and then drops the
						// trailing comma to give "1,2,3". The values are list positions counted
						// from 1, not fields read from the tags. With no tags, the tag string
						// stays "".
						if (data.get(0).tagList != null&&data.get(0).tagList.size()>0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 1; i <= data.get(0).tagList.size(); i++) {
								sb.append(i + ",");
							}
							tag = sb.substring(0, sb.length() - 1);
						}
						intent = new Intent(getActivity(), APeertopeerActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
					break;
				case R.id.rl_yinhanglicai:
					type = 2;
					if (isShowTagsPage_yinhanglicai) {
						if (data.get(1).tagList == null||data.get(1).tagList.size()<=0) {
							intent = new Intent(getActivity(),
									APeertopeerActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("tag", "");
							startActivity(intent);
						}else {
							intent = new Intent(getActivity(),ThirdTagNewActivity.class);
							intent.putExtra("type", type);
							getActivity().startActivity(intent);
						}
					} else {
						//当isShowTagsPage为false时标签为点击进入的标签的id 展示项目
						String tag = "";
						if (data.get(1).tagList != null&&data.get(1).tagList.size()>0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 1; i <= data.get(1).tagList.size(); i++) {
								sb.append(i + ",");
							}
							tag = sb.substring(0, sb.length() - 1);
						}
						intent = new Intent(getActivity(), APeertopeerActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
					break;
				case R.id.rl_gupiaojijin:
					type = 3;
					if (isShowTagsPage_gupiaojijin) {
						if (data.get(2).tagList == null||data.get(2).tagList.size()<=0) {
							intent = new Intent(getActivity(),
									APeertopeerActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("tag", "");
							startActivity(intent);
						}else {
							intent = new Intent(getActivity(),ThirdTagNewActivity.class);
							intent.putExtra("type", type);
							getActivity().startActivity(intent);
						}
					} else {
						//当isShowTagsPage为false时标签为点击进入的标签的id 展示项目
						String tag = "";
						if (data.get(2).tagList != null&&data.get(2).tagList.size()>0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 1; i <= data.get(2).tagList.size(); i++) {
								sb.append(i + ",");
							}
							tag = sb.substring(0, sb.length() - 1);
						}
						intent = new Intent(getActivity(), APeertopeerActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
					break;
				// This category opens BPeertopeerActivity instead of APeertopeerActivity, on both
				// the direct path and the tag-string path.
				case R.id.rl_zhongchou:
					type = 4;
					if (isShowTagsPage_zhongchou) {
						if (data.get(3).tagList == null||data.get(3).tagList.size()<=0) {
							intent = new Intent(getActivity(),
									BPeertopeerActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("tag", "");
							startActivity(intent);
						}else {
							intent = new Intent(getActivity(),ThirdTagNewActivity.class);
							intent.putExtra("type", type);
							getActivity().startActivity(intent);
						}
					} else {
						//当isShowTagsPage为false时标签为点击进入的标签的id 展示项目
						String tag = "";
						if (data.get(3).tagList != null&&data.get(3).tagList.size()>0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 1; i <= data.get(3).tagList.size(); i++) {
								sb.append(i + ",");
							}
							tag = sb.substring(0, sb.length() - 1);
						}
						intent = new Intent(getActivity(), BPeertopeerActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
					break;
				// This category opens CPeertopeerActivity on both paths.
				case R.id.rl_shangpin:
					type = 5;
					if (isShowTagsPage_shangpin) {
						if (data.get(4).tagList == null||data.get(4).tagList.size()<=0) {
							intent = new Intent(getActivity(),
							CPeertopeerActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("tag", "");
						startActivity(intent);
						}else {
							intent = new Intent(getActivity(),ThirdTagNewActivity.class);
							intent.putExtra("type", type);
							getActivity().startActivity(intent);
						}
					} else {
						//当isShowTagsPage为false时标签为点击进入的标签的id 展示项目
						String tag = "";
						if (data.get(4).tagList != null&&data.get(4).tagList.size()>0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 1; i <= data.get(4).tagList.size(); i++) {
								sb.append(i + ",");
							}
							tag = sb.substring(0, sb.length() - 1);
						}
						intent = new Intent(getActivity(), CPeertopeerActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
					break;
				case R.id.rl_shenghuofuwu:
					type = 6;
					if (isShowTagsPage_shenghuofuwu) {
						if (data.get(5).tagList == null||data.get(5).tagList.size()<=0) {
							intent = new Intent(getActivity(),
									APeertopeerActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("tag", "");
							startActivity(intent);
						}else {
							intent = new Intent(getActivity(),ThirdTagNewActivity.class);
							intent.putExtra("type", type);
							getActivity().startActivity(intent);
						}
					} else {
						//当isShowTagsPage为false时标签为点击进入的标签的id 展示项目
						String tag = "";
						if (data.get(5).tagList != null&&data.get(5).tagList.size()>0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 1; i <= data.get(5).tagList.size(); i++) {
								sb.append(i + ",");
							}
							tag = sb.substring(0, sb.length() - 1);
						}
						intent = new Intent(getActivity(), APeertopeerActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("tag", tag);
						startActivity(intent);
					}
					break;
				default:
					// Any other view id stores -1 in type and opens nothing.
					type = -1;
					break;
		}
		
	}

	/**
	 * Refreshes the profile flags when logged in, and returns the recording area to its idle
	 * prompt with replay and confirm hidden. Tag-page flags are read again so that changes saved
	 * by other screens apply.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			getUserInfo();
		}
		luyin_time.setText("点击话筒，体验我们全球独创的语音下单、金融跑腿服务"); 
		ivSure.setVisibility(View.INVISIBLE);
		ivRelisten.setVisibility(View.INVISIBLE);
		isShowTagsPage_wangdai = sp.getBoolean("isShowTagsPage_wangdai", true);
		isShowTagsPage_yinhanglicai = sp.getBoolean("isShowTagsPage_yinhanglicai", true);
		isShowTagsPage_gupiaojijin = sp.getBoolean("isShowTagsPage_gupiaojijin", true);
		isShowTagsPage_zhongchou = sp.getBoolean("isShowTagsPage_zhongchou", true);
		isShowTagsPage_shangpin = sp.getBoolean("isShowTagsPage_shangpin", true);
		isShowTagsPage_shenghuofuwu = sp.getBoolean("isShowTagsPage_shenghuofuwu", true);
	}
	
	/**
	 * Sends a GET with source, the URL-encoded token and the version, using a 16000 ms timeout.
	 * The results are written back to the same preference keys that the confirm button reads.
	 */
	@SuppressLint("ShowToast")
	public void getUserInfo(){
		token = sp.getString("token", "");
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);    //当前请求的缓存时间（毫秒）
		httpUtils.configDefaultHttpCacheExpiry(0);  //默认缓存时间（毫秒）
		httpUtils.configRequestRetryCount(0);  //请求重试次数
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.purse.example/api/getProfile" + "?source="+source +"&token="+token+"&version="+versionName,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
					}
					
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							JSONObject jb = new JSONObject(result);
							String success = jb.getString("success");
							String message = jb.getString("message");
							// success "1" caches the profile and the bank and pay-password flags.
							// "0" shows the server message, and any other value is ignored. Every
							// field is read before the editor opens, so one missing field throws
							// JSONException and nothing is saved.
							if ("1".equals(success)) {
								JSONObject jb2 = jb.getJSONObject("data");
								String gender = jb2.getString("gender");
								String webName = jb2.getString("webName");
								String icon = jb2.getString("icon");
								String hasPayPwd = jb2.getString("hasPayPwd");
								String hasBankCard = jb2.getString("hasBankCard");
								String bankCardNo = jb2.getString("bankCardNo");
								String bankName = jb2.getString("bankName");
								String oldPhone = sp.getString("phone", "");
								Editor edit = sp.edit();
								edit.putString("bankCardNo", bankCardNo);
								edit.putString("bankName", bankName);
								edit.putString("gender", gender);
								edit.putString("webName", webName);
								edit.putString("icon", icon);
								edit.putString("hasPayPwd", hasPayPwd);
								edit.putString("hasBankCard", hasBankCard);
								edit.putBoolean("isUserInfoGot", true);
								edit.commit();
							} else if ("0".equals(success)) {
								Toast.makeText(getActivity(), message+"", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException jex) {
							jex.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Fetches the category tag tree. isTagsGet records whether the last fetch worked. On success,
	 * the parsed bean goes both to this fragment and to the application, so later views of this
	 * fragment skip the request and category taps are no longer blocked.
	 */
	public void getTagInfo(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);    //当前请求的缓存时间（毫秒）
		httpUtils.configDefaultHttpCacheExpiry(0);  //默认缓存时间（毫秒）
		httpUtils.configRequestRetryCount(0);  //请求重试次数
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.purse.example/api/tagFilter"+"?source="+source+"&version="+versionName,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Editor edit = sp.edit();
						edit.putBoolean("isTagsGet", false);
						edit.commit();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Editor edit = sp.edit();
						edit.putBoolean("isTagsGet", true);
						edit.commit();
						String result = arg0.result;
						Log.i("tags", result);
						Gson gson = new Gson();
						tagBean = gson.fromJson(result, TagBean.class);
						myApplication.tagBean = tagBean;
						data = tagBean.data;
					}
				});
	}
}

/*
 * Lists the signed-in user's bank cards. getDataOfBankCardList signs token, source, version and a
 * timestamp in seconds with MD5 and sends a GET. On success 1 it replaces the list with the parsed
 * cards plus one empty BankCardBean at the end, then attaches a new BankCardAdapter. The list is
 * fetched in onCreate and again in every onResume, and shuaxin queues another fetch through a
 * Handler.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.BankCardAdapter;
import com.privovex.onepurse.bean.BankCardBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡管理界面
 */
public class BankCardManagerActivity extends Activity {
	//返回，listview
	private ImageView iv_back;
	private ListView lv;
	//适配器，联网数据，数据集合
	private BankCardAdapter adapter;
	private List<BankCardBean> list;
	//程序全局属性
	private MyApplication myApplication;
	private SharedPreferences sp;
	//进度条
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank_card_manager);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		myApplication = (MyApplication) this.getApplication();
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.lv);
		getDataOfBankCardList();

	}
	
	/**
	 * 获取用户的银行卡列表
	 */
	public void getDataOfBankCardList(){
		// Caching off and no retries, so every call reaches the server and returns current cards.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		String token =sp.getString("token", "");
		String source = "SOURCE_ID_PLACEHOLDER";
		String versionName = myApplication.getVersionName();  
		long l = System.currentTimeMillis();
		long timespan = l / (1000);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timespan));
		String MD5code = "";
		try {
			String snString = CommonUtil.getSnString(map);
			MD5code = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Encoding happens after signing, so the MD5 covers the raw token while the URL carries
		// the encoded one; on encoding failure the raw token is used.
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = "https://api4app.wallet.example/api/getUserBankList?token=" + token+ "&source=" + source + "&version=" + versionName + "&timespan="+ timespan + "&MD5=" + MD5code;
		// 只记录接口地址，不把token写进日志
		Log.i("获取用户银行卡列表url：", url.substring(0, url.indexOf('?')));
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = arg0.result;
						Log.i("获取用户银行卡列表result：", "length=" + (result == null ? 0 : result.length()));
						try {
							JSONObject jb = new JSONObject(result);
							int success = jb.getInt("success");
							// Only 0 and 1 are handled; any other value leaves the list unchanged.
							if (success == 0) {
								String message = jb.getString("message");
								Toast.makeText(BankCardManagerActivity.this, "错误信息:"+ message, Toast.LENGTH_SHORT).show();
							} else if (1 == success) {
								JSONArray ja = (JSONArray) jb.get("data");
								Gson gson = new Gson();
								// Each load builds a new list and adapter, so earlier data is
								// replaced, not appended. With two cards from the server, the
								// adapter receives three items, the last one empty.
								list = gson.fromJson(ja.toString(),new TypeToken<List<BankCardBean>>() {}.getType());
								list.add(new BankCardBean());  //添加一个布局Item,其实Bean的值什么也没有，只是标识，来加载一个布局
								adapter = new BankCardAdapter(
										BankCardManagerActivity.this, list);
								lv.setAdapter(adapter);
								
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
				});
	}
	

	// 告诉系统统计SDK当前Activity已经显示在前台
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate, so the first open sends the request twice,
		// and each return to this screen reloads the cards.
		getDataOfBankCardList();
		MobclickAgent.onResume(this);
	}
	
	

	/**
	 * The Handler binds to the calling thread's Looper, so the fetch runs after the current
	 * message finishes; calling this from a thread without a Looper throws.
	 */
	public void shuaxin() {
		Log.i("刷新", "...... refresh ...... ");
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				getDataOfBankCardList();// 动态更新数据

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the same application-wide fromArticle flag on pause.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

}

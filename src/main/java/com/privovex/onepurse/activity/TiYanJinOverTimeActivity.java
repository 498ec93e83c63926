/*
 * Shows the user's expired trial-fund records, with a back button as the only control. onCreate
 * prepares the dialog and list, then calls getTYJOverTimeData once. The request is built and
 * signed like the available-records one but calls getUnAvailableOJG. Its data is a JSON array,
 * parsed straight into items and appended to lists. No refresh listener is registered, so records
 * load once per creation.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.TiYanJinAdapter;
import com.privovex.onepurse.bean.TiYanJinBean;
import com.privovex.onepurse.bean.TiYanJinBean.TYJitem;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiYanJinOverTimeActivity extends Activity implements OnClickListener  {
    
	private ImageView img_tyj_overtime_back;
	private PullToRefreshListView  list_overtime_record;
	TiYanJinAdapter adapter;
	private String  token;
	private MyProgressDialog progressDialog;
	private String source;
	private MyApplication myApplication;
	private String  versionName;
	private SharedPreferences sp;
	TiYanJinBean bean;
	List<TYJitem>  lists;
	/**
	 * Holds only the most recent parsed response; lists accumulates across responses.
	 */
	List<TYJitem>  templist;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallet_tiyanjin_overtime);
		
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		myApplication=(MyApplication) getApplication();
		source=myApplication.source;
		versionName=myApplication.getVersionName();
		
		img_tyj_overtime_back = (ImageView)findViewById(R.id.img_tyj_overtime_back);
		img_tyj_overtime_back.setOnClickListener(this);
		
		list_overtime_record = (PullToRefreshListView) findViewById(R.id.list_overtime_record);
		lists = new ArrayList<TiYanJinBean.TYJitem>();
		// The only load this screen performs.
		getTYJOverTimeData(token,source,versionName);
		
	}

	private void getTYJOverTimeData(String token, String source,
			String versionName) {
		
		// The token comes from the "user_info" preferences, empty when absent.
		sp = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		String token1 = sp.getString("token", "");
		
		HttpUtils  httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);// 取消缓存
		httpUtils.configDefaultHttpCacheExpiry(0);// 取消缓存
		httpUtils.configRequestRetryCount(0);//取消失败重试，包括超时重试次数
		long	spu;	//时间戳  Unix时间格式（秒）
		// Seconds since the epoch, used both in the signature and in the query.
		spu = System.currentTimeMillis()/1000;
		HashMap<String, String> map_tyj = new HashMap<String,String>();
		String	MD5 = "";
		map_tyj.put("token",token1);
		map_tyj.put("source",source);
		map_tyj.put("version",versionName);
		// The signature covers these four values with the token still unencoded.
		map_tyj.put("timespan",String.valueOf(spu));
		try {
			String	sn = CommonUtil.getSnString(map_tyj);
			MD5=CommonUtil.Md5(sn);
		
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 algorithm only prints the error; the request is sent with an empty
			// MD5.
			e.printStackTrace();
		}
		
		try {
			// Only the token is encoded for the URL.
			token1 = URLEncoder.encode(token1, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String  url = "https://api.app-host.example/api/getUnAvailableOJG?token="+token1+"&source="+source+"&version="+versionName+"&timespan="+spu+"&MD5="+MD5;
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, 
				new RequestCallBack<String>(){
			
			@Override
			public void onStart() {
			
				super.onStart();
				if(!progressDialog.isShowing()){
					progressDialog.show();
					}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Ends the refresh state even on failure.
				list_overtime_record.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> r_info) {
				
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				String	result = r_info.result;
				System.out.println(">>>>>>>>>tyj result>>>>>>>>"+result);
				if(!TextUtils.isEmpty(result)){
					Gson  gson =  new Gson();
					JSONObject  jb;
					try {
						jb = new JSONObject(result);
						int	ret =  jb.getInt("success");
						if(ret == 1){
							
							// data must be an array here; an object throws a ClassCastException,
							// which ends in the parse-error toast.
							JSONArray  ja = (JSONArray)jb.get("data");
							// The TypeToken keeps the generic element type, so Gson builds TYJitem
							// objects rather than maps.
							templist= gson.fromJson(ja.toString(),new TypeToken<List<TiYanJinBean.TYJitem>>() {}.getType());
							
							lists.addAll(templist);
							System.out.println(">>>>lists.size>>>>>>>>>>>"+lists.size());
							// An empty array shows a toast and returns before any adapter exists,
							// so the list stays blank.
							if(lists.size() ==0){
								Toast.makeText(TiYanJinOverTimeActivity.this, "没有过期体验金", Toast.LENGTH_SHORT).show();
								list_overtime_record.onRefreshComplete();
								return;
							}else{
								
	    						if(adapter == null){
	    							// Flag 1 here, where the available-records screen passes 0.
	    							adapter = new TiYanJinAdapter(TiYanJinOverTimeActivity.this, lists, 1);
	    							list_overtime_record.setAdapter(adapter);
	    						}else{
	    							adapter.notifyDataSetChanged();
	    						}
							}
						}else{
							String message = jb.getString("message");
							Toast.makeText(TiYanJinOverTimeActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						
					} catch (Exception e) {
						Toast.makeText(TiYanJinOverTimeActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}						
				}
				// Reached on every success path except the empty-list return, which completes the
				// refresh itself.
				list_overtime_record.onRefreshComplete();
			}
			});
	}

	
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_tyj_overtime_back:
			finish();
			break;

		default:
			break;
		}
		
	}

}

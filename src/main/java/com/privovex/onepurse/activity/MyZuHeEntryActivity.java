/*
 * Shows the signed-in user's combinations in a pull-to-refresh list, fetched page by page with a
 * signed GET request, plus an edit toggle and a footer that links to the add and rule pages. Every
 * resume posts a reset that clears the list, drops the adapter and loads page 1. Pull-down does
 * the same reset, and pull-up appends the next page. The adapter, the edit toggle and the item
 * click all share lists, and adapter == null means the next successful load builds and sets a new
 * adapter. The progress dialog, the list, the error text and the retry button swap visibility
 * around each request.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ZuHeEntryAdapter;
import com.privovex.onepurse.bean.ZuHeBean;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 未进入组合


public class MyZuHeEntryActivity extends Activity implements OnClickListener {

	private ListView lv;
	private ImageView iv_back;
	private PullToRefreshListView ptrlv;
	private ZuHeEntryAdapter adapter;
	
	/**
	 * Backing rows for the adapter; cleared on every refresh and appended to on each successful
	 * page, so pages build up in load order.
	 */
	private List<ZuHeBean> lists;
	/**
	 * The 1-based page to request; pull-up increments it before the request, and every refresh
	 * resets it to 1.
	 */
	private int pageIndex;
	private int pageSize;
	
	// 进度框
	private MyProgressDialog progressDialog;
	// 中间文本框
	private TextView tv_net_wrong;
	// 再来一次按钮
	private Button bt_again;
	private SharedPreferences sp;
	private String token;
	private String source;
	private String versionName;
	private HttpUtils httpUtils;
	private MyApplication myApplication;
	private View footer;
	private RelativeLayout rl_add;
	
	private TextView tv_edit;
	/**
	 * Edit mode flag, copied into every ZuHeBean.isClick so the adapter can draw each row in the
	 * matching mode.
	 */
	private boolean isClick = false;
	private TextView tv_regular;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zuhe);
		
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode flags every loaded row, relabels the button and removes the
				// add/rule footer. The else branch reverses each step and adds the footer back.
				if (!isClick) {
					isClick = true;
					for (ZuHeBean bean : lists) {
						bean.isClick = isClick;
					}
					System.out.println(">>>>>>>>isclick 点编辑>>>>>>>>"+isClick);
					tv_edit.setText("完成");
					// 空判定
					if (adapter == null) {
						adapter = new ZuHeEntryAdapter(MyZuHeEntryActivity.this, lists);
						ptrlv.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					lv.removeFooterView(footer);
				}else {
					isClick = false;
					for (ZuHeBean bean : lists) {
						bean.isClick = isClick;
					}
					System.out.println(">>>>>>>>isclick 点编辑>>>>>>>>"+isClick);
					tv_edit.setText("编辑");
					// 空判定
					if (adapter == null) {
						adapter = new ZuHeEntryAdapter(MyZuHeEntryActivity.this, lists);
						ptrlv.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					lv.addFooterView(footer);
				}
			}
		});
		
		lists = new ArrayList<ZuHeBean>();
		pageIndex = 1;
		pageSize = 10;
		
		progressDialog = new MyProgressDialog(this);
		// 设置不可取消
		progressDialog.setCanceledOnTouchOutside(false);
		// 登录相关
		sp = getSharedPreferences("user_info",
				MODE_PRIVATE);
		token = sp.getString("token", "");
		
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ptrlv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		lv = ptrlv.getRefreshableView();
		// 添加脚布局
		footer = View.inflate(this, R.layout.item_zuhe_add_regular, null);
		rl_add = (RelativeLayout) footer.findViewById(R.id.rl_add);
		rl_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳到添加页
				Intent intent = new Intent(MyZuHeEntryActivity.this, PropertyActivity.class);
				intent.putExtra("where", "zuhe_entry");
				startActivity(intent);
			}
		});
		tv_regular = (TextView) footer.findViewById(R.id.tv_regular);
		tv_regular.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到规则页
				Intent intent = new Intent(MyZuHeEntryActivity.this, ZuHeRuleDescriptionActivity.class);
				startActivity(intent);
			}
		});
		// The footer is present in normal mode; the edit toggle removes it and adds it back.
		lv.addFooterView(footer);
		
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
        bt_again = (Button) findViewById(R.id.bt_again);
        bt_again.setOnClickListener(this);
		// 设置 刷新监听
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新文字
				String label = DateUtils.formatDateTime(MyZuHeEntryActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 重置页码
				pageIndex = 1;
				// 清空原有数据
				lists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Nulling the adapter makes the next successful load call setAdapter with a new
				// adapter instead of notifying the old one.
				adapter = null;
				loadData(pageIndex, pageSize, token, source, versionName);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 递增页码
				pageIndex++;
				loadData(pageIndex, pageSize, token, source, versionName);

			}
		});
		// 设置 item 监听
		ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 跳转到资产配置
				Intent intent = new Intent(MyZuHeEntryActivity.this, MyZuHeAssertAllocationActivity.class);
				// arg2 - 1 maps the list position to an index in lists, treating the first row as
				// a non-data header: position 1 opens lists.get(0).
				intent.putExtra("id", lists.get(arg2 - 1).iD);
				startActivity(intent);
			}
		});
	}

	private void loadData(int pageIndex, int pageSize, String token,
			String source, String versionName) {
		// 登录相关
		String spToken = sp.getString("token", "");
		// Caching and retries are switched off, so each refresh goes to the server once and a
		// failure is reported straight away.
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);
        // Unix time in seconds, sent as timespan and included in the signed values.
        long timespan = System.currentTimeMillis() / 1000;
		// 计算MD5
		Map<String, String> map_sn = new HashMap<String, String>();
		map_sn.put("token", spToken);
		map_sn.put("pageIndex", String.valueOf(pageIndex));
		map_sn.put("pageSize", String.valueOf(pageSize));
		map_sn.put("source", source);
		map_sn.put("version", versionName);
		map_sn.put("timespan", String.valueOf(timespan));
		String sn = "";
		String data = "";
		try {
			sn = CommonUtil.getSnString(map_sn);
			data = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// encode UTF-8
		String token_encode = sp.getString("token", "");
		try {
			token_encode = URLEncoder.encode(token_encode, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.portfolio.example/api/getCombinationListByUserID?pageIndex="+pageIndex+"&pageSize="+pageSize
				+"&token="+token_encode+"&source="+source+"&version="+versionName+"&timespan="+timespan+"&MD5="+data;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				 if (progressDialog.isShowing()) {
	                    progressDialog.dismiss();
	                }
	                // On a network failure the list is hidden and the error text and retry button
	                // are shown. Every outcome calls onRefreshComplete to end the pull indicator.
	                ptrlv.setVisibility(View.GONE);
	                tv_net_wrong.setVisibility(View.VISIBLE);
	                bt_again.setVisibility(View.VISIBLE);
	                ptrlv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				 	if (progressDialog.isShowing()) {
	                    progressDialog.dismiss();
	                }
	                ptrlv.setVisibility(View.VISIBLE);
	                tv_net_wrong.setVisibility(View.GONE);
	                bt_again.setVisibility(View.GONE);
	                
	                String result = arg0.result;
	                System.out.println(">>>>....result:"+result);
	                try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// Any nonzero success counts as success: the data array is parsed into
						// beans and appended to lists.
						if (success != 0) {
							// 成功
		                    Gson gson = new Gson();
							List<ZuHeBean> tempList = gson.fromJson(jb.get("data").toString(),
									new TypeToken<List<ZuHeBean>>() {
									}.getType());
							lists.addAll(tempList);
							// Applying isClick to all rows again gives the newly loaded rows the
							// current edit mode.
							for (ZuHeBean bean : lists) {
								bean.isClick = isClick;
							}
							// 空判定
							if (adapter == null) {
								adapter = new ZuHeEntryAdapter(MyZuHeEntryActivity.this, lists);
								ptrlv.setAdapter(adapter);
							}else {
								adapter.notifyDataSetChanged();
							}
							ptrlv.onRefreshComplete();
						}else{
							// 失败
							String message = jb.getString("message");
							Toast.makeText(MyZuHeEntryActivity.this, message, Toast.LENGTH_SHORT).show();
							ptrlv.onRefreshComplete();
						}
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    ptrlv.setVisibility(View.GONE);
	                    tv_net_wrong.setVisibility(View.VISIBLE);
	                    bt_again.setVisibility(View.VISIBLE);
	                    ptrlv.onRefreshComplete();
	                }
			}

			// 访问前调用
			@Override
			public void onStart() {
				super.onStart();
				// Before each request the dialog is shown and the list, error text and retry
				// button are hidden; whichever callback follows restores the views.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Retry requests the current pageIndex again, so after a failed pull-up the same page is
		// requested.
		case R.id.bt_again:
			// 再来一次
			loadData(pageIndex, pageSize, token, source, versionName);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the application-wide fromArticle flag whenever this screen pauses.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading on every resume refreshes the list when returning from the add page or any
		// other screen.
		shuaxin();
		
		MobclickAgent.onResume(this);
	}
	
	public void shuaxin() {
		Log.i("刷新", "...... refresh ...... ");
		// Posting to a Handler runs the reset after onResume returns, through the message queue of
		// the thread that created it.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 重置页码
				pageIndex = 1;
				// 清空原有数据
				lists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				loadData(pageIndex, pageSize, token, source, versionName);
			} 
		});
	}
	
}

/*
 * Shows a paged list of comments for one product, fetched by HTTP GET and shown in a
 * pull-to-refresh list. onResume and pull-down both reset to page 1, clear the shared comment
 * list, drop the adapter and call getCommentList. Pull-up moves to the next page and appends its
 * items. The request callbacks switch between the list and the network-error views, and the retry
 * button asks again for the current page. The write icon opens the comment-writing screen for
 * logged-in users, passing the same productId and commentType, and opens login for everyone else.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ProductCommentAdapter;
import com.privovex.onepurse.bean.ProductComment;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCommentActivity extends Activity implements View.OnClickListener {
	private MyApplication myApplication;

	private PullToRefreshListView ptrlv;
	private ListView listview;
	private PopupWindow popupwindow;
	private EditText edit_write;
	/**
	 * Holds every page fetched since the last reset; the adapter is built on this same list, so
	 * appending and calling notifyDataSetChanged shows the new rows.
	 */
	private List<ProductComment> listComment;
	/**
	 * Holds only the page most recently parsed, before it is appended to listComment.
	 */
	private List<ProductComment> listAddItem;
	private ProductCommentAdapter commentAdapter;
	private int productId;
	private ImageView img_write;
	private Intent intent;
	private SharedPreferences sp;
	private boolean isLogin;

	/**
	 * One-based page number: set back to 1 on resume and pull-down, and increased by one on
	 * pull-up.
	 */
	int pageIndex = 1;
	int pageSize = 10;
	int i = 0;

	private MyProgressDialog progressDialog;

	private String source;
	private String versionName;
	private String token;
	private ImageView imgGoBack;
	private Button bt_again;
	private TextView tv_net_wrong;
	/**
	 * Taken from the intent and passed on to both the list request and the write screen.
	 */
	private int commentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comments);

		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false); // 设置进度条外不可点击

		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);

		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Re-read in onClick, because logging in happens in another screen after this one is
		// created.
		isLogin = sp.getBoolean("isLogin", false);

		imgGoBack = (ImageView) findViewById(R.id.img_goback);
		imgGoBack.setOnClickListener(this);

		img_write = (ImageView) findViewById(R.id.img_write);
		img_write.setOnClickListener(this);

		intent = getIntent();
		// A missing extra gives 0 for both productId and commentType.
		productId = intent.getIntExtra("productId", 0);
		commentType = intent.getIntExtra("commentType", 0);
		System.out.println(">>>pid123>>>>>>>" + productId);
		listComment = new ArrayList<ProductComment>();

		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		token = sp.getString("token", "");

		ptrlv = (PullToRefreshListView) findViewById(R.id.list_comentContent);
		// BOTH is needed so that both the pull-down and pull-up callbacks below fire.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH); // 设置上拉下拉都可以更新
		listview = ptrlv.getRefreshableView();
		listview.setDividerHeight(7);

		//下拉刷新方法
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			//下拉
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ProductCommentActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset sequence: clearing the list and notifying the still-bound adapter empties
				// the visible rows, and nulling the adapter makes the next successful response
				// create and attach a new one.
				pageIndex = 1;
				listComment.clear();
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
				commentAdapter = null;
				getCommentList(productId, source, versionName, pageIndex, pageSize, commentType);
			}

			//上拉
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number rises before the request and is not lowered on failure, so a
				// retry asks for the same page again.
				pageIndex++;
				getCommentList(productId, source, versionName, pageIndex, pageSize, commentType);
			}

		});

	}

	//请求评论列表
	private void getCommentList(int productId, String source, String versionName, int pageIndex, int pageSize,
			int commentType) {
		HttpUtils httpUtils = new HttpUtils(16 * 1000); // 超时
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存为0，不缓存数据
		httpUtils.configDefaultHttpCacheExpiry(0); // 设置默认为0
		httpUtils.configRequestRetryCount(0); // 请求失败后的重试次数
		// Seconds since the epoch; for example, 1234567 ms gives 1234. The same value goes into
		// the signed map and into the URL.
		long timeSpan = System.currentTimeMillis() / 1000l;

		// These seven entries are joined by CommonUtil.getSnString and hashed by CommonUtil.Md5 to
		// produce the MD5 query parameter.
		HashMap<String, String> map = new HashMap<>();
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("productId", String.valueOf(productId));
		map.put("commentType", String.valueOf(commentType));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		// 求出请求参数的MD5签名
		String MD5 = "";
		// If the hash algorithm is unavailable, MD5 stays empty and the request is still sent with
		// an empty MD5 value.
		try {
			String requestString = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(requestString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Carries every value from the signed map, with MD5 added last.
		String url = "https://api.comment-service.example/api/getCommentList?productId=" + productId + "&source=" + source
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&version=" + versionName + "&commentType="
				+ commentType + "&timespan=" + timeSpan + "&MD5=" + MD5;

		System.out.println(">>>>>>url1>>>>>" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the list is hidden and the error text and retry button are shown;
				// onRefreshComplete stops the pull animation.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);

				ptrlv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ptrlv.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);

				String result = responseInfo.result;
				System.out.println(">>>>>>>result123>>>>" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jo = new JSONObject(result);
						// Expects a top-level "data" array. A missing key or a value of another
						// type throws, and the catch below shows a toast.
						JSONArray ja = (JSONArray) jo.get("data");
						listAddItem = new ArrayList<ProductComment>();
						listAddItem = gson.fromJson(ja.toString(), new TypeToken<List<ProductComment>>() {
						}.getType());
						System.out.print(">>>>ccccc>>>>>>" + listAddItem.size());

						// A page with zero items leaves the list as it was.
						listComment.addAll(listAddItem);
						if (listComment.size() > 0) {
							// The first non-empty result after a reset creates and attaches the
							// adapter. Later pages only notify it: for example, 10 items on page 1
							// and 5 on page 2 give 15 rows.
							if (commentAdapter == null) {
								commentAdapter = new ProductCommentAdapter(ProductCommentActivity.this, listComment);
								ptrlv.setAdapter(commentAdapter);
							} else {
								i++;
								commentAdapter.notifyDataSetChanged();
							}
						}
						ptrlv.onRefreshComplete();
					} catch (Exception e) {
						ptrlv.onRefreshComplete();
						Toast.makeText(ProductCommentActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				// All three views are hidden while the dialog shows; the success or failure
				// callback then decides which ones become visible.
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_write:
			// Read fresh, so a login finished in LoginActivity counts without restarting this
			// screen.
			isLogin = sp.getBoolean("isLogin", false);
			if (!isLogin) {
				Toast.makeText(ProductCommentActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ProductCommentActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent =new Intent(this, ProductCommentWriteActivity.class);
				intent.putExtra("productId", productId);
				intent.putExtra("commentType", commentType);
				startActivity(intent);
			}
			break;
		case R.id.img_goback:
			ProductCommentActivity.this.finish();
			break;
		case R.id.bt_again:
			// Retries with the current pageIndex, and the result is appended to whatever
			// listComment already holds.
			getCommentList(productId, source, versionName, pageIndex, pageSize, commentType);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears an application-wide flag each time this screen leaves the foreground.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and again on returning from the write screen, so the list reloads
		// from page 1 and includes a newly added comment.
		pageIndex =1;
		listComment.clear();
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
		commentAdapter = null;
		getCommentList(productId, source, versionName, pageIndex, pageSize, commentType);
		MobclickAgent.onResume(this);
	}
}

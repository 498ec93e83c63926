/*
 * Shows a paged list of comments for one article and lets a logged-in user post a new one.
 * onCreate reads the article id from the launching Intent, and the login flag and token from the
 * "user_info" preferences, then requests page 1. Pull-down reloads from page 1 and pull-up asks
 * for the next page, both through getCommentList, which appends each page to listComment behind
 * one ProductCommentAdapter. The write button opens a popup whose submit button calls addComment,
 * and a successful post clears the list and reloads page 1. Every request carries an MD5 signature
 * of its parameters and a timestamp in seconds.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.privovex.onepurse.view.CircleImageView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章评论列表
 */
public class ArticleCommentActivity extends Activity implements
		View.OnClickListener {

	private ImageView imgGoBack;// 返回
	private ImageView img_write;// 写评论
	private TextView txtTime;
	private TextView txtTitle;
	private TextView txtUserName;
	private TextView txtcommentContent;
	private CircleImageView img_userface;
	private RelativeLayout rl_comment;
	private ListView listview;
	private Intent intent;
	/**
	 * pageIndex is 1-based. Pull-down resets it to 1 and pull-up increments it before requesting,
	 * so the third pull-up after a fresh load asks for page 4 with pageSize 10.
	 */
	int pageIndex = 1;
	int pageSize = 10;
	String source;
	String versionName;
	String articleId;
	String token;
	/**
	 * listAddItem holds only the page parsed last, while listComment accumulates every page shown
	 * and is the list the adapter holds, so it is cleared in place rather than replaced.
	 */
	List<ProductComment> listAddItem;
	List<ProductComment> listComment;

	private PullToRefreshListView list_comentContent;
	ProductCommentAdapter commentAdapter;
	private boolean isLogin;
	private MyProgressDialog progressDialog;
	private SharedPreferences sp;
	private PopupWindow popupwindow;// 输入对话框
	private EditText edit_write;// 输入框
	MyApplication myApplication;
	/**
	 * 显示数据失败时，显示控件
	 */
	private TextView tv_net_wrong;
	private Button bt_again;// 再次加载按钮
	TextView txt_submint_comment;// 发布评论
	TextView txt_cancel_submit;// 取消对话框
	private int count;
	int i = 0;// 计数器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comments);
		sp=getSharedPreferences("user_info", MODE_PRIVATE);
		isLogin=sp.getBoolean("isLogin", false);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		imgGoBack = (ImageView) findViewById(R.id.img_goback);
		imgGoBack.setOnClickListener(this);
		img_write = (ImageView) findViewById(R.id.img_write);
		img_write.setOnClickListener(this);
		intent = getIntent();
		articleId = intent.getStringExtra("articleId");
		listComment = new ArrayList<ProductComment>();
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		token=sp.getString("token", "");
		list_comentContent = (PullToRefreshListView) findViewById(R.id.list_comentContent);
		// BOTH turns on pull-down to reload and pull-up to load more.
		list_comentContent.setMode(PullToRefreshBase.Mode.BOTH);
		listview = list_comentContent.getRefreshableView();
		listview.setDividerHeight(7);// 设置listView分隔线间距
		// Set a listener to be invoked when the list should be refreshed.
		list_comentContent
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								ArticleCommentActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Resetting to page 1 and emptying the shared list before the request
						// keeps the reload from appending onto old pages. Nulling the adapter
						// makes onSuccess build and attach a new one.
						pageIndex = 1;
						listComment.clear();
						if (commentAdapter != null) {
							commentAdapter.notifyDataSetChanged();
						}
						commentAdapter = null;
						getCommentList(Integer.parseInt(articleId), source,versionName, pageIndex, pageSize);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex++;
						getCommentList(Integer.parseInt(articleId), source,
								versionName, pageIndex, pageSize);
					}

				});
		// articleId is parsed as an int here and on every request, so a missing or non-numeric
		// extra makes Integer.parseInt throw.
		getCommentList(Integer.parseInt(articleId), source, versionName,
				pageIndex, pageSize);

	}

	/**
	 * Fetches one page with a GET whose query repeats the signed parameters plus the MD5, and
	 * drives the screen state. onStart shows the progress dialog and hides the list and the error
	 * views, onFailure shows the error text and retry button, and onSuccess shows the list and
	 * appends the parsed page. Both outcome callbacks end the pull-to-refresh animation so the
	 * list can be pulled again.
	 */
	private void getCommentList(int productId, String source,
			String versionName, int pageIndex, int pageSize) {
		// 16000 ms timeout, caching off so each page is fetched fresh, and no automatic retries.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long l = System.currentTimeMillis();
		// Seconds timestamp; for example 123456789 ms gives 123456. The same value goes into the
		// signed map and the query.
		long timespan = l / (1000);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", String.valueOf(productId));
		map.put("commentType", "1");
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timespan));
		// If the MD5 algorithm is unavailable, MD5code stays empty and the request is still sent.
		String MD5code = "";
		try {
			String snString = CommonUtil.getSnString(map);
			MD5code = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url="https://api4app.wallet.example/api/getCommentList?productId=" + productId
		+ "&source=" + source +
				"&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&version="
				+ versionName + "&commentType=1"
				+ "&timespan=" + timespan + "&MD5=" + MD5code;
		System.out.println(">>>>>>url1>>>>>" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						list_comentContent.setVisibility(View.GONE);
						tv_net_wrong.setVisibility(View.VISIBLE);
						bt_again.setVisibility(View.VISIBLE);
						list_comentContent.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						list_comentContent.setVisibility(View.VISIBLE);
						tv_net_wrong.setVisibility(View.GONE);
						bt_again.setVisibility(View.GONE);

						String result = responseInfo.result;
						System.out.println(">>>>>>>result123>>>>" + result);
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jsonobject = new JSONObject(result);
								// "data" must be a JSON array; anything else throws, which the
								// catch below turns into the parse-error toast.
								JSONArray ja = (JSONArray) jsonobject
										.get("data");
								listAddItem = new ArrayList<ProductComment>();
								listAddItem = gson.fromJson(ja.toString(),
										new TypeToken<List<ProductComment>>() {
										}.getType());
								System.out.print(">>>>ccccc>>>>>>"
										+ listAddItem.size());
								listComment.addAll(listAddItem);
								// While the accumulated list is empty no adapter is created or
								// notified. The first non-empty result creates the adapter over
								// listComment, and later pages only notify it.
								if(listComment.size()>0){
									if(commentAdapter==null){
										commentAdapter=new ProductCommentAdapter(ArticleCommentActivity.this, listComment);
										list_comentContent.setAdapter(commentAdapter);
									}else{
										i++;
										commentAdapter.notifyDataSetChanged();
									}
								}
								list_comentContent.onRefreshComplete();
							} catch (Exception e) {
								Toast.makeText(ArticleCommentActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
								list_comentContent.onRefreshComplete();
							}
						} else {
							list_comentContent.onRefreshComplete();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						// The list stays hidden while loading; onSuccess or onFailure makes it
						// visible again or shows the retry views.
						list_comentContent.setVisibility(View.GONE);
						tv_net_wrong.setVisibility(View.GONE);
						bt_again.setVisibility(View.GONE);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_goback:
			finish();
			break;
		case R.id.img_write:
			// Read again on each click because the user may have logged in through LoginActivity
			// after this screen was created.
			isLogin=sp.getBoolean("isLogin", false);
			if(!isLogin){
				Toast.makeText(ArticleCommentActivity.this,
						"请先登录", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(ArticleCommentActivity.this,LoginActivity.class);
				startActivity(intent);
			}else{
				// The write button toggles the popup: a second tap while it shows only closes it.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
						return;
				} else {
					// A fresh popup is built each time, so the input field starts empty.
					createPopupWindowView();
					popupwindow.showAsDropDown(v, 0, 5);// 设置弹出框的位置
				}
			}
			break;
		case R.id.txt_cancel_submit:
			popupwindow.dismiss();
			break;
		case R.id.txt_submit_comment:
			// addComment reads the typed text before the popup is dismissed. The popup closes even
			// when the text is empty.
			addComment(Integer.parseInt(articleId),source,versionName,token);
			popupwindow.dismiss();
			break;
		// Retry reuses the current pageIndex, so after a failed pull-up the same page is requested
		// again.
		case R.id.bt_again:
			getCommentList(Integer.parseInt(articleId), source, versionName,
					pageIndex, pageSize);
			break;
		}
	}
	/**
	 * 添加评论的网络请求
	 */
	private void addComment(int productid, String source, String versionName, String token) {
		String token2=sp.getString("token", "");
		String strComment=edit_write.getText().toString();
		if(!TextUtils.isEmpty(strComment)){
		long l = System.currentTimeMillis();
		long timespan = l / (1000);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", String.valueOf(productid));
		map.put("token", token2);
		map.put("commentContent", strComment);
		map.put("commentType", "1");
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
		HttpUtils httpUtils=new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		RequestParams params=new RequestParams();
		// The signature covers the raw token while the body carries its URL-encoded form; if
		// encoding fails, the raw token is sent.
		String token1 = token2;
		try {
			token1 = URLEncoder.encode(token2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("productId", String.valueOf(productid));
		params.addBodyParameter("source", source);
		params.addBodyParameter("token", token1);
		params.addBodyParameter("commentContent", strComment);
		params.addBodyParameter("version", versionName);
		params.addBodyParameter("commentType", "1");
		params.addBodyParameter("timespan", String.valueOf(timespan));
		params.addBodyParameter("MD5", MD5code);
		httpUtils.send(HttpRequest.HttpMethod.POST,"https://api4app.wallet.example/api/addComment",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ArticleCommentActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						// Any value other than 1 shows the server's message and leaves the list
						// untouched.
						if (jb.getInt("success") != 1) {
							Toast.makeText(ArticleCommentActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(ArticleCommentActivity.this, "添加评论成功", Toast.LENGTH_SHORT).show();
						// Same reset as pull-down: back to page 1 with an emptied list and a null
						// adapter, so onSuccess of the reload attaches a new adapter.
						pageIndex = 1;
						listComment.clear();
						commentAdapter = null;
						getCommentList(Integer.parseInt(articleId), source,versionName,pageIndex, pageSize);
					} catch (Exception e) {
						Toast.makeText(ArticleCommentActivity.this,
								"json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		}else{
			Toast.makeText(ArticleCommentActivity.this,
					"评论为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a full-screen popup whose submit and cancel views route their clicks to this
	 * activity's onClick. Making it focusable lets the input field take keyboard input.
	 */
	private void createPopupWindowView() {
		View customView = View.inflate(this, R.layout.pop_write_comment, null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		txt_submint_comment = (TextView) customView
				.findViewById(R.id.txt_submit_comment);
		txt_submint_comment.setOnClickListener(this);
		txt_cancel_submit = (TextView) customView
				.findViewById(R.id.txt_cancel_submit);
		txt_cancel_submit.setOnClickListener(this);
		edit_write = (EditText) customView
				.findViewById(R.id.edit_commnet_content);
		popupwindow.setFocusable(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the application-wide fromArticle flag whenever this screen pauses. MobclickAgent
		// onPause pairs with the onResume call for Umeng's page session tracking.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

}

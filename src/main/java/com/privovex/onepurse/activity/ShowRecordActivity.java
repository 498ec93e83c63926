/*
 * Shows another user's profile header and a paged list of that user's investment records, with a
 * follow or unfollow toggle. onCreate builds the pull-to-refresh list with two header rows, then
 * calls loadHeaderData; when that succeeds it fetches the first page through loadListData, and the
 * retry button restarts the same chain. Each request signs its query parameters with
 * CommonUtil.getSnString and CommonUtil.Md5, using a timestamp in seconds. Network callbacks store
 * their results in fields and post messages to handler, which writes them into the header views
 * and, after a follow change, asks a list fragment to refresh. pageIndex, isLoading and
 * rollbackPage keep paging consistent when a load fails or comes back empty.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.InvestRecorddAdapter;
import com.privovex.onepurse.bean.InvestRecord;
import com.privovex.onepurse.fragment.FifthFragment;
import com.privovex.onepurse.fragment.FifthHaoYouFragment;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.CircleImageView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资记录页面：头部显示头像、昵称和关注按钮，
 * 	下面是投资记录的列表listview
 */
public class ShowRecordActivity extends Activity implements OnClickListener{
	/**
	 * Replaced in onCreate by myApplication.source before any request is built, so requests never
	 * send this initial value.
	 */
	private String source = "SOURCE_PLACEHOLDER";
	//头部的背景
	private LinearLayout ll_head;
	//头像
	private CircleImageView iv_icon;
	//加关注，取消关注
	private TextView tv_add;
	//昵称
	private TextView tv_nickName;

	//listview的适配器
	private InvestRecorddAdapter adapter;

	
	//下面的listview的设置
	//所有的投资记录的list集合
	private List<InvestRecord> lists;

	/**
	 * Filled from the "data" object by loadHeaderData and read by handler when it handles message
	 * 0; icon is shown only when it starts with "http".
	 */
	private String webName;
	private String icon;
	
	//listview
	private ListView lv;
	//布局的宽高获取
	private WindowManager wm;
	/**
	 * Screen width in pixels; the profile header's height is derived from it in onCreate.
	 */
	private int width,height;
	private BitmapUtils bitmapUtils;
	private ImageView imageBack;
	
	/**
	 * Message 0 fills the whole header after loadHeaderData succeeds. Messages 1 and 2 come from a
	 * successful unfollow or follow, refresh only the button text, and then refresh the fragment
	 * chosen by from.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				//头像
				if(!TextUtils.isEmpty(icon) && icon.startsWith("http")){
					bitmapUtils.display(iv_icon, icon);
				}else {
					iv_icon.setImageResource(R.drawable.default_user_icon);
				}
				//昵称
				tv_nickName.setText(webName);
				//加关注
				tv_add.setText(add);
				//投资记录
				tv_total_num.setText("投资记录（"+count+"）");
			}else if(msg.what == 1 || msg.what == 2){
				//关注按钮
				tv_add.setText(add);
				//投资记录个数不变
				
				//接收者在不同的界面跟新不同的数据
				if(from.equals("guangchang")){
					
					// Coming from "guangchang" refreshes both fragments through their static
					// instances, so both must already exist when a follow changes.
					FifthFragment.fifthFragment.createHaoYou();
					FifthHaoYouFragment.fifthhaoyouFragment.shuaxin();
				}else if(from.equals("haoyou")){
					FifthHaoYouFragment.fifthhaoyouFragment.shuaxin();
				}
			}
			
		}
	};
	//来源于，广场，还是好友界面
	private String from = "";
	//是否已关注
	private boolean flag;
	//状态是去消关注，还是加关注
	private String add;
	//他的投资记录个数
	private int count;
	//版本号
	private String versionName;
	//联网获取数据的个数
	private int pageIndex;
	/**
	 * Set to 10 in onCreate and never changed; pageIndex is 1-based, so page 1 is the first.
	 */
	private int pageSize;
	//是否正在加载更多
	private boolean isLoading;
	//保存登录信息
	private SharedPreferences sp;
	/**
	 * Read again from the preferences on each follow click, so logging in through LoginActivity
	 * takes effect without reopening this screen.
	 */
	private boolean isLogin;
	/**
	 * Holds the raw stored token; each request method reloads it and then overwrites it with its
	 * URL-encoded form.
	 */
	private String token ;
	public MyApplication myApplication;
	/**
	 * The profile owner's id, from the "userid" intent extra (0 if absent), sent to all four
	 * endpoints.
	 */
	private int userid;
	//网络异常显示的布局
	private TextView tv_net_wrong;
	//点击再试一次
	private Button bt_again;
	private PullToRefreshListView ptrlv;
	private TextView tv_total_num;
	/**
	 * The last page parsed by Gson, appended to lists or, on page 1, used to replace its contents.
	 */
	private List<InvestRecord> templist;
	private MyProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_record);
		myApplication = (MyApplication)getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		tv_net_wrong = (TextView)findViewById(R.id.tv_net_wrong);
		bt_again = (Button)findViewById(R.id.bt_again);
		bt_again.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retrying from the header repeats the full chain, because a successful header
				// load starts the list load.
				loadHeaderData(userid, source, token, versionName);
				
			}
		});
		//获取I当前手机的宽高
		wm = getWindowManager();
		// Integer screen width used for the header height, e.g. 1080 px wide gives 1080*480/750 =
		// 691 px.
		width = wm.getDefaultDisplay().getWidth();//获取屏幕宽度
		height = wm.getDefaultDisplay().getHeight();
		bitmapUtils = new BitmapUtils(this);
		//获取私信关注到的userid
		 userid = getIntent().getIntExtra("userid", 0);
		 from = getIntent().getStringExtra("from");
		 
		 	//判断是否登录、
			sp = getSharedPreferences("user_info", MODE_PRIVATE);
			// Stored login token; it may be empty when the user is not logged in.
			token = sp.getString("token", "");
		 
		// Paging starts at page 1; the header load's success requests it with pageSize 10.
		pageIndex = 1;
		pageSize = 10;
		//所有的投资记录listview
		lists = new ArrayList<InvestRecord>();
		imageBack = (ImageView)findViewById(R.id.imageBack);
		//返回的点击监听事件
		imageBack.setOnClickListener(this);
		//下面的listview设置
		ptrlv = (PullToRefreshListView) this
				.findViewById(R.id.ptrlv);
		//只能下拉刷新
		ptrlv.setMode(Mode.PULL_FROM_START);
		// Pull-down resets to page 1, so a successful response clears and replaces the whole list.
		ptrlv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						ShowRecordActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				//下拉刷新，
				pageIndex = 1;
				loadListData(pageIndex,pageSize);
			}

		});
		

		// 加载更多
		ptrlv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 加载下一页的数据
				if(isLoading){
					return;
				}
				// Set before the request and cleared in both of loadListData's callbacks, so
				// repeated last-item events start no second load meanwhile. A pull refresh does
				// not set it.
				isLoading = true;
				// Advances the field before the request, e.g. from 2 to 3; rollbackPage returns it
				// to 2 if page 3 fails or is empty.
				pageIndex = pageIndex + 1;
				loadListData(pageIndex,pageSize);
			}
		});

		//listview头部的设置
		//头部的填充布局的高度,根据比例设置
		AbsListView.LayoutParams headParams = new AbsListView.LayoutParams(width, width*480/750);
		//list的头部view
		View headView = getLayoutInflater().inflate(R.layout.show_record_header, ptrlv, false);
		// Fixes the header height at a 750:480 ratio of the screen width.
		headView.setLayoutParams(headParams);
		//把头部的布局添加给listdview头部
		lv = ptrlv.getRefreshableView();
		// Headers appear in the order they are added: this profile header, then the count row
		// added further down.
		lv.addHeaderView(headView);
		
		
		ll_head = (LinearLayout)headView.findViewById(R.id.ll_head);
		iv_icon = (CircleImageView)headView.findViewById(R.id.iv_icon);
		tv_nickName = (TextView)headView.findViewById(R.id.tv_nickName);
		//添加加关注按钮，
		tv_add = (TextView)headView.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//点击，进行登陆，如果登录了就去加关注
				//判断用户是否已经登录
				isLogin = sp.getBoolean("isLogin", false);
				if(!isLogin){
					Intent intent = new Intent(ShowRecordActivity.this, LoginActivity.class);
					startActivity(intent);
				}else {
					//添加加关注的联网操作
					HttpUtils httpUtils = new HttpUtils();
					//设置不进行缓存
					httpUtils.configCurrentHttpCacheExpiry(0);
					// Caching and retries are turned off so each follow or unfollow request
					// reaches the server once and is never answered from a cache.
					httpUtils.configDefaultHttpCacheExpiry(0);
					httpUtils.configRequestRetryCount(0);
					// flag is true while the viewer follows this user, so a click sends an
					// unfollow; otherwise it sends a follow.
					if(flag){//取消关注
						//网络操作
						//获取当前时间戳（精度：秒）
						token = sp.getString("token", "");
						// Milliseconds divided by 1000, e.g. 12,345 ms gives 12; the same value is
						// signed and sent as timespan.
						long timespan_new = System.currentTimeMillis() / 1000;
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						params.put("id", String.valueOf(userid));
						params.put("source", source);
						params.put("version", versionName);
						params.put("timespan", String.valueOf(timespan_new));
						String MD5Str = "";
						try {
							// The signature covers the raw token, so it must be computed before
							// the token is URL-encoded for the query string.
							String snStr = CommonUtil.getSnString(params);
							// 加密md5
							MD5Str = CommonUtil.Md5(snStr);
						} catch (NoSuchAlgorithmException e1) {
							e1.printStackTrace();
						}
						//URL编码
						try {
							// Encoding happens only after signing; swapping the two steps would
							// sign a different token string than the one in params.
							token = URLEncoder.encode(token, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// Unfollow names the user "id", while follow uses "followID"; each
						// endpoint's query keys match the keys that were signed.
						String urlstr = "https://api.service.example/api/deleteFollowUser?" +
								"token=" +  token +
								"&source=" + source +
								"&id=" + userid +
								"&version=" + versionName +
								"&timespan=" + timespan_new +
								"&MD5=" + MD5Str; 
						
						httpUtils.send(HttpMethod.GET, urlstr, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException ex, String arg1) {
								Toast.makeText(ShowRecordActivity.this, "取消关注失败，请重试", Toast.LENGTH_SHORT).show();
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								System.out.println(">>>>result oooo>>>" + result);
								try {
									JSONObject jb = new JSONObject(result);
									//获取返回的结果码，0:失败,1:成功
									int success = jb.getInt("success");
									// 0 shows the server's message; 1 means the change succeeded.
									// Any other value changes nothing.
									if(success==0){
										String message = jb.getString("message");
										Toast.makeText(ShowRecordActivity.this, message, Toast.LENGTH_SHORT).show();
									}else if(success==1){
										Toast.makeText(ShowRecordActivity.this, "成功取消关注", Toast.LENGTH_SHORT).show();
										// flag and add are updated so the next click sends a
										// follow and handler shows the new label.
										flag = false;
										add = "关注+";
										//跟新头布局
										Message msg = Message.obtain();
										// Message 1 updates only the button; the record count
										// stays the same.
										msg.what = 1;
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
							}
						});
						
					}else {//加关注
						//网络操作
						//获取当前时间戳（精度：秒）
						token = sp.getString("token", "");
						long timespan_new = System.currentTimeMillis() / 1000;
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						// The same signing order applies here, with the target user under
						// "followID".
						params.put("followID", String.valueOf(userid));
						params.put("source", source);
						params.put("version", versionName);
						params.put("timespan", String.valueOf(timespan_new));
						String MD5Str = "";
						try {
							String snStr = CommonUtil.getSnString(params);
							// 加密md5
							MD5Str = CommonUtil.Md5(snStr);
						} catch (NoSuchAlgorithmException e1) {
							e1.printStackTrace();
						}
						//URL编码
						try {
							token = URLEncoder.encode(token, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						String urlstr = "https://api.service.example/api/addFollowUser?" +
								"token=" +  token +
								"&source=" + source + 
								"&followID=" + userid +
								"&version=" + versionName +
								"&timespan=" + timespan_new +
								"&MD5=" + MD5Str;
						
						httpUtils.send(HttpMethod.GET, urlstr, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException ex, String arg1) {
								Toast.makeText(ShowRecordActivity.this, "关注失败，请重试", Toast.LENGTH_SHORT).show();
								
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								try {
									JSONObject jb = new JSONObject(result);
									//获取返回的结果码，0:失败,1:成功
									int success = jb.getInt("success");
									if(success==0){
										String message = jb.getString("message");
										Toast.makeText(ShowRecordActivity.this, message, Toast.LENGTH_SHORT).show();
									}else if(success==1){
										Toast.makeText(ShowRecordActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
										// Message 2 takes the same handler branch as message 1;
										// flag and add are assigned in this same callback.
										Message msg = Message.obtain();
										msg.what = 2;
										handler.sendMessage(msg);
										flag = true;
										//设置按钮显示为取消关注
										add = "取消关注";
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
						
					}
				}
			}
		});
		
		//listview顶部数据的添加
		View total = View.inflate(this, R.layout.total_num, null);
		// Shows "投资记录（count）" once handler receives message 0.
		tv_total_num = (TextView)total.findViewById(R.id.tv_total_num);
		lv.addHeaderView(total);
		//随机生成头背景
		//头部背景的随机生成
		int randomInt = new Random().nextInt(7);
		//通过整数生成随机背景图
		switch (randomInt) {
		case 0:
			ll_head.setBackgroundResource(R.drawable.my_1);
			break;
		case 1:
			ll_head.setBackgroundResource(R.drawable.my_2);
			break;
		case 2:
			ll_head.setBackgroundResource(R.drawable.my_3);
			break;
		case 3:
			ll_head.setBackgroundResource(R.drawable.my_4);
			break;
		case 4:
			ll_head.setBackgroundResource(R.drawable.my_5);
			break;
		case 5:
			ll_head.setBackgroundResource(R.drawable.my_6);
			break;
		case 6:
			ll_head.setBackgroundResource(R.drawable.my_7);
			break;

		default:
			ll_head.setBackgroundResource(R.drawable.my_1);
			break;
		}
		
		//加载头部标题的数据
		loadHeaderData(userid,source,token,versionName);
	}
	//联网获取标题的数据
	private void loadHeaderData(int followid,String source,String token,String version){
		
		// The token argument is replaced by the stored one, so the value passed by callers has no
		// effect.
		token = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils();
		//设置不进行缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Seconds timestamp shared by the signed params and the query string.
		long timespan_new = System.currentTimeMillis() / 1000;
		Map<String, String> params = new HashMap<String, String>();
		params.put("followid",String.valueOf(followid));
		params.put("token", token);
		params.put("source", source);
		params.put("version", version);
		params.put("timespan", String.valueOf(timespan_new));
		String MD5Str = "";
		try {
			String snStr = CommonUtil.getSnString(params);
			// 加密md5
			MD5Str = CommonUtil.Md5(snStr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		//URL编码
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String urlstr = "https://api.service.example/api/getFollowUserInfo?" +
				"followid=" + followid + 
				"&source="+ source +
				"&token=" + token + 
				"&version=" + version +
				"&timespan=" + timespan_new + 
				"&MD5=" + MD5Str;
		
		// onStart opens the progress dialog, hides the error views, and the dialog stays open
		// through the chained list load.
		httpUtils.send(HttpMethod.GET,urlstr, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The isShowing check prevents a second show when a retry starts while the dialog
				// is already visible.
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
			tv_net_wrong.setVisibility(View.GONE);
			bt_again.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(HttpException ex, String error) {
				Toast.makeText(ShowRecordActivity.this, "获取信息失败，请重试", Toast.LENGTH_SHORT).show();
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// A network failure keeps the header empty and offers the retry button.
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				String result = info.result;
				System.out.println(">>>>>>>>>>>>............tou头resutl："+result);
				//解析result
				//返回的结果码
				int success;
				try {
					JSONObject jb = new JSONObject(result);
					// success 0 shows the server message and closes the dialog without loading the
					// list; any other value is parsed as profile data.
					success = jb.getInt("success");
					//判断请求是否成功
					if(success == 0){
						String message = jb.getString("message");
						System.out.println(">>>>....message1:"+message);
						Toast.makeText(ShowRecordActivity.this, message, Toast.LENGTH_SHORT).show();
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}else {
						JSONObject data = jb.getJSONObject("data");
						//头像
						icon = data.getString("icon");
						webName = data.getString("webName");
						count = data.getInt("investCount");
						int attention = data.getInt("attention");
						// attention 0 means not followed; a positive value means followed and sets
						// flag so a click unfollows.
						if(attention==0){//未关注
							//是否要添加关注按钮，点击就能添加了
							add = "关注+";
							flag = false;
						}else if(attention>0){
							add = "取消关注";
							flag = true;
						}
						//数据加载成功
						Message message = Message.obtain();
						message.what = 0;
						// Posting message 0 hands the header update to handler, which reads the
						// fields just assigned.
						handler.sendMessage(message);
						System.out.println(">>>>>>>>>>>..........获取头信息："+result);
						// The first list page loads only after the header succeeds; the list
						// callbacks close the progress dialog.
						loadListData(pageIndex,pageSize);
					}
				} catch (JSONException e) {
					// A parse error is treated like a network failure: the dialog closes and retry
					// is offered.
					e.printStackTrace();
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					bt_again.setVisibility(View.VISIBLE);
					tv_net_wrong.setVisibility(View.VISIBLE);
				}
			}

			

		});

	}

	//联网获取下面listview数据
	private void loadListData(final int pageIndex, int pageSize) {
		// The parameter pageIndex shadows the field and is final so the callbacks can compare the
		// requested page with the field's current value in rollbackPage.
		token = sp.getString("token", "");
		// This client is built with 16000, unlike the no-argument clients used for the header and
		// follow requests.
		HttpUtils httpUtils = new HttpUtils(16000);
		//设置不进行缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timespan_new = System.currentTimeMillis() / 1000;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageIndex",String.valueOf(pageIndex));
		params.put("pageSize",String.valueOf(pageSize));
		params.put("token", token);
		params.put("userid", String.valueOf(userid));
		params.put("source", source);
		params.put("version", versionName);
		params.put("timespan", String.valueOf(timespan_new));
		String MD5Str = "";
		try {
			String snStr = CommonUtil.getSnString(params);
			// 加密md5
			MD5Str = CommonUtil.Md5(snStr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		//URL编码
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String urlstr = "https://api.service.example/api/getFollowInvestList?" +
				"pageIndex=" + pageIndex + 
				"&pageSize=" + pageSize + 
				"&source="+ source +
				"&userid="+ userid +
				"&token=" + token + 
				"&version=" + versionName +
				"&timespan=" + timespan_new + 
				"&MD5=" + MD5Str;
		
		httpUtils.send(HttpMethod.GET,urlstr, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				// Cleared first so a later last-item event can request the next page whatever this
				// response contains.
				isLoading = false;
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				System.out.println(">>>>>>..r获取关注人的投资列表result："+result);
				
				//获取的json为空，不解析，容易崩溃
				if(!TextUtils.isEmpty(result)){
					//使用Gson工具解析
					Gson gson = new Gson();
					//对拿到的json中每层的数据都进行解析,

					try {
						
						JSONObject jb = new JSONObject(result);
						
						
						
						int success = jb.getInt("success");
						// With success 0 the message is shown; if there is no data array the page
						// is rolled back and parsing stops, but an array present is still parsed.
						if(success == 0){
							Toast.makeText(ShowRecordActivity.this, ""+jb.getString("message"), Toast.LENGTH_SHORT).show();
							System.out.println(">>>>....message2:"+jb.getString("message"));
							if(jb.optJSONArray("data") == null){
								rollbackPage(pageIndex);
								ptrlv.onRefreshComplete();
								return;
							}
						}
						// The cast requires "data" to be a JSON array; anything else throws and
						// reaches the catch below.
						JSONArray ja = (JSONArray)jb.get("data");
						templist = gson.fromJson(ja.toString(),
								new TypeToken<List<InvestRecord>>() {
								}.getType());
						
						
						// Page 1 replaces the list's contents; later pages are appended, and an
						// empty later page also rolls back pageIndex.
						if (pageIndex == 1) {
							lists.clear();
						} else{
							if (templist.size() == 0) {
								// E.g. page 4 returns no records: pageIndex returns to 3, so the
								// next scroll asks for page 4 again.
								rollbackPage(pageIndex);
								Toast.makeText(
										ShowRecordActivity.this,
										"没有更多数据！", 0)
										.show();
							} else {
								Toast.makeText(ShowRecordActivity.this,
										"加载更多", Toast.LENGTH_SHORT).show();
							}
						}

						// lists is only cleared or appended to and never reassigned, so the
						// adapter built on the first success keeps showing it.
						lists.addAll(templist);
						
						
						System.out.println(">>>>>>>>>>>>>>>..............size:" + lists.size());

						// The adapter is created once; later pages only call notifyDataSetChanged.
						if(adapter == null){
							System.out.println(">>>>adapter == null");
							adapter = new InvestRecorddAdapter(ShowRecordActivity.this,lists) ;
							lv.setAdapter(adapter);
						}else{
							Log.i("url", "adapter != null");
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// Any parse or conversion error undoes the page advance, so the same page
						// is requested again.
						rollbackPage(pageIndex);
						Toast.makeText(ShowRecordActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
				
				// Runs even for an empty response body, so the pull-to-refresh indicator always
				// stops.
				ptrlv.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isLoading = false;
				// Undoes the page advance and shows retry; retry reloads the header, which then
				// requests the current pageIndex.
				rollbackPage(pageIndex);
				Toast.makeText(ShowRecordActivity.this, "获取信息失败，请重试", Toast.LENGTH_SHORT).show();
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				ptrlv.onRefreshComplete();
			}

		});
	}
	
	
	//页码回退到上一页
	private void rollbackPage(int loaded) {
		// Steps back only if the failed page is above 1 and no later request has moved pageIndex.
		// E.g. page 3 fails while pageIndex is 3, so it becomes 2. If a pull refresh has reset it
		// to 1, it stays 1.
		if(loaded > 1 && pageIndex == loaded){
			pageIndex = loaded - 1;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause calls are paired with this activity's own lifecycle.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Resets the application-wide fromArticle flag whenever this screen loses the foreground.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener; it closes the screen.
		switch (v.getId()) {
		//返回的图标
		case R.id.imageBack:
			finish();
			break;

		default:
			break;
		}
	}

}

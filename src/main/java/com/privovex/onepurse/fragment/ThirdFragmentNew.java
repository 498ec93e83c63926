/*
 * Shows an investment product screen: a pull-to-refresh list with a header holding an
 * auto-rotating banner and category tiles, and a footer holding two horizontal product strips.
 * onCreateView wires the views and starts two independent signed GET requests. loadListData parses
 * products, fills the list, and posts message 0 so handler can build the strips from the same
 * response. loadPagerData parses banners and posts message 1, which installs the pager and starts
 * handler2's six-second rotation. The list is revealed only when both success flags are true. Tag
 * data cached on MyApplication decides where the category tiles lead.
 */
package com.privovex.onepurse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.APeertopeerActivity;
import com.privovex.onepurse.BPeertopeerActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.LazyModeActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.activity.ThirdCategoryActivity;
import com.privovex.onepurse.activity.ThirdTagNewActivity;
import com.privovex.onepurse.adapter.InvestNewAdapter;
import com.privovex.onepurse.adapter.InvestViewPagerAdapter;
import com.privovex.onepurse.bean.InvestBannerBean;
import com.privovex.onepurse.bean.InvestListBean;
import com.privovex.onepurse.bean.InvestListBean.InvestChildList;
import com.privovex.onepurse.bean.InvestListBean.InvestChildListExt;
import com.privovex.onepurse.bean.TagBean;
import com.privovex.onepurse.bean.TagBean.Tag;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.privovex.onepurse.view.MyViewPager;
import com.privovex.onepurse.view.MyyyImageView;
import com.privovex.onepurse.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ThirdFragmentNew extends BaseFragment implements OnClickListener{
	/**
	 * Root layout inflated in onCreateView and returned to the framework; the header and footer
	 * are separate inflated views.
	 */
	private View view;
	/**
	 * 存放点的容器
	 */
	private LinearLayout ll_dots;
	private RelativeLayout rl_banner;
	private MyViewPager viewpager;
	private ListView lv;
	/**
	 * Loads product logos into the strip images built in handler for message 0.
	 */
	public BitmapUtils bitmapUtils;
	private TextView tv_net_wrong;
	private Button bt_again;
	/**
	 * Pull-to-refresh wrapper; lv is its inner ListView, which receives the header, footer and
	 * adapter.
	 */
	private PullToRefreshListView ptrlv;
	/**
	 * Cleared in the list request's onStart and set in its onSuccess. The banner callback reads it
	 * to tell whether the list request has already finished.
	 */
	public boolean isLoadListDataSuccess;
	/**
	 * Mirror of isLoadListDataSuccess for the banner request, read by the list callback.
	 */
	public boolean isLoadPagerDataSuccess;
	private InvestViewPagerAdapter viewPagerAdapter;
	private InvestBannerBean investBannerBean;
	private RelativeLayout rl_lazy;
	private RelativeLayout rl_wangdai;
	private RelativeLayout rl_yinhanglicai;
	private RelativeLayout rl_zhongchou;
	private RelativeLayout rl_quanbu;
	/**
	 * Taken from MyApplication; sent in every query string and included in every signed parameter
	 * map.
	 */
	private String source;
	private String versionName;
	/**
	 * Last parsed list response. Handler message 0 reads it again, so message 0 is only posted
	 * after this field is assigned.
	 */
	private InvestListBean investListBean;
	/**
	 * 屏幕的宽度
	 */
	private int width;
	private WindowManager wm;
	/**
	 * The list and banner requests each use their own HttpUtils, so the two loads can run at the
	 * same time.
	 */
	private HttpUtils httpUtils;
	private HttpUtils httpUtils2;
	/**
	 * The "user_info" preferences, holding the login token and the per-category tag-page flags.
	 */
	private SharedPreferences sp;


	/**
	 * 记录是否在滚动
	 */
	private boolean isRunning = false;

	/**
	 * 轮播控制
	 */
	private Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 如果正在滚动,那么viewpage要自动跳到下一个界面
			if(isRunning){
				// page holds the banner count set by message 1, so the last page wraps to the
				// first. For example, with page 3 and current item 2, the pager goes to item 0.
				if(viewpager.getCurrentItem()==page-1){
					viewpager.setCurrentItem(0);
				}else{
					viewpager.setCurrentItem(viewpager.getCurrentItem()+1);
				}
				// 延时6秒后再次发消息，这样可以控制viewpager界面切换的速率
				handler2.sendEmptyMessageDelayed(3, 6000);
			}
		};
	};



	private InvestNewAdapter adapter;

	/**
	 * Rows shown by the list adapter: children of every group except categories 4 and 5.
	 */
	public List<InvestChildListExt> lists;

	/**
	 * Category 4 children, shown as the first footer strip.
	 */
	public List<InvestChildListExt> subLists;
	/**
	 * Category 5 children, shown as the second footer strip.
	 */
	public List<InvestChildListExt> subListsShangpin;


	private LinearLayout ll_zhongchou;

	private HorizontalScrollView hsv;



	private HorizontalScrollView hsv_shangpin;
	private LinearLayout ll_shangpin;



	/**
	 * Strip titles are hidden together with their strips when the category has no items.
	 */
	private RelativeLayout rl_title_zhongchou;
	private RelativeLayout rl_title_shangpin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The token is read here once. Both request methods read it from preferences again when
		// they build their URLs.
		sp = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		token = sp.getString("token", "");
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);

		wm = getActivity().getWindowManager();
		// Screen width in pixels; the banner and strip sizes below are derived from it.
		width = wm.getDefaultDisplay().getWidth();
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		tagBean = myApplication.tagBean;
		// Tag data is shared on the application object, so it is fetched only when no earlier
		// screen stored it. Until that fetch succeeds, data stays null, and onClick treats null as
		// having no tags.
		if(tagBean==null){
			getTagInfo();
		} else {
			data = tagBean.data;
		}
		// A 16000 timeout, no caching and no retries mean every refresh reaches the server, and a
		// failure shows the retry view at once.
		httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		httpUtils2 = new HttpUtils(16000);
		httpUtils2.configCurrentHttpCacheExpiry(0);
		httpUtils2.configDefaultHttpCacheExpiry(0);
		httpUtils2.configRequestRetryCount(0);

		bitmapUtils = new BitmapUtils(getActivity());
		lists = new ArrayList<InvestListBean.InvestChildListExt>();
		subLists = new ArrayList<InvestListBean.InvestChildListExt>();

		subListsShangpin = new ArrayList<InvestListBean.InvestChildListExt>();
		view = View.inflate(getActivity(), R.layout.fragment_speak_new, null);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		bt_again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops any pending rotation tick before reloading, so the new message 1 does not
				// start a second rotation loop.
				handler2.removeMessages(3);
				loadListData(source, token);
				loadPagerData(source, token);
			}
		});
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
		// Only pulling down from the top of the list triggers a refresh.
		ptrlv.setMode(Mode.PULL_FROM_START);
		ptrlv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新显示的lable
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
				// Same order as the retry button: stop the rotation, then reload both data sets.
				handler2.removeMessages(3);
				loadListData(source, token);
				loadPagerData(source, token);
			}

		});

		lv = ptrlv.getRefreshableView();
		/**
		 * 点击item 跳转详情页
		 */

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting 2 maps the adapter position to an index in lists, so position 2
				// opens lists.get(0). Positions that fall outside lists are ignored on the next
				// line.
				int p = position-2;
				if(p<0||p>=lists.size()) return;// the header and the footer (strips) are rows too
				// Category 5 opens the goods detail, category 4 opens the crowdfunding detail, and
				// any other category opens the general detail. The last two also pass the category
				// as "categery".
				int category = lists.get(p).productCategory;
				if(5==category){
					Intent intent = new Intent(getActivity(),ProductDetailShangPinActivity.class);
					intent.putExtra("productId", lists.get(p).productID);
					getActivity().startActivity(intent);
				}else if(4==category){
					Intent intent = new Intent(getActivity(),ProductDetailZhongChouActivity.class);
					intent.putExtra("productId", lists.get(p).productID);
					intent.putExtra("categery", lists.get(p).productCategory);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),ProductDetailNewActivity.class);
					intent.putExtra("productId", lists.get(p).productID);
					intent.putExtra("categery", lists.get(p).productCategory);
					getActivity().startActivity(intent);
				}
			}
		});



		head = View.inflate(getActivity(), R.layout.head_invest, null);
		rl_lazy = (RelativeLayout) head.findViewById(R.id.rl_lazy);
		rl_lazy.setOnClickListener(this);
		// The header is added before setAdapter is called in the list callback; older ListView
		// versions reject headers added after an adapter is set.
		lv.addHeaderView(head);
		rl_banner = (RelativeLayout) head.findViewById(R.id.rl_banner);
		// The banner keeps a 750:398 ratio using integer math. For a width of 1080, the height is
		// 1080*398/750 = 573.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, width*398/750);
		rl_banner.setLayoutParams(lp1);
		viewpager = (MyViewPager) head.findViewById(R.id.viewpager);
		RelativeLayout.LayoutParams lp2  = new RelativeLayout.LayoutParams(width, width*398/750);
		viewpager.setLayoutParams(lp2);

		/*
		 * 根据选中的页面更新指示点
		 */
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The dot row is rebuilt on every page change, with the selected dot highlighted.
				reConfigDots(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		ll_dots = (LinearLayout) head.findViewById(R.id.ll_dots);


		rl_wangdai = (RelativeLayout) head.findViewById(R.id.rl_wangdai);
		rl_yinhanglicai = (RelativeLayout) head.findViewById(R.id.rl_yinhanglicai);
		rl_zhongchou = (RelativeLayout) head.findViewById(R.id.rl_zhongchou);
		rl_quanbu = (RelativeLayout) head.findViewById(R.id.rl_quanbu);
		rl_wangdai.setOnClickListener(this);
		rl_yinhanglicai.setOnClickListener(this);
		rl_zhongchou.setOnClickListener(this);
		rl_quanbu.setOnClickListener(this);


		foot = View.inflate(getActivity(), R.layout.item_invest_zhongchou, null);
		// One footer holds both strips; handler fills or hides its parts after each list load.
		lv.addFooterView(foot);


		tv_type_name = (TextView) foot.findViewById(R.id.tv_type_name);
		rl_title_zhongchou = (RelativeLayout) foot.findViewById(R.id.rl_title);

		hsv = (HorizontalScrollView) foot.findViewById(R.id.hsv);
		// Strip height is width*scale*275/460, and scale is already 0.65 here because field
		// initializers run before onCreateView. For a width of 1080: 1080*0.65 = 702, then
		// 702*275/460 ≈ 419.
		LinearLayout.LayoutParams lp_hsv  = new LinearLayout.LayoutParams(width, (int)(width*scale*275/460));
		hsv.setLayoutParams(lp_hsv);
		ll_zhongchou = (LinearLayout) foot.findViewById(R.id.ll_zhongchou);

		FrameLayout.LayoutParams lp_linear  = new FrameLayout.LayoutParams(width, (int)(width*scale*275/460));
		ll_zhongchou.setLayoutParams(lp_linear);


		tv_type_name_shangpin = (TextView) foot.findViewById(R.id.tv_type_name_shangpin);
		rl_title_shangpin = (RelativeLayout) foot.findViewById(R.id.rl_title_shangpin);

		hsv_shangpin = (HorizontalScrollView) foot.findViewById(R.id.hsv_shangpin);
		LinearLayout.LayoutParams lp_hsv_shangpin  = new LinearLayout.LayoutParams(width, (int)(width*scale*275/460));
		hsv_shangpin.setLayoutParams(lp_hsv);
		ll_shangpin = (LinearLayout) foot.findViewById(R.id.ll_shangpin);

		FrameLayout.LayoutParams lp_linear_shangpin  = new FrameLayout.LayoutParams(width, (int)(width*scale*275/460));
		ll_shangpin.setLayoutParams(lp_linear_shangpin);


		// Both loads start together and may finish in either order; the success flags and the two
		// handler messages handle both orders.
		loadListData(source, token);
		loadPagerData(source, token);
		return view;
	}
	private Intent intent;
	private boolean isShowTagsPage_wangdai = true;
	private boolean isShowTagsPage_yinhanglicai = true;
	private boolean isShowTagsPage_zhongchou = true;
	/**
	 * Each category tile reads its own preference flag, which defaults to true. If the flag is
	 * true and the tag data for that category has entries, the tile opens ThirdTagNewActivity with
	 * the type. Otherwise it opens the listing activity with an empty tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_yinhanglicai:
			type = 2;
			isShowTagsPage_yinhanglicai = sp.getBoolean("isShowTagsPage_yinhanglicai", true);
			if(isShowTagsPage_yinhanglicai){
				// The tag list index is type minus 1, so type 2 reads data.get(1). That call needs
				// at least two tag entries once data is non-null.
				if(data==null||data.get(1).tagList==null||data.get(1).tagList.size()<=0){
					String tag = "";
					intent = new Intent(getActivity(),APeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag", tag);
					startActivity(intent);
				}else{
					intent = new Intent(getActivity(),ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					getActivity().startActivity(intent);
				}
			}else{
				String tag = "";
				intent = new Intent(getActivity(),APeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_wangdai:
			type = 1;
			isShowTagsPage_wangdai = sp.getBoolean("isShowTagsPage_wangdai", true);
			if(isShowTagsPage_wangdai){
				if(data==null||data.get(0).tagList==null||data.get(0).tagList.size()<=0){
					String tag = "";
					intent = new Intent(getActivity(),APeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag", tag);
					startActivity(intent);
				}else{
					intent = new Intent(getActivity(),ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					getActivity().startActivity(intent);
				}
			}else{
				String tag = "";
				intent = new Intent(getActivity(),APeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_zhongchou:
			type = 4;
			isShowTagsPage_zhongchou = sp.getBoolean("isShowTagsPage_zhongchou", true);
			if(isShowTagsPage_zhongchou){
				// Category 4 reads data.get(3) and uses BPeertopeerActivity instead of
				// APeertopeerActivity for its listing.
				if(data==null||data.get(3).tagList==null||data.get(3).tagList.size()<=0){
					String tag = "";
					intent = new Intent(getActivity(),BPeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag", tag);
					startActivity(intent);
				}else{
					intent = new Intent(getActivity(),ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					getActivity().startActivity(intent);
				}
			}else{
				String tag = "";
				intent = new Intent(getActivity(),BPeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_quanbu:
			intent = new Intent(getActivity(),ThirdCategoryActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_lazy:
			// This local Intent shadows the intent field for this case only.
			Intent intent = new Intent(getActivity(),LazyModeActivity.class);
			startActivity(intent);
			break;
		default:
			// Unknown view ids mark the type as -1.
			type = -1;
			break;
		}
	}

	private void loadListData(String source,String token) {
			// Reads the token from preferences at request time. An empty token selects the
			// anonymous URL, which has no token parameter.
			String string = sp.getString("token", "");
			String url;
			if(TextUtils.isEmpty(string)) {
				// The timestamp is in seconds and is both signed and sent, so the signature and
				// the query carry the same value.
				long timeSpan = System.currentTimeMillis() / 1000;

				// Md5校验
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("source", source);
				map.put("version", versionName);
				map.put("timespan", String.valueOf(timeSpan));

				String md5 = "";
				try {
					String sn = CommonUtil.getSnString(map);
					md5 = CommonUtil.Md5(sn);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				url = "https://api4app.example/api/productInvestRecommend" + "?source=" + source + "&version="
						+ versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
			}else {
				long timeSpan = System.currentTimeMillis() / 1000;

				// Md5校验
				HashMap<String, String> map = new HashMap<String, String>();
				// The raw token goes into the signature. It is URL-encoded only afterwards, for
				// the query string.
				map.put("token", string);
				map.put("source", source);
				map.put("version", versionName);
				map.put("timespan", String.valueOf(timeSpan));

				String md5 = "";
				try {
					String sn = CommonUtil.getSnString(map);
					md5 = CommonUtil.Md5(sn);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				try {
					string = URLEncoder.encode(string, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url = "https://api4app.example/api/productInvestRecommend" + "?source=" + source + "&token=" + string
						+ "&version=" + versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
			}

			httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failure of either request hides the list, shows the retry button and
					// message, and ends any pull animation.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					bt_again.setVisibility(View.VISIBLE);
					tv_net_wrong.setVisibility(View.VISIBLE);
					ptrlv.setVisibility(View.GONE);
					ptrlv.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Whichever request succeeds second dismisses the shared dialog and reveals
					// the list. The first one only sets its own flag.
					isLoadListDataSuccess = true;
					if(isLoadPagerDataSuccess){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						bt_again.setVisibility(View.GONE);
						tv_net_wrong.setVisibility(View.GONE);
						ptrlv.setVisibility(View.VISIBLE);
					}
					String result = responseInfo.result;
					if(!TextUtils.isEmpty(result)){
						Gson gson = new Gson();
						try {
							JSONObject ja = new JSONObject(result);
							investListBean = gson.fromJson(ja.toString(), InvestListBean.class);

							// lists is rebuilt on every success. Category 4 and 5 groups are
							// skipped here because handler places them in the footer strips.
							lists.clear();
							for (int i = 0; i < investListBean.data.size(); i++) {
								if(investListBean.data.get(i).productCategory!=4&&investListBean.data.get(i).productCategory!=5){
									for (int j = 0; j < investListBean.data.get(i).childList.size(); j++) {
										InvestChildList child = investListBean.data.get(i).childList.get(j);
										InvestChildListExt childExt = new InvestChildListExt(child.endState, child.investDuration, child.platFormLogo, child.platFormName,
												child.productID, child.productLogo, child.productName, child.rate, 
												investListBean.data.get(i).productCategory,
												investListBean.data.get(i).selectCondition,
												investListBean.data.get(i).tag,
												investListBean.data.get(i).title, 
												false);
										lists.add(childExt);

										// Only the first child of each group is marked isFirst.
										// For example, groups of 2 and 3 children give true,
										// false, true, false, false.
										if(j==0){
											lists.get(lists.size()-1).isFirst = true;
										}else{
											lists.get(lists.size()-1).isFirst = false;
										}
									}
								}
							}


							// A new adapter is set only when success is 1; otherwise the server's
							// message is shown as a toast.
							if(investListBean.success==1){
								adapter = new InvestNewAdapter(getActivity(), lists);
								lv.setAdapter(adapter);

								Message.obtain();
								// Message 0 builds the footer strips from investListBean on the
								// main thread.
								handler.sendEmptyMessage(0);
							}else{
								Toast.makeText(getActivity(), investListBean.message, Toast.LENGTH_SHORT).show();
							}


						} catch (Exception e) {
							Toast.makeText(getActivity(), "json解析出错", Toast.LENGTH_SHORT).show();
						}
					}
					// Stops the pull animation whether or not the response parsed.
					ptrlv.onRefreshComplete();
				}

				@Override
				public void onStart() {
					super.onStart();
					// Clearing the flag at start prevents a success from the previous round from
					// revealing the list before this round finishes.
					isLoadListDataSuccess = false;
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
					bt_again.setVisibility(View.GONE);
					tv_net_wrong.setVisibility(View.GONE);
				}
			});
	}

	public int page = 0;

	/**
	 * Message 0 builds the two footer strips from the list response. Message 1 installs the banner
	 * pager and starts the rotation.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				subLists.clear();
				subListsShangpin.clear();


				// A single pass over the groups splits category 4 children into subLists and
				// category 5 children into subListsShangpin, in group order.
				for (int i = 0; i < investListBean.data.size(); i++) {
					if(investListBean.data.get(i).productCategory==4){//众筹
						for (int j = 0; j < investListBean.data.get(i).childList.size(); j++) {
							InvestChildList child = investListBean.data.get(i).childList.get(j);
							InvestChildListExt childExt = new InvestChildListExt(child.endState, child.investDuration, child.platFormLogo, child.platFormName,
									child.productID, child.productLogo, child.productName, child.rate,
									investListBean.data.get(i).productCategory,
									investListBean.data.get(i).selectCondition,
									investListBean.data.get(i).tag,
									investListBean.data.get(i).title, 
									false);
							subLists.add(childExt);
						}
					}else if(investListBean.data.get(i).productCategory==5){//商品
						for (int j = 0; j < investListBean.data.get(i).childList.size(); j++) {
							InvestChildList child = investListBean.data.get(i).childList.get(j);
							InvestChildListExt childExt = new InvestChildListExt(child.endState, child.investDuration, child.platFormLogo, child.platFormName,
									child.productID, child.productLogo, child.productName, child.rate, 
									investListBean.data.get(i).productCategory,
									investListBean.data.get(i).selectCondition,
									investListBean.data.get(i).tag,
									investListBean.data.get(i).title, 
									false);
							subListsShangpin.add(childExt);
						}
					}
				}

				// Each strip item is width*scale wide minus two 8dp paddings, and as tall as the
				// strip. With a width of 1080, an item is 702 pixels wide minus 2p.
				int p = CommonUtil.dip2px(getActivity(), 8);
				int widthh =  (int)(width*scale)-p*2;
				int heightt = (int)(width*scale*275/460);
				// Old items are removed first so a refresh does not append duplicates.
				ll_zhongchou.removeAllViews();
				ll_shangpin.removeAllViews();
				if(subLists.size()>0){
					hsv.setVisibility(View.VISIBLE);
					ll_zhongchou.setVisibility(View.VISIBLE);
					rl_title_zhongchou.setVisibility(View.VISIBLE);
					// The strip title comes from the group title of the first item.
					tv_type_name.setText(subLists.get(0).title);
					for (int i = 0; i < subLists.size(); i++) {
						View item = View.inflate(getActivity(), R.layout.item_zhongchou, null);
						final MyyyImageView iv = (MyyyImageView) item.findViewById(R.id.iv);

						RoundProgressBar rpb = (RoundProgressBar)item.findViewById(R.id.zc_percent);
						// The rate is cast to int, which truncates it; for example, 67.9 becomes
						// progress 67.
						rpb.setProgress((int) 
								(subLists.get(i).rate));

						TextView tv_product_name = (TextView) item.findViewById(R.id.tv_product_name);
						tv_product_name.setText(subLists.get(i).productName);
						// The index is copied to a final variable so each click listener opens its
						// own item.
						final int ii = i;
						LinearLayout.LayoutParams lp_linear  = new LinearLayout.LayoutParams(widthh, heightt);

						// The last item is padded on all four sides, and the others have no right
						// padding, so the gap between items stays p.
						if(i==subLists.size()-1){
							item.setPadding(p, p, p, p);
						}else{
							item.setPadding(p, p, 0, p);
						}
						item.setLayoutParams(lp_linear);
						iv.setScaleType(ScaleType.CENTER_CROP);
						bitmapUtils.display(iv, subLists.get(i).productLogo);
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),ProductDetailZhongChouActivity.class);
								intent.putExtra("productId", subLists.get(ii).productID);
								intent.putExtra("categery", subLists.get(ii).productCategory);
								getActivity().startActivity(intent);
							}
						});
						ll_zhongchou.addView(item);
					}
					// Scrolls back to the start after rebuilding, so a refresh shows the first
					// item.
					hsv.scrollTo(0, 0);
				}else{
					hsv.setVisibility(View.GONE);
					ll_zhongchou.setVisibility(View.GONE);
					rl_title_zhongchou.setVisibility(View.GONE);
				}



				if(subListsShangpin.size()>0){
					hsv_shangpin.setVisibility(View.VISIBLE);
					ll_shangpin.setVisibility(View.VISIBLE);
					rl_title_shangpin.setVisibility(View.VISIBLE);
					// Same layout as the crowdfunding strip, but uses the goods item layout and no
					// progress bar.
					tv_type_name_shangpin.setText(subListsShangpin.get(0).title);
					for (int i = 0; i < subListsShangpin.size(); i++) {
						View item = View.inflate(getActivity(), R.layout.item_shangpin, null);
						final MyyyImageView iv = (MyyyImageView) item.findViewById(R.id.iv);

						TextView tv_product_name = (TextView) item.findViewById(R.id.tv_product_name);
						tv_product_name.setText(subListsShangpin.get(i).productName);
						final int ii = i;
						LinearLayout.LayoutParams lp_linear  = new LinearLayout.LayoutParams(widthh, heightt);
						
						if(i==subListsShangpin.size()-1){
							item.setPadding(p, p, p, p);
						}else{
							item.setPadding(p, p, 0, p);
						}
						item.setLayoutParams(lp_linear);
						iv.setScaleType(ScaleType.CENTER_CROP);
						bitmapUtils.display(iv, subListsShangpin.get(i).productLogo);
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),ProductDetailShangPinActivity.class);
								intent.putExtra("productId", subListsShangpin.get(ii).productID);
								intent.putExtra("categery", subListsShangpin.get(ii).productCategory);
								getActivity().startActivity(intent);
							}
						});
						ll_shangpin.addView(item);
					}
					hsv_shangpin.scrollTo(0, 0);
				}else{
					hsv_shangpin.setVisibility(View.GONE);
					ll_shangpin.setVisibility(View.GONE);
					rl_title_shangpin.setVisibility(View.GONE);
				}

			}
			if(msg.what==1){
				// page is used by handler2 to wrap the rotation, so it must be set before the loop
				// starts.
				page = investBannerBean.data.size();
				viewPagerAdapter = new InvestViewPagerAdapter(getActivity(), investBannerBean);
				viewpager.setAdapter(viewPagerAdapter);
				// Draws the dots for item 0 to match the setCurrentItem call that follows.
				reConfigDots(0);
				viewpager.setCurrentItem(0);
				isRunning = true;
				// Starts the rotation loop. The refresh paths removed any earlier pending tick, so
				// only one loop runs.
				handler2.sendEmptyMessageDelayed(3, 6000);
			}
		}
	};

	private MyApplication myApplication;
	private TagBean tagBean;
	private List<Tag> data;
	/**
	 * Category code of the last tapped tile: 1, 2, 4, or -1 for an unknown view.
	 */
	private int type = 1;
	/**
	 * Fraction of the screen width used for each strip item and in the strip height formula.
	 */
	private double scale  =0.65d;
	private TextView tv_type_name;
	private View head;
	private View foot;
	private TextView tv_type_name_shangpin;
	private String token = "";
	private MyProgressDialog progressDialog;
	/**
	 * Works like loadListData but for the banner endpoint, and it also URL-encodes source after
	 * signing.
	 */
	private void loadPagerData(String source, String token) {
			String string = sp.getString("token", "");
			String url;

			if(TextUtils.isEmpty(string)) {
				long timeSpan = System.currentTimeMillis() / 1000;

				// Md5校验
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("source", source);
				map.put("version", versionName);
				map.put("timespan", String.valueOf(timeSpan));

				String md5 = "";
				try {
					String sn = CommonUtil.getSnString(map);
					md5 = CommonUtil.Md5(sn);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}

				// encode
				try {
					// source is encoded only after the MD5 is computed, so the signature covers
					// the raw value.
					source = URLEncoder.encode(source, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				url = "https://api4app.example/api/productInvestActivity" + "?source=" + source + "&version="
						+ versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
			} else {
				long timeSpan = System.currentTimeMillis() / 1000;

				// Md5校验
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", string);
				map.put("source", source);
				map.put("version", versionName);
				map.put("timespan", String.valueOf(timeSpan));

				String md5 = "";
				try {
					String sn = CommonUtil.getSnString(map);
					md5 = CommonUtil.Md5(sn);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				try {
					string = URLEncoder.encode(string, "UTF-8");
					source = URLEncoder.encode(source, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				url = "https://api4app.example/api/productInvestActivity" + "?source=" + source + "&token=" + string
						+ "&version=" + versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
			}
			httpUtils2.send(HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					bt_again.setVisibility(View.VISIBLE);
					tv_net_wrong.setVisibility(View.VISIBLE);
					ptrlv.setVisibility(View.GONE);
					ptrlv.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Pairs with isLoadListDataSuccess, so whichever request finishes second
					// reveals the list.
					isLoadPagerDataSuccess = true;
					if(isLoadListDataSuccess){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						bt_again.setVisibility(View.GONE);
						tv_net_wrong.setVisibility(View.GONE);
						ptrlv.setVisibility(View.VISIBLE);
					}
					String result = responseInfo.result;
					if(!TextUtils.isEmpty(result)){
						Gson gson = new Gson();
						try {
							JSONObject ja = new JSONObject(result);
							// The banner bean is assigned before success is checked. A missing
							// "success" key throws and leads to the generic toast.
							investBannerBean = gson.fromJson(ja.toString(), InvestBannerBean.class);
							int success = ja.getInt("success");
							if(success==0){
								String message = ja.getString("message");
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								return;
							}else{



								Message.obtain();
								// Message 1 builds the pager on the main thread from
								// investBannerBean.
								handler.sendEmptyMessage(1);
							}


						} catch (Exception e) {
							Toast.makeText(getActivity(), "json解析出错", Toast.LENGTH_SHORT).show();
						}
					}
					ptrlv.onRefreshComplete();
				}

				@Override
				public void onStart() {
					super.onStart();
					isLoadPagerDataSuccess = false;
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
					bt_again.setVisibility(View.GONE);
					tv_net_wrong.setVisibility(View.GONE);
				}
			});
	}



	/**
	 * 得到标签信息
	 */
	public void getTagInfo(){
		// Uses its own HttpUtils with the default timeout. The tag request is signed without a
		// token.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		long timeSpan = System.currentTimeMillis()/1000;

		//Md5校验
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		String url = "https://api4app.example/api/tagFilter"+
				"?source=" + source + "&version="
				+ versionName + "&timespan=" + timeSpan
				+ "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Records in preferences whether the tag fetch succeeded.
				Editor edit = sp.edit();
				edit.putBoolean("isTagsGet", false);
				edit.commit();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Editor edit = sp.edit();
				edit.putBoolean("isTagsGet", true);
				edit.commit();
				String result = responseInfo.result;
				Log.i("tags", result);
				Gson gson = new Gson();
				// Stores the tags on the application so later screens can reuse them. data then
				// drives the tile routing in onClick.
				tagBean =  myApplication.tagBean = gson.fromJson(result, TagBean.class);
				data = tagBean.data;
			}
		});
	}

	/**
	 * 根据点击的位置,重新配置点的背景
	 * @param position
	 */
	private void reConfigDots(int position) {
		// Rebuilds the dot row from scratch, one dot per banner.
		ll_dots.removeAllViews();
		// A single banner shows no dots.
		if(investBannerBean.data.size()==1){
			return;
		}
		for (int i = 0; i < investBannerBean.data.size(); i++) {
			ImageView imageview = new ImageView(getActivity());
			if(i==position){
				imageview.setBackgroundResource(R.drawable.shape_dot_yellow);
			}else {
				imageview.setBackgroundResource(R.drawable.shape_dot_white);
			}
			// Each dot is 8dp square with 4dp margins on the left and right.
			LinearLayout.LayoutParams	lp = new LinearLayout.LayoutParams(CommonUtil.dip2px(getActivity(), 8), CommonUtil.dip2px(getActivity(), 8));
			lp.setMargins(CommonUtil.dip2px(getActivity(), 4), 0, CommonUtil.dip2px(getActivity(), 4), 0);
			imageview.setLayoutParams(lp);
			ll_dots.addView(imageview);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	};

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onDestroy() {
		// The rotation ends at its next tick, because handleMessage re-posts only while isRunning
		// is true.
		isRunning = false;
		super.onDestroy();
	};
}

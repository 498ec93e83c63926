/*
 * Shows how a combination, chosen by the integer "id" extra of the launching intent, is split
 * across its items: a pie chart in the list header, one list row per item, and a footer with
 * praise and comment counts plus one comment. Each onResume starts two GET requests, loadData for
 * the allocation and getCommentList for a single comment, each carrying an MD5 value computed from
 * its parameters. Their callbacks parse the JSON and post message 0 or 1 to the handler, which
 * fills the views. The two load flags let whichever request succeeds second hide the progress
 * dialog, and either failure shows the retry button. Tapping praise sends a third request and, on
 * success, stores the id in a preferences file and posts message 2.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.AssertAllocationAdapter;
import com.privovex.onepurse.bean.AssertAllocationZuHeBean;
import com.privovex.onepurse.bean.AssetItem;
import com.privovex.onepurse.bean.ProductComment;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.CircleImageView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the chart listener only so mChart can register this activity. Back, retry, comment
 * and praise taps all arrive in onClick, which switches on the view id.
 */
public class MyZuHeAssertAllocationActivity extends Activity implements OnChartValueSelectedListener, View.OnClickListener{
		
	private ListView listview;

	private TextView txt_value;
	private TextView txt_title;

	private AssertAllocationAdapter adapter;

	private List<AssertAllocationZuHeBean.AssertAllocationZuHeItemBean> list;
	private ImageView iv_back;
	private Button bt_again;
	private TextView tv_net_wrong;
	private AssertAllocationZuHeBean bean;
	private ImageView iv_praise;
	private TextView tv_praise_num;
	private TextView tv_comment_num;
	private LinearLayout ll_praise;
	/**
	 * Read once in onCreate, with 0 when the extra is absent. It is the combination id for
	 * loadData and praise, the productId for comments, and, as a string, the key in spPraise.
	 */
	private int id;
	/**
	 * Mirrors the stored praise flag for this id and blocks a second praise request once it is
	 * true.
	 */
	private boolean isPraise;
	private SharedPreferences spPraise;
	private SharedPreferences sp;
	private String token;
	private MyApplication myApplication;
	private String versionName;
	private String source;
	private MyProgressDialog progressDialog;
	/**
	 * Each request clears its own flag in onStart and sets it in onSuccess. The dialog is hidden
	 * only by the success that finds the other flag already set.
	 */
	public boolean isLoadDataSuccess;
	public boolean isLoadCommentDataSuccess;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private RelativeLayout rl_show;
	private RelativeLayout rl_comment;
	private CircleImageView img_answerface;
	private TextView txt_answerName;
	private TextView txt_answerTime;
	private TextView txt_answerComment;
	private LinearLayout ll_comment;
	/**
	 * Message 0 builds the list and chart from bean and list, message 1 shows or hides the comment
	 * block, and message 2 marks the praise as done.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				// Re-read from preferences on every load, so a praise stored earlier still shows
				// the praised icon after the activity is reopened.
				isPraise = spPraise.getBoolean(id + "", false);
				if(isPraise){
					iv_praise.setImageResource(R.drawable.article_praise_yes);
				}else {
					iv_praise.setImageResource(R.drawable.article_praise_no);
				}
				tv_comment_num.setText(bean.commentCount + "");
				tv_praise_num.setText(bean.priseCount + "");
				adapter = new AssertAllocationAdapter(MyZuHeAssertAllocationActivity.this, list);
				listview.setAdapter(adapter);
				
				mChart.setUsePercentValues(true);
				mChart.setDescription("");
				mChart.setDrawSliceText(false);
				mChart.setDrawHoleEnabled(true);
				mChart.setHoleColorTransparent(true);
				mChart.setHoleRadius(58f);
				mChart.setTransparentCircleRadius(61f);
				mChart.setTransparentCircleColor(Color.GRAY);
				mChart.setTransparentCircleAlpha(150);
				mChart.setDrawCenterText(true);
				mChart.setRotationAngle(0);
				mChart.setRotationEnabled(false);
				mChart.setDragDecelerationFrictionCoef(0.95f);
				mChart.setOnChartValueSelectedListener(MyZuHeAssertAllocationActivity.this);
				
				Legend l = mChart.getLegend();
				l.setXEntrySpace(0f);
				
				double totalAmount = bean.totalAmount;			
				// Cleared first because every onResume reloads; without this, slices from the
				// previous load would stay in the chart.
				lists.clear();
				// Colours are assigned by position, not by item type. Only indexes 0 to 12 have a
				// case, so a 14th item still gets a list row but no slice.
				for(int i = 0; i < list.size(); i++){
					// The cast drops the fraction, so an amount of 1999.75 becomes a slice value
					// of 1999.
					int total = (int) list.get(i).totalAmount;
					switch (i) {
					case 0:
						lists.add(new AssetItem("", total , TypeDotColor.WANGDAI.getValue()));
						break;
					case 1:
						lists.add(new AssetItem("", total , TypeDotColor.YINHANGLICAI.getValue()));
						break;
					case 2:
						lists.add(new AssetItem("", total , TypeDotColor.GUPIAO.getValue()));
						break;
					case 3:
						lists.add(new AssetItem("", total , TypeDotColor.ZHONGCHOU.getValue()));
						break;
					case 4:
						lists.add(new AssetItem("", total , TypeDotColor.SHANGPIN.getValue()));
						break;
					case 5:
						lists.add(new AssetItem("", total , TypeDotColor.QITA.getValue()));
						break;
					case 6: 
						lists.add(new AssetItem("", total , TypeDotColor.col_6.getValue()));
						break;
					case 7: 
						lists.add(new AssetItem("", total , TypeDotColor.col_7.getValue()));
						break;
					case 8: 
						lists.add(new AssetItem("", total , TypeDotColor.col_8.getValue()));
						break;
					case 9: 
						lists.add(new AssetItem("", total , TypeDotColor.col_9.getValue()));
						break;
					case 10: 
						lists.add(new AssetItem("", total , TypeDotColor.col_10.getValue()));
						break;
					case 11: 
						lists.add(new AssetItem("", total , TypeDotColor.col_11.getValue()));
						break;
					case 12: 
						lists.add(new AssetItem("", total , TypeDotColor.col_12.getValue()));
						break;
					default:
						break;
					}					
				}
				
				txt_title.setText("总资产（元）");				
				System.out.println(">>>>>>>>>>.....................hahahah:" + bean.totalAmount);
				txt_value.setText(bean.showTotalAmount);
				
				// The combination total is passed as setData's range, which scales every slice by
				// the same factor.
				setData(lists, (float) totalAmount);
				// Animates the slices in over 1500 milliseconds after the data has been set.
				mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
			}else if(msg.what == 1){
				ProductComment productCommentBean = (ProductComment) msg.obj;
				// A null object here means the comment response held an empty data array, so both
				// comment sections are hidden.
				if(productCommentBean == null){
					rl_comment.setVisibility(View.GONE);
					rl_show.setVisibility(View.GONE);
				}else{
					rl_comment.setVisibility(View.VISIBLE);
					rl_show.setVisibility(View.VISIBLE);
					bitmapUtils.display(img_answerface, productCommentBean.userIcon);
					txt_answerName.setText(productCommentBean.webName);
					// commentTime arrives as a string of digits and is parsed to a long before
					// formatting. A non-numeric value would throw NumberFormatException.
					txt_answerTime.setText(DateUtils.convertTimeToFormat(Long.parseLong(productCommentBean.commentTime)));
					txt_answerComment.setText(productCommentBean.commentContent);
				}
				
			}else if(msg.what == 2){
				// Sent only after the server confirmed the praise, so the icon switches without a
				// reload.
				iv_praise.setImageResource(R.drawable.article_praise_yes);
				if(bean != null){
					// bean is not changed, so the label shows the loaded count plus one: a loaded
					// 7 displays as 8. The next load replaces it with the server's count.
					tv_praise_num.setText(String.valueOf(bean.priseCount+1));
				}
			}
		};
	};
	private PieChart mChart;
	private List<AssetItem> lists;
	private List<ProductComment> listAddItem = new ArrayList<ProductComment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Remove title bar
		setContentView(R.layout.activity_assert_allocation);
		id = getIntent().getIntExtra("id", 0);
		spPraise = getSharedPreferences("parise_zuhe", Context.MODE_PRIVATE);
		// Preference key is the id as text, for example id 42 reads key "42".
		isPraise = spPraise.getBoolean(id + "", false);
		lists = new ArrayList<AssetItem>();
		bitmapUtils = new BitmapUtils(this);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		
		// Giving the header a click listener makes it clickable, so its taps are consumed there.
		// They do not reach the item listener, which indexes list with position - 1.
		View headView = View.inflate(this, R.layout.head_assert_allocation, null);
		headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		mChart = (PieChart) headView.findViewById(R.id.chart);
		txt_title = (TextView) headView.findViewById(R.id.txt_title);
		txt_value = (TextView) headView.findViewById(R.id.txt_value);
		listview.addHeaderView(headView);
		
		View footView = View.inflate(this, R.layout.foot_assert_allocation, null);
		// The footer's listener does the same job. Its position would otherwise map to
		// list.size(), one past the last item.
		footView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
			}
		});
		ll_praise = (LinearLayout) footView.findViewById(R.id.ll_praise);
		ll_praise.setOnClickListener(this);
		tv_praise_num = (TextView) footView.findViewById(R.id.tv_praise_num);
		iv_praise = (ImageView) footView.findViewById(R.id.iv_praise);
		ll_comment= (LinearLayout) footView.findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);
		tv_comment_num = (TextView) footView.findViewById(R.id.tv_comment_num);
		rl_show = (RelativeLayout) footView.findViewById(R.id.rl_show);
		rl_comment = (RelativeLayout) footView.findViewById(R.id.rl_comment);
		img_answerface = (CircleImageView) footView.findViewById(R.id.img_answerface);
		txt_answerName = (TextView) footView.findViewById(R.id.txt_answerName);
		txt_answerTime = (TextView) footView.findViewById(R.id.txt_answerTime);
		txt_answerComment = (TextView) footView.findViewById(R.id.txt_answerComment);

		listview.addFooterView(footView);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if(list.get(position - 1).productType != 0){
					Intent intent = new Intent(MyZuHeAssertAllocationActivity.this, MyZuHeMultiActivity.class);
					intent.putExtra("id", list.get(position-1).combinationID);
					intent.putExtra("type", list.get(position-1).productType);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Builds one pie entry per item from amount * range, plus an x label from ptype and a colour
	 * from color, all in the same index order. With percent values enabled, only the ratios
	 * between entries show.
	 */
	private void setData(List<AssetItem> lists, float range) {
		Log.e("ok", "count:"+lists.size()+"   range:"+range);
		float mult = range;
		
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		
		for (int i = 0; i < lists.size(); i++) {
			System.out.println(">>>>>>>>>>>.........hahahaha:" + lists.get(i).amount);
			System.out.println(">>>>>>>>>>>>你好：" + lists.get(i).amount * mult);
			// Scaling by a common factor keeps the shares: amounts 300 and 100 with range 400 give
			// 120000 and 40000, still drawn as 75% and 25%.
			yVals1.add(new Entry((float) (lists.get(i).amount* mult), i));
		}
		
		ArrayList<String> xVals = new ArrayList<String>();
		
		for (int i = 0; i < lists.size(); i++) {
			// Slice text drawing is switched off in the handler, so these labels are not painted
			// on the slices.
			xVals.add("" + lists.get(i).ptype);
			System.out.println();
		}
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(0f);

		ArrayList<Integer> colors = new ArrayList<Integer>();
		
		// The colour list must stay aligned with yVals1, because the data set matches entry i with
		// colour i.
		for (AssetItem item : lists) {
			colors.add(item.color);
		}

		dataSet.setColors(colors);
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		mChart.setData(data);
		// undo all highlights
		mChart.highlightValues(null);
		// Whatever the toggle on the first line does, the second line always leaves value labels
		// off for every data set. Only the colours and proportions are drawn.
		for (DataSet<?> set : mChart.getData().getDataSets()) {
			set.setDrawValues(!set.isDrawValuesEnabled());
			set.setDrawValues(false);
		}
		mChart.invalidate();
	}
	
	/**
	 * Thirteen colours, picked by list position in the handler's switch, in declaration order.
	 */
	public static enum TypeDotColor {
		WANGDAI(Color.rgb(255, 160, 68)), YINHANGLICAI(Color.rgb(206, 229, 115)), GUPIAO(
				Color.rgb(119, 207, 255)), ZHONGCHOU(Color.rgb(98, 94, 255)), SHANGPIN(
				Color.rgb(53, 209, 228)), QITA(Color.rgb(203, 125, 235)),col_6(
				Color.rgb(56, 191, 122)),col_7(
				Color.rgb(253, 141, 53)),col_8(
				Color.rgb(186, 95, 224)),col_9(
				Color.rgb(251, 70, 87)),col_10(
				Color.rgb(48, 200, 221)),col_11(
				Color.rgb(78, 63, 254)),col_12(
				Color.rgb(39, 165, 254));
		private final int dotColor;

		private TypeDotColor(int dotColor) {
			this.dotColor = dotColor;
		}

		public int getValue() {
			return dotColor;
		}
	}
	
	/**
	 * Selecting or clearing a slice leaves the screen unchanged.
	 */
	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}
	
	/**
	 * Fetches comments of type 2 for the given product. The callers pass page 1 with size 1, so at
	 * most one comment comes back, and the handler shows the first one.
	 */
	private void getCommentList(final int productId, String source,final String versionName, int pageIndex, int pageSize) {
		// Passes 16000 to HttpUtils; cache expiry 0 and retry count 0 make every call go to the
		// network exactly once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		// Seconds since the epoch. The same value goes into the signed map and the query string,
		// so both stay consistent.
		final long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", String.valueOf(productId));
		map.put("commentType", "2");
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		
		// Stays empty if MD5 is unavailable, and the request is still sent with an empty MD5
		// value.
		String md5 = "";
		String snString;
		try {
			snString = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} 
		
		String url = "https://api.wallet-service.example/api/getCommentList?productId=" + productId + "&source=" + source + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&version=" + versionName + "&commentType=2&timespan=" + timeSpan + "&MD5=" + md5;
		System.out.println(">>>>>>url1>>>>>"+url);
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println(">>>>>............fail");
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				// A failed comment request hides the whole list, including the chart, even when
				// the allocation itself loaded.
				listview.setVisibility(View.GONE);
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				isLoadCommentDataSuccess = true;
				if(isLoadDataSuccess){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					
					listview.setVisibility(View.VISIBLE);
					bt_again.setVisibility(View.GONE);
					tv_net_wrong.setVisibility(View.GONE);
				}
				String result = arg0.result;
				System.out.println(">>>>>>>result123>>>>"+result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						
						JSONObject jo = new JSONObject(result);
						// A "data" value that is not an array throws here. The broad catch below
						// turns that into the parse-error toast.
						JSONArray ja = (JSONArray) jo.get("data");
						
						listAddItem = gson.fromJson(ja.toString(),new TypeToken<List<ProductComment>>() {}.getType());
						System.out.print(">>>>ccccc>>>>>>"+listAddItem.size());
						ProductComment productCommentBean = null;
						// An empty array leaves the object null, which tells the handler to hide
						// the comment block.
						if(listAddItem.size() > 0){
							productCommentBean = listAddItem.get(0);
						}
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = productCommentBean;
						handler.sendMessage(msg);
					} catch (Exception e) {
						Toast.makeText(MyZuHeAssertAllocationActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
					
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				isLoadCommentDataSuccess = false;
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
				
				listview.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Loads the allocation for the combination id and posts message 0 when the server reports
	 * success. A success of 0 shows the server's message, and a JSON error shows the retry view.
	 */
	public void loadData(int id ,String token ,String source,String version) {
		// The token argument is replaced by the current stored value, so a token saved after
		// onCreate is still used.
		token = sp.getString("token", "");
		
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		final long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(id));
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		String md5 = "";
		String snString;
		try {
			snString = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} 
		
		// The token is URL-encoded only after the MD5 value was computed, so the signature covers
		// the raw token while the URL carries the encoded one.
		try {
			token = URLEncoder.encode(token,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String url = "https://api.wallet-service.example/api/getCombinationSecondList?id="+id+"&token="+token+"&source="+source+"&version="+versionName+"&timespan="+timeSpan+"&MD5="+md5;
		// the url carries the user token, so only the id is logged
		System.out.println(">>>>>>url: getCombinationSecondList?id="+id);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				listview.setVisibility(View.GONE);
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
			}

			public void onSuccess(ResponseInfo<String> arg0) {
				isLoadDataSuccess = true;
				if(isLoadCommentDataSuccess){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					
					listview.setVisibility(View.VISIBLE);
					bt_again.setVisibility(View.GONE);
					tv_net_wrong.setVisibility(View.GONE);
				}
				String result = arg0.result;
				try {
					JSONObject jb = new JSONObject(result);
					int success = jb.getInt("success");
					// success is read as an int here. Any value other than 0 is treated as success
					// and must come with a "data" object.
					if (success == 0) {
						String message = jb.getString("message");
						Toast.makeText(MyZuHeAssertAllocationActivity.this, message, Toast.LENGTH_SHORT).show();
					}else {
						Gson gson = new Gson();
						// bean and list are replaced before message 0 is posted, so the handler
						// reads the new data.
						bean = gson.fromJson(jb.get("data").toString(), AssertAllocationZuHeBean.class);
						list = bean.list;
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Toast.makeText(MyZuHeAssertAllocationActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					listview.setVisibility(View.GONE);
					bt_again.setVisibility(View.VISIBLE);
					tv_net_wrong.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Unlike the comment request, this onStart leaves the list visible while loading.
				isLoadDataSuccess = false;
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
				
				listview.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_again:
			loadData(id, token, source, versionName);
			// Retry restarts both requests, since either failure leads to the same retry view.
			getCommentList(id,source, versionName, 1, 1);
			break;
		case R.id.ll_comment:
			Intent intent = new Intent(this, ProductCommentActivity.class);
			intent.putExtra("productId",id);
			intent.putExtra("commentType", 2);
			startActivity(intent);
			break;
		case R.id.ll_praise:
			// A praise that was already recorded does nothing, so the server gets at most one
			// praise per id from this app's stored state.
			if(!isPraise){
				System.out.println(">>>>>>..a.a.a.a.a.a.a.......b");
				HttpUtils httpUtils = new HttpUtils(16000);
				httpUtils.configCurrentHttpCacheExpiry(0);
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configRequestRetryCount(0);
		
				final long timeSpan = System.currentTimeMillis() / 1000;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id",String.valueOf(id));
				map.put("source", source);
				map.put("version", versionName);
				map.put("timespan",String.valueOf(timeSpan));
		
				String md5 = "";
				String snString;
				try {
					snString = CommonUtil.getSnString(map);
					md5 = CommonUtil.Md5(snString);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} 
		
				String url = "https://api.wallet-service.example/api/addCombinationPrise?source="+source+"&id="+id+"&version="+versionName+"&timespan="+timeSpan+"&MD5="+md5;
				System.out.println(">>>>>>>>>uuuu>>>>>"+url);
				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(MyZuHeAssertAllocationActivity.this, "点赞失败，请重试", Toast.LENGTH_SHORT).show();;
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println(">>>>rrrr>>>>>"+result);
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								String success = jb.getString("success");
								// success is compared as the string "1". org.json's getString also
								// returns "1" when the value is the number 1.
								if(("1").equals(success)){
									isPraise = true;
									// commit writes to disk before continuing, so the praised
									// state is stored before the handler updates the icon.
									spPraise.edit().putBoolean(id + "", true).commit();
									Message msg = Message.obtain();
									msg.what = 2;
									handler.sendMessage(msg);	
								}else{
									Toast.makeText(MyZuHeAssertAllocationActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();					
								}
							} catch (Exception e) {
								Toast.makeText(MyZuHeAssertAllocationActivity.this, "json解析出錯", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});		
			}else{
				System.out.println(">>>>>>..a.a.a.a.a.a.a.......a");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears a shared application flag whenever this screen goes to the background.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so returning from the comment screen refreshes the
		// counts and the shown comment.
		loadData(id,token,source,versionName);
		getCommentList(id, source, versionName, 1, 1);
		MobclickAgent.onResume(this);
	}

}

/*
 * Shows the signed-in user's available trial-fund records and their total amount, and links to the
 * matching product detail page or to the expired-records screen. onCreate wires the views and
 * starts the first request. getTYJData signs the token from the "user_info" preferences, source,
 * version and a seconds timestamp with an MD5 digest, then appends the returned items to the
 * shared lists. The amount, productID and productType travel through the Handler into fields that
 * onClick reads when the buy text is tapped. The list starts hidden and the arrow image swaps it
 * with the expired-records link.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

import org.json.JSONObject;

/**
 * 体验金页面
 */
public class TiYanJinActivity extends Activity implements OnClickListener  {

	
	private ImageView img_tyj_back;
	private ImageView img_tyj_downs;
	private TextView txt_tiyanjin_money;
	private TextView txt_buy;
	private TextView txt_overtime_tiyanjin;
	private TextView txt_foot_overtime_tiyanjin;
	private ListView lv;
	private PullToRefreshListView list_tiyanjin;
	List<TYJitem>  lists;
	private String  token;
	private MyProgressDialog progressDialog;
	TiYanJinAdapter adapter;
	private MyApplication myApplication;
	private String source;
	private String  versionName;
	private SharedPreferences sp;
	TiYanJinBean bean;
	private int  productID;
	private int productType;
	
	
	/**
	 * Created during construction on the main thread, so it updates views there; msg.obj must be a
	 * Double amount, arg1 the product id and arg2 the product type.
	 */
	private Handler  handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// String concatenation uses Double.toString, so an amount of 100 is shown as "100.0".
			Double  dou_amount = (Double) msg.obj;
			txt_tiyanjin_money.setText(""+dou_amount);
			
			// These are what the buy click forwards; until a non-empty response arrives productID
			// keeps its default 0.
			productID = msg.arg1;
			productType = msg.arg2;
		}
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallet_tiyanjin);
		
		img_tyj_back = (ImageView) findViewById(R.id.img_tyj_back);
		img_tyj_back.setOnClickListener(this);
		
		img_tyj_downs = (ImageView) findViewById(R.id.img_tyj_downs);
		img_tyj_downs.setOnClickListener(this);
		
		txt_tiyanjin_money = (TextView) findViewById(R.id.txt_tiyanjin_money);
		txt_buy = (TextView) findViewById(R.id.txt_buy);
		txt_buy.setOnClickListener(this);
		txt_overtime_tiyanjin = (TextView) findViewById(R.id.txt_overtime_tiyanjin);
		txt_overtime_tiyanjin.setOnClickListener(this);
		
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		myApplication=(MyApplication) getApplication();
		source=myApplication.source;
		versionName=myApplication.getVersionName();
		list_tiyanjin = (PullToRefreshListView) findViewById(R.id.list_tiyanjin);
		// Stays hidden until the arrow image is tapped; onClick toggles it against the
		// expired-records link.
		list_tiyanjin.setVisibility(View.GONE);
		
		// Shared by the adapter and every request callback; responses append to it rather than
		// replace it.
		lists = new ArrayList<TiYanJinBean.TYJitem>();
		getTYJData(token,source,versionName);
		//给listview加入  下拉刷新监听
		list_tiyanjin.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Clearing here is what stops a refresh from duplicating rows, since each success
				// appends; dropping the adapter makes the next success build and set a fresh one.
				lists.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				getTYJData(token,source,versionName);
				
			}
			// Left empty: each response carries the whole list, so there is nothing to page in.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}});
		
		//给list底部添加
		final View footView= View.inflate(this, R.layout.foot_tiyanjin_overtime, null);
		// Opens the same expired-records screen as txt_overtime_tiyanjin.
		txt_foot_overtime_tiyanjin = (TextView)footView.findViewById(R.id.txt_foot_overtime_tiyanjin);
		txt_foot_overtime_tiyanjin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   
				   Intent  intentOvertime = new Intent(TiYanJinActivity.this, TiYanJinOverTimeActivity.class);
				   startActivity(intentOvertime);
			}
		});
		 lv= list_tiyanjin.getRefreshableView();
		 // Added here, before any callback calls setAdapter, the order older ListView versions
		 // require for footers.
		 lv.addFooterView(footView);
		
		
		
	}

	/**
	 * 请求网络获取体验金数据
	 * @param token
	 * @param source
	 * @param versionName
	 */
	private void getTYJData(String token, String source, String versionName) {
		
		// The token is reread from preferences on every call and defaults to an empty string when
		// absent.
		sp = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		String token1 = sp.getString("token", "");
		
		HttpUtils  httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);// 取消缓存
		httpUtils.configDefaultHttpCacheExpiry(0);// 取消缓存
		httpUtils.configRequestRetryCount(0);//取消失败重试，包括超时重试次数
		long	spu;	//时间戳  Unix时间格式（秒）
		// Whole seconds: 12345678 ms becomes 12345.
		spu = System.currentTimeMillis()/1000;
		HashMap<String, String> map_tyj = new HashMap<String,String>();
		String	MD5 = "";
		// The signature covers the raw token; it is URL-encoded only later, for the query string.
		map_tyj.put("token",token1);
		map_tyj.put("source",source);
		map_tyj.put("version",versionName);
		map_tyj.put("timespan",String.valueOf(spu));
		try {
			// If MD5 is unavailable the exception is only printed and the request still goes out
			// with an empty MD5 value.
			String	sn = CommonUtil.getSnString(map_tyj);
			MD5=CommonUtil.Md5(sn);
		
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		try {
			// Only the token is encoded; source and version are concatenated as they are.
			token1 = URLEncoder.encode(token1, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String  url = "https://api.app-host.example/api/getAvailableOJG?token="+token1+"&source="+source+"&version="+versionName+"&timespan="+spu+"&MD5="+MD5;
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, 
				new RequestCallBack<String>(){
			
			@Override
			public void onStart() {
			
				super.onStart();
				// The check avoids showing the dialog twice when a pull refresh starts while it is
				// already up.
				if(!progressDialog.isShowing()){
					progressDialog.show();
					}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Releases the pull-to-refresh spinner even when the request fails.
				list_tiyanjin.onRefreshComplete();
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
						// Any value other than 1 shows the server's message field instead.
						if(ret == 1){
							
							JSONObject  ja = (JSONObject)jb.get("data");
							// data is an object: its list field fills bean.list, while amount,
							// productID and productType are read straight from the same object.
							bean = gson.fromJson(ja.toString(), TiYanJinBean.class);
							
							lists.addAll(bean.list);
							System.out.println(">>>>lists.size>>>>>>>>>>>"+lists.size());
							// With nothing to show, the toggle is disabled. The early return skips
							// the amount update, and productID is reset to 0 so the buy button
							// reports that no product is available.
							if(lists.size() ==0){
								productID = 0;
								Toast.makeText(TiYanJinActivity.this, "没有体验金", Toast.LENGTH_SHORT).show();
								img_tyj_downs.setEnabled(false);
								list_tiyanjin.onRefreshComplete();
								return;
							}else{
								
	    						// The adapter is null on first load and after a pull-down, so a
	    						// new one is built over the shared list with flag 0; otherwise the
	    						// existing one is told the list grew.
	    						if(adapter == null){
	    							adapter = new TiYanJinAdapter(TiYanJinActivity.this, lists, 0);
	    							list_tiyanjin.setAdapter(adapter);
	    						}else{
	    							adapter.notifyDataSetChanged();
	    						}
	    						  Message   message = Message.obtain();
	    						  // The amount arrives as a string; a non-numeric value throws and
	    						  // ends in the parse-error toast below.
	    						  message.obj = Double.parseDouble(ja.getString("amount").toString() );
	    						  message.arg1 = ja.getInt("productID");
	    						  message.arg2 = ja.getInt("productType");
	    						  // Posted to the handler, so the amount text and product fields
	    						  // change after this callback returns.
	    						  handler.sendMessage(message);
								
							}
							
						}else{
							String message = jb.getString("message");
							Toast.makeText(TiYanJinActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						
					} catch (Exception e) {
						// Also catches missing keys and a data value that is not an object.
						Toast.makeText(TiYanJinActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}						
				}
				// Reached on every success path except the empty-list return, which completes the
				// refresh itself.
				list_tiyanjin.onRefreshComplete();
			}
			});
		
		
	}

	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.img_tyj_back:
			
			finish();
			break;
		
		case R.id.img_tyj_downs:
			
			 int  isVisibel = list_tiyanjin.getVisibility();
			 System.out.println(">>>>>>isVisibel>>>>>>>"+isVisibel);
			 System.out.println(">>>>>>isVisibel1>>>>>>>"+View.GONE);
			 // Compares against View.GONE, so an INVISIBLE list would also be hidden on the next
			 // tap.
			 if(isVisibel == View.GONE){
				 list_tiyanjin.setVisibility(View.VISIBLE);
				 txt_overtime_tiyanjin.setVisibility(View.GONE);
				 img_tyj_downs.setImageResource(R.drawable.tiyanjin_up);
				 
			 }else{
				 list_tiyanjin.setVisibility(View.GONE);
				 txt_overtime_tiyanjin.setVisibility(View.VISIBLE);
				 img_tyj_downs.setImageResource(R.drawable.tiyanjin_down);
			 }
			break;
		
		case R.id.txt_overtime_tiyanjin:
			 
			   Intent   intentOvertime = new Intent(TiYanJinActivity.this, TiYanJinOverTimeActivity.class);
			   startActivity(intentOvertime);
			break;
		case R.id.txt_buy:
			
			/*   跳转到产品详情    */
			  if(productID == 0){
				  Toast.makeText(TiYanJinActivity.this,"暂时没有体验标哦~", Toast.LENGTH_SHORT).show();
				 
			  }else{
				  Intent intentTYJ = new Intent(TiYanJinActivity.this, ProductDetailNewActivity.class);
				  // The id and type come from the latest non-empty response, passed under the keys
				  // "productId" and "categery".
				  intentTYJ.putExtra("productId", productID);
				  intentTYJ.putExtra("categery", productType);
				  startActivity(intentTYJ);
			  }
			break;
		default:
			break;
		}
		
	}

	
}

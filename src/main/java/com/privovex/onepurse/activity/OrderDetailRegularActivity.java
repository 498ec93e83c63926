/*
 * Shows the detail screen for one regular product order, with its amounts, rates, coupon, rate
 * add-on and a status timeline. onCreate binds the views and reads the order id, the app source
 * and version, and the saved token, then calls getOrderDetailRegular. That method sends a signed
 * GET request; on success it parses the data into an OrderRegularBean and posts it to the handler,
 * which fills every view on the main thread. The bean field is shared: the product row's click
 * handler needs it and does nothing until a parse has set it.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.OrderRegularBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Several listeners share this one click handler, which picks by view id, so any newly clickable
 * view must be added to the switch in onClick.
 */
public class OrderDetailRegularActivity extends Activity implements
		View.OnClickListener {

	private TextView txt_orderregular_jiaxi;
	private TextView txt_orderregular_rate;
	private ImageView img_11, img_22, img_33, img_44;
	private RelativeLayout rela_orderregular_8, rela_orderregular_9;
	private View view_line_youhuiquan, view_line_jiaxi;
	private TextView txt_orderregular_youhuiquan;
	private TextView txt_orderregular_platform;
	private TextView txt_orderregular_productName,
			txt_orderregular_zongshouyi;

	private TextView txt_orderregular_orderAmount, txt_orderregular_valueDate,
			txt_orderregular_endDate, txt_orderregular_daishoubenxi;
	private TextView txt_huodeshouyi_date, txt_jixi_date, txt_yitouzi_date,
			txt_yifukuan_date;
	private ImageView iv_orderdetail_back;
	MyApplication myApplication;
	private RelativeLayout rela_orderregular_1, rela_orderregular_5, rela_orderregular_6;
	private View view_line_jixiriqi, view_line_daoqiriqi;
	private SharedPreferences sp;
	/**
	 * Set in the network callback as soon as parsing succeeds, before the handler runs; onClick
	 * treats null as "not loaded yet".
	 */
	private OrderRegularBean bean;
	/**
	 * Comes from the "productOrderID" intent extra; when the extra is missing it is 0 and is still
	 * sent as the id.
	 */
	int productOrderID;
	String source, token, versionName;
	private MyProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetailregular);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		view_line_jixiriqi = (View) findViewById(R.id.view_line_jixiriqi);
		view_line_daoqiriqi = (View) findViewById(R.id.view_line_daoqiriqi);
		view_line_youhuiquan = (View)findViewById(R.id.view_line_youhuiquan);
		view_line_jiaxi = (View)findViewById(R.id.view_line_jiaxi);
		rela_orderregular_9 = (RelativeLayout)findViewById(R.id.rela_orderregular_9);
		txt_orderregular_jiaxi = (TextView)findViewById(R.id.txt_orderregular_jiaxi);
		txt_orderregular_platform = (TextView)findViewById(R.id.txt_orderregular_platform);
		txt_orderregular_productName = (TextView)findViewById(R.id.txt_orderregular_productName);
		txt_orderregular_zongshouyi = (TextView)findViewById(R.id.txt_orderregular_zongshouyi);
		txt_orderregular_rate = (TextView)findViewById(R.id.txt_orderregular_rate);
		txt_orderregular_orderAmount = (TextView)findViewById(R.id.txt_orderregular_orderAmount);
		txt_orderregular_valueDate = (TextView)findViewById(R.id.txt_orderregular_valueDate);
		txt_orderregular_endDate = (TextView)findViewById(R.id.txt_orderregular_endDate);
		txt_orderregular_daishoubenxi = (TextView)findViewById(R.id.txt_orderregular_daishoubenxi);
		rela_orderregular_1 = (RelativeLayout)findViewById(R.id.rela_orderregular_1);
		rela_orderregular_5 = (RelativeLayout)findViewById(R.id.rela_orderregular_5);
		rela_orderregular_6 = (RelativeLayout)findViewById(R.id.rela_orderregular_6);
		// Only this row and the back arrow get click listeners; every other view is display only.
		rela_orderregular_1.setOnClickListener(this);
		img_11 = (ImageView)findViewById(R.id.img_11);
		img_22 = (ImageView)findViewById(R.id.img_22);
		img_33 = (ImageView)findViewById(R.id.img_33);
		img_44 = (ImageView)findViewById(R.id.img_44);
		rela_orderregular_8 = (RelativeLayout) findViewById(R.id.rela_orderregular_8);
		txt_orderregular_youhuiquan = (TextView) findViewById(R.id.txt_orderregular_youhuiquan);
		txt_huodeshouyi_date = (TextView) findViewById(R.id.txt_huodeshouyi_date);
		txt_jixi_date = (TextView) findViewById(R.id.txt_jixi_date);
		txt_yitouzi_date = (TextView) findViewById(R.id.txt_yitouzi_date);
		txt_yifukuan_date = (TextView) findViewById(R.id.txt_yifukuan_date);
		iv_orderdetail_back = (ImageView) findViewById(R.id.iv_orderdetail_back);
		iv_orderdetail_back.setOnClickListener(this);

		//版本号
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();	
		sp =  getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Falls back to an empty string when no user is logged in; the request goes out either
		// way.
		token = sp.getString("token", "");
		productOrderID = getIntent().getIntExtra("productOrderID",0);
		getOrderDetailRegular(productOrderID, source, token, versionName);
		
	}
	
	
	/**
	 * The token parameter is not used; the method reads the token from preferences again, so the
	 * value sent is whatever is stored at call time.
	 */
	private void getOrderDetailRegular(int productOrderID,String source,String token,String version) {
		String TOKEN = sp.getString("token", "");

		// 16000 ms timeout, with caching off and no retries, so every open makes exactly one fresh
		// request and a timeout goes straight to onFailure.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Unix time in seconds. It is part of both the signed map and the query string, so both
		// must use this same value.
		long timeSpan = System.currentTimeMillis() / 1000L;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(productOrderID));
		map.put("token", TOKEN);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		
		String md5_param = "";
		try {
			// The signature covers the five map entries with the raw token. If MD5 is unavailable
			// the exception is only printed and the MD5 parameter goes out empty.
			String snString = CommonUtil.getSnString(map);
			md5_param = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		try {
			// The token is encoded only after signing, so the signature is computed on the raw
			// token while the URL carries the encoded one; the other values go into the URL as
			// they are.
			TOKEN = URLEncoder.encode(TOKEN, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://api.shop.example/api/getOrderDetailRegular" +"?"
					+"id=" + productOrderID 
					+ "&source="+ source
					+ "&token=" + TOKEN 
					+ "&version=" + version
					+ "&timespan=" + timeSpan 
					+ "&MD5=" + md5_param;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The isShowing guards keep show and dismiss from being repeated if a
						// callback fires twice.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
							}
					}
					@Override
					public void onFailure(HttpException exception,
							String errorMessage) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							}
						Toast.makeText(OrderDetailRegularActivity.this,
								"服务器返回数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							}
						String result = responseInfo.result;
						// An empty body, or a "success" value other than 1, leaves the screen as
						// laid out, with no message shown.
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jsonResult = new JSONObject(result);
								int success = jsonResult.getInt("success");
								if (success == 1) {
									JSONObject dataJson = jsonResult
											.getJSONObject("data");
									// Parses the "data" object into the bean, then passes it to
									// the handler so the views are filled by handleMessage.
									bean = gson.fromJson(dataJson.toString(),
											OrderRegularBean.class);
									Message message = Message.obtain();
									message.obj = bean;
									handler.sendMessage(message);
								}
							} catch (Exception e) {
								Toast.makeText(OrderDetailRegularActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	/**
	 * Created during field initialisation, so it is tied to the thread that builds the activity,
	 * which is the main thread, and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			bean = (OrderRegularBean) msg.obj;
			// An isExperience value of 1 shows a fixed label in place of the platform name.
			if(bean.isExperience ==1){
				txt_orderregular_platform.setText("[ 体验标 ]");
			}else{
			txt_orderregular_platform.setText("[ "+bean.platFormName+" ]");
			}
			txt_orderregular_productName.setText(bean.productName);
			txt_orderregular_zongshouyi.setText(bean.income);
			String rate;
			// Equal bounds show one rate, e.g. "8" gives "8%". Otherwise a range is shown, e.g.
			// minRate "8" and maxRate "10" give "8%-10%". Both are compared as strings, so "8" and
			// "8.0" count as different.
			if(bean.maxRate.equals(bean.minRate)){
				rate = bean.minRate+"%";
			}else{
				rate = bean.minRate+"%-"+bean.maxRate+"%";	
			}
			txt_orderregular_rate.setText("年化收益率"+rate);
			txt_orderregular_orderAmount.setText(bean.amount+"元");
			System.out.println(">>>>jixiriqi>>>>>"+bean.valueDate);
			
			// valueDate and expiryDate must be integer text for parseInt. A value of zero or below
			// means the date is not set and shows "-- --".
			if(Integer.parseInt(bean.valueDate)<=0){
				txt_orderregular_valueDate.setText("-- --");
			}else{
				txt_orderregular_valueDate.setText(DateUtils.getOnlyDate(bean.valueDate));
			}
			System.out.println(">>>daoqiriqi>>>>"+bean.expiryDate);
			if(Integer.parseInt(bean.expiryDate) <=0){
				txt_orderregular_endDate.setText("-- --");
			}else{
				txt_orderregular_endDate.setText(DateUtils.getOnlyDate(bean.expiryDate));
			}
			
			// amount and income must be plain decimal text after trimming, or the BigDecimal
			// constructor throws.
			BigDecimal amount = new BigDecimal(bean.amount.trim());
			BigDecimal income = new BigDecimal(bean.income.trim());
			// Principal plus income as an exact decimal: "1000.00" and "12.50" show "￥1012.50", and
			// "1000" and "0" show "￥1000".
			BigDecimal benxi = amount.add(income);
			txt_orderregular_daishoubenxi.setText("￥"+benxi.toPlainString());
			
			//优惠券
			if(bean.voucherID.equals("0")){
				rela_orderregular_8.setVisibility(View.GONE);
				view_line_youhuiquan.setVisibility(View.GONE);
			}else{
				rela_orderregular_8.setVisibility(View.VISIBLE);
				view_line_youhuiquan.setVisibility(View.VISIBLE);
				txt_orderregular_youhuiquan.setText(bean.voucherName+"￥"+bean.voucherAmount);
			}
			//加息
			if(bean.raiseID.equals("0")){
				rela_orderregular_9.setVisibility(View.GONE);
				view_line_jiaxi.setVisibility(View.GONE);
			}else{
				rela_orderregular_9.setVisibility(View.VISIBLE);
				view_line_jiaxi.setVisibility(View.VISIBLE);
				txt_orderregular_jiaxi.setText(bean.raiseName+bean.raiseRate+"%");
			}
			// All four timestamps are formatted up front, even those the chosen status branch does
			// not display.
			String str_payTime = DateUtils.getTimemd(bean.payTime);
			String str_buyTime = DateUtils.getTimemd(bean.buyTime);
			String str_valueDate = DateUtils.getTimemd(bean.valueDate);
			String str_expiryDate = DateUtils.getTimemd(bean.expiryDate);
			
			// orderStatus picks how many timeline images show: 1 shows one, 2 shows two, 5 shows
			// three and 3 shows all four. Any other value, such as 4, leaves the images and dates
			// as the layout set them.
			switch (Integer.parseInt(bean.orderStatus)) {
			case 1:
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.GONE);
				img_33.setVisibility(View.GONE);
				img_44.setVisibility(View.GONE);
				// Statuses 1 and 2 overwrite the value and end dates set above with "-- --",
				// whatever the bean holds.
				txt_orderregular_valueDate.setText("-- --");
				txt_orderregular_endDate.setText("-- --");
				
				// In every branch a timestamp of exactly "0" makes its label INVISIBLE rather than
				// GONE, so the timeline layout keeps its spacing.
				if(bean.payTime.equals("0")){
					txt_yifukuan_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
					}
				break;
			case 2:
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.VISIBLE);
				img_33.setVisibility(View.GONE);
				img_44.setVisibility(View.GONE);
				txt_orderregular_valueDate.setText("-- --");
				txt_orderregular_endDate.setText("-- --");
				
				if(bean.payTime.equals("0")){
					txt_yifukuan_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
					}
				if(bean.buyTime.equals("0")){
					txt_yitouzi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yitouzi_date.setVisibility(View.VISIBLE);
					txt_yitouzi_date.setText(str_buyTime);
					}
				break;
			case 3:
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.VISIBLE);
				img_33.setVisibility(View.VISIBLE);
				img_44.setVisibility(View.VISIBLE);
				
				if(bean.payTime.equals("0")){
					txt_yifukuan_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
					}
				if(bean.buyTime.equals("0")){
					txt_yitouzi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yitouzi_date.setVisibility(View.VISIBLE);
					txt_yitouzi_date.setText(str_buyTime);
					}
				if(bean.valueDate.equals("0")){
					txt_jixi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_jixi_date.setVisibility(View.VISIBLE);
					txt_jixi_date.setText(str_valueDate);
					}
				if(bean.expiryDate.equals("0")){
					txt_huodeshouyi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_huodeshouyi_date.setVisibility(View.VISIBLE);					
					txt_huodeshouyi_date.setText(str_expiryDate);
					}
				break;
			// Status 5 fills the first three dates only; the fourth label keeps its layout state.
			case 5:
				img_11.setVisibility(View.VISIBLE);
				img_22.setVisibility(View.VISIBLE);
				img_33.setVisibility(View.VISIBLE);
				img_44.setVisibility(View.GONE);				
				if(bean.payTime.equals("0")){
					txt_yifukuan_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yifukuan_date.setVisibility(View.VISIBLE);
					txt_yifukuan_date.setText(str_payTime);
					}
				if(bean.buyTime.equals("0")){
					txt_yitouzi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_yitouzi_date.setVisibility(View.VISIBLE);
					txt_yitouzi_date.setText(str_buyTime);
					}
				if(bean.valueDate.equals("0")){
					txt_jixi_date.setVisibility(View.INVISIBLE);
				}else{
					txt_jixi_date.setVisibility(View.VISIBLE);
					txt_jixi_date.setText(str_valueDate);
					}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_orderdetail_back:
			finish();
			break;
		case R.id.rela_orderregular_1:
			// order details not loaded yet
			if (bean == null) {
				break;
			}
			Intent intent = new Intent(this, ProductDetailNewActivity.class);
			// productID and productCategory must be integer text for parseInt. The category goes
			// under the extra key "categery", which ProductDetailNewActivity has to read under the
			// same spelling.
			intent.putExtra("productId", Integer.parseInt(bean.productID));
			intent.putExtra("categery", Integer.parseInt(bean.productCategory));
			System.out.println(">>>>ppppproductiId>>>"+bean.productID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared application flag each time this screen pauses, so any later screen
		// reading it sees false.
		myApplication.fromArticle =false;
		MobclickAgent.onPause(this);
	
	}

}

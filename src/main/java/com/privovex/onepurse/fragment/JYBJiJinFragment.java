/*
 * Lets the user add or edit one fund investment record. When the intent extra "from" equals
 * "addonebill", the form starts empty and submit calls addFund. Any other value loads an existing
 * bill by orderId through CommonUtil.getOfflineBillByID, which reports to handler1 to fill the
 * form, and submit then calls editFund. When the fund code field loses focus, getFundInfo looks up
 * the fund name, and handler writes it into the name field. The shared year/month/day fields come
 * from today, the date picker or the loaded bill, and onClick turns them into investDate.
 */
package com.privovex.onepurse.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.AddOneBillNewActivity;
import com.privovex.onepurse.bean.JiYiBiNewBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/* 
 *  一笔账中基金类界面
 */
public class JYBJiJinFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Form inputs that onClick reads and validates on submit; in edit mode handler1 fills them
	 * from the loaded bill.
	 */
	private EditText edit_jyb_jijindaima, edit_touzifenshu, edit_buyjingzhi,edit_mark,
			edit_jyb_jijinplatform, edit_jyb_jijinname;
	/**
	 * An empty txt_jyb_datepicker means no purchase date was chosen, and investDate is then sent
	 * as 0; txt_jyb_state holds the status text that submit maps to a numeric status.
	 */
	private TextView tv_submit, txt_jyb_datepicker, txt_state1, txt_jyb_state;
	private RelativeLayout rela_buydate, rela_state, rela_jyb_state;
	/**
	 * Month is zero-based, as in Calendar and DatePicker, so 0 is the first month; these fields
	 * seed the date picker and build investDate on submit.
	 */
	private int year, month, day;
	DatePickerDialog dpd;
	Calendar mycalendar;
	Date mydate;
	private String date;
	private PopupWindow popupwindow_state;
	/**
	 * Intent extra that picks the mode: "addonebill" means add, anything else means edit an
	 * existing bill.
	 */
	private String from;
	private int width1;
	private ImageView iv_delete;
	private TextView txt_jyb_finish, txt_jyb_jinxinghzhong;
	private MyProgressDialog progressDialog;
	private View view_jyb_state;
	private SharedPreferences sp;
	private String token;
	/**
	 * Id of the bill being edited, read from the intent only in edit mode (default 0) and sent as
	 * the id parameter by editFund.
	 */
	private int orderId;
	JiYiBiNewBean jybNewBean; // 修改一笔账的实体类
	private MyApplication myApplication;
	private String source;
	private String versionName;
	private int productType;
	/**
	 * Written both by the lookup callback and by handler, which sets it to whatever string was
	 * posted, possibly empty.
	 */
	private String fundName;
	private String fundCode;
	/**
	 * True between onResume and onPause, so a focus loss that happens while the fragment is paused
	 * does not start a name lookup.
	 */
	private boolean flag = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jyb_jijin, null);
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
        // The user_info preferences hold the login token; each request method reads the token from
        // here again instead of using this field.
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getActivity().getApplication();
		// source and versionName go into every request's query string and signature map.
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		from = getActivity().getIntent().getStringExtra("from");
		
		edit_jyb_jijinplatform = (EditText) view.findViewById(R.id.edit_jyb_jijinplatform);		
		edit_jyb_jijinname = (EditText) view.findViewById(R.id.edit_jyb_jijinname);
		edit_touzifenshu = (EditText) view.findViewById(R.id.edit_touzifenshu);
		edit_buyjingzhi = (EditText) view.findViewById(R.id.edit_buyjingzhi);
		edit_mark = (EditText)view.findViewById(R.id.edit_mark);
		edit_jyb_jijindaima = (EditText) view.findViewById(R.id.edit_jyb_jijindaima);
		txt_jyb_state = (TextView)view.findViewById(R.id.txt_jyb_state);
		tv_submit = (TextView)view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		txt_state1 = (TextView)view.findViewById(R.id.txt_state1);
		rela_state = (RelativeLayout)view.findViewById(R.id.rela_state);
		rela_state.setOnClickListener(this);
		rela_jyb_state = (RelativeLayout)view.findViewById(R.id.rela_jyb_state);
		view_jyb_state = view.findViewById(R.id.view_jyb_state);
		iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		/*
		 * 基金代码输入框失去焦点，自动获取基金名称
		 * */
		edit_jyb_jijindaima.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus leaves the code field while the fragment is active; the
				// current text is looked up as is, even when it is empty.
				if(!hasFocus && flag){
					String fundCode = edit_jyb_jijindaima.getText().toString();					
					getFundInfo(fundCode,source,token,versionName);
				}				
			}
		});
		// Add mode hides the status row because submit always sends status 1; edit mode shows it
		// and starts loading the stored bill.
		if(from.equals("addonebill")){
			tv_submit.setText("记一笔");
			rela_jyb_state.setVisibility(View.GONE);
			view_jyb_state.setVisibility(View.GONE);
		}else {
		    orderId = getActivity().getIntent().getIntExtra("orderId", 0);
		    // The load is asynchronous, so the fields stay empty until handler1 receives the bill
		    // and fills them.
		    CommonUtil.getOfflineBillByID(getActivity(),progressDialog,handler1,token,source,orderId,versionName);
			tv_submit.setText("保存修改");
			rela_jyb_state.setVisibility(View.VISIBLE);
			view_jyb_state.setVisibility(View.VISIBLE);
		}

		txt_jyb_datepicker = (TextView)view.findViewById(R.id.txt_jyb_datepicker);
		rela_buydate = (RelativeLayout)view.findViewById(R.id.rela_buydate);
		rela_buydate.setOnClickListener(this);
		// Local calendar set to now, so the date picker opens on today unless a loaded bill or an
		// earlier pick has changed year/month/day.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// //为Calendar对象设置时间为当前日期
		year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		month = mycalendar.get(Calendar.MONTH); // 获取Calendar对象中的月
		day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
		return view;
	}
	/*
	 * 当基金代码输入框失去焦点时，获取基金名称
	 * */
	private void getFundInfo(String fundCode, final String source, String token, String versionName) {
		// Reads the token from preferences again, ignoring the token parameter, and signs the
		// request with that value.
		String token2 = sp.getString("token", "");
        // 16-second timeout with caching off and no retries, so each focus loss makes exactly one
        // live request.
        HttpUtils httpUtils = new HttpUtils(16000);
	    httpUtils.configCurrentHttpCacheExpiry(0);
	    httpUtils.configDefaultHttpCacheExpiry(0);
	    httpUtils.configRequestRetryCount(0);		
	    // Timestamp in seconds; it is both a query parameter and part of the signed map.
	    long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("fundCode", String.valueOf(fundCode));
        map.put("token", token2);
        map.put("source", source);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timeSpan));
        // The map of raw values is turned into a string by CommonUtil.getSnString and hashed by
        // CommonUtil.Md5; if the algorithm is unavailable, md5 stays empty and the request is
        // still sent.
        String md5 = "";
        try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
	    // 把token用UTF-8编码
	    try {
			token2 = URLEncoder.encode(token2,"UTF-8");
			fundCode = URLEncoder.encode(fundCode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url  = "https://api.fundapp.example/api/getFundInfo?fundCode=" + fundCode + 
        		"&source=" + source + "&token=" + token2 + "&version=" + versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
		        // All requests share one progress dialog, so it is shown only if it is not already
		        // up, and every callback dismisses it.
		        if(!progressDialog.isShowing()){
		       	 progressDialog.show();
		        }
			}

			@Override
			public void onFailure(HttpException error, String msg) {
	            if(progressDialog.isShowing()){
	            	progressDialog.dismiss();
	            }	
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
		         if (progressDialog.isShowing()) {
		        	 progressDialog.dismiss();
		           }
				String result = responseInfo.result;
				System.out.println(">>> fundName result>>>>" + result);
				try {
					JSONObject jb = new JSONObject(result);
					// Only success == 1 updates the name; any other value is ignored without a
					// message, and a missing key throws into the catch, which shows the toast.
					int success = jb.getInt("success");
					if(success == 1){
						JSONObject ja = jb.getJSONObject("data");
						Message msg = new Message();
						// A response without fundName posts an empty string, so handler shows the
						// error toast and clears the name field.
						if(ja.has("fundName")){
							fundName = ja.getString("fundName");
							System.out.println(">>>fundName>>>" + fundName);
							msg.obj = fundName;
						}else{
							msg.obj = "";
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "请输入正确的基金代码获取基金名称！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Takes msg.obj as the fund name; an empty name shows a toast, but the field is still set, so
	 * the old name is cleared.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			fundName = (String) msg.obj;
			if(TextUtils.isEmpty(fundName)){
				Toast.makeText(getActivity(), "请输入正确的基金代码获取基金名称！", Toast.LENGTH_SHORT).show();
			}
			edit_jyb_jijinname.setText(fundName);
		};
	};
	// DatePickerDialog监听
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate() {
			// 在TextView上显示日期
			txt_jyb_datepicker.setText(new StringBuilder().append(year)
					.append("年").append(month + 1).append("月").append(day).append("日"));
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			edit_buyjingzhi.setText("");
			break;
		case R.id.rela_buydate:
			// The dialog opens on the current year/month/day, which is today, the loaded bill's
			// date, or the last pick.
			dpd = new DatePickerDialog(getActivity(),Datelistener,year,month,day);
			dpd.show();
			break;
		case R.id.rela_state:
			// Tapping the row again closes an open popup; otherwise a new popup is built each time
			// and dropped below the row.
			if(popupwindow_state !=null && popupwindow_state.isShowing()){
				popupwindow_state.dismiss();
				return;
			}else {
				createPopupWindowStateView();
				popupwindow_state.showAsDropDown(v);
			}
			break;
		// These ids belong to views inside the popup, and they only get this listener in
		// createPopupWindowStateView, so popupwindow_state is set when they fire.
		case R.id.txt_jyb_jinxinghzhong:
			txt_jyb_state.setText("进行中");
			popupwindow_state.dismiss();
			break;
		case R.id.txt_jyb_finish:
			txt_jyb_state.setText("已完成");
			popupwindow_state.dismiss();
			break;
		case R.id.tv_submit:
			// The product category comes from the host activity, which must be an
			// AddOneBillNewActivity; a non-empty value is parsed as an int, and parseInt throws on
			// non-numeric text.
			String str_productType = ((AddOneBillNewActivity)getActivity()).getproductType();
			if(TextUtils.isEmpty(str_productType)){
				Toast.makeText(getActivity(), "请选择产品类别！", Toast.LENGTH_SHORT).show();
				return;
			}
			productType = Integer.parseInt(str_productType);
			final String platFormName = edit_jyb_jijinplatform.getText().toString().trim();
			if(TextUtils.isEmpty(platFormName)){
				Toast.makeText(getActivity(), "请输入基金平台！", Toast.LENGTH_SHORT).show();
				return;
			}
			final String productCode = edit_jyb_jijindaima.getText().toString().trim();
			if(TextUtils.isEmpty(productCode)){
				Toast.makeText(getActivity(), "请输入基金代码！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The name is normally filled by the code lookup, so an empty name means the lookup
			// failed or never ran; the toast asks for a valid code.
			final String productName = edit_jyb_jijinname.getText().toString().trim();
			if(TextUtils.isEmpty(productName)){
				Toast.makeText(getActivity(), "请输入正确的基金代码获取基金名称！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The share count is only checked for emptiness and is sent as the raw text.
			final String orderNum = edit_touzifenshu.getText().toString().trim();
			if(TextUtils.isEmpty(orderNum)){
				Toast.makeText(getActivity(), "请输入投资份数！", Toast.LENGTH_SHORT).show();
				return;
			}
			String str_price = edit_buyjingzhi.getText().toString().trim();
			if(TextUtils.isEmpty(str_price)){
				Toast.makeText(getActivity(), "请输入买入净值！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Non-numeric text is rejected with the same message as an empty field; a parsed price
			// is passed through CommonUtil.getTwoPoint before sending.
			double price;
			try {
				price = Double.parseDouble(str_price);
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), "请输入买入净值！", Toast.LENGTH_SHORT).show();
				return;
			}
			price = CommonUtil.getTwoPoint(price);
			String str_buydate = txt_jyb_datepicker.getText().toString().trim();
			System.out.println(">>>>txt_jyb_datepicker>>>>" + str_buydate);
			long investDate ;
			// An empty date label sends 0; otherwise a "year-month-day" string is built with month
			// + 1 (zero-based month 0 becomes "-1-"), and the DateUtils result is divided by 1000.
			if(TextUtils.isEmpty(str_buydate)){
				investDate = 0;
			}else{
				investDate = DateUtils.getStringToDate(year + "-" + (month + 1) + "-" + day ) / 1000;
			}
			String str_status = txt_jyb_state.getText().toString().trim();
			if(TextUtils.isEmpty(str_status)){
				Toast.makeText(getActivity(), "请选择投资状态！", Toast.LENGTH_SHORT).show();
				return;
			}
			String remark = edit_mark.getText().toString().trim();
			// Removes every whitespace character, including inner ones, so "a b" is sent as "ab".
			remark = remark.replaceAll("\\s*", "");
			// Add mode always sends status 1; edit mode sends 1 for "进行中" and 2 for any other
			// label, matching how handler1 maps status back to text.
			if(from.equals("addonebill")){
				int status = 1;
				addFund(token,source,versionName,platFormName,productName,orderNum,price,investDate,remark,status,productCode);
			}else{
				int status ;
				if(str_status.equals("进行中")){
					status =1;
				}else{
					status = 2;
				}
				editFund(token,source,versionName,platFormName,productName,orderNum,price,investDate,remark,status,productCode,orderId);				
			}
			break;
		default:
			break;
		}
	}
	
	// 修改基金
	private void editFund(String token,String source,String versionName,String platFormName,String productName,String orderNum,double price,long investDate,String remark,int status,String productCode,int orderId) {
		String token2 = sp.getString("token", "");
        HttpUtils httpUtils = new HttpUtils(16000);
	    httpUtils.configCurrentHttpCacheExpiry(0);
	    httpUtils.configDefaultHttpCacheExpiry(0);
	    httpUtils.configRequestRetryCount(0);
	    long timeSpan = System.currentTimeMillis() / 1000;
        HashMap<String, String>map = new HashMap<String, String>();
        map.put("token", token2);
        map.put("PlatFormName", platFormName);
        map.put("source", source);
        map.put("version", versionName);
        map.put("ProductName", productName);
        map.put("OrderNum", String.valueOf(orderNum));
        map.put("Price", String.valueOf(price));
        map.put("InvestDate", String.valueOf(investDate));
        map.put("Remark",String.valueOf(remark));
        map.put("Status", String.valueOf(status));
        map.put("ProductCode",String.valueOf(productCode));
        // SalePrice is always "0" in both the signed map and the URL.
        map.put("SalePrice", "0");
        map.put("id", String.valueOf(orderId));
        map.put("timespan", String.valueOf(timeSpan));
        String md5 ="";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
	    // 把token用UTF-8编码
	    try {
			// As in getFundInfo, signing uses raw values and only the URL gets encoded; source,
			// versionName, price, investDate and status are appended unencoded.
			token2 =URLEncoder.encode(token2,"UTF-8");
			platFormName = URLEncoder.encode(platFormName,"UTF-8");
			productName = URLEncoder.encode(productName,"UTF-8");
			remark = URLEncoder.encode(remark,"UTF-8");
			orderNum = URLEncoder.encode(orderNum,"UTF-8");
			productCode = URLEncoder.encode(productCode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        // The query parameter order differs from the map; the signature depends only on the map's
        // contents.
        String url  = "https://api.fundapp.example/api/addFund?token=" + token2 + 
        		"&source=" + source + "&version=" + versionName + "&PlatFormName=" + platFormName + 
        		"&ProductName=" + productName + "&OrderNum=" + orderNum + "&Price=" + price + 
        		"&InvestDate=" + investDate + "&Remark=" + remark + "&Status=" + status + 
        		"&ProductCode=" + productCode + "&SalePrice=0" +
        		"&id=" + orderId + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
				       if(!progressDialog.isShowing()){
		                   progressDialog.show();
				       }
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
			            if(progressDialog.isShowing()){
			            	progressDialog.dismiss();
			            }		
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
				         if (progressDialog.isShowing()) {
				        	 progressDialog.dismiss();
				           }
				         String result = responseInfo.result;
				         System.out.println(">>>updatejijin result>>>>" + result);
				         // An empty body only dismisses the dialog, with no message to the user.
				         if(!TextUtils.isEmpty(result)){
					         try {
					         	JSONObject jb = new JSONObject(result);
					         	int success = jb.getInt("success");
					         	// On success the hosting activity closes; otherwise the server's
					         	// message field is shown, and a missing field throws into the
					         	// catch, which shows "服务器异常".
					         	if(success ==1 ){
									Toast.makeText(getActivity(), "修改记一笔成功", Toast.LENGTH_SHORT).show();
									getActivity().finish();
					         	}else{
					         		String message = jb.getString("message");
					         		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					         	}
							 }  // try end
					         catch (Exception e) { 
							    e.printStackTrace();
							    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
						     } // catch end
				   }
					}
		});
	}
	//  新建基金
	private void addFund(String token,String source,String versionName,String platFormName,String productName,String orderNum,double price,long investDate,String remark,int status,String productCode) {
		String token2 = sp.getString("token", "");
        HttpUtils httpUtils = new HttpUtils(16000);
	    httpUtils.configCurrentHttpCacheExpiry(0);
	    httpUtils.configDefaultHttpCacheExpiry(0);
	    httpUtils.configRequestRetryCount(0);
	    long timeSpan = System.currentTimeMillis() / 1000;
        HashMap<String, String>map = new HashMap<String, String>();
        map.put("token", token2);
        map.put("PlatFormName", platFormName);
        map.put("source", source);
        map.put("version", versionName);
        map.put("ProductName", productName);
        map.put("OrderNum", String.valueOf(orderNum));
        map.put("Price", String.valueOf(price));
        map.put("InvestDate", String.valueOf(investDate));
        map.put("Remark",String.valueOf(remark));
        map.put("Status", String.valueOf(status));
        map.put("ProductCode",String.valueOf(productCode));
        map.put("SalePrice", "0");
        map.put("timespan", String.valueOf(timeSpan));
        String md5 ="";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
	    // 把token用UTF-8编码
	    try {
			token2 =URLEncoder.encode(token2,"UTF-8");
			platFormName = URLEncoder.encode(platFormName,"UTF-8");
			productName = URLEncoder.encode(productName,"UTF-8");
			remark = URLEncoder.encode(remark,"UTF-8");
			orderNum = URLEncoder.encode(orderNum,"UTF-8");
			productCode = URLEncoder.encode(productCode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url  = "https://api.fundapp.example/api/addFund?token=" + token2 + 
        		"&source=" + source + "&version=" + versionName + "&PlatFormName=" + platFormName + 
        		"&ProductName=" + productName + "&OrderNum=" + orderNum + "&Price=" + price + 
        		"&InvestDate=" + investDate + "&Remark=" + remark + "&Status=" + status + 
        		"&ProductCode=" + productCode + "&SalePrice=0" +
        		"&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
				       if(!progressDialog.isShowing()){
		                   progressDialog.show();
				       }
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
			            if(progressDialog.isShowing()){
			            	progressDialog.dismiss();
			            }		
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
				         if (progressDialog.isShowing()) {
				        	 progressDialog.dismiss();
				           }
				         String result = responseInfo.result;
				         System.out.println(">>>addjijin result>>>>" + result);
				         if(!TextUtils.isEmpty(result)){
					         try {
					         	JSONObject jb = new JSONObject(result);
					         	int success = jb.getInt("success");
					         	if(success ==1 ){
									Toast.makeText(getActivity(), "新增记一笔成功", Toast.LENGTH_SHORT).show();
									// Before closing, switches the main screen's radio group to
									// rb_second through the static MainActivity.instance, which
									// must already be set.
									MainActivity.instance.radioGroup.check(R.id.rb_second);
									getActivity().finish();
					         	}else{
					         		String message = jb.getString("message");
					         		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					         	}
							 }  // try end
					         catch (Exception e) { 
							    e.printStackTrace();
							    Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
						     } // catch end
				   }
					}
		});
	}

	/**
	 * Builds the status popup and indents both options past the label: for example, a txt_state1
	 * measuring 100 px plus a dip2px result of 60 px for 30dp gives a left margin of 160 px.
	 */
	private void createPopupWindowStateView() {
		// 一个自定义的布局，作为显示的内容
		View customView = View.inflate(getActivity(), R.layout.pop_jyb_orderstate, null);
		// 创建PopupWindow对象
		popupwindow_state = new PopupWindow(customView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    width1 = txt_state1.getMeasuredWidth() + CommonUtil.dip2px(getActivity(),30f);
			
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = width1;
		txt_jyb_finish = (TextView)customView.findViewById(R.id.txt_jyb_finish);
		txt_jyb_finish.setLayoutParams(params1);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		// "已完成" sits on top and "进行中" sits directly below it.
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_finish);
		txt_jyb_jinxinghzhong = (TextView)customView.findViewById(R.id.txt_jyb_jinxinghzhong);
		txt_jyb_jinxinghzhong.setLayoutParams(params2);
		txt_jyb_jinxinghzhong.setOnClickListener(this);
		txt_jyb_finish.setOnClickListener(this);
		popupwindow_state.setFocusable(true);
		popupwindow_state.setBackgroundDrawable(new PaintDrawable()); //设置空的背景，为了在指定位置消失
	}
	/**
	 * Receives the bill loaded in edit mode, reads msg.obj as a JiYiBiNewBean and copies its
	 * values into the form.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			jybNewBean = (JiYiBiNewBean) msg.obj;
			edit_jyb_jijinplatform.setText(jybNewBean.platFormName);
			edit_jyb_jijindaima.setText(jybNewBean.productCode);
			edit_jyb_jijinname.setText(jybNewBean.productName);
			edit_touzifenshu.setText(jybNewBean.orderNum);
			// The stored price is parsed and passed through CommonUtil.getTwoPoint, as on submit,
			// so the field shows the same form that would be sent.
			double dou_price = Double.parseDouble(jybNewBean.price);
			dou_price = CommonUtil.getTwoPoint(dou_price);
			edit_buyjingzhi.setText(dou_price + "");
			String str_investDate = jybNewBean.investDate;
			System.out.println(">>>>>>>>>>shijaiin>>>>>>" + str_investDate);
			// An investDate of "0" means no date, which leaves today's defaults and an empty
			// label; otherwise DateUtils.getOnlyDate must return text that splits on "-" into at
			// least three numeric parts.
			if(!str_investDate.equals("0")){
				str_investDate = DateUtils.getOnlyDate(str_investDate);
				System.out.println(">>>>>str_investDate>>>>>" + str_investDate);
				String[] date = str_investDate.split("-");
				String str_year = date[0];
				String str_month = date[1];
				String str_day = date[2];
				year = Integer.parseInt(str_year.trim());
				// Subtracts 1 to match the picker's zero-based month, so "3" is stored as 2; the
				// label keeps the month text as written.
				month = Integer.parseInt(str_month.trim()) - 1;
				day = Integer.parseInt(str_day.trim());
				String str_date = str_year + "年" + str_month + "月" + str_day + "日"; 
				txt_jyb_datepicker.setText(str_date);
			}			
			String str_status;
			// "1" means in progress and any other status means finished, the reverse of the
			// mapping on submit.
			if(jybNewBean.status.equals("1")){
				str_status = "进行中";
			}else{
				str_status = "已完成";
			}
			txt_jyb_state.setText(str_status);
			edit_mark.setText(jybNewBean.remark);
		};
	};
	@Override
	public void onPause() {
		super.onPause();
		// Stops the focus listener from starting a lookup while the fragment is paused.
		flag = false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Turns name lookup on focus loss back on once the fragment is visible again.
		flag = true;
	}
}

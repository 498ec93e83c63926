/*
 * Runs the "record an entry" form for a bank deposit, used both to add a new entry and to edit a
 * stored one. onCreateView reads the "from" intent extra. For "addonebill" it shows an empty form;
 * for any other value it asks CommonUtil.getOfflineBillByID to load the entry by orderId, and
 * handler1 fills the form from the JiYiBiNewBean it receives. The bank comes from a list dialog,
 * the deposit type and state from popup windows, and the date from a DatePickerDialog. The
 * year/month/day fields are shared by the loaded data, the picker and the submit step. On submit,
 * onClick checks the fields and calls addMoney or editMoney, which sign the parameters, send a GET
 * request and close the activity on success.
 */
package com.privovex.onepurse.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

//“记一笔”现金界面;编辑修改状态也在这里
public class JYBXianJinFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Loading dialog shown by both request callbacks and passed to CommonUtil.getOfflineBillByID
	 * when loading an entry.
	 */
	private MyProgressDialog progressDialog;
	/**
	 * "user_info" preferences; the token is read here for the load call and read again inside
	 * addMoney and editMoney.
	 */
	private SharedPreferences sp;
	private String token;
	private MyApplication myApplication;
	/**
	 * Taken from MyApplication in onCreateView and sent with every request, both as a URL
	 * parameter and as part of the signed map.
	 */
	private String source;
	private String versionName;
	private EditText edit_touzimoney;
	private EditText edit_mark;
	private EditText edit_jyb_rate;
	private EditText edit_jyb_duration;
	private RelativeLayout rela_bankname,rela_cunkuanype,rela_jyb_cunkuantype,rela_jyb_duration,
	rela_jyb_rate,rela_state,rela_buydate,rela_jyb_state;
	private ImageView iv_delete;
	private TextView tv_submit,txt_state1,txt_jyb_state,txt_cunkuantype,
	txt_jyb_cunkuantype,txt_jyb_bankname1,txt_jyb_bankname,txt_jyb_datepicker,txt_jyb_huoqi,
	txt_jyb_dingqi,txt_jyb_finish,txt_jyb_jinxinghzhong;
	private View view_jyb_cunkuantype,view_jyb_duration,view_jyb_rate,view_jyb_state;
	private PopupWindow popwindow_cunkuantype, popwindow_bankname,popupwindow_state;
	/**
	 * Intent extra that picks the mode: "addonebill" means a new entry, and any other value means
	 * edit mode. It is compared with equals, so the extra must be present.
	 */
	private String from;
	private TextView txt_jyb_cash;
	private int productType;
	/**
	 * Date fields shared by the picker, handler1 and submit. month is zero-based as in Calendar
	 * and DatePicker, so every text or request form adds 1.
	 */
	private int year;
	private int month;
	private int day;
	 DatePickerDialog dpd;
	 /**
	  * Left margin for the popup items, recomputed each time a popup is built.
	  */
	 private int width1;
	 /**
	  * Entry last delivered to handler1 in edit mode.
	  */
	 JiYiBiNewBean jybNewBean;
	 private String date;
	 /**
	  * Id of the entry being edited, from the intent (default 0). It is sent as "id" only by
	  * editMoney.
	  */
	 private int orderId;
	 
	 
	/**
	 * Choices for the bank dialog. The chosen string is put in txt_jyb_bankname and later sent as
	 * ProductName.
	 */
	private String[] bankNames={
			 "招商银行",
			 "中国工商银行",
			 "中国农业银行",
			 "中国建设银行",
			 "中国银行",
			 "浦发银行",
			 "中国交通银行",
			 "中国民生银行",
			 "深圳发展银行",
			 "广东发展银行",
			 "中信银行",
			 "华夏银行",
			 "兴业银行",
			 "广州农村商业银行",
			 "广州银行",
			 "中国银联",
			 "上海农村商业银行",
			 "中国邮政",
			 "北京银行",
			 "渤海银行",
			 "北京农商银行",
			 "南京银行",
			 "中国光大银行",
			 "东亚银行",
			 "宁波银行",
			 "杭州银行",
			 "平安银行",
			 "徽商银行",
			 "浙商银行",
			 "上海银行",
			 "中国邮政储蓄银行",
			 "江苏银行",
			 "大连银行"};
	
	Calendar mycalendar;
	Date mydate;
	
	
		
	/**
	 * Receives the loaded entry as msg.obj and copies each field into the form, switching the
	 * visible rows to match the stored deposit type.
	 */
	private Handler handler1=new Handler(){
		
		 @Override
		 public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        jybNewBean=(JiYiBiNewBean) msg.obj;
		        
		        String productName=jybNewBean.productName;
		        txt_jyb_bankname.setText(productName);
		     
		        String financeType=jybNewBean.financeType;
		        String str_fina = null;
				// A financeType of "1" means fixed-term (定期): both the rate and duration rows are
				// shown and the duration is filled in. Any other value is treated as demand (活期)
				// and the duration row is hidden, which matches the 1/0 mapping used on submit.
				if(financeType.equals("1")){
					str_fina="定期";
					
					rela_jyb_rate.setVisibility(View.VISIBLE);
					view_jyb_rate.setVisibility(View.VISIBLE);
					
					rela_jyb_duration.setVisibility(View.VISIBLE);
					view_jyb_duration.setVisibility(View.VISIBLE);
					
					String investDuration=jybNewBean.investDuration;
					edit_jyb_duration.setText(investDuration);
					
					
				}else{
					str_fina="活期";
					rela_jyb_rate.setVisibility(View.VISIBLE);
					view_jyb_rate.setVisibility(View.VISIBLE);
					
					rela_jyb_duration.setVisibility(View.GONE);
					view_jyb_duration.setVisibility(View.GONE);
				}
				txt_cunkuantype.setText(str_fina);
				
				// The amount string is parsed, passed through CommonUtil.getTwoPoint and shown as
				// a double, so "12.50" would display as 12.5.
				double dou_amount = Double.parseDouble(jybNewBean.amount);
				dou_amount=CommonUtil.getTwoPoint(dou_amount);
				
				edit_touzimoney.setText(dou_amount+"");
				
					String str_investDate=jybNewBean.investDate;
					System.out.println(">>>>>>>>>>shijaiin>>>>>>"+str_investDate);
                  // "0" marks an entry with no date, the same value submit sends for a fixed-term
                  // entry without a date. In that case the label stays empty and year/month/day
                  // keep the default set in onCreateView.
                  if(!str_investDate.equals("0")){
                	  str_investDate=DateUtils.getOnlyDate(str_investDate);
                      
                      System.out.println(">>>>>str_investDate>>>>>"+str_investDate);
          			// Expects DateUtils.getOnlyDate to return year-month-day separated by "-". A
          			// month part of "03" is shown as 03月 but stored as month 2, keeping the field
          			// zero-based.
          			String[] date = str_investDate.split("-");
          			String str_year=date[0];
          			String str_month=date[1];
          			String str_day=date[2];
          			String str_date=str_year+"年"+str_month+"月"+str_day+"日";
          			txt_jyb_datepicker.setText(str_date);
          			// Overwriting the shared date fields means the picker opens on the stored
          			// date, and an unchanged form sends the same date back.
          			year = Integer.parseInt(str_year);
          			month = Integer.parseInt(str_month) - 1;
          			day = Integer.parseInt(str_day);
                    
                  }
				
				
				String status=jybNewBean.status;
				String str_istatus="";
				// Status "1" shows as in progress (进行中) and any other value as finished (已完成), the
				// reverse of the 1/2 mapping used when saving edits.
				if(status.equals("1")){
					
					str_istatus="进行中";
				
				}else{
					str_istatus="已完成";
				}
				txt_jyb_state.setText(str_istatus);
				
				String rate=jybNewBean.rate;
				edit_jyb_rate.setText(rate);
				
				String remark=jybNewBean.remark;
				
				edit_mark.setText(remark);
				
		}
		
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the whole form: it finds the views, registers this fragment as the click handler
		// for the tappable rows, picks the mode, and sets the default date.
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jyb_cash, null);
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		// The same preferences and key are read again in addMoney and editMoney.
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");

		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		
		from = getActivity().getIntent().getStringExtra("from");
		
		edit_touzimoney = (EditText) view.findViewById(R.id.edit_touzimoney);
		edit_mark = (EditText) view.findViewById(R.id.edit_mark);
		edit_jyb_rate = (EditText) view.findViewById(R.id.edit_jyb_rate);
		edit_jyb_duration = (EditText) view.findViewById(R.id.edit_jyb_duration);
		rela_bankname=(RelativeLayout) view.findViewById(R.id.rela_bankname);
		rela_bankname.setOnClickListener(this);
		rela_cunkuanype=(RelativeLayout) view.findViewById(R.id.rela_cunkuanype);
		rela_cunkuanype.setOnClickListener(this);
		rela_jyb_cunkuantype=(RelativeLayout) view.findViewById(R.id.rela_jyb_cunkuantype);
		rela_jyb_duration=(RelativeLayout) view.findViewById(R.id.rela_jyb_duration);
		rela_jyb_rate=(RelativeLayout) view.findViewById(R.id.rela_jyb_rate);
		rela_state=(RelativeLayout) view.findViewById(R.id.rela_state);
		rela_state.setOnClickListener(this);
		rela_buydate=(RelativeLayout) view.findViewById(R.id.rela_buydate);
		rela_buydate.setOnClickListener(this);
		tv_submit=(TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		txt_state1=(TextView) view.findViewById(R.id.txt_state1);
		txt_jyb_state=(TextView) view.findViewById(R.id.txt_jyb_state);
		txt_cunkuantype=(TextView) view.findViewById(R.id.txt_cunkuantype);
		txt_jyb_cunkuantype=(TextView) view.findViewById(R.id.txt_jyb_cunkuantype);
		txt_jyb_bankname1=(TextView) view.findViewById(R.id.txt_jyb_bankname1);
		txt_jyb_bankname=(TextView) view.findViewById(R.id.txt_jyb_bankname);
		txt_jyb_datepicker=(TextView) view.findViewById(R.id.txt_jyb_datepicker);
		view_jyb_cunkuantype=view.findViewById(R.id.view_jyb_cunkuantype);
		view_jyb_rate=view.findViewById(R.id.view_jyb_rate);
		view_jyb_duration=view.findViewById(R.id.view_jyb_duration);
		rela_jyb_state=(RelativeLayout) view.findViewById(R.id.rela_jyb_state);
		view_jyb_state=view.findViewById(R.id.view_jyb_state);
		
		iv_delete=(ImageView) view.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		
		// In add mode the state row is hidden, because new entries are always sent with status 1.
		if(from.equals("addonebill")){
			tv_submit.setText("记一笔");
			rela_jyb_state.setVisibility(View.GONE);
			view_jyb_state.setVisibility(View.GONE);
		}else{
			// Edit mode starts the asynchronous load. The form is filled only when handler1
			// receives the entry.
			orderId = getActivity().getIntent().getIntExtra("orderId", 0);
			CommonUtil.getOfflineBillByID(getActivity(), progressDialog,
					handler1, token, source, orderId, versionName);
			tv_submit.setText("保存修改");
			rela_jyb_state.setVisibility(View.VISIBLE);
			view_jyb_state.setVisibility(View.VISIBLE);
		}
		
		
		mycalendar = Calendar.getInstance(Locale.CHINA);
		mydate=new Date();
		mycalendar.setTime(mydate);
		
		// Today's date is the default for the picker and for submit. In edit mode, handler1
		// replaces it when the stored entry has a date.
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day=mycalendar.get(Calendar.DAY_OF_MONTH);	
		return view;
	}

	@Override
	public void onClick(View v) {
		// Handles both the form rows and the option views inside the two popups, because the popup
		// builders register this fragment as their click listener.
		switch(v.getId()){
		case R.id.rela_bankname:
			createPopupWindowbanknameView();
			break;
		case R.id.rela_cunkuanype:
			// A second tap on the row closes the open popup. Otherwise a new popup is built each
			// time and anchored under the tapped row.
			if (popwindow_cunkuantype != null && popwindow_cunkuantype.isShowing()) {
				popwindow_cunkuantype.dismiss();
			} else {
				createPopupWindowCunKuanTypeView();
				//作用是设置下拉框的对齐方式
				popwindow_cunkuantype.showAsDropDown(v);
			}
		
			break;
		// Choosing demand clears rate and duration and hides the duration row, so a duration typed
		// earlier is not kept.
		case R.id.txt_jyb_huoqi:
			txt_cunkuantype.setText("活期");
			edit_jyb_rate.setText("");
			edit_jyb_duration.setText("");
			rela_jyb_rate.setVisibility(View.VISIBLE);
			view_jyb_rate.setVisibility(View.VISIBLE);
			
			rela_jyb_duration.setVisibility(View.GONE);
			view_jyb_duration.setVisibility(View.GONE);
			
			popwindow_cunkuantype.dismiss();
			break;
		// Choosing fixed-term clears only the rate and shows the duration row. Any duration
		// already typed is kept.
		case R.id.txt_jyb_dingqi:
			txt_cunkuantype.setText("定期");
			edit_jyb_rate.setText("");
			rela_jyb_rate.setVisibility(View.VISIBLE);
			view_jyb_rate.setVisibility(View.VISIBLE);
			
			rela_jyb_duration.setVisibility(View.VISIBLE);
			view_jyb_duration.setVisibility(View.VISIBLE);
			
			popwindow_cunkuantype.dismiss();
			break;
		case R.id.rela_buydate:
			// The dialog starts on the current shared date, and Datelistener writes the chosen
			// date back into those fields.
			dpd = new DatePickerDialog(getActivity(), Datelistener, year, month, day);
			dpd.show();// 显示DatePickerDialog组件 
			break;
		case R.id.iv_delete:
			edit_touzimoney.setText("");
			break;
		case R.id.rela_state:
			if (popupwindow_state != null && popupwindow_state.isShowing()) {
				popupwindow_state.dismiss();
			} else {
				createPopupWindowStateView();
				//作用是设置下拉框的对齐方式
				popupwindow_state.showAsDropDown(v);
			}
			break;
		case R.id.txt_jyb_jinxinghzhong:
			txt_jyb_state.setText("进行中");
			popupwindow_state.dismiss();
			break;
		case R.id.txt_jyb_finish:
			txt_jyb_state.setText("已完成");
			popupwindow_state.dismiss();
			break;
		case R.id.tv_submit:
			//记一笔
			AddOneBillNewActivity activity = (AddOneBillNewActivity) getActivity();
			// The product category comes from the host activity, so this fragment must sit inside
			// AddOneBillNewActivity. Checks run in this order, and each failure shows a toast and
			// returns before any request is sent.
			String str_productType = activity.getproductType();
			
			if (TextUtils.isEmpty(str_productType)) {
				Toast.makeText(getActivity(), "请选择产品类别！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			productType = Integer.parseInt(str_productType);
			//产品名称(银行名称)
			String productName = txt_jyb_bankname.getText().toString().trim();
			
		
			if (TextUtils.isEmpty(productName)) {
				Toast.makeText(getActivity(), "请选择银行名称！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String str_financeType = txt_cunkuantype.getText().toString().trim();
			
			if (TextUtils.isEmpty(str_financeType)) {
				Toast.makeText(getActivity(), "请选择存款类型！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 定期 maps to 1 and any other label to 0, the same mapping handler1 uses when reading.
			int financeType = 0;
			if(str_financeType.equals("定期")){
				financeType=1;
			}
			
			String str_buydate = txt_jyb_datepicker.getText().toString().trim();
			long investDate;
			// Stays 0 for demand deposits, since only the fixed-term branch reads the duration
			// field.
			int investDuration = 0;
			
			// Fixed-term entries may have no date, which sends 0, but they require a duration.
			// Demand entries require a date and have no duration.
			if(str_financeType.equals("定期")){
				if (TextUtils.isEmpty(str_buydate)) {
					investDate=0;
				} else {
					// The timestamp is rebuilt from the shared fields, not from the label text.
					// month is turned back to 1-based, so month 2 gives "-3-", and the DateUtils
					// result is divided by 1000 before sending.
					investDate = DateUtils.getStringToDate(
							year + "-" + (month + 1) + "-" + day) / 1000;
				}
				String str_investDuration = edit_jyb_duration.getText().toString().trim();
				if (TextUtils.isEmpty(str_investDuration)) {
					Toast.makeText(getActivity(), "请输入投资期限！", Toast.LENGTH_SHORT).show();
					return;
				}
				investDuration=Integer.parseInt(str_investDuration);
			}else{
				if (TextUtils.isEmpty(str_buydate)) {
					Toast.makeText(getActivity(), "请选择存款日期！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					investDate = DateUtils.getStringToDate(
							year + "-" + (month + 1) + "-" + day) / 1000;
				}
			}
			
			String str_rate = edit_jyb_rate.getText().toString().trim();
			
			if (TextUtils.isEmpty(str_rate)) {
				Toast.makeText(getActivity(), "请填写收益率！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The rate is parsed and passed through CommonUtil.getTwoPoint before it is signed and
			// sent. The amount below is handled the same way.
			double rate=Double.parseDouble(str_rate);
			rate=CommonUtil.getTwoPoint(rate);
					
			String str_amount = edit_touzimoney.getText().toString().trim();
			if (TextUtils.isEmpty(str_amount)) {
				Toast.makeText(getActivity(), "请输入存款金额！", Toast.LENGTH_SHORT).show();
				return;
			}
			double amount;
			amount = Double.parseDouble(str_amount);
			amount=CommonUtil.getTwoPoint(amount);
			
			// Read from the state label, which handler1 fills in edit mode or a popup choice
			// changes.
			String str_status = txt_jyb_state.getText().toString().trim();
			
			int status = 0;	
			if (TextUtils.isEmpty(str_status)) {
				Toast.makeText(getActivity(), "请选择投资状态！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String remark = edit_mark.getText().toString().trim();
			// Removes every whitespace character, not just the ends, so "a b\n c" becomes "abc".
			remark=remark.replaceAll("\\s*", "");
			
			
			// Add mode always sends status 1. Edit mode sends 1 for 进行中 and 2 for any other label.
			if(from.equals("addonebill")){
				status=1;
				addMoney(token,source,versionName,productName,financeType,rate,investDuration,amount,investDate,status,remark);
			}else{
				if(str_status.equals("进行中")){
					status=1;
				}else{ 
					status=2;
				}
				editMoney(token,source,versionName,productName,financeType,rate,investDuration,amount,investDate,status,remark,orderId);
				
			}
			
			
			break;
		}
	}
	
	//修改现金记一笔
	private void editMoney(String token, String source, String versionName,
			String productName, int financeType,
			double rate, int investDuration, double amount, long investDate,
			int status, String remark, int orderId) {
		// The token is read again from preferences, not taken from the parameter. The client has a
		// 16000 timeout, caching turned off and no retries, so each tap on submit makes exactly
		// one attempt.
		String string = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		// Current time in seconds, included both in the signed map and in the URL.
		long timespan=System.currentTimeMillis()/1000;
		int income=0;

		// Holds the same parameters as the URL, without the MD5, before any URL encoding. The
		// signature is computed from these raw values.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("token", string);
		map.put("ProductName", productName);
		map.put("source", source);
		map.put("version", versionName);
		map.put("FinanceType", financeType+"");
		map.put("Rate", rate+"");
		map.put("InvestDuration", investDuration+"");
		map.put("Amount", amount+"");
		map.put("InvestDate", investDate+"");
		map.put("Status", status+"");
		map.put("Remark", remark);
		map.put("Income", income+"");
		map.put("id", orderId+"");
		map.put("timespan", timespan+"");
		
		
		// If the MD5 algorithm is unavailable, the exception is only printed and the request still
		// goes out with an empty MD5 value.
		String snString="";
		String md5="";
		try {
			snString=CommonUtil.getSnString(map);
			
			md5=CommonUtil.Md5(snString);
			
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Encoding happens after signing, so the signature covers the unencoded token, product
			// name and remark. The other values are numbers or values the app supplies.
			string = URLEncoder.encode(string, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The query string has to carry the same keys and values as the signed map, plus MD5. Any
		// key added to one must also be added to the other.
		String url = "https://api.wallet-app.example/api/updateMoney?token="
				+ string + "&source=" + source+"&version="+versionName+"&ProductName="+productName+"&FinanceType="+financeType +"&Rate="+rate+
				"&InvestDuration="+investDuration+"&Amount="+amount+"&InvestDate="+investDate+"&Status="+status+"&Remark="+remark+"&Income="+income+"&id="+orderId+"&timespan="+timespan+"&MD5="+md5;

		// 日志中不输出token
		System.out.println(">>>updatexianjin url>>>>" + url.substring(url.indexOf("&source=")));

		// The callbacks run after the request finishes, so they check the dialog state and whether
		// the fragment is still attached.
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						onstrar();
					}

					private void onstrar() {
						// Shows the shared loading dialog unless it is already showing.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The user may have left the screen before the response arrives. With no
						// activity, the toast is skipped.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "服务器异常",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;

						System.out.println(">>>updatexianjin result>>>>" + result);

						if (getActivity() == null) {
							return;
						}

						// An empty body is ignored. If "success" is 1, the activity closes.
						// Otherwise the server's "message" is shown, and a JSON parsing error is
						// only printed.
						if (!TextUtils.isEmpty(result)) {
							JSONObject jb;
							try {
								jb = new JSONObject(result);
								int m_success = jb.getInt("success");
								if (m_success == 1) {
									Toast.makeText(getActivity(), "修改记一笔成功",
											Toast.LENGTH_SHORT).show();
									getActivity().finish();
									
								} else {
									String message = "";
									message = jb.getString("message");

									Toast.makeText(getActivity(), message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});
		
	}

	

	//新增记一笔--现金
	private void addMoney(String token, String source, String versionName,
			String productName, int financeType,
			double rate, int investDuration, double amount, long investDate,
			int status, String remark) {
		// Works like editMoney, but without the "id" parameter and with the add endpoint. On
		// success it also switches the main screen's tab before closing.
		String string = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		// Seconds since the epoch, included in both the signature and the URL.
		long timespan=System.currentTimeMillis()/1000;
		int income=0;

		HashMap<String, String> map=new HashMap<String, String>();
		map.put("token", string);
		map.put("source", source);
		map.put("version", versionName);
		map.put("ProductName", productName);
		map.put("FinanceType", financeType+"");
		map.put("Rate", rate+"");
		map.put("InvestDuration", investDuration+"");
		map.put("Amount", amount+"");
		map.put("InvestDate", investDate+"");
		map.put("Status", status+"");
		map.put("Remark", remark);
		map.put("Income", income+"");
		map.put("timespan", timespan+"");
		
		
		// The MD5 stays empty if the algorithm is missing, and the request is still sent.
		String snString="";
		String md5="";
		try {
			snString=CommonUtil.getSnString(map);
			md5=CommonUtil.Md5(snString);
			
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Runs after the signature is computed, so the signed values are unencoded.
			string = URLEncoder.encode(string, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The URL keys must match the signed map exactly, plus MD5.
		String url = "https://api.wallet-app.example/api/addMoney?token="+ string + "&source=" + source+"&version="+versionName+"&ProductName="+productName+
				"&FinanceType="+financeType +"&Rate="+rate+"&InvestDuration="+investDuration+"&Amount="+amount+"&InvestDate="+investDate+"&Status="+status+
				"&Remark="+remark+"&Income="+income+"&timespan="+timespan+"&MD5="+md5;

		// 日志中不输出token
		System.out.println(">>>addxianjin url>>>>" + url.substring(url.indexOf("&source=")));

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						onstrar();
					}

					private void onstrar() {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Skips the toast if the fragment is no longer attached when the request
						// fails.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "服务器异常",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;

						System.out.println(">>>addxianjin result>>>>" + result);

						if (getActivity() == null) {
							return;
						}

						// On success it selects rb_second on the radioGroup of the static
						// MainActivity.instance, then finishes this activity. On failure it shows
						// the server's message.
						if (!TextUtils.isEmpty(result)) {
							JSONObject jb;
							try {
								jb = new JSONObject(result);
								int m_success = jb.getInt("success");
								if (m_success == 1) {
									Toast.makeText(getActivity(), "新增记一笔成功",
											Toast.LENGTH_SHORT).show();
									MainActivity.instance.radioGroup.check(R.id.rb_second);
									getActivity().finish();
									
								} else {
									String message = "";
									message = jb.getString("message");

									Toast.makeText(getActivity(), message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});
		
	}
	
	
	/**
	 * Shows bankNames as a list dialog. The index that is tapped selects the name written into
	 * txt_jyb_bankname, which submit then reads as the product name.
	 */
	private void createPopupWindowbanknameView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		//设置对话框图标
		builder.setIcon(R.drawable.my_icon);
		//设置对话框标题
		builder.setTitle("选择银行");
		//设置对话框显示条目
		builder.setItems(bankNames, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				
				txt_jyb_bankname.setText(bankNames[which]);
			}
		});
		builder.show();
	}

	
	


	/**
	 * Stores the picked date in the shared fields, keeping month zero-based, then updates the
	 * label.
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		/**
		 * params：view：该事件关联的组件 params：myyear：当前选择的年 params：monthOfYear：当前选择的月
		 * params：dayOfMonth：当前选择的日
		 */
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// 修改日历控件的年，月，日
			// 这里的年，月，日都将作为DatePickerDialog对象初始化时的基准
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			// 更新日期
			updateDate();

		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate() {
			// The label adds 1 to the month and does not pad numbers, so month 2, day 5 shows as
			// 3月5日. Submit reads only whether the label is empty and takes the date from the
			// fields.
			String date=year + "年"
                    + (month+1) + "月"
					+ day + "日";
			txt_jyb_datepicker.setText(date);

		}
	};
	

	/**
	 * A new popup is built on every open, and its option views are found again each time, so
	 * txt_jyb_huoqi and txt_jyb_dingqi always point to the current popup.
	 */
	private void createPopupWindowCunKuanTypeView() {
		 // 创建一个PopupWindow对象
        View view = View.inflate(getActivity(), R.layout.pop_jyb_chanpinleixing,null);
        popwindow_cunkuantype=new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        
      
        //pop左边距，动态赋值
        width1 = txt_jyb_cunkuantype.getMeasuredWidth()+ CommonUtil.dip2px(getActivity(),30);
        
       
        
        RelativeLayout.LayoutParams hor_dinglp= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hor_dinglp.leftMargin = width1;
        txt_jyb_huoqi=(TextView) view.findViewById(R.id.txt_jyb_huoqi);
        
        txt_jyb_huoqi.setLayoutParams(hor_dinglp);
        
        RelativeLayout.LayoutParams hor_dinglp1= new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hor_dinglp1.leftMargin = width1;
        // Places the fixed-term option below the demand option, with the same left margin.
        hor_dinglp1.addRule(RelativeLayout.BELOW, R.id.txt_jyb_huoqi);
        txt_jyb_dingqi=(TextView) view.findViewById(R.id.txt_jyb_dingqi);
         
        txt_jyb_dingqi.setLayoutParams(hor_dinglp1);
        
        // Registering the fragment sends these taps to the matching cases in onClick, which set
        // the type and close the popup.
        txt_jyb_dingqi.setOnClickListener(this);
        txt_jyb_huoqi.setOnClickListener(this);

        
        //支持其他点击事件
        popwindow_cunkuantype.setFocusable(true);
        //设置其背景,如果不设置，不容易取消
        popwindow_cunkuantype.setBackgroundDrawable(new PaintDrawable());
	}
	
	/**
	 * Builds the state popup the same way, with the same margin rule. The finished option sits on
	 * top and the in-progress option below it.
	 */
	private void createPopupWindowStateView() {
		 // 创建一个PopupWindow对象
       View view = View.inflate(getActivity(), R.layout.pop_jyb_orderstate,null);
       popupwindow_state=new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
       
     
       //pop左边距，动态赋值
       width1 = txt_state1.getMeasuredWidth()+ CommonUtil.dip2px(getActivity(),30);
       
      
       
       RelativeLayout.LayoutParams hor_dinglp= new RelativeLayout.LayoutParams(
               LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       hor_dinglp.leftMargin = width1;
       txt_jyb_finish=(TextView) view.findViewById(R.id.txt_jyb_finish);
       txt_jyb_finish.setLayoutParams(hor_dinglp);
       
       RelativeLayout.LayoutParams hor_dinglp1= new RelativeLayout.LayoutParams(
               LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       hor_dinglp1.leftMargin = width1;
       hor_dinglp1.addRule(RelativeLayout.BELOW, R.id.txt_jyb_finish);
       txt_jyb_jinxinghzhong=(TextView) view.findViewById(R.id.txt_jyb_jinxinghzhong);
       txt_jyb_jinxinghzhong.setLayoutParams(hor_dinglp1);
        
       // Taps go to onClick, which sets the state label and closes this popup.
       txt_jyb_jinxinghzhong.setOnClickListener(this);
       txt_jyb_finish.setOnClickListener(this);

       
       //支持其他点击事件
       popupwindow_state.setFocusable(true);
       //设置其背景,如果不设置，不容易取消
       popupwindow_state.setBackgroundDrawable(new PaintDrawable());
	}


}

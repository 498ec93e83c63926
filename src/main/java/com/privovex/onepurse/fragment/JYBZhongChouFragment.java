/*
 * Adds a new crowdfunding bill or edits an existing one, depending on the "from" extra of the
 * hosting activity's intent. In edit mode, onCreateView asks CommonUtil.getOfflineBillByID to
 * fetch the bill by orderId. The result arrives on handler1, which fills the form and the
 * year/month/day fields. Submitting checks the inputs in onClick and calls addCrowd or editCrowd.
 * Each of these sends a signed GET request, and on success the host activity is finished. The
 * year, month and day fields are shared by the loaded bill, the date picker and the submit step,
 * and they hold a 0-based month as Calendar does.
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

// 新增或修改一笔众筹
public class JYBZhongChouFragment extends BaseFragment implements View.OnClickListener {

	private EditText edit_jyb_zcplatform, edit_projectname, edit_touzimoney,
			edit_mark, edit_jyb_zctype, edit_currentvalue;
	private TextView txt_jyb_datepicker, tv_submit, txt_jyb_finish,
			txt_jyb_jinxinghzhong, txt_jyb_guquanzhongchou,
			txt_jyb_chanpinzhongchou, txt_jyb_state, txt_jyb_zctype,
			txt_jyb_zctype1, txt_state1;
	private ImageView iv_delete;
	private RelativeLayout rela_zhongchoutype, rela_jyb_state, rela_state;
	private View view_jyb_state;
	private PopupWindow popupwindow_zhopngchoutype, popupwindow_state;
	private RelativeLayout rela_buydate;
	private MyApplication myApplication;
	private SharedPreferences sp;
	private String token;
	private int width1;
	private int orderId;
	private String from;// addonebill 表示新增
	private String source, versionName;
	private MyProgressDialog progressDialog;
	private String date;

	// 买入日期用到的
	DatePickerDialog dpd;
	Calendar mycalendar;
	Date mydate;
	private int year;
	private int month;
	private int day;
	public int productType;// 产品类别
	JiYiBiNewBean jybNewBean;

	/**
	 * Receives the loaded bill as a JiYiBiNewBean in msg.obj and copies it into the form; the bean
	 * is also kept in jybNewBean.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			jybNewBean = (JiYiBiNewBean) msg.obj;
			edit_jyb_zcplatform.setText(jybNewBean.platFormName);
			edit_projectname.setText(jybNewBean.productName);
			// nowPrice and amount arrive as strings and are parsed before display, so a
			// non-numeric value throws NumberFormatException here.
			double dou_nowprice = Double.parseDouble(jybNewBean.nowPrice);
			dou_nowprice = CommonUtil.getTwoPoint(dou_nowprice);
			edit_currentvalue.setText(dou_nowprice + "");
			double dou_amount = Double.parseDouble(jybNewBean.amount);
			dou_amount = CommonUtil.getTwoPoint(dou_amount);
			edit_touzimoney.setText(dou_amount + "");
			String str_investDate = jybNewBean.investDate;
			System.out.println(">>>>>>>>>>shijaiin>>>>>>" + str_investDate);
			// An investDate of "0" means the bill has no date, so the date text stays empty and
			// submit sends 0 again unless the user picks a date.
			if (!str_investDate.equals("0")) {
				str_investDate = DateUtils.getOnlyDate(str_investDate);
				System.out.println(">>>>>str_investDate>>>>>" + str_investDate);
				// The trimmed date is split on '-' into year, month and day parts; all three are
				// needed, or indexing date[2] fails.
				String[] date = str_investDate.split("-");
				String str_year = date[0];
				String str_month = date[1];
				String str_day = date[2];
				year = Integer.parseInt(str_year);
				// Calendar months are 0-based, so a month part of "05" is stored as 4; submit and
				// the picker add 1 back.
				month = Integer.parseInt(str_month) - 1;
				day = Integer.parseInt(str_day);
				String str_date = str_year + "年" + str_month + "月" + str_day
						+ "日";
				txt_jyb_datepicker.setText(str_date);
			}
			String str_status;
			// Only status "1" shows as in progress; any other value is displayed as finished.
			if (jybNewBean.status.equals("1")) {
				str_status = "进行中";
			} else {
				str_status = "已完成";
			}
			txt_jyb_state.setText(str_status);
			edit_mark.setText(jybNewBean.remark);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent and returned to the fragment manager, which attaches
		// it.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_jyb_zhongchou, null);
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		// The token saved in "user_info" is reused by the load request; addCrowd and editCrowd
		// read it again at send time.
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// This extra chooses the mode: "addonebill" means a new bill, and any other value is
		// treated as an edit of orderId.
		from = getActivity().getIntent().getStringExtra("from");
		rela_state = (RelativeLayout) view.findViewById(R.id.rela_state);
		rela_state.setOnClickListener(this);
		edit_jyb_zcplatform = (EditText) view
				.findViewById(R.id.edit_jyb_zcplatform);// 众筹平台
		edit_projectname = (EditText) view.findViewById(R.id.edit_projectname);// 项目名称
		edit_touzimoney = (EditText) view.findViewById(R.id.edit_touzimoney);// 投资金额
		edit_mark = (EditText) view.findViewById(R.id.edit_mark);// 备注
		edit_currentvalue = (EditText) view.findViewById(R.id.edit_currentvalue);// 当前价值

		// 买入日期按钮
		txt_jyb_datepicker = (TextView) view
				.findViewById(R.id.txt_jyb_datepicker);// 时间控件
		rela_buydate = (RelativeLayout) view.findViewById(R.id.rela_buydate);
		rela_buydate.setOnClickListener(this);

		txt_jyb_state = (TextView) view.findViewById(R.id.txt_jyb_state);
		txt_state1 = (TextView) view.findViewById(R.id.txt_state1);
		// 新建一笔
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

		rela_jyb_state = (RelativeLayout) view.findViewById(R.id.rela_jyb_state);
		view_jyb_state = view.findViewById(R.id.view_jyb_state);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		if (from.equals("addonebill")) {// 新增一笔
			tv_submit.setText("记一笔");
			rela_jyb_state.setVisibility(View.GONE);
			view_jyb_state.setVisibility(View.GONE);
		} else {// 修改已有的一笔
			// orderId falls back to 0 when the intent has no "orderId" extra.
			orderId = getActivity().getIntent().getIntExtra("orderId", 0);
			CommonUtil.getOfflineBillByID(getActivity(), progressDialog,
					handler1, token, source, orderId, versionName);
			tv_submit.setText("保存修改");
			rela_jyb_state.setVisibility(View.VISIBLE);
			view_jyb_state.setVisibility(View.VISIBLE);
		}

		// 买入日期设为当前
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		// Sets the picker's starting date to today; handler1 also writes year, month and day, so
		// whichever runs last decides the date the dialog opens on.
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The delete icon clears only the investment amount field.
		case R.id.iv_delete:
			edit_touzimoney.setText("");
			break;
		case R.id.rela_buydate:// 买入日期
			// The dialog opens on the current year/month/day and reports the choice back through
			// Datelistener.
			dpd = new DatePickerDialog(getActivity(), Datelistener, year, month,
					day);
			dpd.show();
			break;

		case R.id.tv_submit:// 新建一笔众筹
		{
			// The product type comes from the host activity, so this fragment must be hosted by
			// AddOneBillNewActivity or the cast fails.
			String str_productType = ((AddOneBillNewActivity) getActivity())
					.getproductType();
			if (TextUtils.isEmpty(str_productType)) {
				Toast.makeText(getActivity(), "请选择产品类别！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			productType = Integer.parseInt(str_productType);
			String platFormName = edit_jyb_zcplatform.getText().toString()
					.trim();
			if (TextUtils.isEmpty(platFormName)) {
				Toast.makeText(getActivity(), "请输入众筹平台！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String productName = edit_projectname.getText().toString().trim();
			if (TextUtils.isEmpty(productName)) {
				Toast.makeText(getActivity(), "请输入项目名称！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Validation runs in screen order and stops at the first empty or non-numeric field,
			// showing one toast for it.
			String str_nowPrice = edit_currentvalue.getText().toString().trim();
			if (TextUtils.isEmpty(str_nowPrice)) {
				Toast.makeText(getActivity(), "请输入当前价值！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			double nowPrice;
			try {
				nowPrice = Double.parseDouble(str_nowPrice);
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), "请输入当前价值！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Both money values are passed through CommonUtil.getTwoPoint before being sent.
			nowPrice = CommonUtil.getTwoPoint(nowPrice);
			String str_amount = edit_touzimoney.getText().toString().trim();
			if (TextUtils.isEmpty(str_amount)) {
				Toast.makeText(getActivity(), "请输入投资金额！", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			double amount;
			try {
				amount = Double.parseDouble(str_amount);
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), "请输入投资金额！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			amount = CommonUtil.getTwoPoint(amount);
			// Only whether the date text is empty matters here; the timestamp is built from the
			// year/month/day fields, not from the text.
			String str_buydate = txt_jyb_datepicker.getText().toString().trim();
			System.out.println(">>>>txt_jyb_datepicker>>>>" + str_buydate);
			long investDate;
			if (TextUtils.isEmpty(str_buydate)) {
				investDate = 0;
			} else {
				// month is 0-based, so 1 is added before the date string is built; the millisecond
				// result is divided by 1000 to send seconds.
				investDate = DateUtils.getStringToDate(year + "-" + (month + 1)
						+ "-" + day)
						/ 1000;
			}
			// The state label is checked in both modes, but its value is only sent in edit mode.
			String str_status = txt_jyb_state.getText().toString().trim();
			if (TextUtils.isEmpty(str_status)) {
				Toast.makeText(getActivity(), "请选择投资状态！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The regex removes every whitespace character, inner ones too, so "a b" becomes "ab".
			String remark = edit_mark.getText().toString().trim()
					.replaceAll("\\s*", "");
			// New bills are always sent with financeType 1 and status 1.
			if (from.equals("addonebill")) {
				addCrowd(token, source, versionName, 1, platFormName,
						productName, amount, investDate, remark, 1, nowPrice);
			} else {
				// The status label text is mapped back to its code: "进行中" becomes 1, and any other
				// text becomes 2.
				int status;// 1 进行中 2 已完成
				if (str_status.equals("进行中")) {
					status = 1;
				} else {
					status = 2;
				}
				editCrowd(token, source, versionName, 1, platFormName,
						productName, amount, investDate, remark, status,
						nowPrice, orderId);
			}
		}
			break;
		case R.id.rela_state:
			// A second tap on the state row while the popup shows closes it; otherwise a fresh
			// popup is built and anchored below the row.
			if (popupwindow_state != null && popupwindow_state.isShowing()) {
				popupwindow_state.dismiss();
				return;
			} else {
				createPopupWindowStateView();
				popupwindow_state.showAsDropDown(v);
			}

			break;
		// This case and the next come from the popup's two items, which register this fragment as
		// their listener, so popupwindow_state is already set when they fire.
		case R.id.txt_jyb_finish:// 已完成
			txt_jyb_state.setText("已完成");
			popupwindow_state.dismiss();
			break;
		case R.id.txt_jyb_jinxinghzhong:// 进行中
			txt_jyb_state.setText("进行中");
			popupwindow_state.dismiss();
			break;
		}
	}

	// 修改众筹
	/**
	 * @param token
	 * @param source
	 * @param versionName
	 * @param financeType
	 *            类别 1 众筹
	 * @param platFormName
	 *            所属平台
	 * @param productName
	 *            项目名称
	 * @param amount
	 *            投资金额
	 * @param investDate
	 *            投资时间戳
	 * @param remark
	 *            备注
	 * @param status
	 *            当前状态 1 进行中 2 已完成
	 * @param nowPrice
	 *            当前价值
	 * @param id
	 *            条目id
	 */
	private void editCrowd(String token, String source, String versionName,
			int financeType, String platFormName, String productName,
			double amount, long investDate, String remark, int status,
			double nowPrice, int id) {
		// Sends the update request. The token is read again from SharedPreferences, and the token
		// parameter goes unused.
		String string = sp.getString("token", "");
		// 16000 ms timeout, no cached response and no retry, so a failed update is not sent a
		// second time.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// The same seconds timestamp goes into both the signed map and the URL, so the two agree.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", string);
		map.put("source", source);
		map.put("version", versionName);
		map.put("FinanceType", String.valueOf(financeType));
		map.put("PlatFormName", String.valueOf(platFormName));
		map.put("ProductName", String.valueOf(productName));
		map.put("Amount", String.valueOf(amount));
		map.put("InvestDate", String.valueOf(investDate));
		map.put("Remark", remark);
		map.put("Status", String.valueOf(status));
		map.put("NowPrice", String.valueOf(nowPrice));

		map.put("id", String.valueOf(id));
		map.put("timespan", String.valueOf(timeSpan));
		// The signature is built from the raw, unencoded values in the map, while the URL carries
		// the encoded ones. If MD5 is unavailable, the exception is printed and the request is
		// still sent.
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Only the token, platform, product name and remark can hold free text, so only these are
		// URL-encoded; source and versionName are appended as they are.
		try {
			string = URLEncoder.encode(string, "UTF-8");
			platFormName = URLEncoder.encode(platFormName, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The doubles are appended through string concatenation, so an amount of 1234.5 is sent as
		// "1234.5", the same text String.valueOf put in the signed map.
		String url = "https://api.app-backend.example/api/updateCrowd?token="
				+ string + "&source=" + source + "&version=" + versionName
				+ "&" + "FinanceType=" + financeType + "&PlatFormName="
				+ platFormName + "&ProductName=" + productName + "&Amount="
				+ amount + "&InvestDate=" + investDate + "&Remark=" + remark
				+ "&Status=" + status + "&NowPrice=" + nowPrice + "&id=" + id
				+ "&timespan=" + timeSpan + "&MD5=" + md5;
		// The callbacks run after the request ends, when the fragment may be detached, so each one
		// checks getActivity() before using it.
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The dialog is dismissed before the detach check, so it never stays on
						// screen after a failure.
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
						System.out.println(">>>updatezhongchou result>>>>"
								+ result);
						if (getActivity() == null) {
							return;
						}
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jb = new JSONObject(result);
								// On success 1 the host activity closes; any other code shows the
								// server's message, and a JSON parse error is only printed.
								if (jb.getInt("success") == 1) {
									Toast.makeText(getActivity(), "修改记一笔成功",
											Toast.LENGTH_SHORT).show();
									getActivity().finish();
								} else {
									String message = jb.getString("message");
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

	// 添加众筹
	/**
	 * @param token
	 * @param source
	 * @param versionName
	 * @param financeType
	 *            类别 1 众筹
	 * @param platFormName
	 *            所属平台
	 * @param productName
	 *            项目名称
	 * @param amount
	 *            投资金额
	 * @param investDate
	 *            投资时间戳
	 * @param remark
	 *            备注
	 * @param status
	 *            当前状态 1 进行中 2 已完成
	 * @param nowPrice
	 *            当前价值
	 */
	private void addCrowd(String token, String source, String versionName,
			int financeType, String platFormName, String productName,
			double amount, long investDate, String remark, int status,
			double nowPrice) {
		// Same flow as editCrowd, minus the id parameter, sent to the add endpoint.
		String string = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", string);
		map.put("source", source);
		map.put("version", versionName);
		map.put("FinanceType", String.valueOf(financeType));
		map.put("PlatFormName", String.valueOf(platFormName));
		map.put("ProductName", String.valueOf(productName));
		map.put("Amount", String.valueOf(amount));
		map.put("InvestDate", String.valueOf(investDate));
		map.put("Remark", remark);
		map.put("Status", String.valueOf(status));
		map.put("NowPrice", String.valueOf(nowPrice));
		// The signed map has no id key, matching the URL below, which also has none.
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
			platFormName = URLEncoder.encode(platFormName, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.app-backend.example/api/addCrowd?token="
				+ string + "&source=" + source + "&version=" + versionName
				+ "&" + "FinanceType=" + financeType + "&PlatFormName="
				+ platFormName + "&ProductName=" + productName + "&Amount="
				+ amount + "&InvestDate=" + investDate + "&Remark=" + remark
				+ "&Status=" + status + "&NowPrice=" + nowPrice + "&timespan="
				+ timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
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
						System.out.println(">>>addzhongchou result>>>>"
								+ result);
						if (getActivity() == null) {
							return;
						}
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jb = new JSONObject(result);
								if (jb.getInt("success") == 1) {
									Toast.makeText(getActivity(), "新增记一笔成功",
											Toast.LENGTH_SHORT).show();
									// Before closing, the second tab of the running MainActivity
									// is selected through its static instance.
									MainActivity.instance.radioGroup
											.check(R.id.rb_second);
									getActivity().finish();
								} else {
									String message = jb.getString("message");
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

	private void createPopupWindowZhongChouTypeView() {
	}

	private void createPopupWindowStateView() {
		// A new popup is built on each open. The item views and listeners from a previous popup
		// are replaced by the new ones.
		View customView = View.inflate(getActivity(),
				R.layout.pop_jyb_orderstate, null);
		popupwindow_state = new PopupWindow(customView,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The items are indented by the state label's measured width plus 30dp. The label must
		// already be laid out, which it is once the user can tap the row.
		width1 = txt_state1.getMeasuredWidth()
				+ CommonUtil.dip2px(getActivity(), 30);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = width1;
		txt_jyb_finish = (TextView) customView.findViewById(R.id.txt_jyb_finish);
		txt_jyb_finish.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		// The in-progress item is placed below the finished item, so the two show as a column.
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_finish);

		txt_jyb_jinxinghzhong = (TextView) customView
				.findViewById(R.id.txt_jyb_jinxinghzhong);
		txt_jyb_jinxinghzhong.setLayoutParams(params2);

		txt_jyb_jinxinghzhong.setOnClickListener(this);
		txt_jyb_finish.setOnClickListener(this);

		// 可获取焦点并设置背景，点击弹窗外部可关闭
		popupwindow_state.setFocusable(true);
		popupwindow_state.setBackgroundDrawable(new PaintDrawable());
	}

	/**
	 * Stores the picked date in the shared fields, so both a reopened dialog and submit use it.
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			/* 用户每次设置完时间后,将新的时间设置给year,month,day. */
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}

		// Shows the picked date with month + 1. Submit reads the fields, not this text, so the
		// format here does not affect the timestamp.
		private void updateDate() {
			txt_jyb_datepicker.setText(new StringBuilder().append(year)
					.append("年").append(month + 1).append("月").append(day)
					.append("日").toString());
		}
	};
}

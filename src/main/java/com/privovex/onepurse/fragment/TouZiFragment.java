/*
 * Shows a form for recording an investment bill and sends it to a remote API, either as a new
 * entry or as an edit of an existing one. onCreateView reads the token, source and version, builds
 * the views and, unless the intent's "from" extra equals "addonebill", fetches the stored bill
 * through getOfflineBillByID, whose parsed result is posted to handler to fill the form. onClick
 * keeps the chosen product type in the type field, toggles the status popup and opens the date
 * picker, whose listener rewrites the shared date string. On submit it validates the inputs and
 * then calls addOneBill or editOneBill. Each request signs its raw parameters with CommonUtil's
 * MD5 helper, URL-encodes the text values and sends a GET; a non-zero "success" field opens
 * AddOneBillSuccessActivity and finishes the host activity.
 */
package com.privovex.onepurse.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.AddOneBillSuccessActivity;
import com.privovex.onepurse.bean.JiYiBiBean;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every product row, the delete icon, the submit button, the
 * status row, the date row and both popup options, so all form input passes through onClick.
 */
public class TouZiFragment extends BaseFragment implements View.OnClickListener {

	private ImageView iv_delete;
	private RelativeLayout rl_wangdai, rl_yinhanglicai, rl_gupiaojijin,
			rl_zhongchou, rl_shangpin, rl_jijin;
	private TextView tv_submit, txt_jyb_finish, txt_jyb_jinxinghzhong,
			txt_jyb_orderstate, txt_jyb_datepicker;
	private ImageView iv_show_wangdai, iv_show_yinhanglicai,
			iv_show_gupiaojijin, iv_show_zhongchou, iv_show_shangpin,
			iv_show_jijin;
	private LinearLayout line_jyb_orderstate;
	private EditText et_money;
	private SharedPreferences sp;
	private EditText edit_jyb_productName, edit_jyb_platform,
			edit_jyb_incomeamount, et_mark;
	private TextView list_jyb_orderstate;
	private PopupWindow popupwindow;
	/**
	 * Left margin given to both popup options, recomputed each time the popup is built from the
	 * measured width of txt_jyb_orderstate plus 30dp.
	 */
	int width1;
	private RelativeLayout rela_jyb_date,rela_jyb_4;
	DatePickerDialog dpd;
	Date mydate;
	Calendar mycalendar;
	/**
	 * Currently chosen date parts; month is zero-based as Calendar and DatePickerDialog use it, so
	 * 1 is added wherever it is printed.
	 */
	private int year, month, day;
	/**
	 * type is the selected product code, 1 to 6, with 0 meaning none chosen, which submit rejects;
	 * orderId names the bill being edited and is read from the intent only in edit mode.
	 */
	private int type, orderId;
	private int amount;
	/**
	 * token holds the URL-encoded value from onCreateView, while the request methods read the raw
	 * token from preferences again so they can sign it unencoded.
	 */
	private String remark, token = "";
	private String source = "";
	private String versionName;
	/**
	 * date is the invest date as year-month-day with no zero padding: today in onCreateView, then
	 * replaced by the picker or the loaded bill, and turned into investDate on submit. from
	 * selects add or edit mode.
	 */
	private String date, from;
	/**
	 * Last bill parsed from getOfflineBillByID; written in the response callback and read back in
	 * handler.
	 */
	JiYiBiBean jybBean;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	/**
	 * Replaced by a fresh client at the start of every request method.
	 */
	private HttpUtils httpUtils;
	private View view_jyb_3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化加载Dialog
		progressDialog = new MyProgressDialog(getActivity());
		// A stray touch cannot hide the dialog while a request runs; only the request callbacks
		// dismiss it.
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		token = "";
		try {
			// Encoded with UTF-8 so the value is URL-safe; on an encoding error token keeps its
			// empty initial value.
			token = URLEncoder.encode(sp.getString("token", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// source and versionName are reused unchanged in every signed request and query string.
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// The literal "addonebill" means a new bill; any other value means editing the bill whose
		// id comes from the "orderId" extra.
		from = getActivity().getIntent().getStringExtra("from");

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_touzi, null);
		rl_wangdai = (RelativeLayout) view.findViewById(R.id.rl_wangdai);
		rl_yinhanglicai = (RelativeLayout) view
				.findViewById(R.id.rl_yinhanglicai);
		rl_gupiaojijin = (RelativeLayout) view.findViewById(R.id.rl_gupiaojijin);
		rl_zhongchou = (RelativeLayout) view.findViewById(R.id.rl_zhongchou);
		rl_shangpin = (RelativeLayout) view.findViewById(R.id.rl_shangpin);
		rl_jijin = (RelativeLayout) view.findViewById(R.id.rl_jijin);
		rl_wangdai.setOnClickListener(this);
		rl_yinhanglicai.setOnClickListener(this);
		rl_gupiaojijin.setOnClickListener(this);
		rl_zhongchou.setOnClickListener(this);
		rl_shangpin.setOnClickListener(this);
		rl_jijin.setOnClickListener(this);

		iv_show_wangdai = (ImageView) view.findViewById(R.id.iv_show_wangdai);
		iv_show_yinhanglicai = (ImageView) view
				.findViewById(R.id.iv_show_yinhanglicai);
		iv_show_gupiaojijin = (ImageView) view.findViewById(R.id.iv_show_gupiaojijin);
		iv_show_zhongchou = (ImageView) view.findViewById(R.id.iv_show_zhongchou);
		iv_show_shangpin = (ImageView) view.findViewById(R.id.iv_show_shangpin);
		iv_show_jijin = (ImageView) view.findViewById(R.id.iv_show_jijin);
		
		et_money = (EditText) view.findViewById(R.id.et_money);
		edit_jyb_productName = (EditText) view
				.findViewById(R.id.edit_jyb_productName);

		edit_jyb_incomeamount = (EditText) view
				.findViewById(R.id.edit_jyb_incomeamount);
		et_mark = (EditText) view.findViewById(R.id.et_mark);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		list_jyb_orderstate = (TextView) view
				.findViewById(R.id.list_jyb_orderstate);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		line_jyb_orderstate = (LinearLayout) view
				.findViewById(R.id.line_jyb_orderstate);
		line_jyb_orderstate.setOnClickListener(this);
		txt_jyb_orderstate = (TextView) view
				.findViewById(R.id.txt_jyb_orderstate);
		txt_jyb_datepicker = (TextView) view
				.findViewById(R.id.txt_jyb_datepicker);

		// In edit mode the bill is requested at once; its fields arrive later through handler,
		// which overwrites the defaults set here, including the date.
		if (from.equals("addonebill")) {
			tv_submit.setText("记一笔");
		} else {
			// Falls back to 0 when the extra is absent.
			orderId = getActivity().getIntent().getIntExtra("orderId", 0);
			getOfflineBillByID(token, source, orderId, versionName);
			tv_submit.setText("保存修改");
		}

		edit_jyb_platform = (EditText) view
				.findViewById(R.id.edit_jyb_platform);
		// These locals shadow the fields of the same name; only year, month, day and date are kept
		// afterwards.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		// For example, month 2 and day 5 give year-3-5, because Calendar months start at 0 and no
		// padding is added; this same string is passed to DateUtils.getStringToDate on submit.
		date = new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day).toString();
		txt_jyb_datepicker.setText(date);

		rela_jyb_date = (RelativeLayout) view.findViewById(R.id.rela_jyb_date);
		rela_jyb_4 = (RelativeLayout) view.findViewById(R.id.rela_jyb_4);
		view_jyb_3 = view.findViewById(R.id.view_jyb_3);
		rela_jyb_date.setOnClickListener(this);
		// Initial visibility follows the status text the layout starts with: "进行中" hides
		// rela_jyb_4 and view_jyb_3, any other text shows them. The popup items and handler apply
		// the same rule.
		if (list_jyb_orderstate.getText().toString().equals("进行中")) {
			rela_jyb_4.setVisibility(View.GONE);
			view_jyb_3.setVisibility(View.GONE);
		} else {
			rela_jyb_4.setVisibility(View.VISIBLE);
			view_jyb_3.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {

		// Product codes are fixed per row: rl_wangdai 1, rl_yinhanglicai 2, rl_gupiaojijin 3,
		// rl_zhongchou 4, rl_shangpin 5, rl_jijin 6. The clicked row turns #E0EBF1 and the others
		// #f4f4f4. handler repeats this code-to-row mapping, so the two must change together.
		switch (v.getId()) {
		case R.id.rl_jijin:
			type = 6;

			rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_jijin.setBackgroundColor(Color.parseColor("#E0EBF1"));
			break;
		case R.id.rl_yinhanglicai:
			type = 2;

			rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_yinhanglicai.setBackgroundColor(Color.parseColor("#E0EBF1"));
			rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			break;
		case R.id.rl_wangdai:
			type = 1;

			rl_wangdai.setBackgroundColor(Color.parseColor("#E0EBF1"));
			rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			break;
		case R.id.rl_zhongchou:
			type = 4;

			rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_zhongchou.setBackgroundColor(Color.parseColor("#E0EBF1"));
			rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			break;
		case R.id.rl_shangpin:
			type = 5;

			rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_shangpin.setBackgroundColor(Color.parseColor("#E0EBF1"));
			rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			break;
		case R.id.iv_delete:
			// Clears only the amount field; the other inputs keep their text.
			et_money.setText("");
			break;
		case R.id.tv_submit:

			// Checks run in this order and stop at the first failure with a toast: product type,
			// product name, platform, amount, then remark after the numbers are parsed.
			if (type == 0) {
				Toast.makeText(getActivity(), "请选择产品类型！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String strproductName = edit_jyb_productName.getText().toString()
					.trim();
			if (TextUtils.isEmpty(strproductName)) {
				Toast.makeText(getActivity(), "请输入产品名称！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String strplatform = edit_jyb_platform.getText().toString().trim();
			if (TextUtils.isEmpty(strplatform)) {
				Toast.makeText(getActivity(), "请输入平台名称！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String strAmount = et_money.getText().toString().trim();
			if (TextUtils.isEmpty(strAmount)) {
				Toast.makeText(getActivity(), "请输入投资金额！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			int status;
			String strorderstate = list_jyb_orderstate.getText().toString();
			// Only the exact label "进行中" maps to status 1; every other text, including "已完成",
			// sends 2, matching handler's reverse mapping from "1".
			if (strorderstate.equals("进行中")) {
				status = 1;
			} else {
				status = 2;
			}
			String strincomeamount = edit_jyb_incomeamount.getText().toString()
					.trim();
			double incomeamount;
			// Income is optional: an empty field becomes 0 and is sent as 0.0, otherwise text such
			// as "12.5" is parsed as a double and a non-numeric value throws
			// NumberFormatException.
			if (TextUtils.isEmpty(strincomeamount)) {
				incomeamount = 0;
			} else {
				incomeamount = Double.parseDouble(strincomeamount);
			}
			// Amount is parsed with Integer.parseInt, so only whole numbers pass; "12.5" throws
			// NumberFormatException here.
			amount = Integer.parseInt(strAmount);

			remark = et_mark.getText().toString().trim();
			// Checked after trim, so a whitespace-only remark is rejected; the replaceAll below
			// then removes every whitespace run, e.g. "a b\tc" becomes "abc".
			if (TextUtils.isEmpty(remark)) {
				Toast.makeText(getActivity(), "请输入备注！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 将字符串里面的空格去掉
			remark = remark.replaceAll("\\s*", "");

			// The returned value is divided by 1000 and narrowed to int through its decimal
			// string, e.g. 1234567000 becomes 1234567.
			long long_investDate = DateUtils.getStringToDate(date);
			System.out.println(">>>longdate>>>" + long_investDate);
			int investDate = Integer.parseInt(String.valueOf(long_investDate / 1000));

			System.out.println(">>>>shijianchuo>>>" + investDate);
			
			// Both requests use billType 104; the edit request also passes orderId so the server
			// knows which bill to update.
			if (from.equals("addonebill")) {
				addOneBill(token, 104, type, amount, status, incomeamount,
						remark, strproductName, versionName, strplatform, investDate);
			} else {
				editOneBill(token, 104, type, amount, status, incomeamount,
						remark, strproductName, versionName, strplatform,
						orderId, investDate);
			}

			break;
		case R.id.rl_gupiaojijin:
			type = 3;

			rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_gupiaojijin.setBackgroundColor(Color.parseColor("#E0EBF1"));
			rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
			break;
		case R.id.rela_jyb_date:
			// The dialog opens at the year, month and day fields; Datelistener stores whatever the
			// user picks.
			dpd = new DatePickerDialog(getActivity(), Datelistener, year, month,
					day);
			dpd.show();
			break;
		case R.id.line_jyb_orderstate:
			// Toggles the popup: a click while it is showing dismisses it, otherwise a new popup
			// is built and anchored below this row.
			if (popupwindow == null || !popupwindow.isShowing()) {
				createPopupWindowView();
				popupwindow.showAsDropDown(v);
			} else {
				popupwindow.dismiss();
			}

			break;
		case R.id.txt_jyb_finish:
			// Picking a status also shows or hides rela_jyb_4 and view_jyb_3 under the same rule
			// used in onCreateView and handler.
			list_jyb_orderstate.setText("已完成");
			rela_jyb_4.setVisibility(View.VISIBLE);
			view_jyb_3.setVisibility(View.VISIBLE);
			popupwindow.dismiss();
			break;
		case R.id.txt_jyb_jinxinghzhong:
			list_jyb_orderstate.setText("进行中");
			rela_jyb_4.setVisibility(View.GONE);
			view_jyb_3.setVisibility(View.GONE);
			popupwindow.dismiss();
			break;

		}
	}

	/**
	 * Builds a full-width popup from pop_jyb_orderstate and lines its two options up with the
	 * value column. Both get a left margin of width1; e.g. a 120px label with dip2px returning 60
	 * gives 180px. The second option sits below the first, and both send their clicks back to
	 * onClick.
	 */
	private void createPopupWindowView() {
		View customView = View.inflate(getActivity(), R.layout.pop_jyb_orderstate,
				null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// An UNSPECIFIED spec lets the label report its natural width even before it has been laid
		// out.
		int w1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		txt_jyb_orderstate.measure(w1, h1);
		width1 = txt_jyb_orderstate.getMeasuredWidth()
				+ CommonUtil.dip2px(getActivity(), 30);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = width1;
		txt_jyb_finish = (TextView) customView.findViewById(R.id.txt_jyb_finish);
		txt_jyb_finish.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_finish);
		txt_jyb_jinxinghzhong = (TextView) customView
				.findViewById(R.id.txt_jyb_jinxinghzhong);
		txt_jyb_jinxinghzhong.setLayoutParams(params2);
		txt_jyb_jinxinghzhong.setOnClickListener(this);
		txt_jyb_finish.setOnClickListener(this);
		popupwindow.setFocusable(true);
	}

	// 添加线下账单
	public void addOneBill(final String token, int billType, int productType,
			int amount, int status, double incomeamount, String remark,
			String strproductName, String version, String strplatform, int investDate) {
		// The raw token is read here because the signature is computed over unencoded values;
		// encoding happens only after signing.
		String savedToken = sp.getString("token", "");
		// A fresh client with 16000 as its timeout, cache expiry 0 and retry count 0, so a failed
		// submit is reported instead of resent.
		httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Computed once so the signed map and the URL carry the same timespan.
		long timeSpan = System.currentTimeMillis() / 1000;
		// 参与MD5签名的参数
		HashMap<String, String> map = new HashMap<String, String>();
		// The map must hold every query parameter except MD5 with the same values as the URL; a
		// parameter present in only one of them changes what the signature covers.
		map.put("token", savedToken);
		map.put("billType", String.valueOf(billType));
		map.put("productType", String.valueOf(productType));
		map.put("amount", String.valueOf(amount));
		map.put("remark", remark);
		map.put("status", String.valueOf(status));
		map.put("income", String.valueOf(incomeamount));
		map.put("productName", strproductName);
		map.put("platFormName", strplatform);
		map.put("investDate", String.valueOf(investDate));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			// If Md5 throws NoSuchAlgorithmException, md5 keeps its initial value and the request
			// is still sent.
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Only the token and free-text values are encoded; source, version and the numbers go into
		// the URL as they are.
		try {
			savedToken = URLEncoder.encode(savedToken, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
			strproductName = URLEncoder.encode(strproductName, "UTF-8");
			strplatform = URLEncoder.encode(strplatform, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Income is appended with Java's double formatting, e.g. 0 becomes 0.0, the same text
		// String.valueOf put in the signed map.
		String url = "https://api.billing.example/api/addOfflineBill?" + "token="
				+ savedToken + "&billType=" + billType + "&productType="
				+ productType + "&amount=" + amount + "&remark=" + remark
				+ "&source=" + source + "&version=" + version + "&status="
				+ status + "&income=" + incomeamount + "&productName="
				+ strproductName + "&platFormName=" + strplatform + "&investDate="
				+ investDate + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The check keeps the shared dialog from being shown twice.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMessage) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						try {
							JSONObject jb = new JSONObject(result);
							int success = jb.getInt("success");
							// A success value of 0 shows the server's message and leaves the form
							// open for correction; any other value counts as saved. A missing key
							// throws JSONException and reaches the catch below.
							if (success == 0) {
								String message = jb.getString("message");
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();

							} else {
								// Finishing the host activity removes the form from the back stack
								// once the bill is saved.
								Intent intent = new Intent(getActivity(),
										AddOneBillSuccessActivity.class);
								getActivity().startActivity(intent);
								getActivity().finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "json 解析出错",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	// 修改线下账单
	private void editOneBill(final String token, int billType, int productType,
			int amount, int status, double incomeamount, String remark,
			String strproductName, String version, String strplatform, int orderId, int investDate) {
		// Follows the same signing and request flow as addOneBill against a different endpoint,
		// with the bill id added to both the signed map and the query.
		String savedToken = sp.getString("token", "");
		httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		// 参与MD5签名的参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", savedToken);
		map.put("billType", String.valueOf(billType));
		map.put("productType", String.valueOf(productType));
		map.put("amount", String.valueOf(amount));
		map.put("remark", remark);
		map.put("status", String.valueOf(status));
		map.put("income", String.valueOf(incomeamount));
		map.put("productName", strproductName);
		map.put("platFormName", strplatform);
		map.put("investDate", String.valueOf(investDate));
		// id must be in the map as well as the URL so the signature covers it.
		map.put("id", String.valueOf(orderId));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		try {
			savedToken = URLEncoder.encode(savedToken, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
			strproductName = URLEncoder.encode(strproductName, "UTF-8");
			strplatform = URLEncoder.encode(strplatform, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://api.billing.example/api/updateOffLineProductOrder?"
				+ "token="
				+ savedToken
				+ "&billType="
				+ billType
				+ "&productType="
				+ productType
				+ "&amount="
				+ amount
				+ "&remark="
				+ remark
				+ "&source="
				+ source
				+ "&version="
				+ version
				+ "&status="
				+ status
				+ "&income="
				+ incomeamount
				+ "&productName="
				+ strproductName
				+ "&platFormName="
				+ strplatform
				+ "&id="
				+ orderId
				+ "&investDate=" + investDate
				+ "&timespan=" + timeSpan + "&MD5=" + md5;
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
					public void onFailure(HttpException error, String errorMessage) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						System.out.println(result);
						try {
							JSONObject jb = new JSONObject(result);
							int success = jb.getInt("success");
							System.out.println(">>>succecss>>>" + success);
							// Same success rule as addOneBill: 0 shows the server message,
							// anything else opens AddOneBillSuccessActivity and finishes the host
							// activity.
							if (success == 0) {
								String message = jb.getString("message");
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();

							} else {
								Intent intent = new Intent(getActivity(),
										AddOneBillSuccessActivity.class);
								getActivity().startActivity(intent);
								getActivity().finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "json 解析出错",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Receives the parsed bill from getOfflineBillByID and fills the form; created without a
	 * Looper argument, it delivers on the looper of the thread that constructed the fragment.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			jybBean = (JiYiBiBean) msg.obj;
			// Status "1" counts as "进行中" and hides rela_jyb_4 and view_jyb_3, the same rule
			// onClick uses.
			if(jybBean.status.equals("1")){
				rela_jyb_4.setVisibility(View.GONE);
				view_jyb_3.setVisibility(View.GONE);
			}else{
				rela_jyb_4.setVisibility(View.VISIBLE);
				view_jyb_3.setVisibility(View.VISIBLE);
			}
			// productType must be a numeric string; values outside 1 to 6 highlight no row but are
			// still stored in type below.
			switch (Integer.parseInt(jybBean.productType)) {
			case 1:
				rl_wangdai.setBackgroundColor(Color.parseColor("#E0EBF1"));
				rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				break;
			case 2:
				rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_yinhanglicai.setBackgroundColor(Color.parseColor("#E0EBF1"));
				rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				break;
			case 3:
				rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_gupiaojijin.setBackgroundColor(Color.parseColor("#E0EBF1"));
				rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				break;
			case 4:
				rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_zhongchou.setBackgroundColor(Color.parseColor("#E0EBF1"));
				rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				break;
			case 5:
				rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_shangpin.setBackgroundColor(Color.parseColor("#E0EBF1"));
				rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				break;
			case 6:
				rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_gupiaojijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_shangpin.setBackgroundColor(Color.parseColor("#f4f4f4"));
				rl_jijin.setBackgroundColor(Color.parseColor("#E0EBF1"));
				break;
			}

			// Setting type lets an unchanged edit pass the submit check that rejects 0.
			type = Integer.parseInt(jybBean.productType);
			edit_jyb_productName.setText(jybBean.productName);
			String str_investDate = DateUtils.getOnlyDate(jybBean.investDate);
			// Replacing date means submit sends the loaded invest date unless the picker changes
			// it again.
			date = str_investDate;
			txt_jyb_datepicker.setText(str_investDate);
			// Amount and income are shown exactly as the server sent them; on submit, amount must
			// still parse as an int.
			et_money.setText(jybBean.amount);
			edit_jyb_platform.setText(jybBean.platFormName);
			String str_status;
			if (jybBean.status.equals("1")) {
				str_status = "进行中";
			} else {
				str_status = "已完成";
			}
			list_jyb_orderstate.setText(str_status);
			edit_jyb_incomeamount.setText(jybBean.income);
			et_mark.setText(jybBean.remark);

		}

	};

	// 获取线下账单详情
	private void getOfflineBillByID(String token, String source, int orderId,
			String versionName) {
		// Signs only token, id, source, version and timespan, with the same raw-then-encode order
		// as the submit methods.
		String savedToken = sp.getString("token", "");
		httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		// 获取MD5
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", savedToken);
		map.put("id", String.valueOf(orderId));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		try {
			savedToken = URLEncoder.encode(savedToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://api.billing.example/api/getOfflineBillByID?"
				+ "token=" + savedToken + "&source=" + source + "&id="
				+ orderId + "&version=" + versionName + "&timespan="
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
					public void onFailure(HttpException error, String errorMessage) {
						// Failure only closes the dialog; the form keeps its defaults and no
						// message is shown.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						System.out.println(">>>>>bill  result>>>>" + result);
						// An empty body is ignored; otherwise the data object is mapped onto
						// JiYiBiBean with Gson and posted to handler, which fills the form inside
						// handleMessage.
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								JSONObject ja = jb.getJSONObject("data");
								jybBean = gson.fromJson(ja.toString(),
										JiYiBiBean.class);
								Message message = Message.obtain();
								message.obj = jybBean;
								handler.sendMessage(message);
							} catch (Exception e) {
								// Any exception, such as a missing data key or a Gson mapping
								// error, ends here and shows the parse-error toast.
								Toast.makeText(getActivity(), "json 解析出错",
										Toast.LENGTH_SHORT).show();
							}

						}

					}
				});
	}

	/**
	 * 日期选择结果
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		// monthOfYear is zero-based like Calendar.MONTH, so it can be stored in month unchanged.
		public void onDateSet(DatePicker dp, int myyear, int monthOfYear,
				int dayOfMonth) {
			// 修改year、month、day的变量值，以便以后再点击使这些变量都被重置为当前值
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;

			// 更新日期显示
			updateDate();
		}

		// 选定日期后，更新日期显示
		private void updateDate() {
			// 在TextView上显示日期
			date = new StringBuilder().append(year)
					.append("-").append(month + 1).append("-").append(day).toString();
			// date now has the onCreateView format, e.g. picked month 11 and day 3 give year-12-3,
			// so submit handles both the same way.
			txt_jyb_datepicker.setText(date);

		}

	};
}

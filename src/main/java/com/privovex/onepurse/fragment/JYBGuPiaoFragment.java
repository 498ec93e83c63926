/*
 * Fragment form that records a new stock holding or edits an existing one against a remote API. On
 * creation it requests the market list through getStockMarket, and in edit mode it asks
 * CommonUtil.getOfflineBillByID to deliver the saved record to handler1, which fills the form.
 * Until a market label is shown, textIsEmpty keeps the other inputs disabled; leaving the code
 * field calls getStockInfo, whose name result reaches the form through handler. Submit validates
 * the inputs in a fixed order and calls addStock or editStock, each signing its parameters with
 * CommonUtil.getSnString and CommonUtil.Md5 before sending a GET request.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票
 * 
 */
public class JYBGuPiaoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Market label; its text is the only record of the chosen market, so getStockMarketKey maps it
	 * back to a key and textIsEmpty enables the form from it.
	 */
	private TextView txt_jyb_gupiaoshichang;
	private EditText edit_jyb_gupiaodaima, edit_jyb_gupiaoName,
			edit_jyb_chiyougushu, edit_jyb_buyprice, edit_jyb_saleprice;
	private TextView txt_jyb_datepicker;
	private RelativeLayout rela_buydate, rela_gupiaoshichang,
			rela_jyb_saleprice, rela_jyb_state;
	private EditText et_jyb_mark;
	private TextView txt_jyb_jinxinghzhong, txt_jyb_finish,
			txt_jyb_gupiaoshichang1;
	private TextView txt_state1;
	/**
	 * Keys of the market JSON object in iteration order; entry i belongs to stockMarkets[i]. Null
	 * until getStockMarket succeeds.
	 */
	List<String> keyListstr;
	DatePickerDialog dpd;
	Calendar mycalendar;
	Date mydate;
	/**
	 * Chosen date, with month 0-based as Calendar uses it; seeded with today, overwritten by
	 * handler1 or Datelistener, and read at submit only when the date label is non-empty.
	 */
	private int year, month, day;
	/**
	 * Market object from the last successful getStockMarket, mapping key to label; handler1 reads
	 * it to turn a saved key into a label and skips that step while it is still null.
	 */
	JSONObject ja;
	/**
	 * Record loaded in edit mode; getStockMarket checks it so that whichever of the two responses
	 * arrives second fills in the market label.
	 */
	JiYiBiNewBean jybNewBean;
	private MyProgressDialog progressDialog;
	private SharedPreferences sp;
	private String token;
	private MyApplication myApplication;
	/**
	 * The "from" value chooses the mode: "addonebill" creates a new entry, any other value edits
	 * the entry given by orderId.
	 */
	private String source, from;
	private int orderId;
	private String date;
	private TextView tv_submit;
	public int productType;
	private TextView txt_jyb_state;
	private RelativeLayout rela_state;
	private ImageView iv_delete, iv_delete_saleprice;
	private View view_jyb_saleprice, view_jyb_state;
	private TextView txt_jyb_chuangyeban, txt_jyb_sanxinban, txt_jyb_agu;
	private PopupWindow popupwindow, popupwindow_state;
	private String stockCode;
	private String stockName;
	/**
	 * Cleared in onPause and set in onResume, so focus lost while the fragment is not resumed
	 * sends no name lookup.
	 */
	private boolean flag = true;
	/**
	 * Market labels parallel to keyListstr; these are the items of the market dialog.
	 */
	private String[] stockMarkets;
	private String versionName;
	private int width1;
	
	/**
	 * Receives the lookup result from getStockInfo; msg.obj holds the name, or "" when the
	 * response had no name, in which case a toast asks for a valid code and the name field is
	 * cleared.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			stockName = (String) msg.obj;
			if (TextUtils.isEmpty(stockName)) {
				Toast.makeText(getActivity(), "请输入正确的股票代码获取股票名称！",
						Toast.LENGTH_SHORT).show();
			}
			edit_jyb_gupiaoName.setText(stockName);
		}

	};
	
	
	/**
	 * Inflates the form, reads the token, source and version, chooses the mode and starts both
	 * requests; the market request and the edit-mode record request can complete in either order.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_jyb_gupiao, null);
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		from = getActivity().getIntent().getStringExtra("from");
		txt_jyb_gupiaoshichang = (TextView) view
				.findViewById(R.id.txt_jyb_gupiaoshichang);
		txt_jyb_gupiaoshichang1 = (TextView) view
				.findViewById(R.id.txt_jyb_gupiaoshichang1);
		txt_jyb_state = (TextView) view.findViewById(R.id.txt_jyb_state);
		txt_jyb_datepicker = (TextView) view
				.findViewById(R.id.txt_jyb_datepicker);
		txt_state1 = (TextView) view.findViewById(R.id.txt_state1);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		rela_jyb_state = (RelativeLayout) view
				.findViewById(R.id.rela_jyb_state);
		// 市场
		rela_gupiaoshichang = (RelativeLayout) view
				.findViewById(R.id.rela_gupiaoshichang);
		rela_gupiaoshichang.setOnClickListener(this);
		// 投资状态
		rela_state = (RelativeLayout) view.findViewById(R.id.rela_state);
		rela_state.setOnClickListener(this);
		// 已完成时卖出价格
		rela_jyb_saleprice = (RelativeLayout) view
				.findViewById(R.id.rela_jyb_saleprice);
		rela_buydate = (RelativeLayout) view.findViewById(R.id.rela_buydate);
		rela_buydate.setOnClickListener(this);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		iv_delete_saleprice = (ImageView) view
				.findViewById(R.id.iv_delete_saleprice);
		iv_delete_saleprice.setOnClickListener(this);
		view_jyb_saleprice = view.findViewById(R.id.view_jyb_saleprice);
		view_jyb_state = view.findViewById(R.id.view_jyb_state);
		// Add mode hides the state row; submit then uses status 1 whatever the state label says.
		if (from.equals("addonebill")) {
			tv_submit.setText("记一笔");
			rela_jyb_state.setVisibility(View.GONE);
			view_jyb_state.setVisibility(View.GONE);
		} else {
			// 编辑已有账单
			orderId = getActivity().getIntent().getIntExtra("orderId", 0);
			CommonUtil.getOfflineBillByID(getActivity(), progressDialog,
					handler1, token, source, orderId, versionName);
			tv_submit.setText("保存修改");
			rela_jyb_state.setVisibility(View.VISIBLE);
			view_jyb_state.setVisibility(View.VISIBLE);

		}

		// Today's date becomes the picker default; in edit mode handler1 replaces it with the
		// saved date when one exists.
		mycalendar = Calendar.getInstance(Locale.CHINA);
		mydate = new Date();
		mycalendar.setTime(mydate);
		year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
		edit_jyb_gupiaodaima = (EditText) view
				.findViewById(R.id.edit_jyb_gupiaodaima);
		edit_jyb_gupiaoName = (EditText) view
				.findViewById(R.id.edit_jyb_gupiaoName);
		edit_jyb_chiyougushu = (EditText) view
				.findViewById(R.id.edit_jyb_chiyougushu);
		edit_jyb_buyprice = (EditText) view.findViewById(R.id.edit_jyb_buyprice);
		edit_jyb_saleprice = (EditText) view
				.findViewById(R.id.edit_jyb_saleprice);
		rela_state = (RelativeLayout) view.findViewById(R.id.rela_state);
		et_jyb_mark = (EditText) view.findViewById(R.id.et_jyb_mark);
		getStockMarket(source, versionName);
		// The market label is normally still empty here, so this disables the inputs until a
		// market is picked or loaded.
		textIsEmpty();
		
		//股票代码失去焦点时获取股票名称
		edit_jyb_gupiaodaima
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Runs only when focus leaves the field while the fragment is resumed; the
						// code is sent exactly as typed, together with the key for the current
						// market label.
						if (!hasFocus && flag) {
							String stockCode = edit_jyb_gupiaodaima.getText()
									.toString();
							String stockMarket = getStockMarketKey();

							getStockInfo(stockCode, stockMarket, source, token,
									versionName);

						}

					}
				});

		return view;
	}

	/**
	 * 获取股票市场key
	 * 
	 * @return
	 */
	private String getStockMarketKey() {
		// Finds the label in stockMarkets and returns the keyListstr entry at the same index, or
		// "" when nothing matches; with keys [k1, k2] and labels [A, B], label B gives k2. A later
		// duplicate label wins. keyListstr and stockMarkets must already be filled by
		// getStockMarket.
		String str_stockMarket = txt_jyb_gupiaoshichang.getText().toString();
		String stockMarket = "";
		int length = keyListstr.size();
		for (int i = 0; i < length; i++) {
			if (str_stockMarket.equals(stockMarkets[i])) {
				stockMarket = keyListstr.get(i);
			}

		}
		return stockMarket;
	}

	/**
	 * 获取股票市场
	 * 
	 * @param source
	 * @param versionName
	 */
	private void getStockMarket(final String source, String versionName) {
		// Requests the market list with a 16000 timeout and a signature over source, version and
		// timespan. On success == 1 it rebuilds keyListstr and stockMarkets from the data object;
		// on failure it only shows a toast, so earlier lists stay in place.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存过期时间，单位/ms
		httpUtils.configDefaultHttpCacheExpiry(0); // 默认缓存过期时间
		httpUtils.configRequestRetryCount(0); // 设置重试次数
		// Seconds since the epoch; the same value goes into the signed map and the query, so the
		// signature matches what is sent.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		String sn;
		// If the hash algorithm is unavailable, md5 stays "" and the request is still sent.
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		String url = "https://api.example"
				+ "/api/getStockMarket?source="
				+ source
				+ "&version="
				+ versionName
				+ "&timespan="
				+ timeSpan
				+ "&MD5="+md5;
		System.out.println(">>>>getStockMarket url>>>>" + url);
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
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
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
						System.out.println(">>>result>>>>" + result);
						try {
							JSONObject jb = new JSONObject(result);
							int success = jb.getInt("success");
							if (success == 1) {
								ja = jb.getJSONObject("data");
								System.out.println(">>>>>ja>>>>" + ja);
								// Both arrays are built from this one key list, which keeps their
								// indices aligned.
								Iterator it = ja.keys();
								keyListstr = new ArrayList<String>();
								while (it.hasNext()) {
									keyListstr.add(it.next().toString());
								}
								System.out.println(">>>keyListstr.length>>>"
										+ keyListstr.size());
								stockMarkets = new String[keyListstr.size()];
								int length = keyListstr.size();
								for (int i = 0; i < length; i++) {
									stockMarkets[i] = ja.get(keyListstr.get(i))
											.toString();
									System.out.println(">>>>>>Ddddddddddd>>>>>>"
											+ stockMarkets[i]);
								}
								// When the edit-mode record arrived first, handler1 could not map
								// its market key because ja was null, so the label is set here and
								// the inputs are enabled again.
								if (jybNewBean != null) {
									txt_jyb_gupiaoshichang.setText(ja.getString(jybNewBean.stockMarket));
									textIsEmpty();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 判断股票市场是否为空
	 */
	private void textIsEmpty() {
		System.out.println(">>>>>>txt_jyb_gupiaoshichang>>>>>>>"+txt_jyb_gupiaoshichang.getText().toString());
		
		// Enables or disables the code, share count, buy price, state row, date row and remark
		// together, based only on whether the market label is empty; the name and sale price
		// fields are left alone. Call it after every change to the label.
		if (TextUtils.isEmpty(txt_jyb_gupiaoshichang.getText()
				.toString())) {
			edit_jyb_gupiaodaima.setEnabled(false);
			edit_jyb_chiyougushu.setEnabled(false);
			edit_jyb_buyprice.setEnabled(false);
			rela_state.setEnabled(false);
			rela_buydate.setEnabled(false);
			et_jyb_mark.setEnabled(false);
		} else {
			txt_jyb_gupiaoshichang.setEnabled(true);
			edit_jyb_gupiaodaima.setEnabled(true);
			edit_jyb_chiyougushu.setEnabled(true);
			edit_jyb_buyprice.setEnabled(true);
			rela_state.setEnabled(true);
			rela_buydate.setEnabled(true);
			et_jyb_mark.setEnabled(true);
		}
	}

	/**
	 * 根据股票代码获取股票名称
	 * 
	 * @param stockCode
	 *            股票代码
	 * @param stockMarket
	 *            市场
	 * @param source
	 * @param versionName
	 *            版本
	 */
	private void getStockInfo(String stockCode, String stockMarket,
			final String source, String token, String versionName) {
		// The token is read again from preferences. The signature is taken over token, code,
		// market, source, version and timespan as raw values; after success == 1 the name, or "",
		// is posted to handler, while other success values and parse errors post nothing.
		String string = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存过期时间，单位/ms
		httpUtils.configDefaultHttpCacheExpiry(0); // 默认缓存过期时间
		httpUtils.configRequestRetryCount(0); // 设置重试次数
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", string);
		map.put("stockCode", String.valueOf(stockCode));
		map.put("stockMarket", String.valueOf(stockMarket));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		String sn;
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		/**
		 * 转为UTF-8编码
		 */
		try {
			// Encoding happens after hashing, so the signature covers the raw token while the
			// query carries the encoded one.
			string = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example"
				+ "/api/getStockInfo?stockCode="
				+ stockCode
				+ "&source="
				+ source
				+ "&token="
				+ string
				+ "&version="
				+ versionName
				+ "&stockMarket="
				+ stockMarket
				+ "&timespan="
				+ timeSpan
				+ "&MD5=" + md5;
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
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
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
						System.out.println(">>>result>>>>" + result);
						try {
							JSONObject jb = new JSONObject(result);
							int success = jb.getInt("success");
							if (success == 1) {
								JSONObject ja = jb.getJSONObject("data");
								Message msg = new Message();
								if (ja.has("stockName")) {
									stockName = ja.getString("stockName");
									System.out.println(">>>stockName>>>"
											+ stockName);
									msg.obj = stockName;
								} else {
									msg.obj = "";
								}
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * One listener serves submit, the market, state and date rows, both clear icons, and the two
	 * options inside the state popup, which createPopupWindowStateView registers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// The host must be AddOneBillNewActivity; its product type text is parsed as an int,
			// so non-numeric text throws NumberFormatException.
			String str_productType = ((AddOneBillNewActivity) getActivity())
					.getproductType();
			if (TextUtils.isEmpty(str_productType)) {
				Toast.makeText(getActivity(), "请选择产品类别！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			productType = Integer.parseInt(str_productType);
			String str_stockMarket = txt_jyb_gupiaoshichang.getText()
					.toString().trim();
			if (TextUtils.isEmpty(str_stockMarket)) {
				Toast.makeText(getActivity(), "请选择股票市场！", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Needs keyListstr to be loaded; the key, not the label, is what gets sent.
			String stockMarket = getStockMarketKey();
			int length = keyListstr.size();
			for (int i = 0; i < length; i++) {
			}
			String productCode = edit_jyb_gupiaodaima.getText().toString()
					.trim();
			if (TextUtils.isEmpty(productCode)) {
				Toast.makeText(getActivity(), "请输入股票代码！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String productName = edit_jyb_gupiaoName.getText().toString()
					.trim();
			if (TextUtils.isEmpty(productName)) {
				Toast.makeText(getActivity(), "请输入正确的股票代码获取股票名称！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String orderNum = edit_jyb_chiyougushu.getText().toString().trim();
			if (TextUtils.isEmpty(orderNum)) {
				Toast.makeText(getActivity(), "请输入持有股数！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String str_price = edit_jyb_buyprice.getText().toString().trim();
			if (TextUtils.isEmpty(str_price)) {
				Toast.makeText(getActivity(), "请输入买入价格！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// A value that Double.parseDouble rejects throws here.
			double price = Double.parseDouble(str_price);
			/**
			 * 保留两位小数
			 */
			price = CommonUtil.getTwoPoint(price);
			String str_buydate = txt_jyb_datepicker.getText().toString().trim();
			long investDate;
			System.out.println(">>>>txt_jyb_datepicker>>>>" + str_buydate);
			// An empty date label sends 0. Otherwise the stored fields are rebuilt as
			// year-(month+1)-day, so month 0 is written as 1, and DateUtils.getStringToDate's
			// millisecond result is divided by 1000 to get seconds.
			if (TextUtils.isEmpty(str_buydate)) {
				investDate = 0;

			} else {
				investDate = DateUtils
						.getStringToDate(year + "-" + (month + 1) + "-" + day)
						/ 1000;
			}

			// Validation runs in the order type, market, code, name, share count, price, state;
			// the first failure shows a toast and stops the submit.
			String str_status = txt_jyb_state.getText().toString().trim();
			if (TextUtils.isEmpty(str_status)) {
				Toast.makeText(getActivity(), "请选择投资状态！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			int status;
			double salePrice = 0;
			// Removes every whitespace character, including those between words: "a b" becomes
			// "ab".
			String remark = et_jyb_mark.getText().toString().trim()
					.replaceAll("\\s*", "");
			// Add mode always sends status 1 and sale price 0.
			if (from.equals("addonebill")) {
				status = 1;
				addStock(token, stockMarket, productCode, productName, orderNum,
						investDate, price, remark, status, salePrice, source,
						versionName);
			} else {

				// Only the exact in-progress label gives status 1; any other non-empty label gives
				// status 2 and requires a sale price.
				if (str_status.equals("进行中")) {
					status = 1;
				} else {
					status = 2;
					String str_saleprice = edit_jyb_saleprice.getText()
							.toString().trim();
					if (TextUtils.isEmpty(str_saleprice)) {
						Toast.makeText(getActivity(), "请输入卖出价格！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					salePrice = CommonUtil.getTwoPoint(Double
							.parseDouble(str_saleprice));
				}
				editStock(token, stockMarket, productCode, productName,
						orderNum, investDate, price, remark, status, source,
						versionName, orderId, salePrice);
			}

			break;
		case R.id.rela_gupiaoshichang:
			createPopupWindowView();
			break;

		case R.id.rela_state:
			// A second tap closes the open popup; otherwise a new popup is built and dropped below
			// the row.
			if (popupwindow_state != null && popupwindow_state.isShowing()) {
				popupwindow_state.dismiss();
				return;
			} else {
				createPopupWindowStateView();
				popupwindow_state.showAsDropDown(v);
			}
			break;
		case R.id.rela_buydate:
			// The dialog opens on the stored year, month and day, which may come from today, the
			// loaded record or the last pick.
			mycalendar.set(year, month, day);// 同步日历为当前选择的日期
			dpd = new DatePickerDialog(getActivity(), Datelistener, year, month,
					day);
			dpd.show();
			break;
		case R.id.iv_delete:
			edit_jyb_buyprice.setText("");
			break;
		case R.id.iv_delete_saleprice:
			edit_jyb_saleprice.setText("");
			break;
		// The finished option shows the sale price row; the in-progress option hides it. Both set
		// the state label that submit reads.
		case R.id.txt_jyb_finish:
			txt_jyb_state.setText("已完成");
			rela_jyb_saleprice.setVisibility(View.VISIBLE);
			view_jyb_saleprice.setVisibility(View.VISIBLE);
			popupwindow_state.dismiss();
			break;
		case R.id.txt_jyb_jinxinghzhong:
			txt_jyb_state.setText("进行中");
			rela_jyb_saleprice.setVisibility(View.GONE);
			view_jyb_saleprice.setVisibility(View.GONE);
			popupwindow_state.dismiss();
			break;
		}
	}

	/**
	 * 修改股票
	 * 
	 * @param token
	 *            用户token
	 * @param stockMarket
	 *            股票市场
	 * @param productCode
	 *            股票代码
	 * @param productName
	 *            股票名称
	 * @param orderNum
	 *            持有股数
	 * @param investDate
	 *            投资日期
	 * @param price
	 *            买入价格
	 * @param remark
	 *            备注
	 * @param status
	 *            状态 1进行中，2已完成
	 * @param source
	 *            客户端来源
	 * @param versionName
	 *            版本号
	 * @param orderId
	 *            订单ID
	 * @param salePrice
	 *            卖出价格
	 */
	private void editStock(String token, String stockMarket,
			String productCode, String productName, String orderNum,
			long investDate, double price, String remark, int status,
			final String source, String versionName, int orderId,
			double salePrice) {
		// Sends the edited entry with the same parameters as addStock plus id. Map keys match the
		// query names; numbers are written the same way in both, and text values are URL-encoded
		// only in the query. success == 1 shows a toast and closes the activity; otherwise the
		// server message is shown. An empty response body is ignored.
		String string = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存过期时间，单位/ms
		httpUtils.configDefaultHttpCacheExpiry(0); // 默认缓存过期时间
		httpUtils.configRequestRetryCount(0); // 设置重试次数
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", string);
		map.put("StockMarket", stockMarket);
		map.put("source", source);
		map.put("version", versionName);
		map.put("ProductCode", String.valueOf(productCode));
		map.put("ProductName", productName);
		map.put("OrderNum", String.valueOf(orderNum));
		map.put("InvestDate", String.valueOf(investDate));
		map.put("Price", String.valueOf(price));
		map.put("Remark", String.valueOf(remark));
		map.put("Status", String.valueOf(status));
		map.put("id", String.valueOf(orderId));
		map.put("SalePrice", String.valueOf(salePrice));
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		String sn;
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		/**
		 * 转为UTF-8编码
		 */
		try {
			string = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example"
				+ "/api/updateStock?token="
				+ string
				+ "&source="
				+ source
				+ "&version="
				+ versionName
				+ "&StockMarket="
				+ encode(stockMarket)
				+ "&ProductCode="
				+ encode(productCode)
				+ "&ProductName="
				+ encode(productName)
				+ "&OrderNum="
				+ encode(orderNum)
				+ "&InvestDate="
				+ investDate
				+ "&Price="
				+ price
				+ "&Remark="
				+ encode(remark)
				+ "&Status="
				+ status
				+ "&id=" + orderId + "&SalePrice=" + salePrice + "&timespan="
				+ timeSpan + "&MD5="+md5;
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
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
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
						System.out.println(">>>updategupiao result>>>>" + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								if (success == 1) {
									Toast.makeText(getActivity(),
											"修改记一笔成功", Toast.LENGTH_SHORT)
											.show();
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

	/**
	 * 新增股票
	 * 
	 * @param token
	 *            用户token
	 * @param stockMarket
	 *            股票市场
	 * @param productCode
	 *            股票代码
	 * @param productName
	 *            股票名称
	 * @param orderNum
	 *            持有股数
	 * @param investDate
	 *            投资日期
	 * @param price
	 *            买入价格
	 * @param remark
	 *            备注
	 * @param status
	 *            1进行中，2已完成
	 * @param salePrice
	 *            卖出价格
	 * @param source
	 * @param versionName
	 */
	private void addStock(String token, String stockMarket,
			String productCode, String productName, String orderNum,
			long investDate, double price, String remark, int status,
			double salePrice, final String source, String versionName) {
		// Signs and sends a new entry the same way editStock does. On success it switches
		// MainActivity.instance's radio group to rb_second before finishing, so that instance must
		// exist.
		String string = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存过期时间，单位/ms
		httpUtils.configDefaultHttpCacheExpiry(0); // 默认缓存过期时间
		httpUtils.configRequestRetryCount(0); // 设置重试次数
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", string);
		map.put("StockMarket", stockMarket);
		map.put("source", source);
		map.put("version", versionName);
		map.put("ProductCode", String.valueOf(productCode));
		map.put("ProductName", String.valueOf(productName));
		map.put("OrderNum", String.valueOf(orderNum));
		map.put("InvestDate", String.valueOf(investDate));
		map.put("Price", String.valueOf(price));
		map.put("Remark", remark);
		map.put("Status", String.valueOf(status));
		map.put("SalePrice", String.valueOf(salePrice));
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		String sn;
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		/**
		 * 转为UTF-8编码
		 */
		try {
			string = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example"
				+ "/api/addStock?token="
				+string
				+ "&source="
				+ source
				+ "&version="
				+ versionName
				+ "&StockMarket="
				+ encode(stockMarket)
				+ "&ProductCode="
				+ encode(productCode)
				+ "&ProductName="
				+ encode(productName)
				+ "&OrderNum="
				+ encode(orderNum)
				+ "&InvestDate="
				+ investDate
				+ "&Price="
				+ price
				+ "&Remark="
				+ encode(remark)
				+ "&Status="
				+ status
				+ "&SalePrice=" + salePrice + "&timespan=" + timeSpan + "&MD5="+md5;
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
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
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
						System.out.println(">>>addgupiao result>>>>" + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								if (success == 1) {
									Toast.makeText(getActivity(),
											"新增记一笔成功", Toast.LENGTH_SHORT)
											.show();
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

	/**
	 * Percent-encodes as UTF-8 for the query string, returning the input unchanged if the charset
	 * is unavailable.
	 */
	private String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * 选择投资状态
	 */

	private void createPopupWindowStateView() {
		// A new popup is built on every open, with listeners pointing back at this fragment's
		// onClick.
		View customView = View.inflate(getActivity(),
				R.layout.pop_jyb_orderstate, null);
		popupwindow_state = new PopupWindow(customView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		/**
		 * 设置边距
		 */
		width1 = txt_state1.getMeasuredWidth()
				+ CommonUtil.dip2px(getActivity(), 30);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = width1;
		txt_jyb_finish = (TextView) customView.findViewById(R.id.txt_jyb_finish);
		txt_jyb_finish.setLayoutParams(params1);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		// Places the in-progress option below the finished option inside the popup's
		// RelativeLayout.
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_finish);
		txt_jyb_jinxinghzhong = (TextView) customView
				.findViewById(R.id.txt_jyb_jinxinghzhong);
		txt_jyb_jinxinghzhong.setLayoutParams(params2);
		
		txt_jyb_jinxinghzhong.setOnClickListener(this);
		txt_jyb_finish.setOnClickListener(this);
		// A focusable popup with a background drawable closes on an outside touch or on back.
		popupwindow_state.setFocusable(true);
		popupwindow_state.setBackgroundDrawable(new PaintDrawable());
	}

	/**
	 * 股票市场选择
	 */
	private void createPopupWindowView() {
		// Lists stockMarkets, which must be loaded; picking one sets the market label and runs
		// textIsEmpty so the inputs become enabled.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.my_icon);
		builder.setTitle("选择股票市场");

		builder.setItems(stockMarkets,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						txt_jyb_gupiaoshichang
								.setText(stockMarkets[which]);
						textIsEmpty();
					}
				});
		builder.show();
	}

	/**
	 * Fills the form from the record loaded in edit mode and pushes its product type to the host
	 * activity. The market label can be filled only if ja has already arrived; otherwise
	 * getStockMarket fills it later.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			jybNewBean = (JiYiBiNewBean) msg.obj;
			((AddOneBillNewActivity) getActivity())
					.setproductType(jybNewBean.productType);
			String str_stockMarket = "";
			try {
				if (ja != null) {
					str_stockMarket = ja.getString(jybNewBean.stockMarket);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			txt_jyb_gupiaoshichang.setText(str_stockMarket);
			edit_jyb_gupiaodaima.setText(jybNewBean.productCode);
			edit_jyb_gupiaoName.setText(jybNewBean.productName);
			edit_jyb_chiyougushu.setText(jybNewBean.orderNum);

			// The stored price text is parsed, so non-numeric text throws.
			double dou_price = Double.parseDouble(jybNewBean.price);
			dou_price = CommonUtil.getTwoPoint(dou_price);
			edit_jyb_buyprice.setText(dou_price + "");
			// 1进行中2已完成
			String str_status;
			// Status "1" means in progress and hides the sale price; any other value shows the
			// sale price row, filled from nowPrice.
			if (jybNewBean.status.equals("1")) {
				str_status = "进行中";
				rela_jyb_saleprice.setVisibility(View.GONE);
				view_jyb_saleprice.setVisibility(View.GONE);
			} else {
				str_status = "已完成";
				rela_jyb_saleprice.setVisibility(View.VISIBLE);
				view_jyb_saleprice.setVisibility(View.VISIBLE);
				double dou_nowprice = Double.parseDouble(jybNewBean.nowPrice);
				dou_nowprice = CommonUtil.getTwoPoint(dou_nowprice);
				edit_jyb_saleprice.setText(dou_nowprice + "");
			}
			txt_jyb_state.setText(str_status);
			et_jyb_mark.setText(jybNewBean.remark);
			String str_investDate = jybNewBean.investDate;
			System.out.println(">>>>>>>>>>shijaiin>>>>>>" + str_investDate);
			// "0" means no saved date. Otherwise getOnlyDate's "y-m-d" text is split, and the
			// month is lowered by 1 for Calendar, so "07" becomes 6; the label keeps the parts as
			// they are, leading zeros included.
			if (!str_investDate.equals("0")) {
				str_investDate = DateUtils.getOnlyDate(str_investDate);
				System.out.println(">>>>>str_investDate>>>>>" + str_investDate);
				String[] date = str_investDate.split("-");
				String str_year = date[0];
				String str_month = date[1];
				String str_day = date[2];
				year = Integer.parseInt(str_year);
				month = Integer.parseInt(str_month) - 1;
				day = Integer.parseInt(str_day);
				String str_date = str_year + "年" + str_month + "月" + str_day
						+ "日";
				txt_jyb_datepicker.setText(str_date);
			}
			textIsEmpty();
		}
	};
	/**
	 * Stores the picked values, with month still 0-based, and writes a label using month + 1; a
	 * non-empty label makes submit send the date.
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int myyear, int monthOfYear,
				int dayOfMonth) {
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			// 更新日期
			updateDate();
		}

		// 选择日期后，更新日期显示
		private void updateDate() {
			// 在TextView上显示日期
			txt_jyb_datepicker.setText(year + "年" + (month + 1) + "月" + day
					+ "日");
		}
	};

	/**
	 * Blocks the focus-loss lookup while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		flag = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		flag = true;
	}
}

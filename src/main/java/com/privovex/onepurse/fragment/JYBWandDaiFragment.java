/*
 * Builds a form that adds or edits one investment record and sends it to the server as a signed
 * GET request. The host Intent's "from" extra picks the mode: "addonebill" starts an empty form,
 * and any other value loads the record named by "orderId" through CommonUtil.getOfflineBillByID,
 * which is handed handler1 to fill the form. Four popups and a date dialog write their choices
 * into TextViews as labels. The submit branch of onClick validates those labels and the EditTexts,
 * maps them to numeric codes and calls addNet or editNet. The year, month and day fields carry the
 * chosen date from the dialog or the loaded record to submit.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 网贷新增和编辑
 */
public class JYBWandDaiFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Rows of the form. The ones registered with this fragment as click listener open a popup or
	 * the date dialog; the others are only shown or hidden as the income type and product type
	 * change.
	 */
	private RelativeLayout rela_buydate;
	private RelativeLayout rela_fixrate;
	private RelativeLayout rela_chanpinleixing;
	private RelativeLayout rela_lixifutou;
	private RelativeLayout rela_touziqixian;
	private RelativeLayout rela_incometype;
	private RelativeLayout rela_state;
	private RelativeLayout rela_jyb_lixifutou;
	/**
	 * Each popup is rebuilt by its create method every time it is opened. The field keeps the
	 * latest instance so the toggle in onClick and the option clicks can dismiss it.
	 */
	private PopupWindow popupwindow_state;
	private PopupWindow popwindow_incometype;
	private PopupWindow popwindow_chanpinleixing;
	private PopupWindow popwindow_lixifutou;
	/**
	 * Shown in onStart of each request and dismissed in onFailure or onSuccess; also handed to
	 * CommonUtil.getOfflineBillByID when a record is loaded for editing.
	 */
	private MyProgressDialog progressDialog;

	/**
	 * Chosen date, with month 0-based as Calendar and DatePickerDialog use it. It starts as today,
	 * is replaced by the date dialog and by a loaded record, and submit turns it into InvestDate.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * A new dialog is made on every tap, seeded from year, month and day so it opens on the last
	 * chosen date.
	 */
	DatePickerDialog dpd;

	private TextView txt_lixifutou1;
	private TextView txt_touziqixian1;
	private TextView txt_chanpinleixing1;
	/**
	 * Read once in onCreateView from MyApplication and appended unchanged to every request and to
	 * its signing map.
	 */
	private String source;
	private String versionName;
	private SharedPreferences sp;
	/**
	 * Passed to getOfflineBillByID and to addNet and editNet, but those two read the token again
	 * from preferences and do not use this argument.
	 */
	private String token;
	private MyApplication myApplication;
	/**
	 * Mode switch read from the Intent: equal to "addonebill" means a new record; any other value
	 * means editing the record identified by orderId.
	 */
	private String from;

	private String date;
	private RelativeLayout rela_jyb_state;

	private RelativeLayout rela_jyb_rate;

	private View view_jyb_rate;
	private View view_jyb_state;
	private View view_jyb_lixifutou;
	private ImageView iv_delete;

	private int productType;// 所属产品大类型
	private LinearLayout line_floatrate;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_jyb_wanddai, null);
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		// "user_info" preferences hold the login token; an empty string is used when none is
		// stored.
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// Read before any view is set up because onCreateView branches on it below to configure
		// the submit button and the status row.
		from = getActivity().getIntent().getStringExtra("from");

		rela_incometype = (RelativeLayout) view
				.findViewById(R.id.rela_incometype);
		rela_incometype.setOnClickListener(this);
		rela_state = (RelativeLayout) view.findViewById(R.id.rela_state);
		rela_state.setOnClickListener(this);
		rela_fixrate = (RelativeLayout) view.findViewById(R.id.rela_fixrate);
		rela_jyb_rate = (RelativeLayout) view.findViewById(R.id.rela_jyb_rate);

		rela_jyb_lixifutou = (RelativeLayout) view
				.findViewById(R.id.rela_jyb_lixifutou);
		rela_lixifutou = (RelativeLayout) view.findViewById(R.id.rela_lixifutou);
		rela_lixifutou.setOnClickListener(this);
		rela_touziqixian = (RelativeLayout) view
				.findViewById(R.id.rela_touziqixian);
		rela_chanpinleixing = (RelativeLayout) view
				.findViewById(R.id.rela_chanpinleixing);
		rela_chanpinleixing.setOnClickListener(this);

		edit_jyb_chanpinminghceng = (EditText) view
				.findViewById(R.id.edit_jyb_chanpinminghceng);
		edit_touziMoney = (EditText) view.findViewById(R.id.edit_touziMoney);
		edit_touziqixian = (EditText) view.findViewById(R.id.edit_touziqixian);
		edit_mark = (EditText) view.findViewById(R.id.edit_mark);
		edit_jyb_paltformname = (EditText) view
				.findViewById(R.id.edit_jyb_paltformname);
		edit_fixrate = (EditText) view.findViewById(R.id.edit_fixrate);

		edit_jyb_minrate = (EditText) view.findViewById(R.id.edit_jyb_minrate);
		edit_jyb_maxrate = (EditText) view.findViewById(R.id.edit_jyb_maxrate);

		txt_jyb_shouyitype = (TextView) view
				.findViewById(R.id.txt_jyb_shouyitype);
		txt_jyb_state = (TextView) view.findViewById(R.id.txt_jyb_state);
		txt_shouyitype1 = (TextView) view.findViewById(R.id.txt_shouyitype1);
		txt_rate1 = (TextView) view.findViewById(R.id.txt_rate1);
		txt_state1 = (TextView) view.findViewById(R.id.txt_state1);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		txt_chanpinleixing = (TextView) view.findViewById(R.id.txt_chanpinleixing);
		txt_lixifutou = (TextView) view.findViewById(R.id.txt_lixifutou);
		tv_submit.setOnClickListener(this);

		txt_lixifutou1 = (TextView) view.findViewById(R.id.txt_lixifutou1);
		txt_touziqixian1 = (TextView) view.findViewById(R.id.txt_touziqixian1);

		txt_chanpinleixing1 = (TextView) view
				.findViewById(R.id.txt_chanpinleixing1);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

		iv_delete.setOnClickListener(this);
		view_jyb_lixifutou = view.findViewById(R.id.view_jyb_lixifutou);
		view_jyb_rate = view.findViewById(R.id.view_jyb_rate);
		rela_jyb_state = (RelativeLayout) view.findViewById(R.id.rela_jyb_state);
		view_jyb_state = view.findViewById(R.id.view_jyb_state);
		line_floatrate = (LinearLayout) view.findViewById(R.id.line_floatrate);

		// Add mode hides the status row because addNet is always called with status 1. Edit mode
		// shows it and starts loading the stored record, whose values reach the form later through
		// handler1.
		if (from.equals("addonebill")) {
			tv_submit.setText("记一笔");
			rela_jyb_state.setVisibility(View.GONE);
			view_jyb_state.setVisibility(View.GONE);
		} else {
			// Falls back to 0 when the Intent carries no "orderId"; the value is sent as "id" by
			// editNet.
			orderId = getActivity().getIntent().getIntExtra("orderId", 0);
			CommonUtil.getOfflineBillByID(getActivity(), progressDialog, handler1,
					token, source, orderId, versionName);

			tv_submit.setText("保存修改");
			rela_jyb_state.setVisibility(View.VISIBLE);
			view_jyb_state.setVisibility(View.VISIBLE);
		}

		txt_jyb_datepicker = (TextView) view.findViewById(R.id.txt_jyb_datepicker);

		rela_buydate = (RelativeLayout) view.findViewById(R.id.rela_buydate);
		rela_buydate.setOnClickListener(this);
		// 日期选择器
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		// Today's date as the default. It is only sent when the date label is non-empty, which
		// happens after the dialog is used or a record with a date is loaded.
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Handles both the form rows and the popup options, because each create method registers
		// this fragment as listener on its two option views.
		switch (v.getId()) {
		case R.id.iv_delete:
			// Clears only the amount field; no other state depends on it.
			edit_touziMoney.setText("");
			break;
		case R.id.rela_buydate:
			// Datelistener writes the picked values back into year, month and day and refreshes
			// the date label.
			dpd = new DatePickerDialog(getActivity(), Datelistener, year, month,
					day);// 创建DatePickerDialog对象
			dpd.show();// 显示DatePickerDialog组件
			break;
		case R.id.rela_state:
			// Toggle: a tap on the row while its popup shows closes it; otherwise a fresh popup is
			// built and anchored below the tapped row.
			if (popupwindow_state != null && popupwindow_state.isShowing()) {
				popupwindow_state.dismiss();
			} else {
				createPopupWindowStateView();
				popupwindow_state.showAsDropDown(v);
			}
			break;

		case R.id.tv_submit:
		{
			// The product category comes from the host activity, so this fragment must sit inside
			// AddOneBillNewActivity for the cast to succeed. An empty category stops the submit
			// before any field here is checked.
			String str_productType = ((AddOneBillNewActivity) getActivity())
					.getproductType();
			if (TextUtils.isEmpty(str_productType)) {
				Toast.makeText(getActivity(), "请选择产品类别！", Toast.LENGTH_SHORT).show();
			} else {
				productType = Integer.parseInt(str_productType);
				double amount;
				String str_amount;
				// Rates not used by the chosen income type stay 0: a fixed-income submit sends
				// MinRate and MaxRate as 0.0, and a floating one sends Rate as 0.0.
				double rate = 0, minRate = 0, maxRate = 0;
				int financeType;// 产品类型，项目的期限类型，1=定期，2=活期
				long investDate;// 投资日期，为0表示不填
				int isCompoundInteres;// 是否复投，0，不复投，1复投
				// Stays 0 on the 活期 paths, which never read the duration field; only the 定期 paths
				// overwrite it.
				int investDuration = 0;// 投资期限

				// status订单状态：1=进行中，2=已完成

				String platFormName = edit_jyb_paltformname.getText().toString()
						.trim();
				// Validation runs top to bottom and ends at the first empty value with a toast, so
				// nothing is sent until every required field for the chosen types is filled.
				if (TextUtils.isEmpty(platFormName)) {
					Toast.makeText(getActivity(), "请输入平台名称！", Toast.LENGTH_SHORT).show();
				} else {

					String productName = edit_jyb_chanpinminghceng
							.getText().toString().trim();
					if (TextUtils.isEmpty(productName)) {
						Toast.makeText(getActivity(), "请输入产品名称！", Toast.LENGTH_SHORT).show();
					} else {
						str_amount = edit_touziMoney.getText().toString()
								.trim();
						if (TextUtils.isEmpty(str_amount)) {
							Toast.makeText(getActivity(), "请输入投资金额！", 0)
									.show();
						} else {
							// The trimmed text is parsed as a double and passed through
							// CommonUtil.getTwoPoint. If that returns 1000.0 for input "1000", the
							// value goes out as "1000.0" in both the map and the URL, since
							// String.valueOf(double) and string concatenation both use
							// Double.toString.
							amount = CommonUtil.getTwoPoint(Double
									.parseDouble(str_amount));
							// 产品收益类型
							String str_incomeType = txt_jyb_shouyitype
									.getText().toString().trim();
							if (TextUtils.isEmpty(str_incomeType)) {
								Toast.makeText(getActivity(), "请选择收益类型！",
										0).show();
							} else {
								int incomeType; // 收益类型
								// Matched on the label text set by the income popup or by
								// handler1. Exactly "固定收益" gives incomeType 1; any other non-empty
								// label takes the floating branch with 2.
								if (str_incomeType.equals("固定收益")) {
									incomeType = 1;
									String str_rate = edit_fixrate
											.getText().toString().trim();
									if (TextUtils.isEmpty(str_rate)) {
										Toast.makeText(getActivity(),
												"请输入固定年化收益率！", 0)
												.show();
									} else {
										// Parsed and passed through getTwoPoint the same way as
										// the amount.
										rate = Double
												.parseDouble(str_rate);
										rate = CommonUtil.getTwoPoint(rate);
										// 产品类型
										String str_financeType = txt_chanpinleixing
												.getText().toString().trim();
										if (TextUtils
												.isEmpty(str_financeType)) {
											Toast.makeText(getActivity(),
													"请选择产品类型！", Toast.LENGTH_SHORT).show();
										} else {
											// Read once here; the 活期 branch requires it, while the
											// 定期 branch treats it as optional.
											String str_buydate = txt_jyb_datepicker
													.getText().toString().trim();
											// 活期 path: financeType 2, a purchase date is required,
											// and a compounding choice is required. The duration
											// row was cleared when 活期 was picked, and
											// investDuration stays 0.
											if (str_financeType.equals("活期")) {
												if (TextUtils
														.isEmpty(str_buydate)) {
													Toast.makeText(
															getActivity(),
															"请选择购买日期！", 0)
															.show();
												} else {
													financeType = 2;
													// Built from the year, month and day fields, not
													// from the label text. Month is 0-based, so a March
													// pick stored as 2 becomes "-3-" in the string
													// passed to DateUtils; the result is divided by 1000
													// before sending.
													investDate = DateUtils
															.getStringToDate(
																	year + "-" + (month + 1) + "-" + day) / 1000;
													// 利息复投
													String str_isCompoundInteres = txt_lixifutou
															.getText().toString()
															.trim();
													if (TextUtils
															.isEmpty(str_isCompoundInteres)) {
														Toast.makeText(
																getActivity(),
																"请选择利息复投！",
																0).show();
													} else {
														// Exactly "复投" gives 1; any other label, which from
														// the popup can only be "不复投", gives 0.
														if (str_isCompoundInteres.equals("复投")) {
															isCompoundInteres = 1;
														} else {
															isCompoundInteres = 0;
														}

														//状态判断
														String str_status = txt_jyb_state.getText().toString().trim();

														// The status label must be non-empty in both modes,
														// though in add mode its text is not used for the
														// value sent.
														if (TextUtils
																.isEmpty(str_status)) {
															Toast.makeText(
																	getActivity(),
																	"请选择投资状态！",
																	0).show();
														} else {
															String remark = edit_mark.getText().toString().trim();
															// "\\s*" removes every whitespace character anywhere
															// in the text, so "a b" becomes "ab". That is why
															// the later URL encoding of the remark never
															// produces "+".
															remark = remark.replaceAll("\\s*", "");
															// A new record is always sent with status 1,
															// whatever the hidden status label holds.
															if (from.equals("addonebill")) {// 新增
																int status = 1;
																addNet(token, source, versionName, platFormName, productName,
																		amount, incomeType, rate, minRate, maxRate,
																		financeType, isCompoundInteres, investDuration, investDate, remark, status);
															} else {
																int status;
																// Exactly "进行中" gives 1; anything else gives 2. The
																// state popup and handler1 only ever set "进行中" or
																// "已完成".
																if (str_status.equals("进行中")) {
																	status = 1;
																} else {
																	status = 2;
																}
																editNet(token, source, versionName, platFormName, productName,
																		amount, incomeType, rate, minRate, maxRate,
																		financeType, isCompoundInteres, investDuration, investDate,
																		remark, //备注 可以为空
																		status, orderId);
															}
														}
													}
												}
											} else {//定期
												// 定期 path: the date is optional. An empty label
												// sends InvestDate 0, which handler1 also reads back
												// as "no date" when the record is loaded.
												if (TextUtils
														.isEmpty(str_buydate)) {
													investDate = 0;
												} else {
													investDate = DateUtils
															.getStringToDate(
																	year
																			+ "-"
																			+ (month + 1)
																			+ "-"
																			+ day) / 1000;
												}

												// Required on this path and parsed as an int; the
												// value is sent as InvestDuration.
												String str_investDuration = edit_touziqixian
														.getText().toString()
														.trim();
												if (TextUtils
														.isEmpty(str_investDuration)) {
													Toast.makeText(
															getActivity(),
															"请输入投资期限！",
															0).show();
												} else {
													investDuration = Integer
															.parseInt(str_investDuration);
													// Compounding is forced to 0 for 定期, whatever the
													// compounding label still holds.
													financeType = 1;
													isCompoundInteres = 0;

													//状态判断
													String str_status = txt_jyb_state.getText().toString().trim();

													if (TextUtils
															.isEmpty(str_status)) {
														Toast.makeText(
																getActivity(),
																"请选择投资状态！",
																0).show();
													} else {
														String remark = edit_mark.getText()
																.toString().trim();
														remark = remark.replaceAll(
																"\\s*", "");
														if (from.equals("addonebill")) {
															int status = 1;
															addNet(token, source, versionName, platFormName, productName,
																	amount, incomeType, rate, minRate, maxRate,
																	financeType, isCompoundInteres, investDuration, investDate, remark, status);
														} else {
															int status;
															if (str_status.equals("进行中")) {
																status = 1;
															} else {
																status = 2;
															}
															editNet(token, source, versionName, platFormName, productName,
																	amount, incomeType, rate, minRate, maxRate,
																	financeType, isCompoundInteres, investDuration, investDate, remark, status, orderId);
														}
													}
												}
											}
										}
									}
								} else {//浮动收益
									// Floating branch: mirrors the fixed branch, with minRate and
									// maxRate in place of rate, and then the same 活期 and 定期
									// sub-paths.
									incomeType = 2;
									String str_minRate = edit_jyb_minrate
											.getText().toString().trim();
									String str_maxRate = edit_jyb_maxrate
											.getText().toString().trim();
									// Both bounds are required; either one empty stops the submit
									// here.
									if (TextUtils.isEmpty(str_minRate)
											|| TextUtils.isEmpty(str_maxRate)) {
										Toast.makeText(getActivity(),
												"请输入浮动年化收益率！", Toast.LENGTH_SHORT).show();
									} else {
										minRate = Double
												.parseDouble(str_minRate);
										maxRate = Double
												.parseDouble(str_maxRate);
										// Each bound goes through getTwoPoint separately before
										// being sent.
										minRate = CommonUtil
												.getTwoPoint(minRate);
										maxRate = CommonUtil
												.getTwoPoint(maxRate);
										// 产品类型
										String str_financeType = txt_chanpinleixing
												.getText().toString().trim();
										if (TextUtils
												.isEmpty(str_financeType)) {
											Toast.makeText(getActivity(),
													"请选择产品类型！", Toast.LENGTH_SHORT).show();
										} else {
											String str_buydate = txt_jyb_datepicker
													.getText().toString().trim();
											if (str_financeType.equals("活期")) {
												if (TextUtils
														.isEmpty(str_buydate)) {
													Toast.makeText(
															getActivity(),
															"请选择购买日期！", 0)
															.show();
												} else {
													// Same date conversion as the fixed-income 活期 path.
													financeType = 2;
													investDate = DateUtils
															.getStringToDate(
																	year
																			+ "-"
																			+ (month + 1)
																			+ "-"
																			+ day) / 1000;
													// 利息复投
													String str_isCompoundInteres = txt_lixifutou
															.getText().toString()
															.trim();
													if (TextUtils
															.isEmpty(str_isCompoundInteres)) {
														Toast.makeText(
																getActivity(),
																"请选择利息复投！",
																0).show();
													} else {
														// Same label-to-code mapping for compounding as in
														// the fixed branch.
														if (str_isCompoundInteres
																.equals("复投")) {
															isCompoundInteres = 1;
														} else {
															isCompoundInteres = 0;
														}

														//状态判断
														String str_status = txt_jyb_state.getText().toString().trim();

														if (TextUtils
																.isEmpty(str_status)) {
															Toast.makeText(
																	getActivity(),
																	"请选择投资状态！",
																	0).show();
														} else {
															String remark = edit_mark.getText()
																	.toString().trim();
															remark = remark.replaceAll(
																	"\\s*", "");
															if (from.equals("addonebill")) {
																int status = 1;
																addNet(token, source, versionName, platFormName, productName,
																		amount, incomeType, rate, minRate, maxRate,
																		financeType, isCompoundInteres, investDuration, investDate, remark, status);
															} else {
																int status;
																if (str_status.equals("进行中")) {
																	status = 1;
																} else {
																	status = 2;
																}
																editNet(token, source, versionName, platFormName, productName,
																		amount, incomeType, rate, minRate, maxRate,
																		financeType, isCompoundInteres, investDuration, investDate, remark, status, orderId);
															}
														}
													}
												}
											} else {
												// As in the fixed-income 定期 path, an empty date
												// label sends InvestDate 0.
												if (TextUtils.isEmpty(str_buydate)) {
													investDate = 0;
												} else {
													investDate = DateUtils
															.getStringToDate(
																	year
																			+ "-"
																			+ (month + 1)
																			+ "-"
																			+ day) / 1000;
												}

												String str_investDuration = edit_touziqixian
														.getText().toString()
														.trim();
												if (TextUtils
														.isEmpty(str_investDuration)) {
													Toast.makeText(
															getActivity(),
															"请输入投资期限！", 0)
															.show();
												} else {
													investDuration = Integer
															.parseInt(str_investDuration);
													// As on the fixed-income path, 定期 forces compounding
													// to 0.
													financeType = 1;
													isCompoundInteres = 0;

													//状态判断
													String str_status = txt_jyb_state.getText().toString().trim();

													if (TextUtils
															.isEmpty(str_status)) {
														Toast.makeText(
																getActivity(),
																"请选择投资状态！",
																0).show();
													} else {
														// Computed before the remark here, but add mode
														// still passes the literal 1 below, so this value
														// only reaches editNet.
														int status;
														if (str_status.equals("进行中")) {
															status = 1;
														} else {
															status = 2;
														}

														String remark = edit_mark.getText()
																.toString().trim();
														remark = remark.replaceAll(
																"\\s*", "");
														if (from.equals("addonebill")) {
															// 新增的订单状态总是进行中
															addNet(token, source, versionName, platFormName, productName,
																	amount, incomeType, rate, minRate, maxRate,
																	financeType, isCompoundInteres, investDuration, investDate, remark, 1);
														} else {
															editNet(token, source, versionName, platFormName, productName,
																	amount, incomeType, rate, minRate, maxRate,
																	financeType, isCompoundInteres, investDuration, investDate, remark, status, orderId);
														}
													}
												}//定期
											}
										}
									}
								}//浮动收益
							}
						}
					}
				}
			}
			// The braces around this case scope its many local variables so they don't clash with
			// the other cases.
			break;
		}
		case R.id.rela_incometype:
			// Same toggle pattern as the status row, for the income-type popup.
			if (popwindow_incometype != null && popwindow_incometype.isShowing()) {
				popwindow_incometype.dismiss();
			} else {
				createPopupWindowIncomeTypeView();
				popwindow_incometype.showAsDropDown(v);
			}
			break;
		case R.id.rela_chanpinleixing:
			// Same toggle pattern, for the product-type popup.
			if (popwindow_chanpinleixing != null
					&& popwindow_chanpinleixing.isShowing()) {
				popwindow_chanpinleixing.dismiss();
			} else {
				createPopupWindowChanPinLeiXingView();
				popwindow_chanpinleixing.showAsDropDown(v);
			}
			break;
		case R.id.rela_lixifutou:
			// Same toggle pattern, for the compounding popup.
			if (popwindow_lixifutou != null && popwindow_lixifutou.isShowing()) {
				popwindow_lixifutou.dismiss();
			} else {
				createPopupWindowLiXiFuTouView();
				popwindow_lixifutou.showAsDropDown(v);
			}
			break;
		case R.id.txt_jyb_huoqi:// 可投资期限消失；利息复投出现
			// The duration is cleared because a 活期 record sends investDuration 0 and its row is
			// hidden.
			txt_chanpinleixing.setText("活期");
			edit_touziqixian.setText("");

			// Only the compounding pair and the duration pair swap visibility; rela_jyb_lixifutou
			// and its divider view are shown for both product types.
			rela_jyb_lixifutou.setVisibility(View.VISIBLE);
			txt_lixifutou1.setVisibility(View.VISIBLE);
			rela_lixifutou.setVisibility(View.VISIBLE);
			view_jyb_lixifutou.setVisibility(View.VISIBLE);
			txt_touziqixian1.setVisibility(View.GONE);
			rela_touziqixian.setVisibility(View.GONE);
			// Non-null here because these option views exist only inside the popup that this field
			// holds.
			popwindow_chanpinleixing.dismiss();
			break;
		case R.id.txt_jyb_dingqi:// 可投资期限出现；利息复投消失
			txt_chanpinleixing.setText("定期");
			// Clears any earlier compounding choice; the 定期 submit path sends 0 for compounding
			// anyway.
			txt_lixifutou.setText("");
			rela_jyb_lixifutou.setVisibility(View.VISIBLE);
			txt_touziqixian1.setVisibility(View.VISIBLE);
			rela_touziqixian.setVisibility(View.VISIBLE);
			view_jyb_lixifutou.setVisibility(View.VISIBLE);
			txt_lixifutou1.setVisibility(View.GONE);
			rela_lixifutou.setVisibility(View.GONE);
			// Same reasoning as the 活期 case: the popup holding this option is the one stored in
			// the field.
			popwindow_chanpinleixing.dismiss();
			break;
		case R.id.txt_jyb_futou:
			// Sets the label that submit maps to isCompoundInteres 1.
			txt_lixifutou.setText("复投");
			popwindow_lixifutou.dismiss();
			break;
		case R.id.txt_jyb_bufutou:
			// Sets the label that submit maps to isCompoundInteres 0.
			txt_lixifutou.setText("不复投");
			popwindow_lixifutou.dismiss();
			break;
		case R.id.txt_jyb_finish:
			// Sets the label that submit maps to status 2 in edit mode.
			txt_jyb_state.setText("已完成");
			popupwindow_state.dismiss();
			break;
		case R.id.txt_jyb_jinxinghzhong:
			// Sets the label that submit maps to status 1.
			txt_jyb_state.setText("进行中");
			popupwindow_state.dismiss();
			break;
		case R.id.txt_jyb_fixincome:
			txt_jyb_shouyitype.setText("固定收益");
			// 清空浮动收益率
			edit_jyb_minrate.setText("");
			// Clearing the bounds means an old floating value cannot reappear if the user switches
			// back.
			edit_jyb_maxrate.setText("");
			// 预期收益率和浮动收益率显示不同的范围
			rela_jyb_rate.setVisibility(View.VISIBLE);
			txt_rate1.setVisibility(View.VISIBLE);
			rela_fixrate.setVisibility(View.VISIBLE);
			view_jyb_rate.setVisibility(View.VISIBLE);
			// The same visibility set that handler1 applies when a loaded record has incomeType
			// "1".
			line_floatrate.setVisibility(View.GONE);
			popwindow_incometype.dismiss();
			break;
		case R.id.txt_jyb_floatincome:
			txt_jyb_shouyitype.setText("浮动收益");
			// 清空固定收益率
			edit_fixrate.setText("");
			// 预期收益率和浮动收益率显示不同的范围
			rela_jyb_rate.setVisibility(View.VISIBLE);
			txt_rate1.setVisibility(View.VISIBLE);
			rela_fixrate.setVisibility(View.GONE);
			view_jyb_rate.setVisibility(View.VISIBLE);
			// The same visibility set that handler1 applies to a loaded record with any other
			// incomeType.
			line_floatrate.setVisibility(View.VISIBLE);
			popwindow_incometype.dismiss();

			break;

		default:
			break;
		}
	}

	//orderId 订单id
	private void editNet(String token, String source, String versionName,
			String platFormName, String productName, double amount,
			int incomeType, double rate, double minRate, double maxRate,
			int financeType, int isCompoundInteres, int investDuration,
			long investDate, String remark, int status, int orderId) {
		// The token sent is read again from preferences at call time; the token parameter is not
		// used.
		String string = sp.getString("token", "");
		// 16000 ms timeout. Cache expiry 0 makes each GET go to the server instead of a cached
		// reply, and a retry count of 0 sends the request only once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Stays empty, and is sent that way, if CommonUtil.Md5 throws NoSuchAlgorithmException,
		// which is only printed.
		String md5 = "";
		// Whole seconds since the epoch. The value goes into both the map and the URL, so the
		// signature covers it.
		long timespan = System.currentTimeMillis() / 1000;
		// Holds the raw, unencoded value of every URL parameter except MD5, including "id".
		// CommonUtil.getSnString turns it into the string that is hashed, so the map and the URL
		// below must carry the same keys and values.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", string);
		hashMap.put("PlatFormName", platFormName);
		hashMap.put("source", source);
		hashMap.put("version", versionName);
		hashMap.put("ProductName", productName);
		hashMap.put("Amount", String.valueOf(amount));
		hashMap.put("IncomeType", String.valueOf(incomeType));
		hashMap.put("Rate", String.valueOf(rate));
		hashMap.put("FinanceType", String.valueOf(financeType));

		hashMap.put("MaxRate", String.valueOf(maxRate));
		hashMap.put("MinRate", String.valueOf(minRate));
		hashMap.put("IsCompoundInteres", String.valueOf(isCompoundInteres));
		hashMap.put("InvestDuration", String.valueOf(investDuration));
		hashMap.put("InvestDate", String.valueOf(investDate));
		hashMap.put("Remark", remark);
		hashMap.put("Status", String.valueOf(status));
		// Income is always sent as "0"; the URL writes "+ 0", which produces the same text.
		hashMap.put("Income", "0");
		hashMap.put("id", String.valueOf(orderId));

		hashMap.put("timespan", String.valueOf(timespan));
		// The signature is computed before encoding, so it covers the values as typed, while the
		// URL carries their encoded form. For example, a Chinese product name is hashed as-is and
		// sent percent-encoded.
		try {
			String sn = CommonUtil.getSnString(hashMap);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Only the token, platform name, product name and remark are encoded. URLEncoder turns an
		// inner space in a name into "+". The numeric fields, source and version are appended
		// unencoded.
		try {
			string = URLEncoder.encode(string, "UTF-8");
			platFormName = URLEncoder.encode(platFormName, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.wallet-app.example/api/updateNet?" + "token=" + string + "&source="
				+ source + "&version=" + versionName + "&PlatFormName="
				+ platFormName + "&ProductName=" + productName + "&Amount="
				+ amount + "&IncomeType=" + incomeType + "&Rate=" + rate
				+ "&MinRate=" + minRate + "&MaxRate=" + maxRate
				+ "&FinanceType=" + financeType + "&IsCompoundInteres="
				+ isCompoundInteres + "&InvestDuration=" + investDuration
				+ "&InvestDate=" + investDate + "&Remark=" + remark
				+ "&Status=" + status + "&Income=" + 0 + "&id=" + orderId
				+ "&timespan=" + timespan + "&MD5=" + md5;

		// The request goes out asynchronously; the callbacks below drive the progress dialog and
		// the outcome.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Shows the dialog only if it is not already up, so it is not shown twice.
				onstrar();
			}

			private void onstrar() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a transport failure the dialog is closed and a generic server-error toast is
				// shown.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> structResponse) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A reply such as {"success":1} shows the success toast and closes the screen. Any
				// other success value shows the server's "message". An empty reply only closes the
				// dialog, and JSON errors are printed.
				String result = structResponse.result;
				System.out.println(">>>updatewd result>>>>" + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						if (success == 1) {
							Toast.makeText(getActivity(), "修改记一笔成功", 0)
									.show();
							// Closing the host activity ends the edit flow; nothing is refreshed
							// here.
							getActivity().finish();
						} else {
							String message = jb.getString("message");
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void addNet(String token, String source, String versionName,
			String platFormName, String productName, double amount,
			int incomeType, double rate, double minRate, double maxRate,
			int financeType, int isCompoundInteres, int investDuration,
			long investDate, String remark, int status) {
		// Builds the request the same way as editNet, with no "id" key in either the map or the
		// URL.
		String string = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String md5 = "";
		long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", string);
		hashMap.put("source", source);
		hashMap.put("version", versionName);

		hashMap.put("PlatFormName", platFormName);
		hashMap.put("ProductName", productName);
		hashMap.put("Amount", String.valueOf(amount));

		hashMap.put("IncomeType", String.valueOf(incomeType));
		hashMap.put("Rate", String.valueOf(rate));
		hashMap.put("MinRate", String.valueOf(minRate));
		hashMap.put("MaxRate", String.valueOf(maxRate));

		hashMap.put("FinanceType", String.valueOf(financeType));
		hashMap.put("IsCompoundInteres", String.valueOf(isCompoundInteres));
		hashMap.put("InvestDuration", String.valueOf(investDuration));
		hashMap.put("InvestDate", String.valueOf(investDate));

		hashMap.put("Remark", remark);
		hashMap.put("Status", String.valueOf(status));
		// String.valueOf(0l) yields "0", matching the "+ 0" written into the URL.
		hashMap.put("Income", String.valueOf(0l));

		// Added last, like in editNet; the map's order of insertion does not decide the order of a
		// HashMap.
		hashMap.put("timespan", String.valueOf(timespan));
		try {
			String sn = CommonUtil.getSnString(hashMap);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			// Same selective encoding as in editNet: only these four text values are encoded.
			string = URLEncoder.encode(string, "UTF-8");
			platFormName = URLEncoder.encode(platFormName, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.wallet-app.example/api/addNet?" + "token=" + string + "&source="
				+ source + "&version=" + versionName + "&PlatFormName="
				+ platFormName + "&ProductName=" + productName + "&Amount="
				+ amount + "&IncomeType=" + incomeType + "&Rate=" + rate
				+ "&MinRate=" + minRate + "&MaxRate=" + maxRate
				+ "&FinanceType=" + financeType + "&IsCompoundInteres="
				+ isCompoundInteres + "&InvestDuration=" + investDuration
				+ "&InvestDate=" + investDate + "&Remark=" + remark
				+ "&Status=" + status + "&Income=" + 0 + "&timespan="
				+ timespan + "&MD5=" + md5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				onstrar();
			}

			private void onstrar() {
				// Same guard as in editNet: show only when not already showing.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> structResponse) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = structResponse.result;
				System.out.println(">>>addwd result>>>>" + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jb = new JSONObject(result);
						// Same "success" and "message" contract as the edit request.
						int success = jb.getInt("success");
						if (success == 1) {
							Toast.makeText(getActivity(), "新增记一笔成功", 0)
									.show();

							// 切换到主页的列表标签
							MainActivity.instance.radioGroup
									.check(R.id.rb_second);

							// Runs after the tab switch on MainActivity.instance, so the main
							// screen shows the second tab when this activity closes.
							getActivity().finish();
						} else {
							String message = jb.getString("message");
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 弹出利息付投对话框
	private void createPopupWindowLiXiFuTouView() {
		// The compounding popup spans the full width and wraps its height; it is anchored below
		// the tapped row by onClick.
		View inflate = View.inflate(getActivity(), R.layout.pop_jyb_lixifutou,
				null);
		popwindow_lixifutou = new PopupWindow(inflate,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Measured when the row is tapped, after layout, so the label's measured width is
		// available. The indent is that width plus 30 dp converted to pixels.
		width1 = txt_lixifutou1.getMeasuredWidth()
				+ CommonUtil.dip2px(getActivity(), 30);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both options get the same left margin; the second is also placed BELOW the first so they
		// stack.
		params1.leftMargin = width1;
		txt_jyb_futou = (TextView) inflate.findViewById(R.id.txt_jyb_futou);
		txt_jyb_futou.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_futou);
		txt_jyb_bufutou = (TextView) inflate.findViewById(R.id.txt_jyb_bufutou);
		txt_jyb_bufutou.setLayoutParams(params2);

		// This fragment handles both option clicks in onClick by view id.
		txt_jyb_futou.setOnClickListener(this);
		txt_jyb_bufutou.setOnClickListener(this);
		// 需要设置一下此参数，点击外边可消失
		popwindow_lixifutou.setFocusable(true);
		// 设置背景
		popwindow_lixifutou.setBackgroundDrawable(new PaintDrawable());
	}

	/**
	 * Scratch value shared by all four popup builders. Each build overwrites it, so it only
	 * reflects the popup built most recently.
	 */
	private int width1;

	// 弹出产品类型对话框
	private void createPopupWindowChanPinLeiXingView() {
		// Built the same way as the compounding popup, indented by the product-type label.
		View inflate = View.inflate(getActivity(),
				R.layout.pop_jyb_chanpinleixing, null);
		popwindow_chanpinleixing = new PopupWindow(inflate,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Indent comes from the product-type label plus 30 dp.
		width1 = txt_chanpinleixing1.getMeasuredWidth()
				+ CommonUtil.dip2px(getActivity(), 30);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.leftMargin = width1;
		txt_jyb_huoqi = (TextView) inflate.findViewById(R.id.txt_jyb_huoqi);
		txt_jyb_huoqi.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_huoqi);
		txt_jyb_dingqi = (TextView) inflate.findViewById(R.id.txt_jyb_dingqi);
		txt_jyb_dingqi.setLayoutParams(params2);

		// The options are dispatched in onClick, which also swaps the duration and compounding
		// rows.
		txt_jyb_dingqi.setOnClickListener(this);
		txt_jyb_huoqi.setOnClickListener(this);
		// 需要设置一下此参数，点击外边可消失
		popwindow_chanpinleixing.setFocusable(true);
		// 设置背景
		popwindow_chanpinleixing.setBackgroundDrawable(new PaintDrawable());
	}

	// 弹出投资状态对话框
	private void createPopupWindowStateView() {
		// Built the same way as the other popups, indented by the status label; its options set
		// "已完成" or "进行中".
		View inflate = View.inflate(getActivity(), R.layout.pop_jyb_orderstate,
				null);
		popupwindow_state = new PopupWindow(inflate, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Indent comes from the status label plus 30 dp.
		width1 = txt_state1.getMeasuredWidth()
				+ CommonUtil.dip2px(getActivity(), 30);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.leftMargin = width1;
		txt_jyb_finish = (TextView) inflate.findViewById(R.id.txt_jyb_finish);
		txt_jyb_finish.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_finish);
		txt_jyb_jinxinghzhong = (TextView) inflate
				.findViewById(R.id.txt_jyb_jinxinghzhong);
		txt_jyb_jinxinghzhong.setLayoutParams(params2);

		// The options are dispatched in onClick by view id.
		txt_jyb_jinxinghzhong.setOnClickListener(this);
		txt_jyb_finish.setOnClickListener(this);
		// 需要设置一下此参数，点击外边可消失
		popupwindow_state.setFocusable(true);
		// 设置背景
		popupwindow_state.setBackgroundDrawable(new PaintDrawable());

	}

	/**
	 * Option views are reassigned every time their popup is rebuilt. onClick dispatches on view
	 * ids, so it does not read these fields.
	 */
	private TextView txt_jyb_finish;
	private TextView txt_jyb_jinxinghzhong;
	private TextView txt_jyb_futou;
	private TextView txt_jyb_bufutou;
	private TextView txt_jyb_huoqi;
	private TextView txt_jyb_dingqi;

	// 弹出收益类型对话框
	private void createPopupWindowIncomeTypeView() {
		// Built the same way as the other popups, indented by the income-type label; its options
		// set "固定收益" or "浮动收益".
		View inflate = View.inflate(getActivity(),
				R.layout.pop_jyb_shouyileixing, null);
		popwindow_incometype = new PopupWindow(inflate,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Indent comes from the income-type label plus 30 dp.
		width1 = txt_shouyitype1.getMeasuredWidth()
				+ CommonUtil.dip2px(getActivity(), 30);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.leftMargin = width1;
		txt_jyb_fixincome = (TextView) inflate
				.findViewById(R.id.txt_jyb_fixincome);
		txt_jyb_fixincome.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin = width1;
		params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_fixincome);
		txt_jyb_floatincome = (TextView) inflate
				.findViewById(R.id.txt_jyb_floatincome);
		txt_jyb_floatincome.setLayoutParams(params2);

		// Both option clicks are handled in onClick, which also clears the rate inputs for the
		// other type.
		txt_jyb_floatincome.setOnClickListener(this);
		txt_jyb_fixincome.setOnClickListener(this);
		// 需要设置一下此参数，点击外边可消失
		popwindow_incometype.setFocusable(true);
		// 设置背景
		popwindow_incometype.setBackgroundDrawable(new PaintDrawable());
	}

	private TextView txt_jyb_fixincome;
	private TextView txt_jyb_floatincome;

	/**
	 * The only writer of year, month and day apart from handler1. The updated values are what
	 * submit converts to InvestDate.
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {// 创建onDateSetListener

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// 修改year、month、day的变量值，以便以后单击按钮时，DatePickerDialog上显示上一次修改后的值
			year = myyear;
			// monthOfYear is 0-based. The label adds 1, so a stored 2 shows as "3月", while submit
			// also adds 1 when building its date string.
			month = monthOfYear;
			day = dayOfMonth;
			// 更新日期
			updateDate();

		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate() {
			// 在TextView上显示日期

			txt_jyb_datepicker.setText(new StringBuilder().append(year)
					.append("年").append(month + 1).append("月").append(day)
					.append("日"));
		}

	};

	// 定义handler
	private Handler handler1 = new Handler() {
		// Expects msg.obj to be a JiYiBiNewBean whose fields are strings. Numeric ones are parsed
		// here, and codes are mapped back to the same labels that submit reads.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			jybNewBean = (JiYiBiNewBean) msg.obj;
			edit_jyb_paltformname.setText(jybNewBean.platFormName);
			edit_jyb_chanpinminghceng.setText(jybNewBean.productName);
			// Parsed and passed through getTwoPoint, then written with Double.toString; a stored
			// "1000" therefore shows as "1000.0" if getTwoPoint keeps the value.
			double dou_price = Double.parseDouble(jybNewBean.amount);
			//精确到2位小数
			dou_price = CommonUtil.getTwoPoint(dou_price);
			edit_touziMoney.setText(dou_price + "");

			String str_shouyitype;
			// The reverse of the submit mapping: "1" becomes 固定收益, and any other code becomes
			// 浮动收益.
			if (jybNewBean.incomeType.equals("1")) {
				str_shouyitype = "固定收益";
				// 预期收益率和浮动收益率显示不同的范围
				rela_jyb_rate.setVisibility(View.VISIBLE);
				txt_rate1.setVisibility(View.VISIBLE);
				rela_fixrate.setVisibility(View.VISIBLE);
				view_jyb_rate.setVisibility(View.VISIBLE);
				line_floatrate.setVisibility(View.GONE);
				double dou_rate = Double.parseDouble(jybNewBean.rate);
				dou_rate = CommonUtil.getTwoPoint(dou_rate);
				edit_fixrate.setText(dou_rate + "");

			} else {
				str_shouyitype = "浮动收益";
				// 预期收益率和浮动收益率显示不同的范围
				rela_jyb_rate.setVisibility(View.VISIBLE);
				txt_rate1.setVisibility(View.VISIBLE);
				rela_fixrate.setVisibility(View.GONE);
				view_jyb_rate.setVisibility(View.VISIBLE);
				line_floatrate.setVisibility(View.VISIBLE);

				double dou_minrate = Double.parseDouble(jybNewBean.minRate);
				double dou_maxrate = Double.parseDouble(jybNewBean.maxRate);

				dou_minrate = CommonUtil.getTwoPoint(dou_minrate);
				dou_maxrate = CommonUtil.getTwoPoint(dou_maxrate);

				edit_jyb_minrate.setText(dou_minrate + "");
				edit_jyb_maxrate.setText(dou_maxrate + "");

			}
			txt_jyb_shouyitype.setText(str_shouyitype);

			String str_chanpintype;
			// "1" shows the 定期 layout and fills the duration. Any other code shows the 活期 layout
			// and fills the compounding label instead.
			if (jybNewBean.financeType.equals("1")) {//定期，可投资期限出现；利息复投消失
				str_chanpintype = "定期";
				rela_jyb_lixifutou.setVisibility(View.VISIBLE);
				txt_touziqixian1.setVisibility(View.VISIBLE);
				rela_touziqixian.setVisibility(View.VISIBLE);
				view_jyb_lixifutou.setVisibility(View.VISIBLE);
				txt_lixifutou1.setVisibility(View.GONE);
				rela_lixifutou.setVisibility(View.GONE);
				// The duration string is placed as-is; submit parses it with Integer.parseInt.
				edit_touziqixian.setText(jybNewBean.investDuration);
			} else {//活期，利息复投出现；可投资期限消失
				str_chanpintype = "活期";
				rela_jyb_lixifutou.setVisibility(View.VISIBLE);
				txt_lixifutou1.setVisibility(View.VISIBLE);
				rela_lixifutou.setVisibility(View.VISIBLE);
				view_jyb_lixifutou.setVisibility(View.VISIBLE);
				txt_touziqixian1.setVisibility(View.GONE);
				rela_touziqixian.setVisibility(View.GONE);

				String str_lixifutou;
				// "0" becomes "不复投" and any other code "复投", which submit maps back to 0 and 1.
				if (jybNewBean.isCompoundInteres.equals("0")) {
					str_lixifutou = "不复投";
				} else {
					str_lixifutou = "复投";
				}
				txt_lixifutou.setText(str_lixifutou);
			}
			txt_chanpinleixing.setText(str_chanpintype);

			String str_status;
			//状态（1=进行中，2=已完成）
			if (jybNewBean.status.equals("1")) {
				// "1" becomes "进行中" and any other code "已完成", the reverse of submit's mapping.
				str_status = "进行中";
			} else {
				str_status = "已完成";
			}
			txt_jyb_state.setText(str_status);
			// The remark is shown as stored; submit strips its whitespace again when saving.
			edit_mark.setText(jybNewBean.remark);


			String str_investDate = jybNewBean.investDate;

			System.out.println(">>>>>>>>>>shijaiin>>>>>>" + str_investDate);
			// "0" means no date was saved. The label is left empty and the fields keep today's
			// defaults from onCreateView.
			if (!str_investDate.equals("0")) {
				str_investDate = DateUtils.getOnlyDate(str_investDate);// 投资日期不为0
				System.out.println(">>>>>str_investDate>>>>>" + str_investDate);
				// The formatted date is split on "-" into year, month and day. Parts are trimmed
				// before parsing, and month is reduced by 1 back to the 0-based form, so "03" is
				// stored as 2.
				String[] date = str_investDate.split("-");
				String str_year = date[0];
				String str_month = date[1];
				String str_day = date[2];
				year = Integer.parseInt(str_year.trim());
				month = Integer.parseInt(str_month.trim()) - 1;
				day = Integer.parseInt(str_day.trim());
				// The label uses the split strings as they are, so a leading zero such as "03"
				// stays, unlike updateDate, which prints the int.
				String str_date = str_year + "年" + str_month + "月" + str_day + "日";
				txt_jyb_datepicker.setText(str_date);
			}
		}
	};
	private EditText edit_jyb_minrate;
	private EditText edit_jyb_maxrate;
	/**
	 * Set from the Intent in edit mode and sent as "id" by editNet; stays 0 in add mode.
	 */
	private int orderId;
	private TextView txt_jyb_shouyitype;
	private TextView txt_jyb_state;
	private TextView txt_shouyitype1;
	private TextView txt_rate1;
	private TextView txt_state1;
	private TextView tv_submit;
	private TextView txt_chanpinleixing;
	private TextView txt_lixifutou;
	private EditText edit_jyb_chanpinminghceng;
	private EditText edit_touziMoney;
	private EditText edit_touziqixian;
	private EditText edit_mark;
	private EditText edit_jyb_paltformname;
	private EditText edit_fixrate;
	private TextView txt_jyb_datepicker;
	/**
	 * Last record delivered to handler1; only read inside handleMessage to fill the form.
	 */
	JiYiBiNewBean jybNewBean;

}

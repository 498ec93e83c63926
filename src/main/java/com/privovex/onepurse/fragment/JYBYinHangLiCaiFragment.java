/*
 * Builds the form for adding or editing one bank wealth-management bill, then sends it to the
 * server as a signed GET request. The "from" intent extra picks the mode: "addonebill" opens an
 * empty form, and any other value loads the bill by orderId through CommonUtil.getOfflineBillByID,
 * whose result handler1 writes into the form. Popup menus and a date picker write the user's
 * choices into TextViews and into the shared year, month and day fields. The submit branch of
 * onClick reads those same labels and fields back, checks them, and calls addBank or editBank.
 * Both methods build a parameter map, sign it with an MD5 digest and finish the host activity when
 * the server reports success.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
 * 一笔记账的银行理财
 */
public class JYBYinHangLiCaiFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The unsuffixed labels hold the chosen values that submit reads back; the "1"-suffixed ones
     * are caption labels whose measured widths place the popup options.
     */
    private TextView txt_shouyitype, txt_chanpinleixing, txt_state1, txt_shouyitype1, txt_chanpinleixing1, txt_touziqixian1, txt_lixifutou1;
    private RelativeLayout rela_fixrate, rela_jyb_rate, rela_touziqixian, rela_jyb_lixifutou, rela_shouyitype, rela_chanpinleixing, rela_state, rela_lixifutou;
    private LinearLayout line_floatrate;
    /**
     * A new PopupWindow is built and stored here each time its row opens, so each field refers
     * only to the most recent one.
     */
    private PopupWindow popupwindow_state, popwindow_shouyileixing, popwindow_chanpinleixing, popwindow_lixifutou;
    private TextView txt_jyb_finish, txt_jyb_jinxinghzhong;
    /**
     * Shared scratch value written by whichever popup builder ran last: the caption width plus
     * 30dp, used as the left margin of both options.
     */
    private int width1;
    private EditText edit_jyb_yinhangmingcheng, edit_jyb_chanpinmingcheng, edit_touzimoney, edit_fixrate, edit_jyb_minrate, edit_jyb_maxrate, edit_touziqixian, edit_mark;
    private TextView txt_jyb_fixincome, txt_jyb_floatincome, txt_jyb_huoqi, txt_jyb_dingqi, txt_jyb_futou, txt_jyb_bufutou;
    private View view_jyb_state, view_jyb_rate, view_jyb_lixifutou;
    private RelativeLayout rela_buydate, rela_jyb_state;
    private Calendar mycalendar;
    private TextView txt_lixifutou, txt_rate1, txt_jyb_datepicker, txt_jyb_state, tv_submit;
    private Date mydate;
    /**
     * from decides the mode in onCreateView and again at submit. The value "addonebill" means a
     * new bill; any other value means an edit of orderId.
     */
    private String from, date, token, source, versionName;
    private MyProgressDialog progressDialog;
    /**
     * year, month and day hold the buy date that is sent. month is zero-based as Calendar and
     * DatePicker use it, so 0 means January, and it is shifted by one whenever it is formatted.
     */
    private int orderId, day, month, year;
    private ImageView iv_delete;
    private SharedPreferences sp;
    private MyApplication myApplication;
    /**
     * The bill last delivered to handler1. It stays null in add mode.
     */
    JiYiBiNewBean jybNewBean;
    /**
     * Parsed from the host activity's product type string on each submit. Submit stops with a
     * toast before this point when that string is empty.
     */
    public int productType;

    /**
     * Inflates the form, reads the token from the "user_info" preferences and the source and
     * version from the application, and wires the click listeners. It then picks the mode and
     * seeds the date fields with today. The host activity's intent must carry "from", because it
     * is compared with equals.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jyb_yinhanglicai, null);
        progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        // The token read here is only passed on to the bill lookup. addBank and editBank read it
        // again from these preferences when they send.
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        myApplication = (MyApplication) getActivity().getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        from = getActivity().getIntent().getStringExtra("from");
        edit_jyb_yinhangmingcheng = (EditText) view.findViewById(R.id.edit_jyb_yinhangmingcheng);
        edit_jyb_chanpinmingcheng = (EditText) view.findViewById(R.id.edit_jyb_chanpinmingcheng);
        edit_touzimoney = (EditText) view.findViewById(R.id.edit_touzimoney);
        edit_mark = (EditText) view.findViewById(R.id.edit_mark);
        edit_fixrate = (EditText) view.findViewById(R.id.edit_fixrate);
        edit_jyb_minrate = (EditText) view.findViewById(R.id.edit_jyb_minrate);
        edit_jyb_maxrate = (EditText) view.findViewById(R.id.edit_jyb_maxrate);
        edit_touziqixian = (EditText) view.findViewById(R.id.edit_touziqixian);
        txt_shouyitype = (TextView) view.findViewById(R.id.txt_shouyitype);
        txt_chanpinleixing = (TextView) view.findViewById(R.id.txt_chanpinleixing);
        txt_jyb_state = (TextView) view.findViewById(R.id.txt_jyb_state);
        txt_state1 = (TextView) view.findViewById(R.id.txt_state1);
        txt_shouyitype1 = (TextView) view.findViewById(R.id.txt_shouyitype1);
        txt_chanpinleixing1 = (TextView) view.findViewById(R.id.txt_chanpinleixing1);
        txt_touziqixian1 = (TextView) view.findViewById(R.id.txt_touziqixian1);
        txt_lixifutou1 = (TextView) view.findViewById(R.id.txt_lixifutou1);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        txt_lixifutou = (TextView) view.findViewById(R.id.txt_lixifutou);
        txt_rate1 = (TextView) view.findViewById(R.id.txt_rate1);
        txt_jyb_datepicker = (TextView) view.findViewById(R.id.txt_jyb_datepicker);
        rela_jyb_state = (RelativeLayout) view.findViewById(R.id.rela_jyb_state);
        view_jyb_state = (View) view.findViewById(R.id.view_jyb_state);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        rela_shouyitype = (RelativeLayout) view.findViewById(R.id.rela_shouyitype);
        rela_shouyitype.setOnClickListener(this);
        rela_chanpinleixing = (RelativeLayout) view.findViewById(R.id.rela_chanpinleixing);
        rela_chanpinleixing.setOnClickListener(this);
        rela_state = (RelativeLayout) view.findViewById(R.id.rela_state);
        rela_touziqixian = (RelativeLayout) view.findViewById(R.id.rela_touziqixian);
        rela_fixrate = (RelativeLayout) view.findViewById(R.id.rela_fixrate);
        rela_jyb_rate = (RelativeLayout) view.findViewById(R.id.rela_jyb_rate);
        rela_jyb_lixifutou = (RelativeLayout) view.findViewById(R.id.rela_jyb_lixifutou);
        rela_buydate = (RelativeLayout) view.findViewById(R.id.rela_buydate);
        rela_buydate.setOnClickListener(this);
        line_floatrate = (LinearLayout) view.findViewById(R.id.line_floatrate);
        rela_state.setOnClickListener(this);
        rela_lixifutou = (RelativeLayout) view.findViewById(R.id.rela_lixifutou);
        rela_lixifutou.setOnClickListener(this);
        view_jyb_lixifutou = (View) view.findViewById(R.id.view_jyb_lixifutou);
        view_jyb_rate = (View) view.findViewById(R.id.view_jyb_rate);
        // Add mode hides the status row because a new bill is always sent with status 1. Edit mode
        // shows the row so the user can mark the bill finished.
        if (from.equals("addonebill")) {
            tv_submit.setText("记一笔");
            rela_jyb_state.setVisibility(View.GONE);
            view_jyb_state.setVisibility(View.GONE);
        } else {
            // The looked-up bill comes back through handler1, which fills the fields and may
            // replace the year, month and day set just below.
            orderId = getActivity().getIntent().getIntExtra("orderId", 0);
            CommonUtil.getOfflineBillByID(getActivity(), progressDialog, handler1, token, source, orderId, versionName);
            tv_submit.setText("保存修改");
            rela_jyb_state.setVisibility(View.VISIBLE);
            view_jyb_state.setVisibility(View.VISIBLE);
        }
        mycalendar = Calendar.getInstance(Locale.CHINA);// 获得Calendar实例
        mydate = new Date();// 获取当前日期对象
        mycalendar.setTime(mydate);// 把日期对象赋给Calendar对象
        // These today values are what the date picker opens on. They are also what a submit sends,
        // unless the picker or handler1 changes them first.
        year = mycalendar.get(Calendar.YEAR); // 获取日历中的年
        month = mycalendar.get(Calendar.MONTH); // 获取日历中的月
        day = mycalendar.get(Calendar.DAY_OF_MONTH); // 获取这个月的第几天
        return view;
    }

    /**
     * A single listener serves the form rows, the submit button and the option views inside every
     * popup, so this switch also handles clicks from views that the popup builders create.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete://清空投资金额
                edit_touzimoney.setText("");
                break;
            case R.id.rela_buydate:
                // The dialog opens on the stored year, month and day, so a second open starts at
                // the date picked last time.
                mycalendar.set(year, month, day);
                dpd = new DatePickerDialog(getActivity(), Datelistener, year, month, day);
                dpd.show();// 显示DatePickerDialog组件
                break;
            case R.id.rela_state:
                // Tapping the row while its popup is showing closes it. Otherwise a fresh popup is
                // built and dropped below the tapped row.
                if (popupwindow_state != null && popupwindow_state.isShowing()) {
                    popupwindow_state.dismiss();
                } else {
                    createPopupWindowStateView();
                    popupwindow_state.showAsDropDown(v);
                }
                break;
            case R.id.tv_submit:
                // This cast requires the host activity to be AddOneBillNewActivity. The product
                // type comes from that activity, not from this form.
                String str_productType = ((AddOneBillNewActivity) getActivity()).getproductType();
                if (TextUtils.isEmpty(str_productType)) {
                    Toast.makeText(getActivity(), "请选择产品类别！", Toast.LENGTH_SHORT).show();
                    break;
                }
                productType = Integer.parseInt(str_productType);
                String platFormName = edit_jyb_yinhangmingcheng.getText().toString().trim();
                if (TextUtils.isEmpty(platFormName)) {
                    Toast.makeText(getActivity(), "请输入银行名称！", Toast.LENGTH_SHORT).show();
                    break;
                }
                String productName = edit_jyb_chanpinmingcheng.getText().toString().trim();
                if (TextUtils.isEmpty(productName)) {
                    Toast.makeText(getActivity(), "请输入产品名称！", Toast.LENGTH_SHORT).show();
                    break;
                }
                String str_amount = edit_touzimoney.getText().toString().trim();
                if (TextUtils.isEmpty(str_amount)) {
                    Toast.makeText(getActivity(), "请输入投资金额！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Each failed check shows a toast and breaks out of the switch, so no request is
                // sent until every required field passes, in the order checked here.
                double amount;
                try {
                    amount=CommonUtil.getTwoPoint(Double.parseDouble(str_amount));
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "请输入正确的投资金额！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The income type is read from the label text that the income popup sets, not from
                // a stored code.
                String str_incomeType = txt_shouyitype.getText().toString().trim();
                if (TextUtils.isEmpty(str_incomeType)) {
                    Toast.makeText(getActivity(), "请选择收益类型！", Toast.LENGTH_SHORT).show();
                    break;
                }
                int incomeType = 0;
                double rate = 0,minRate=0,maxRate = 0;
                // The label "固定收益" maps to code 1 and needs only the fixed rate. Any other
                // non-empty text maps to code 2 and needs both the minimum and the maximum. The
                // rates of the branch not taken stay 0 and are still sent.
                if (str_incomeType.equals("固定收益")) {
                    incomeType = 1;
                    String str_rate = edit_fixrate.getText().toString().trim();
                    if (TextUtils.isEmpty(str_rate)) {
                        Toast.makeText(getActivity(), "请输入固定年化收益率！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    try {
                        rate = CommonUtil.getTwoPoint(Double.parseDouble(str_rate));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "请输入正确的固定年化收益率！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {
                    // Both floating rates are parsed before either is passed through getTwoPoint,
                    // so one bad value rejects the pair.
                    incomeType = 2;
                    String str_minRate = edit_jyb_minrate.getText().toString().trim();
                    String str_maxRate = edit_jyb_maxrate.getText().toString().trim();
                    if (TextUtils.isEmpty(str_minRate)||TextUtils.isEmpty(str_maxRate)) {
                        Toast.makeText(getActivity(), "请输入浮动年化收益率！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    try {
                        minRate = Double.parseDouble(str_minRate);
                        maxRate = Double.parseDouble(str_maxRate);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "请输入正确的浮动年化收益率！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    minRate=CommonUtil.getTwoPoint(minRate);
                    maxRate=CommonUtil.getTwoPoint(maxRate);
                }
                String str_financeType = txt_chanpinleixing.getText().toString().trim();
                if (TextUtils.isEmpty(str_financeType)) {
                    Toast.makeText(getActivity(), "请选择产品类型！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the label text is checked here, to see whether a date was picked. The value
                // actually sent is rebuilt from the year, month and day fields.
                String str_buydate=txt_jyb_datepicker.getText().toString().trim();
                System.out.println(">>>>>>str_buydate>>>>>"+str_buydate);
                int financeType = 0,investDuration=0, isCompoundInteres=0;
                long investDate=0;
                // The label "活期" gives finance type 2 and requires a buy date and a compound
                // choice, with the duration left at 0. Any other type gives 1 and requires an
                // integer duration, while the date is optional and the compound flag stays 0.
                if (str_financeType.equals("活期")) {
                    if (TextUtils.isEmpty(str_buydate)) {
                        Toast.makeText(getActivity(), "请选择购买日期！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                	financeType = 2;
					// month is zero-based, so it is shifted by one for the string. With month 2
					// and day 5 the string ends in "-3-5". The result of DateUtils.getStringToDate
					// is divided by 1000 before sending.
					investDate=(DateUtils.getStringToDate(year+"-"+(month+1)+"-"+day))/1000;
                    String str_isCompoundInteres = txt_lixifutou.getText().toString().trim();
                    if (TextUtils.isEmpty(str_isCompoundInteres)) {
                        Toast.makeText(getActivity(), "请选择利息复投！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Only the exact text "复投" sets the flag to 1. "不复投" or any other text sends
                    // 0.
                    if (str_isCompoundInteres.equals("复投")) {
                        isCompoundInteres = 1;
                    } else {
                        isCompoundInteres = 0;
                    }
                } else {
                	// For fixed-term products an unpicked date is sent as 0. handler1 reads 0 back
                	// as "no date" when a bill is loaded.
                	if (TextUtils.isEmpty(str_buydate)) {
                        investDate=0;
                    } else {
                    	investDate=(DateUtils.getStringToDate(year+"-"+(month+1)+"-"+day))/1000;
                    }
                    financeType = 1;
                    String str_investDuration = edit_touziqixian.getText().toString().trim();
                    if (TextUtils.isEmpty(str_investDuration)) {
                        Toast.makeText(getActivity(), "请输入投资期限！", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        try {
                            // A non-integer duration such as "3.5" fails Integer.parseInt and
                            // stops the submit with a toast.
                            investDuration = Integer.parseInt(str_investDuration);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), "请输入正确的投资期限！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                }
              
                // Status text is required in both modes. In add mode the sent status stays 1
                // whatever the label says.
                String str_status = txt_jyb_state.getText().toString().trim();
                if (TextUtils.isEmpty(str_status)) {
                    Toast.makeText(getActivity(), "请选择投资状态！", Toast.LENGTH_SHORT).show();
                    break;
                }

                String remark = edit_mark.getText().toString().trim();
                if (TextUtils.isEmpty(remark)) {
                    remark = "";
                } else {
                    // The regex removes every whitespace character, not only the ends, so "a b\nc"
                    // becomes "abc". An empty remark is sent as an empty string.
                    remark = remark.replaceAll("\\s*", "");
                }

               
                // The mode is checked again here because add and edit call different endpoints,
                // and only edit sends orderId as id.
                if (from.equals("addonebill")) {
                    int status = 1;
                    addBank(token, source, versionName, platFormName, productName, amount, incomeType, rate, minRate, maxRate, financeType,isCompoundInteres, investDuration,investDate, remark, status);
                } else {
                    int status;
                    // Only the exact text "进行中" maps to 1. Any other status text, including "已完成",
                    // maps to 2.
                    if (str_status.equals("进行中")) {
                        status = 1;
                    } else {
                        status = 2;
                    }
                    editBank(token, source, versionName, platFormName, productName, amount, incomeType, rate, minRate, maxRate, financeType,isCompoundInteres, investDuration,investDate, remark, status, orderId);
                }
                break;
            case R.id.rela_chanpinleixing:
                if (popwindow_chanpinleixing != null && popwindow_chanpinleixing.isShowing()) {
                    popwindow_chanpinleixing.dismiss();
                } else {
                    createPopupWindowChanPinLeiXingView();
                    popwindow_chanpinleixing.showAsDropDown(v);
                }
                break;
            case R.id.rela_lixifutou:
                if (popwindow_lixifutou != null && popwindow_lixifutou.isShowing()) {
                    popwindow_lixifutou.dismiss();
                } else {
                    createPopupWindowLiXiFuTouView();
                    popwindow_lixifutou.showAsDropDown(v);
                }
                break;
            case R.id.rela_shouyitype:
                if (popwindow_shouyileixing != null && popwindow_shouyileixing.isShowing()) {
                    popwindow_shouyileixing.dismiss();
                } else {
                    createPopupWindowShouYiLeiXingView();
                    popwindow_shouyileixing.showAsDropDown(v);
                }
                break;
            // The popup options are handled in this same switch. Choosing demand-type shows the
            // compound row and hides the duration row.
            case R.id.txt_jyb_huoqi:
                txt_chanpinleixing.setText("活期");
                // The duration of the other type is cleared so that switching back to fixed-term
                // requires a fresh entry instead of keeping a stale value.
                edit_touziqixian.setText("");
                rela_jyb_lixifutou.setVisibility(View.VISIBLE);
                txt_lixifutou1.setVisibility(View.VISIBLE);
                rela_lixifutou.setVisibility(View.VISIBLE);
                view_jyb_lixifutou.setVisibility(View.VISIBLE);

                txt_touziqixian1.setVisibility(View.GONE);
                rela_touziqixian.setVisibility(View.GONE);
                popwindow_chanpinleixing.dismiss();
                break;
            case R.id.txt_jyb_dingqi:
                txt_chanpinleixing.setText("定期");
                // The compound choice is cleared so that switching back to demand-type makes the
                // user pick it again before submit.
                txt_lixifutou.setText("");
                rela_jyb_lixifutou.setVisibility(View.VISIBLE);
                txt_touziqixian1.setVisibility(View.VISIBLE);
                rela_touziqixian.setVisibility(View.VISIBLE);
                view_jyb_lixifutou.setVisibility(View.VISIBLE);
                txt_lixifutou1.setVisibility(View.GONE);
                rela_lixifutou.setVisibility(View.GONE);
                popwindow_chanpinleixing.dismiss();
                break;
            case R.id.txt_jyb_futou:
                txt_lixifutou.setText("复投");
                popwindow_lixifutou.dismiss();
                break;
            case R.id.txt_jyb_bufutou:
                txt_lixifutou.setText("不复投");
                popwindow_lixifutou.dismiss();
                break;
            case R.id.txt_jyb_finish:
                // Each option only sets the label text and closes its popup. Submit maps that text
                // to the numeric status.
                txt_jyb_state.setText("已完成");
                popupwindow_state.dismiss();
                break;
            case R.id.txt_jyb_jinxinghzhong:
                txt_jyb_state.setText("进行中");
                popupwindow_state.dismiss();
                break;
            case R.id.txt_jyb_fixincome:
            	txt_shouyitype.setText("固定收益");
            	// Floating rates are cleared when fixed income is chosen, and the fixed rate is
            	// cleared in the opposite case, so re-selecting a type starts from empty inputs.
            	edit_jyb_minrate.setText("");
            	edit_jyb_maxrate.setText("");
                rela_jyb_rate.setVisibility(View.VISIBLE);
                txt_rate1.setVisibility(View.VISIBLE);
                rela_fixrate.setVisibility(View.VISIBLE);
                view_jyb_rate.setVisibility(View.VISIBLE);
                line_floatrate.setVisibility(View.GONE);
                popwindow_shouyileixing.dismiss();
                break;
            case R.id.txt_jyb_floatincome:
            	txt_shouyitype.setText("浮动收益");
            	edit_fixrate.setText("");
                rela_jyb_rate.setVisibility(View.VISIBLE);
                txt_rate1.setVisibility(View.VISIBLE);
                rela_fixrate.setVisibility(View.GONE);
                view_jyb_rate.setVisibility(View.VISIBLE);
                line_floatrate.setVisibility(View.VISIBLE);
                popwindow_shouyileixing.dismiss();
                break;
        }
    }
    
    /**
     * Sends a new bill. The same values go both into a map that is signed and into the query
     * string, so the text in each must match, and adding a parameter means adding it in both
     * places.
     */
    private void addBank(String token,String source,String versionName,String platFormName,String productName,double amount,int incomeType,double rate,double minRate,double maxRate,int financeType,
    		int isCompoundInteres, int investDuration,long investDate,String remark,int status){
    	// This reads the token afresh from preferences, and that value is what gets signed and
    	// sent.
    	String spToken = sp.getString("token", "");
		// The request uses a 16000 timeout, no HTTP caching and zero retries, so a failed send is
		// reported once and is not repeated.
		HttpUtils httpUtils = new HttpUtils(16000);  
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// The timestamp is in seconds because of the division by 1000, and it is part of the
		// signed map.
		long timeSpan = System.currentTimeMillis() / 1000;
		String md5 = "";
		// Every query parameter except MD5 goes into this map. Income is fixed to "0" in both the
		// map and the URL.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", spToken);
		map.put("source", source);
		map.put("version", versionName);
		map.put("PlatFormName", platFormName);
		map.put("ProductName", productName);
		map.put("Amount", String.valueOf(amount));
		map.put("IncomeType",String.valueOf(incomeType));
		map.put("Rate", String.valueOf(rate));
		map.put("MinRate", String.valueOf(minRate));
		map.put("MaxRate", String.valueOf(maxRate));
		map.put("FinanceType", String.valueOf(financeType));
		map.put("IsCompoundInteres", String.valueOf(isCompoundInteres));
		map.put("InvestDuration", String.valueOf(investDuration));
		map.put("InvestDate", String.valueOf(investDate));
		map.put("Remark", remark);
		map.put("Status", String.valueOf(status));
		map.put("Income", "0");
		map.put("timespan", String.valueOf(timeSpan));
		try {
			// The signature is computed over the raw, unencoded values. If MD5 is unavailable, md5
			// stays empty and the request still goes out.
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Encoding comes after signing so that the digest covers the original text. Only the
		// token, the two names and the remark are encoded; source and version are put into the URL
		// as they are.
		try {
			spToken = URLEncoder.encode(spToken, "UTF-8");
			platFormName = URLEncoder.encode(platFormName, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Each double is concatenated with the same text that String.valueOf produced for the map,
		// so Amount 1000.0 appears as "1000.0" in both.
		String url = "https://api.backend.example/api/addBank?token="+spToken+"&source="+source+"&version="+versionName+"&PlatFormName="+platFormName+"&ProductName="+productName+"&Amount="+amount+"&IncomeType="+incomeType+"&Rate="+rate+"&MinRate="+minRate+"&MaxRate="+maxRate+"&FinanceType="+financeType+"&IsCompoundInteres="+isCompoundInteres+"&InvestDuration="+investDuration+"&InvestDate="+investDate+"&Remark="+remark+"&Status="+status+"&Income="+"0"+"&timespan="+timeSpan+"&MD5="+md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					// 开始请求
					@Override
					public void onStart() {
				        // The progress dialog is shown only if it is not already up, so a second
				        // submit does not stack dialogs.
				        if(!progressDialog.isShowing()){
				        	progressDialog.show();
				        }
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The dialog is dismissed first, and a detached fragment then returns
						// early, because a toast needs a live activity.
						if(getActivity() == null){
							return;
						}
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						String result = resultInfo.result;
						System.out.println(">>>addyhlc result>>>>"+result);
						if(getActivity() == null){
							return;
						}
						// An empty body dismisses the dialog and does nothing else, so the
						// activity stays open without a message.
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject jb=new JSONObject(result);
								// Only success equal to 1 counts as success. A missing key or a
								// body that is not JSON throws, and the catch only prints the
								// error.
								Boolean mySuccess = jb.getInt("success")==1;
								if(mySuccess){
								Toast.makeText(getActivity(), "新增记一笔成功", Toast.LENGTH_SHORT).show();
								// After an add, the main screen is switched to its second tab
								// through the static MainActivity.instance before this activity
								// finishes.
								MainActivity.instance.radioGroup.check(R.id.rb_second);
								getActivity().finish();
								}else{
									String message=jb.getString("message");
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
    }
    
/**
 * Same signing and URL building as addBank, with the bill's id added to both the map and the
 * query. On success it finishes without switching tabs.
 */
private void editBank(String token,String source,String versionName,String platFormName,String productName,double amount,int incomeType,double rate,double minRate,double maxRate,int financeType,
    		int isCompoundInteres, int investDuration,long investDate,String remark,int status,int id){
    	// As in addBank, the signed and sent token comes from preferences, not from the token
    	// argument.
    	String spToken = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);  
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		String md5 = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", spToken);
		map.put("source", source);
		map.put("PlatFormName", platFormName);
		map.put("version", versionName);
		map.put("ProductName", productName);
		map.put("Amount", String.valueOf(amount));
		map.put("IncomeType",String.valueOf(incomeType));
		map.put("Rate", String.valueOf(rate));
		map.put("MinRate", String.valueOf(minRate));
		map.put("MaxRate", String.valueOf(maxRate));
		map.put("FinanceType", String.valueOf(financeType));
		map.put("IsCompoundInteres", String.valueOf(isCompoundInteres));
		map.put("InvestDuration", String.valueOf(investDuration));
		map.put("InvestDate", String.valueOf(investDate));
		map.put("Remark", remark);
		map.put("Status", String.valueOf(status));
		// The id is the orderId taken from the intent in onCreateView and is part of the signed
		// map.
		map.put("id", String.valueOf(id));
		map.put("Income", "0");
		map.put("timespan", String.valueOf(timeSpan));
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			spToken = URLEncoder.encode(spToken, "UTF-8");
			platFormName = URLEncoder.encode(platFormName, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.backend.example/api/updateBank?token="+spToken+"&source="+source+"&version="+versionName+"&PlatFormName="+platFormName+"&ProductName="+productName+"&Amount="+amount+"&IncomeType="+incomeType+"&Rate="+rate+"&MinRate="+minRate+"&MaxRate="+maxRate+"&FinanceType="+financeType+"&IsCompoundInteres="+isCompoundInteres+"&InvestDuration="+investDuration+"&InvestDate="+investDate+"&Remark="+remark+"&Status="+status+"&id="+id+"&Income="+"0"+"&timespan="+timeSpan+"&MD5="+md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					// 开始请求
					@Override
					public void onStart() {
				        if(!progressDialog.isShowing()){
				        	progressDialog.show();
				        }
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						if(getActivity() == null){
							return;
						}
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						String result = resultInfo.result;
						System.out.println(">>>updateyhlc result>>>>"+result);
						if(getActivity() == null){
							return;
						}
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject jb=new JSONObject(result);
								Boolean mySuccess = jb.getInt("success")==1;
								if(mySuccess){
								Toast.makeText(getActivity(), "修改记一笔成功", Toast.LENGTH_SHORT).show();
								// Finishing returns to the previous screen, which is expected to
								// show the edited bill.
								getActivity().finish();
								}else{
									String message=jb.getString("message");
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
    }
    // 选择购买日期的DatePickerDialog组件
    DatePickerDialog dpd;

    // 定义DatePickerDialog组件的设置按钮的事件监听器
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        // Saves the picked date into the shared fields that submit uses. monthOfYear arrives
        // zero-based and is kept that way.
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            // These writes also change where the dialog opens next time, because onClick opens it
            // on these fields.
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            updateDate();
        }

        // 选定日期后，更新日期显示
        private void updateDate() {
            // 在TextView上显示日期
            txt_jyb_datepicker.setText(new StringBuilder().append(year).append("年").append(month + 1).append("月").append(day).append("日").toString());
        }

    };

    /**
     * Each builder in this group creates a full-width popup whose two options are indented past
     * the caption label and stacked one below the other. Each also sets this fragment as their
     * click listener, so the choice is handled in onClick.
     */
    private void createPopupWindowLiXiFuTouView() {
        View customView = View.inflate(getActivity(), R.layout.pop_jyb_lixifutou, null);
        popwindow_lixifutou = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The caption's measured width is only known after layout, so the indent is correct once
        // the form has been drawn, which is before any tap can open the popup.
        width1 = txt_lixifutou1.getMeasuredWidth() + CommonUtil.dip2px(getActivity(), 30);
        LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.leftMargin = width1;
        txt_jyb_futou = (TextView) customView.findViewById(R.id.txt_jyb_futou);
        txt_jyb_futou.setLayoutParams(params1);

        LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.leftMargin = width1;
        // The second option is placed below the first with RelativeLayout.BELOW, so both must live
        // in the same RelativeLayout parent.
        params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_futou);
        txt_jyb_bufutou = (TextView) customView.findViewById(R.id.txt_jyb_bufutou);
        txt_jyb_bufutou.setLayoutParams(params2);
        txt_jyb_futou.setOnClickListener(this);
        txt_jyb_bufutou.setOnClickListener(this);
        // Being focusable and having a background drawable lets the popup close on an outside
        // touch or the back key.
        popwindow_lixifutou.setFocusable(true);
        popwindow_lixifutou.setBackgroundDrawable(new PaintDrawable());
    }

    /**
     * Demand-type and fixed-term options. Their clicks switch which of the duration row and the
     * compound row is visible.
     */
    private void createPopupWindowChanPinLeiXingView() {
        View customView = View.inflate(getActivity(), R.layout.pop_jyb_chanpinleixing, null);
        popwindow_chanpinleixing = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        width1 = txt_chanpinleixing1.getMeasuredWidth() + CommonUtil.dip2px(getActivity(), 30);
        LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.leftMargin = width1;
        txt_jyb_huoqi = (TextView) customView.findViewById(R.id.txt_jyb_huoqi);
        txt_jyb_huoqi.setLayoutParams(params1);

        LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.leftMargin = width1;
        params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_huoqi);
        txt_jyb_dingqi = (TextView) customView.findViewById(R.id.txt_jyb_dingqi);
        txt_jyb_dingqi.setLayoutParams(params2);
        txt_jyb_dingqi.setOnClickListener(this);
        txt_jyb_huoqi.setOnClickListener(this);
        popwindow_chanpinleixing.setFocusable(true);
        popwindow_chanpinleixing.setBackgroundDrawable(new PaintDrawable());
    }

    /**
     * Fixed-income and floating-income options. Their clicks switch between the single rate field
     * and the min/max pair.
     */
    private void createPopupWindowShouYiLeiXingView() {
        View customView = View.inflate(getActivity(), R.layout.pop_jyb_shouyileixing, null);
        popwindow_shouyileixing = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        width1 = txt_shouyitype1.getMeasuredWidth() + CommonUtil.dip2px(getActivity(), 30);
        LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.leftMargin = width1;
        txt_jyb_fixincome = (TextView) customView.findViewById(R.id.txt_jyb_fixincome);
        txt_jyb_fixincome.setLayoutParams(params1);

        LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.leftMargin = width1;
        params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_fixincome);
        txt_jyb_floatincome = (TextView) customView.findViewById(R.id.txt_jyb_floatincome);
        txt_jyb_floatincome.setLayoutParams(params2);
        txt_jyb_floatincome.setOnClickListener(this);
        txt_jyb_fixincome.setOnClickListener(this);
        popwindow_shouyileixing.setFocusable(true);
        popwindow_shouyileixing.setBackgroundDrawable(new PaintDrawable());
    }

    /**
     * creat the popupwindow about select the order state
     */
    private void createPopupWindowStateView() {
        // Finished and in-progress options, only reachable in edit mode because the status row is
        // hidden in add mode.
        View customView = View.inflate(getActivity(), R.layout.pop_jyb_orderstate, null);
        popupwindow_state = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        width1 = txt_state1.getMeasuredWidth() + CommonUtil.dip2px(getActivity(), 30);
        LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.leftMargin = width1;
        txt_jyb_finish = (TextView) customView.findViewById(R.id.txt_jyb_finish);
        txt_jyb_finish.setLayoutParams(params1);

        LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.leftMargin = width1;
        params2.addRule(RelativeLayout.BELOW, R.id.txt_jyb_finish);
        txt_jyb_jinxinghzhong = (TextView) customView.findViewById(R.id.txt_jyb_jinxinghzhong);
        txt_jyb_jinxinghzhong.setLayoutParams(params2);
        txt_jyb_jinxinghzhong.setOnClickListener(this);
        txt_jyb_finish.setOnClickListener(this);
        popupwindow_state.setFocusable(true);
        popupwindow_state.setBackgroundDrawable(new PaintDrawable());
    }

    /**
     * fills the form with the loaded bill
     */
    private Handler handler1 = new Handler() {
        // Receives the bill from getOfflineBillByID and mirrors it into the form, setting the same
        // visibility the popups would set for each choice. This way a submit without changes sends
        // the loaded values back.
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a JiYiBiNewBean. The product type is pushed back into the host
            // activity because submit reads it from there.
            jybNewBean = (JiYiBiNewBean) msg.obj;
            ((AddOneBillNewActivity) getActivity()).setproductType(jybNewBean.productType);
            edit_jyb_yinhangmingcheng.setText(jybNewBean.platFormName);
            edit_jyb_chanpinmingcheng.setText(jybNewBean.productName);
            // The amount arrives as a string and is parsed and passed through getTwoPoint before
            // display, the same as the rates below.
            double dou_amount=Double.parseDouble(jybNewBean.amount);
            dou_amount=CommonUtil.getTwoPoint(dou_amount);
            edit_touzimoney.setText(String.valueOf(dou_amount));
            String str_shouyitype;
            // Codes map back to labels: incomeType "1" is fixed and anything else is floating;
            // financeType "1" is fixed-term and anything else is demand-type.
            if (jybNewBean.incomeType.equals("1")) {
                str_shouyitype = "固定收益";
                rela_jyb_rate.setVisibility(View.VISIBLE);
                txt_rate1.setVisibility(View.VISIBLE);
                rela_fixrate.setVisibility(View.VISIBLE);
                view_jyb_rate.setVisibility(View.VISIBLE);
                line_floatrate.setVisibility(View.GONE);
                double dou_rate = Double.parseDouble(jybNewBean.rate);
                dou_rate=CommonUtil.getTwoPoint(dou_rate);
                edit_fixrate.setText(dou_rate + "");
            } else {
                str_shouyitype = "浮动收益";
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
            txt_shouyitype.setText(str_shouyitype);

            String str_chanpintype;
            if (jybNewBean.financeType.equals("1")) {
                str_chanpintype = "定期";
                rela_jyb_lixifutou.setVisibility(View.VISIBLE);
                txt_touziqixian1.setVisibility(View.VISIBLE);
                rela_touziqixian.setVisibility(View.VISIBLE);
                view_jyb_lixifutou.setVisibility(View.VISIBLE);
                txt_lixifutou1.setVisibility(View.GONE);
                rela_lixifutou.setVisibility(View.GONE);
                edit_touziqixian.setText(jybNewBean.investDuration);
            } else {
                str_chanpintype = "活期";
                rela_jyb_lixifutou.setVisibility(View.VISIBLE);
                txt_lixifutou1.setVisibility(View.VISIBLE);
                rela_lixifutou.setVisibility(View.VISIBLE);
                view_jyb_lixifutou.setVisibility(View.VISIBLE);
                txt_touziqixian1.setVisibility(View.GONE);
                rela_touziqixian.setVisibility(View.GONE);
                String str_lixifutou;
                // Only "0" shows as "不复投"; any other code shows as "复投", which matches how submit
                // maps the labels back to 0 and 1.
                if (jybNewBean.isCompoundInteres.equals("0")) {
                    str_lixifutou = "不复投";
                } else {
                    str_lixifutou = "复投";
                }
                txt_lixifutou.setText(str_lixifutou);
            }
            txt_chanpinleixing.setText(str_chanpintype);

            String str_status;
            // Status "1" shows as in progress and any other code as finished, the reverse of the
            // mapping used on submit.
            if (jybNewBean.status.equals("1")) {
                str_status = "进行中";
            } else {
                str_status = "已完成";
            }
            txt_jyb_state.setText(str_status);
            edit_mark.setText(jybNewBean.remark);
            String str_investDate=jybNewBean.investDate;
            System.out.println(">>>>>>>>>>shijaiin>>>>>>"+str_investDate);
            // An investDate of "0" means no date was stored. The date label then stays empty, and
            // the fields keep today's date from onCreateView.
            if(!str_investDate.equals("0")){
            	 	str_investDate=DateUtils.getOnlyDate(str_investDate);
                 	System.out.println(">>>>>str_investDate>>>>>"+str_investDate);
                  	// getOnlyDate's result is split on "-", so it must have year, month and day
                  	// parts in that order, or the indexing below throws.
                  	String[] date = str_investDate.split("-");
                  	String str_year = date[0];
                  	String str_month = date[1];
                  	String str_day = date[2];
                  	year = Integer.parseInt(str_year);
                  	// The month is made zero-based again so that the picker and submit see the
                  	// same convention as onDateSet. Parts "03" and "05" give month 2 and day 5.
                  	month = Integer.parseInt(str_month) - 1;
                  	day = Integer.parseInt(str_day);
                  	// The label is built from the split strings as they are, so any leading zeros
                  	// stay in the text, while the fields hold the parsed integers.
                  	String str_date= str_year + "年" + str_month + "月" + str_day + "日";
                    txt_jyb_datepicker.setText(str_date);
            }
             
        };
    };
}

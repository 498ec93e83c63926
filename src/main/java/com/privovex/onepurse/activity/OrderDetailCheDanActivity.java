/*
 * Shows the detail of one order, fetched once when the screen is created. onCreate reads the saved
 * token, the app's source and version, and the order id and duration from the launching intent,
 * then starts a signed GET request. The duration picks the endpoint and the bean type: 1 or more
 * means the regular-order call and OrderRegularBean, anything lower means the demand-order call
 * and OrderDemandBean. A successful response is parsed, stored in bean1 or bean2, and posted to
 * the handler, which fills the views. Clicks open the product detail once a bean is loaded, open
 * the recharge screen, or close the screen.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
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
import com.privovex.onepurse.bean.OrderDemandBean;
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
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单已撤单详情
 */
public class OrderDetailCheDanActivity extends Activity implements View.OnClickListener {

    private MyApplication myApplication;
    private SharedPreferences sp;
    private String token;
    private MyProgressDialog progressDialog;
    private String source;
    private String versionName;
    /**
     * Order id from the launching intent; 0 when the extra is absent.
     */
    private int productOrderID;
    /**
     * Selects the order kind everywhere: at least 1 means regular data in bean1, otherwise demand
     * data in bean2.
     */
    private int orderDuration;
    private ImageView iv_orderdetail_back;
    private TextView txt_order_chedan_platform;
    private TextView txt_order_chedan_productName;
    private RelativeLayout rela_order_chedan_1;
    private TextView txt_order_chedan_zongshouyi;
    private TextView txt_order_chedan_rate;
    private TextView txt_order_chedan_orderAmount;
    private TextView txt_order_chedan_fukuanDate;
    private TextView txt_order_chedan_endDate;
    private TextView txt_order_chedan_reason;
    /**
     * Null until the matching response has been parsed; onClick checks this before using it.
     */
    private OrderRegularBean bean1;
    private OrderDemandBean bean2;
    private TextView txt_jump_yue;
    private TextView txt_yifukuan_date;
    private TextView txt_chedan_date;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. what == 1 carries an OrderRegularBean; any other value is treated as an
     * OrderDemandBean.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                bean1 = (OrderRegularBean) msg.obj;
                // An experience order shows a fixed label in place of the platform name.
                if (bean1.isExperience==1){
                    txt_order_chedan_platform.setText("[ 体验标 ]");
                }else {
                    txt_order_chedan_platform.setText("[ " + bean1.platFormName + " ]");
                }
                txt_order_chedan_productName.setText(bean1.productName);
                String rate;
                // Equal bounds show a single rate, so min "8" and max "8" give "8%", while min "6"
                // and max "8" give "6%-8%".
                if (bean1.maxRate.equals(bean1.minRate)) {
                    rate = bean1.minRate + "%";
                } else {
                    rate = bean1.minRate + "%" + "-" + bean1.maxRate + "%";
                }
                // Both short date labels are made visible here, when data are filled in.
                txt_yifukuan_date.setVisibility(View.VISIBLE);
                txt_chedan_date.setVisibility(View.VISIBLE);
                txt_yifukuan_date.setText(DateUtils.getTimemd(bean1.payTime));
                txt_chedan_date.setText(DateUtils.getTimemd(bean1.endTime));
                txt_order_chedan_rate.setText("年化收益率" + rate);
                txt_order_chedan_orderAmount.setText(bean1.amount + "元");
                txt_order_chedan_fukuanDate.setText(DateUtils.getOnlyDate(bean1.payTime));
                txt_order_chedan_endDate.setText(DateUtils.getOnlyDate(bean1.endTime));
                txt_order_chedan_reason.setText(bean1.remark);
            } else {
                bean2 = (OrderDemandBean) msg.obj;
                // The demand branch has no experience check and always shows the platform name.
                txt_order_chedan_platform.setText("[ " + bean2.platFormName + " ]");
                txt_order_chedan_productName.setText(bean2.productName);
                String rate;
                if (bean2.maxRate.equals(bean2.minRate)) {
                    rate = bean2.minRate + "%";
                } else {
                    rate = bean2.minRate + "%" + "-" + bean2.maxRate + "%";
                }
                txt_yifukuan_date.setVisibility(View.VISIBLE);
                txt_chedan_date.setVisibility(View.VISIBLE);
                txt_yifukuan_date.setText(DateUtils.getTimemd(bean2.payTime));
                txt_chedan_date.setText(DateUtils.getTimemd(bean2.endTime));
                txt_order_chedan_rate.setText("年化收益率" + rate);
                txt_order_chedan_orderAmount.setText(bean2.amount + "元");
                txt_order_chedan_fukuanDate.setText(DateUtils.getOnlyDate(bean2.payTime));
                txt_order_chedan_endDate.setText(DateUtils.getOnlyDate(bean2.endTime));
                txt_order_chedan_reason.setText(bean2.remark);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_orderdetail_chedan);
        progressDialog = new MyProgressDialog(OrderDetailCheDanActivity.this);
        // Outside taps cannot dismiss the loading dialog while the request runs.
        progressDialog.setCanceledOnTouchOutside(false);
        txt_order_chedan_platform = (TextView) findViewById(R.id.txt_order_chedan_platform);
        txt_order_chedan_productName = (TextView) findViewById(R.id.txt_order_chedan_productName);
        txt_order_chedan_zongshouyi = (TextView) findViewById(R.id.txt_order_chedan_zongshouyi);
        txt_order_chedan_rate = (TextView) findViewById(R.id.txt_order_chedan_rate);
        txt_order_chedan_orderAmount = (TextView) findViewById(R.id.txt_order_chedan_orderAmount);
        txt_order_chedan_fukuanDate = (TextView) findViewById(R.id.txt_order_chedan_fukuanDate);

        txt_order_chedan_endDate = (TextView) findViewById(R.id.txt_order_chedan_endDate);
        txt_order_chedan_reason = (TextView) findViewById(R.id.txt_order_chedan_reason);
        txt_jump_yue = (TextView) findViewById(R.id.txt_jump_yue);
        txt_jump_yue.setOnClickListener(this);
        txt_yifukuan_date = (TextView) findViewById(R.id.txt_yifukuan_date);
        txt_chedan_date = (TextView) findViewById(R.id.txt_chedan_date);

        rela_order_chedan_1 = (RelativeLayout) findViewById(R.id.rela_order_chedan_1);
        rela_order_chedan_1.setOnClickListener(this);
        iv_orderdetail_back = (ImageView) findViewById(R.id.iv_orderdetail_back);
        iv_orderdetail_back.setOnClickListener(this);
        myApplication = (MyApplication) getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        token = sp.getString("token", "");
        productOrderID = getIntent().getIntExtra("productOrderID", 0);
        // Read before the request because it decides both the endpoint and how the response is
        // parsed.
        orderDuration = getIntent().getIntExtra("orderDuration", 0);
        getOrderDetailCheDan(productOrderID, orderDuration, source, token, versionName);
    }

    /**
     * 获取撤单详情
     */
    private void getOrderDetailCheDan(int productorderid, final int orderDuration,
                                         String source, String token, String versionName) {

        // The token is read again from preferences here, and this copy is both signed and sent.
        String encodedToken = sp.getString("token", "");
        // A 16000 ms timeout, with both cache expiries set to 0 so each call reaches the server
        // rather than a cached reply.
        HttpUtils httpUtils = new HttpUtils(16000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        // 设置超时重试的次数，0就是不重试，3就是重试3次
        httpUtils.configRequestRetryCount(0);
        // Seconds since the epoch; it is both signed and sent as timespan.
        long timespan = System.currentTimeMillis() / 1000;
        String md5 = "";
        // The signature map holds the raw token. The URL gets the encoded token only after the MD5
        // is computed, so moving the encoding earlier would sign different text.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(productorderid));
        map.put("token", encodedToken);
        map.put("source", source);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timespan));
        try {
            String sn = CommonUtil.getSnString(map);
            md5 = CommonUtil.Md5(sn);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            encodedToken = URLEncoder.encode(encodedToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "";
        // Any duration below 1, including the 0 default for a missing extra, goes to the demand
        // endpoint.
        if (orderDuration >= 1) {
            url = "https://api.purse.example/api/getOrderDetailRegular" + "?" +
                    "id=" + productorderid + "&" +
                    "source=" + source + "&" +
                    "token=" + encodedToken + "&" +
                    "version=" + versionName + "&" +
                    "timespan=" + timespan + "&" +
                    "MD5=" + md5;
        } else {
            url = "https://api.purse.example/api/getOrderDetailDemand" + "?" +
                    "id=" + productorderid + "&" +
                    "source=" + source + "&" +
                    "token=" + encodedToken + "&" +
                    "version=" + versionName + "&" +
                    "timespan=" + timespan + "&" +
                    "MD5=" + md5;
        }
        // onStart shows the dialog, and each of onSuccess and onFailure dismisses it before doing
        // anything else.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A network or HTTP failure only shows a toast; nothing is retried because the
                // retry count is 0.
                Toast.makeText(OrderDetailCheDanActivity.this, "服务器返回数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String result = responseInfo.result;
                // An empty body is ignored after the dialog closes, so the views keep their layout
                // defaults.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    try {
                        JSONObject jb = new JSONObject(result);
                        // A missing "success" key throws and reaches the catch below; any value
                        // other than 1 is dropped with no message.
                        int success = jb.getInt("success");
                        if (success == 1) {
                            JSONObject ja = jb.getJSONObject("data");
                            Message message = Message.obtain();
                            // Uses the same final orderDuration that chose the endpoint, so the
                            // bean type matches the response.
                            if (orderDuration >= 1) {
                                bean1 = gson.fromJson(ja.toString(), OrderRegularBean.class);
                                message.what = 1;//定期
                                message.obj = bean1;
                            } else {
                                bean2 = gson.fromJson(ja.toString(), OrderDemandBean.class);
                                message.what = 2;//活期
                                message.obj = bean2;
                            }
                            // The bean is already stored here, and the handler stores it again
                            // when it fills the views.
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // Also catches Gson parse errors, since the catch is for Exception.
                        Toast.makeText(OrderDetailCheDanActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_orderdetail_back:
                finish();
                break;
            // Before the response arrives the bean is null and the click does nothing.
            case R.id.rela_order_chedan_1:
                //跳转产品详情
                Intent intent_detail;
                // Tests the field set in onCreate, which holds the same value used for loading, so
                // the matching bean is read.
                if (orderDuration >= 1) {
                    // 详情尚未加载完成
                    if (bean1 == null) {
                        break;
                    }
                    intent_detail = new Intent(OrderDetailCheDanActivity.this, ProductDetailNewActivity.class);
                    // The bean holds the product id and category as strings. They are parsed to
                    // int extras under the keys "productId" and "categery".
                    intent_detail.putExtra("productId", Integer.parseInt(bean1.productID));
                    intent_detail.putExtra("categery", Integer.parseInt(bean1.productCategory));
                    } else {
                    // 详情尚未加载完成
                    if (bean2 == null) {
                        break;
                    }
                    intent_detail = new Intent(OrderDetailCheDanActivity.this, ProductDetailNewActivity.class);
                    intent_detail.putExtra("productId", Integer.parseInt(bean2.productID));
                    intent_detail.putExtra("categery", Integer.parseInt(bean2.productCategory));
                }

                startActivity(intent_detail);
                break;
            case R.id.txt_jump_yue:
                //跳转至余额充值
                Intent intent = new Intent(OrderDetailCheDanActivity.this, WithDrawOrRechargeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause in pairs for every screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the shared application flag each time this screen leaves the foreground.
        myApplication.fromArticle = false;
        MobclickAgent.onPause(this);
    }
}

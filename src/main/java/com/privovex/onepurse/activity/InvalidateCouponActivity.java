/*
 * Shows the user's expired coupons of one kind: rate-boost coupons when the launching intent
 * carries voucherType 3, cash vouchers otherwise. onCreate reads that kind, sets the title, wires
 * the back and retry buttons and then calls getListData. getListData signs the query parameters
 * with an MD5 over CommonUtil.getSnString and sends a GET with caching and retries off. Its
 * callback switches the screen between the progress dialog, an error text with retry button, and
 * the coupon list. The retry button repeats the same request with the fields set in onCreate.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.CouponAdapter;
import com.privovex.onepurse.bean.CouponBean;
import com.privovex.onepurse.utils.CommonUtil;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过期优惠券页面
 */
public class InvalidateCouponActivity extends Activity implements OnClickListener {
    /**
     * Value 2 selects expired coupons; it is only handed to CouponAdapter when the adapter is
     * first built and is not part of the request.
     */
    int useState = 2;
    private ImageView iv_back;
    private Button bt_again;
    private ListView lv;
    private List<CouponBean> lists;
    private CouponAdapter adapter;
    private MyProgressDialog progressDialog;
    private String token;
    private String source;
    private String versionName;
    private TextView tv_net_wrong;
    private MyApplication myApplication;
    private SharedPreferences sp;
    private int voucherType;  //3 加息券，其余为代金券
    private TextView iv_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invalidate_coupon);
        voucherType = getIntent().getIntExtra("voucherType", 0);
        iv_logo = (TextView) findViewById(R.id.iv_logo);
        if (voucherType == 3) {
            iv_logo.setText("选择加息券");
        } else {
            iv_logo.setText("选择代金券");
        }
        myApplication = (MyApplication) getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        progressDialog = new MyProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        voucherType = getIntent().getIntExtra("voucherType", 0);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);

        // A blank 30dp footer in the page background colour leaves spacing below the last coupon
        // row.
        View footView = new View(this);
        footView.setBackgroundColor(Color.parseColor("#f8f8f7"));
        // dip2px turns the 30dp height into pixels for this device's density.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 30));
        footView.setLayoutParams(lp);
        lv.addFooterView(footView);

        tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
        bt_again = (Button) findViewById(R.id.bt_again);
        bt_again.setOnClickListener(this);
        //获取优惠券
        token = sp.getString("token", "");
        //初始化数据源
        lists = new ArrayList<CouponBean>();
        // The first load starts at once; if no token was stored, the empty string is still signed
        // and sent.
        getListData(token, versionName, source, useState, voucherType);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_again:
                // getListData rereads the token from preferences, so a token saved after onCreate
                // is still the one sent.
                getListData(token, versionName, source, useState, voucherType);
                break;
        }
    }

    /**
     * 获取过期优惠券列表
     *
     * @param token
     * @param version
     * @param source
     * @param useState  2:过期优惠券
     * @param voucherType 3加息券，其余为代金券
     */
    public void getListData(String token, String version, String source, final int useState, int voucherType) {
        // This value from preferences, not the token argument, is what gets signed and put in the
        // URL.
        String user_info = sp.getString("token", "");
        HttpUtils httpUtils = new HttpUtils();
        // Zero cache expiry and zero retries make each call reach the server exactly once, so a
        // failure shows the retry button immediately.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);
        long time = System.currentTimeMillis();
        // The timestamp is whole seconds, e.g. 12345678 ms becomes 12345; the same value goes into
        // both the signature and the URL.
        long timespan = time / 1000;
        //对参数进行签名
        HashMap<String, String> map = new HashMap<String, String>();
        // This map only feeds the signature, so each value must match the one placed in the URL;
        // versionName and the version argument are the same value in both callers here.
        map.put("token", user_info);
        map.put("voucherType", String.valueOf(voucherType));
        map.put("source", source);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timespan));

        // If MD5 is unavailable the exception is only logged and the request goes out with an
        // empty MD5 parameter.
        String MD5 = "";
        try {
            String Sn = CommonUtil.getSnString(map);
            MD5 = CommonUtil.Md5(Sn);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 对token进行编码
        try {
            // Encoding happens after signing, so the signature covers the raw token while the URL
            // carries the encoded form.
            user_info = URLEncoder.encode(user_info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api4app.example/api/getOverdueVocher?token=" + user_info + "&source=" + source + "&version=" + version + "&voucherType=" + voucherType + "&timespan=" + timespan + "&MD5=" + MD5;

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The guard avoids showing the dialog twice when retry is tapped.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // All content views are hidden while loading; onFailure or onSuccess decides which
                // come back.
                bt_again.setVisibility(View.GONE);
                tv_net_wrong.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                bt_again.setVisibility(View.VISIBLE);
                tv_net_wrong.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                bt_again.setVisibility(View.GONE);
                tv_net_wrong.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                String result = arg0.result;
                try {
                    JSONObject jb = new JSONObject(result);
                    // success equal to 1 means data holds a JSON array that Gson maps into
                    // CouponBean objects.
                    if (jb.getInt("success") == 1) {
                        Gson gson = new Gson();
                        lists = gson.fromJson(jb.get("data").toString(), new TypeToken<List<CouponBean>>() {
                        }.getType());

                        // 当没有数据时，提示"没有过期优惠券"
                        if (lists.size() == 0) {
                            Toast.makeText(InvalidateCouponActivity.this, "没有过期优惠券", Toast.LENGTH_SHORT).show();
                        } else {
                            // The adapter is built on the first non-empty result; later non-empty
                            // results only call notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = new CouponAdapter(lists, InvalidateCouponActivity.this, useState);
                                lv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        //请求未成功，提示一下用户
                        String message = jb.getString("message");
                        Toast.makeText(InvalidateCouponActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing success, data or message key, lands here and
                    // shows the same error view as a network failure.
                    e.printStackTrace();
                    bt_again.setVisibility(View.VISIBLE);
                    tv_net_wrong.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
                System.out.println(">>>>>............result:" + result);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng analytics onResume and onPause calls are paired so each visit to this screen
        // is recorded as a session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

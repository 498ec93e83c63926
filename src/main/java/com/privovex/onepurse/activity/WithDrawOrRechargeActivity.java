/*
 * Shows the user's account balance and offers withdraw, recharge and transaction-record actions.
 * Each time the screen resumes, getYue sends a signed GET request for the balance. On success it
 * stores the value in myMoneyLeft and passes it through the handler, which formats it into tv_2.
 * The withdraw and recharge buttons open their screens only when the stored hasPayPwd flag is "1",
 * and they pass on the last fetched balance. Otherwise they send the user to
 * PayPasswordFindBackActivity.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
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
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class WithDrawOrRechargeActivity extends Activity implements OnClickListener
{

    /**
     * The "user_info" preferences supply the login token for the balance request and the hasPayPwd
     * flag that gates withdraw and recharge.
     */
    private SharedPreferences sp;
    private MyApplication myApplication;
    private String source;

    private String versionName;
    private MyProgressDialog progressDialog;

    private ImageView iv_back;
    private TextView tv_withdraw, tv_recharge;

    private TextView tv_2;
    private TextView tv_record;
    /**
     * Last balance returned by the server; it stays 0.0 until the first successful fetch, and that
     * value is what gets forwarded as "money_left" if the user taps before the request finishes.
     */
    private double myMoneyLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_withdraw_recharge);
        // The dialog cannot be dismissed by an outside touch, so it stays up until the balance
        // callback closes it.
        progressDialog = new MyProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        myApplication = (MyApplication) getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_record.setOnClickListener(this);
        sp.getString("phone", "");
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
        tv_withdraw.setOnClickListener(this);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_recharge.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_record.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the balance every time the screen comes
        // back to the front, for example after returning from a withdrawal or recharge.
        getYue();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:// 返回键
                finish();
                break;
            case R.id.tv_record:// 交易记录

                Intent intentConsum = new Intent(WithDrawOrRechargeActivity.this,
                        ConsumerecordActivity.class);
                startActivity(intentConsum);

                break;
            case R.id.tv_withdraw:// 提现
                // Only the exact string "1" counts as having a payment password; a missing key
                // defaults to "0" and routes the user to set one instead.
                String hasPayPwd = sp.getString("hasPayPwd", "0");
                if ("1".equals(hasPayPwd))
                {
                    Intent intent = new Intent(WithDrawOrRechargeActivity.this,
                            WithDrawActivity.class);
                    // Passed as a double extra, so the receiving screen sees the balance as of the
                    // latest completed fetch.
                    intent.putExtra("money_left", myMoneyLeft);
                    startActivity(intent);
                } else
                {
                    Toast.makeText(WithDrawOrRechargeActivity.this, "请先设置支付密码", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(WithDrawOrRechargeActivity.this,
                            PayPasswordFindBackActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_recharge:// 充值
                // Same gate as withdraw: recharge also requires the payment-password flag.
                String hasPayPwd2 = sp.getString("hasPayPwd", "0");
                if ("1".equals(hasPayPwd2))
                {
                    Intent intent = new Intent(WithDrawOrRechargeActivity.this,
                            RechargeActivity.class);
                    intent.putExtra("money_left", myMoneyLeft);
                    startActivity(intent);
                } else
                {
                    Toast.makeText(WithDrawOrRechargeActivity.this, "请先设置支付密码", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(WithDrawOrRechargeActivity.this,
                            PayPasswordFindBackActivity.class);
                    startActivity(intent);
                }
                break;

        }
    }

    private void getYue()
    {
        String token = sp.getString("token", "");
        // 16000 ms timeout, cache expiry 0 and no retries, so each balance request goes to the
        // network exactly once.
        HttpUtils httpUtils = new HttpUtils(16000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);
        // Seconds since the epoch; the same value goes into the signed map and the query string,
        // so both must stay in step.
        long timespan = System.currentTimeMillis() / 1000;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("source", source);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timespan));
        String MD5 = "";
        // The parameter map is turned into a string by CommonUtil.getSnString and hashed by
        // CommonUtil.Md5 into the MD5 query value; if NoSuchAlgorithmException is thrown, MD5
        // stays empty.
        try
        {
            String snString = CommonUtil.getSnString(map);
            MD5 = CommonUtil.Md5(snString);
        } catch (NoSuchAlgorithmException e1)
        {
            e1.printStackTrace();
        }
        try
        {
            // Encoding happens after signing, so the signature covers the raw token while the URL
            // carries the encoded form.
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        String url = "https://api4app.privovex.com/api/getUserBalance?token=" + token
                + "&source=" + source
                + "&version=" + versionName + "&timespan=" + timespan
                + "&MD5=" + MD5;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
        {

            @Override
            public void onStart()
            {
                super.onStart();
                // The check prevents a second show() if the dialog is already visible from an
                // earlier request.
                if (!progressDialog.isShowing())
                {
                    progressDialog.show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Toast.makeText(WithDrawOrRechargeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0)
            {
                // The dialog is dismissed before any parsing, so it closes even when the body is
                // empty or the JSON is bad.
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                String result = arg0.result;
                System.out.println(">>>>>rereer" + result);
                if (TextUtils.isEmpty(result))
                {
                    return;
                }
                Gson gson = new Gson();
                try
                {
                    JSONObject jb = new JSONObject(result);
                    int succ = jb.getInt("success");
                    // Only success == 1 is treated as a balance; any other value shows the
                    // server's "message". A missing field throws and ends in the parse-error
                    // toast.
                    if (1 == succ)
                    {
                        double money_left = jb.getDouble("data");
                        Message msg = Message.obtain();
                        // The field is set before the message is sent, so the button handlers see
                        // the new balance as soon as the callback runs.
                        myMoneyLeft = money_left;
                        msg.obj = money_left;
                        handler.sendMessage(msg);
                    } else
                    {
                        String messages = jb.getString("message");
                        Toast.makeText(WithDrawOrRechargeActivity.this, messages, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e)
                {
                    Toast.makeText(WithDrawOrRechargeActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Renders the balance from msg.obj with two decimals, e.g. 12.5 becomes "12.50" and 0 becomes
     * "0.00", in a larger coloured font followed by the currency unit.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            double money_left = (double) msg.obj;
            tv_2.setText(Html.fromHtml("<big><font color=#FF6A6A>"
                    + new DecimalFormat("######0.00").format(money_left) + "</font></big>元"));
        }
    };

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clears the application-wide fromArticle flag whenever this screen leaves the foreground.
        myApplication.fromArticle = false;

        MobclickAgent.onPause(this);
    }

}

/*
 * Collects a new six-digit payment password from an on-screen keypad twice and, when both entries
 * match, sends it with a validation code to the server to reset the payment password. onCreate
 * wires the keypad, the cancel button and six dot images to the shared onClick. Each key press
 * changes passwordList and then calls resetDot, which shows one dot per digit and moves between
 * the entry and confirmation phases through isNotFirst and first. A matching second entry goes to
 * resettingPayPwd, which sends a signed GET request whose callbacks show a toast, record hasPayPwd
 * on success and finish the activity in each handled outcome.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置支付密码
 */
public class PayPasswordResetActivity extends Activity implements
        View.OnClickListener {

    /**
     * Closes the screen through finish() without sending anything.
     */
    private TextView cancel;
    private MyProgressDialog progressDialog;

    /**
     * Preferences file "user_info": supplies the token at send time and receives the hasPayPwd
     * flag after a successful reset.
     */
    private SharedPreferences sp;
    private String token;
    private String versionName;
    private String source;
    private MyApplication myApplication;
    /**
     * Read from the launching intent's "validCode" extra; if the extra is absent this is null, and
     * both the signed map and the URL then carry the text "null".
     */
    private String validCode;

    private TextView tv_show;

    /**
     * Digits entered in the current phase, one single-character string each; onClick and resetDot
     * keep its size between 0 and 6.
     */
    private List<String> passwordList;

    /**
     * Dot images; they also get this activity as click listener, but onClick's default branch
     * ignores their ids.
     */
    private ImageView iv_0;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private ImageView iv_4;
    private ImageView iv_5;

    /**
     * 虚拟键盘
     */
    private ImageView pay_keyboard_zero;
    private ImageView pay_keyboard_one;
    private ImageView pay_keyboard_two;
    private ImageView pay_keyboard_three;
    private ImageView pay_keyboard_four;

    private ImageView pay_keyboard_five;
    /**
     * Despite its name, this key enters the digit "6".
     */
    private ImageView pay_keyboard_sex;
    private ImageView pay_keyboard_seven;
    private ImageView pay_keyboard_eight;
    private ImageView pay_keyboard_nine;

    /**
     * Registered for clicks, but onClick has no case for its id, so pressing it changes nothing.
     */
    private ImageView pay_keyboard_space;
    private ImageView pay_keyboard_del;

    /**
     * False while the first entry is typed, true while the confirmation entry is typed; a mismatch
     * sets it back to false.
     */
    private boolean isNotFirst = false;
    private List<ImageView> ivs;
    /**
     * The complete first entry, kept so the second entry can be compared against it.
     */
    private String first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 去掉标题
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay_password_keyboard);

        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        myApplication = (MyApplication) getApplication();

        source = myApplication.source;
        versionName = myApplication.getVersionName();
        progressDialog = new MyProgressDialog(this);
        // Keeps the dialog open while the request runs, so a tap outside cannot dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);

        Intent intent = getIntent();
        validCode = intent.getStringExtra("validCode");
        passwordList = new ArrayList<String>();
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        /**
         * 提示框
         */
        tv_show = (TextView) findViewById(R.id.tv_show);
        tv_show.setText("输入6位数支付密码");

        /**
         * 密码点
         */
        iv_0 = (ImageView) findViewById(R.id.iv_0);
        iv_0.setOnClickListener(this);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_1.setOnClickListener(this);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_2.setOnClickListener(this);
        iv_3 = (ImageView) findViewById(R.id.iv_3);
        iv_3.setOnClickListener(this);
        iv_4 = (ImageView) findViewById(R.id.iv_4);
        iv_4.setOnClickListener(this);
        iv_5 = (ImageView) findViewById(R.id.iv_5);
        iv_5.setOnClickListener(this);

        // Ordered so that index i is shown once at least i + 1 digits exist; resetDot depends on
        // this order.
        ivs = new ArrayList<ImageView>();
        ivs.add(iv_0);
        ivs.add(iv_1);
        ivs.add(iv_2);
        ivs.add(iv_3);
        ivs.add(iv_4);
        ivs.add(iv_5);

        /**
         * 虚拟键盘
         */
        pay_keyboard_zero = (ImageView) findViewById(R.id.pay_keyboard_zero);
        pay_keyboard_zero.setOnClickListener(this);

        pay_keyboard_one = (ImageView) findViewById(R.id.pay_keyboard_one);
        pay_keyboard_one.setOnClickListener(this);

        pay_keyboard_two = (ImageView) findViewById(R.id.pay_keyboard_two);
        pay_keyboard_two.setOnClickListener(this);

        pay_keyboard_three = (ImageView) findViewById(R.id.pay_keyboard_three);
        pay_keyboard_three.setOnClickListener(this);

        pay_keyboard_four = (ImageView) findViewById(R.id.pay_keyboard_four);
        pay_keyboard_four.setOnClickListener(this);

        pay_keyboard_five = (ImageView) findViewById(R.id.pay_keyboard_five);
        pay_keyboard_five.setOnClickListener(this);

        pay_keyboard_sex = (ImageView) findViewById(R.id.pay_keyboard_sex);
        pay_keyboard_sex.setOnClickListener(this);

        pay_keyboard_seven = (ImageView) findViewById(R.id.pay_keyboard_seven);
        pay_keyboard_seven.setOnClickListener(this);

        pay_keyboard_eight = (ImageView) findViewById(R.id.pay_keyboard_eight);
        pay_keyboard_eight.setOnClickListener(this);

        pay_keyboard_nine = (ImageView) findViewById(R.id.pay_keyboard_nine);
        pay_keyboard_nine.setOnClickListener(this);

        pay_keyboard_space = (ImageView) findViewById(R.id.pay_keyboard_space);
        pay_keyboard_space.setOnClickListener(this);

        pay_keyboard_del = (ImageView) findViewById(R.id.pay_keyboard_del);
        pay_keyboard_del.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.pay_keyboard_zero:
                // The size guard stops a seventh digit; in practice the list never stays at 6,
                // because resetDot clears it as soon as the sixth digit arrives.
                if (passwordList.size() < 6)
                    passwordList.add("0");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_one:
                if (passwordList.size() < 6)
                    passwordList.add("1");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_two:
                if (passwordList.size() < 6)
                    passwordList.add("2");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_three:
                if (passwordList.size() < 6)
                    passwordList.add("3");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_four:
                if (passwordList.size() < 6)
                    passwordList.add("4");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_five:
                if (passwordList.size() < 6)
                    passwordList.add("5");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_sex:
                if (passwordList.size() < 6)
                    passwordList.add("6");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_seven:
                if (passwordList.size() < 6)
                    passwordList.add("7");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_eight:
                if (passwordList.size() < 6)
                    passwordList.add("8");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_nine:
                if (passwordList.size() < 6)
                    passwordList.add("9");
                resetDot(passwordList);
                break;
            case R.id.pay_keyboard_del:
                // On an empty list delete does nothing, and resetDot just redraws zero dots.
                if (passwordList.size() > 0) {
                    passwordList.remove(passwordList.size() - 1);
                }
                resetDot(passwordList);
                break;
            default:
                break;
        }
    }

    /**
     * @param passwordList 设置6个点显示 和密码信息
     */
    public void resetDot(List<String> passwordList) {

        // Example: with 3 digits, iv_0 to iv_2 become visible and iv_3 to iv_5 invisible.
        for (int i = 0; i < 6; i++) {
            if (i < passwordList.size()) {
                ivs.get(i).setVisibility(View.VISIBLE);
            } else {
                ivs.get(i).setVisibility(View.INVISIBLE);
            }
        }

        String password = "";

        // Completing the first entry stores it and clears the list; the clear is what makes the
        // size check below false in this same call, so the entry is not compared with itself.
        if (passwordList.size() == 6 && !isNotFirst) {
            isNotFirst = true;
            for (int i = 0; i < 6; i++) {
                password = password + passwordList.get(i);
            }
            first = password;
            tv_show.setText("再次输入密码进行确认");
            passwordList.clear();
            hideAllDot();
        }

        if (passwordList.size() == 6 && isNotFirst) {
            for (int i = 0; i < 6; i++) {
                // password is still empty here, because the first block did not run in this call,
                // so the loop builds exactly the six confirmation digits.
                password = password + passwordList.get(i);
            }

            // On a match the request goes out and the list is cleared; isNotFirst stays true, and
            // the server callback later finishes the activity.
            if (first.equals(password)) {
                resettingPayPwd(password);
                passwordList.clear();
                hideAllDot();
            } else {
                // On a mismatch the stored first entry is dropped in effect: isNotFirst goes back
                // to false, so the next six digits become a new first entry.
                Toast.makeText(this, "两次密码输入不一致，请重新操作", Toast.LENGTH_SHORT).show();
                isNotFirst = false;
                tv_show.setText("输入6位数新支付密码");
                passwordList.clear();
                hideAllDot();
                return;
            }
        }
    }

    /**
     * Hides the dots directly rather than through ivs; used after each completed six-digit entry.
     */
    public void hideAllDot() {
        iv_0.setVisibility(View.INVISIBLE);
        iv_1.setVisibility(View.INVISIBLE);
        iv_2.setVisibility(View.INVISIBLE);
        iv_3.setVisibility(View.INVISIBLE);
        iv_4.setVisibility(View.INVISIBLE);
        iv_5.setVisibility(View.INVISIBLE);
    }

    /**
     * 重置支付密码
     */
    public void resettingPayPwd(String payPwd) {
        // The token is read when the request is sent, not in onCreate; a missing key gives "".
        token = sp.getString("token", "");
        // 16 * 1000 = 16000 milliseconds, passed as the timeout for this request.
        HttpUtils httpUtils = new HttpUtils(16 * 1000);
        httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存的过期时间(毫秒)
        httpUtils.configDefaultHttpCacheExpiry(0); // 设置默认缓存过期时间(毫秒)
        httpUtils.configRequestRetryCount(0); // 设置异常重试次数

        // Milliseconds divided by 1000 and truncated to whole seconds; the same value goes into
        // the signed map and into the URL.
        long timeSpan = System.currentTimeMillis() / 1000;

        // The map holds the same six parameters as the URL; getSnString turns them into one string
        // and Md5 digests it, and the result is sent as the MD5 parameter. If the algorithm is
        // unavailable, md5 stays "".
        HashMap<String, String> map = new HashMap<String, String>();
        String sn = "";
        String md5 = "";
        map.put("token", token);
        map.put("payPwd", payPwd);
        map.put("validCode", String.valueOf(validCode));
        map.put("source", source);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timeSpan));

        try {
            sn = CommonUtil.getSnString(map);
            md5 = CommonUtil.Md5(sn);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // The token is URL-encoded only after signing, so the signature uses the raw token
            // while the URL carries the encoded one; the other values are concatenated unencoded.
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api4app.example/api/resettingPayPwd?token=" + token
                + "&payPwd=" + payPwd + "&validCode=" + validCode + "&source="
                + source + "&version=" + versionName + "&timespan=" + timeSpan
                + "&MD5=" + md5;

        // token and password are left out of the log
        System.out.println("重置支付密码：" + "url:" + "resettingPayPwd");
        // The callbacks dismiss the dialog before reporting, so it never outlives the request.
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
                    public void onFailure(HttpException exception,
                                          String errorMessage) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // A network or HTTP failure shows a generic server-error toast and closes
                        // the screen; there is no retry, since the retry count is 0.
                        Toast.makeText(PayPasswordResetActivity.this, "服务器异常",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String result = responseInfo.result;
                        System.out.println(">>>>>>>>>.......重置支付密码：" + ".." + "result:"
                                + result);
                        try {
                            // A body that is not a JSON object, or that lacks "success", raises
                            // JSONException, which the catch below handles like a server error.
                            JSONObject jb = new JSONObject(result);
                            String success = jb.getString("success");
                            // A string comparison, so only a success value whose text is exactly
                            // "1" counts as success; any other value goes to the message branch.
                            if ("1".equals(success)) {
                                Toast.makeText(PayPasswordResetActivity.this,
                                        "重置支付密码成功", Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor edit = sp.edit();
                                // Marks locally that a payment password now exists; commit()
                                // writes it before the activity finishes.
                                edit.putString("hasPayPwd", "1");
                                edit.commit();
                                finish();
                            } else {
                                // A failure response must also carry "message"; without it
                                // getString throws and the generic error toast is shown instead.
                                String message = jb.getString("message");
                                Toast.makeText(PayPasswordResetActivity.this,
                                        message, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PayPasswordResetActivity.this, "服务器异常",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared fromArticle flag on the application object is reset each time this screen is
        // paused.
        myApplication.fromArticle = false;
        // 页面统计
        MobclickAgent.onPause(this);
    }
}

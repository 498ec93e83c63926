/*
 * Resets a password by SMS verification. The user enters a phone number and requests a code. When
 * the server accepts, a 60-second countdown starts, and a submit during that window sends the
 * phone, code and new password. Both requests put their parameters and a seconds timestamp into a
 * map, hash it with CommonUtil, and append the hash as MD5. The isCount flag is set by the
 * code-request callback and cleared by TimeCount, so it decides whether submission is allowed. The
 * "action" extra selects forgot mode (editable phone, login screen after success) or change mode
 * (stored phone, locked).
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.utils.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdForgetActivity extends Activity implements View.OnClickListener {

    private EditText et_PhoneNo, et_ValidateCode, et_NewPwd, et_SureNewPwd;
    private TextView txt_GetValidate, txt_SureSubmit, txt_ForgetCancel,txt_forgetpwd;
    /**
     * True only between a successful code request and the end of the countdown; the submit branch
     * refuses to send while it is false.
     */
    private boolean isCount = false;
    private MyApplication myApplication;
    private String action;
    private SharedPreferences sp;
    /**
     * phone is the number saved in user_info and is used only to prefill the field in change mode.
     */
    private String source, versionName, phone;
    TimeCount timeCount;

    public PwdForgetActivity() {
        // Built once per activity with a 60000 ms total and 1000 ms ticks, so the button counts
        // down whole seconds for one minute.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_pwd);
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        // Empty string when nothing is stored, which leaves the locked field blank in change mode.
        phone = sp.getString("phone", "");

        et_PhoneNo = (EditText) findViewById(R.id.et_phoneNo);
        et_ValidateCode = (EditText) findViewById(R.id.et_validateCode);
        et_NewPwd = (EditText) findViewById(R.id.et_new_password);
        et_SureNewPwd = (EditText) findViewById(R.id.et_sure_new_password);
        txt_GetValidate = (TextView) findViewById(R.id.txt_GetValidate);
        txt_GetValidate.setOnClickListener(this);
        txt_SureSubmit = (TextView) findViewById(R.id.txt_sureSubmit);
        txt_SureSubmit.setOnClickListener(this);
        txt_ForgetCancel = (TextView) findViewById(R.id.txt_forgetpwd_Cancel);
        txt_ForgetCancel.setOnClickListener(this);
        txt_forgetpwd= (TextView) findViewById(R.id.txt_forgetpwd);
        action = getIntent().getStringExtra("action");
        // Only the exact value "forgetPwd" selects forgot mode; any other value gives change mode.
        if(action.equals("forgetPwd"))
        {
            txt_forgetpwd.setText("忘记密码");
        }else
        {
            txt_forgetpwd.setText("修改密码");
            et_PhoneNo.setText(phone);
            // Disabling the field keeps the stored number as the one sent, since onClick always
            // reads this field.
            et_PhoneNo.setEnabled(false);
        }

        myApplication = (MyApplication) getApplication();
        // source and versionName feed both the signed map and the query string, so the two must
        // carry the same values.
        source = myApplication.source;
        versionName = myApplication.getVersionName();
    }

    @Override
    public void onClick(View view) {

        // Read and trimmed once per click; both request branches and their empty checks use this
        // value.
        String phoneNo = et_PhoneNo.getText().toString().trim();

        switch (view.getId()) {
            //取消
            case R.id.txt_forgetpwd_Cancel:
                finish();
                break;
            //获取验证码
            case R.id.txt_GetValidate:
                if (TextUtils.isEmpty(phoneNo)) {
                    Toast.makeText(PwdForgetActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // 16000 ms timeout, caching switched off and zero retries, so each tap sends
                    // one fresh request.
                    HttpUtils httpUtils = new HttpUtils(16000);
                    httpUtils.configCurrentHttpCacheExpiry(0);
                    httpUtils.configDefaultHttpCacheExpiry(0);
                    httpUtils.configRequestRetryCount(0);
                    // Stays empty if the digest algorithm is unavailable; the request is then
                    // still sent with an empty MD5 value.
                    String md5 = "";

                    // Seconds, not milliseconds; the same value goes into the map and the URL so
                    // the server can rebuild the signed input.
                    long timeSpan = System.currentTimeMillis() / 1000;
                    HashMap<String, String> params_phone = new HashMap<String, String>();
                    params_phone.put("phoneNo", phoneNo);
                    params_phone.put("source", source);
                    params_phone.put("version", versionName);
                    params_phone.put("timespan", String.valueOf(timeSpan));

                    try {
                        // The map holds the same names and values as the query parameters except
                        // MD5, so the hash covers what is sent, with phoneNo unencoded here.
                        String snString = CommonUtil.getSnString(params_phone);
                        md5 = CommonUtil.Md5(snString);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    String url = "https://api.example/api/getFindPwdValidCode?phoneNo=" + Uri.encode(phoneNo) +
                            "&source=" + source + "&version=" + versionName + "&timespan=" + timeSpan + "&MD5=" + md5;

                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(PwdForgetActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject jb = new JSONObject(result);
                                // getString throws if "success" is absent, and that lands in the
                                // catch with no message to the user; only the string "1" counts as
                                // accepted.
                                String success = jb.getString("success");
                                if ("1".equals(success)) {
                                    Toast.makeText(PwdForgetActivity.this, "验证码已发送至手机", Toast.LENGTH_SHORT).show();
                                    // onTick makes the button unclickable, so this check stops a
                                    // second success during a running countdown from restarting
                                    // it.
                                    if (txt_GetValidate.isClickable()) {
                                        timeCount.start();
                                        isCount = true;
                                    }

                                } else {
                                    // The server's own message is shown as is for any non-"1"
                                    // result.
                                    String message = jb.getString("message");
                                    Toast.makeText(PwdForgetActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;
            //提交
            case R.id.txt_sureSubmit:
                // Fields are checked in order phone, code, new password; the first empty one shows
                // a toast and ends the click.
                if (TextUtils.isEmpty(phoneNo)) {
                    Toast.makeText(PwdForgetActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                String validateCode = et_ValidateCode.getText().toString().trim();
                if (TextUtils.isEmpty(validateCode)) {
                    Toast.makeText(PwdForgetActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String newPwd = et_NewPwd.getText().toString().trim();
                if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(PwdForgetActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submission needs a live countdown: before any code request, or after the 60
                // seconds have run out, the else branch shows the timeout toast instead.
                if (isCount) {
                    HttpUtils httpUtils = new HttpUtils(16000);
                    httpUtils.configCurrentHttpCacheExpiry(0);
                    httpUtils.configDefaultHttpCacheExpiry(0);
                    httpUtils.configRequestRetryCount(0);
                    String md5 = "";

                    // A fresh timestamp and signature are made for this request; nothing is reused
                    // from the code request.
                    long timeSpan = System.currentTimeMillis() / 1000;
                    HashMap<String, String> params_phone = new HashMap<String, String>();
                    params_phone.put("phoneNo", phoneNo);
                    params_phone.put("validCode", validateCode);
                    params_phone.put("newPwd", newPwd);
                    params_phone.put("source", source);
                    params_phone.put("version", versionName);
                    params_phone.put("timespan", String.valueOf(timeSpan));

                    try {
                        String snString = CommonUtil.getSnString(params_phone);
                        md5 = CommonUtil.Md5(snString);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    // The code and new password are URL-encoded in the query but placed raw in the
                    // signed map, like phoneNo.
                    String url = "https://api.example/api/findPwd?phoneNo=" + Uri.encode(phoneNo) + "&validCode=" + Uri.encode(validateCode) +
                            "&newPwd=" + Uri.encode(newPwd) + "&source=" + source + "&version=" + versionName + "&timespan=" + timeSpan + "&MD5=" + md5;

                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(PwdForgetActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject jb = new JSONObject(result);
                                String success = jb.getString("success");

                                // On success the screen closes; only in forgot mode is
                                // LoginActivity opened, so change mode returns to whatever screen
                                // started this one.
                                if (success.equals("1")) {
                                    Toast.makeText(PwdForgetActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                    if (action.equals("forgetPwd")) {
                                        Intent intent = new Intent(PwdForgetActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    String message = jb.getString("message");
                                    Toast.makeText(PwdForgetActivity.this, message, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Toast.makeText(PwdForgetActivity.this, "已超时，重新获取验证码", Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the onPause call so the analytics library sees this screen's visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the application-wide fromArticle flag every time this screen leaves the
        // foreground.
        myApplication.fromArticle = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops pending ticks from updating the button of a destroyed activity.
        timeCount.cancel();
        super.onDestroy();
    }

    /**
     * Inner class, so its callbacks write this activity's isCount flag and button directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Closes the submit window: a code older than the countdown can no longer be submitted
            // without requesting a new one.
            isCount = false;

            txt_GetValidate.setText("获取验证码");
            // Makes the button clickable again, which lets the next successful request start the
            // countdown again.
            txt_GetValidate.setClickable(true);
            txt_GetValidate.setBackgroundResource(R.drawable.btngetvalidatebg);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set on every tick, so the button stays unclickable for the whole minute even though
            // nothing else disables it.
            txt_GetValidate.setClickable(false);
            // Shows whole seconds left, e.g. 42500 ms remaining displays 42.
            txt_GetValidate.setText(millisUntilFinished / 1000 + "");
            txt_GetValidate.setBackgroundResource(R.drawable.btngetvalidatebg_click);
        }
    }
}

/*
 * Drives phone-number registration in two steps: the user asks for an SMS code, then submits
 * phone, code and password, and on success the returned token and login flag are saved and the
 * success screen opens. Both requests are built the same way: the parameters go into a map,
 * CommonUtil.getSnString turns the map into a string, and CommonUtil.Md5 hashes it into the MD5
 * query value. The TimeCount countdown links the two steps through isCount, which is set when a
 * code is sent and cleared when the 60-second timer ends; registration is refused while it is
 * false. Leaving through cancel or the back key restarts the MainActivity floating-window service
 * that onCreate stops.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.utils.CommonUtil;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册---填写手机号、验证码和密码
 * ---SharedPreferences---存储登录状态、token和手机号---
 * boolean isLogin;
 * String token;
 * String phone;
 */

public class RegisterVerificationCodeActivity extends Activity implements
        View.OnClickListener {
    /**
     * Opened once in onCreate and used again by the registration callback, which writes isLogin,
     * token and phone into it.
     */
    private SharedPreferences sp;

    private String tag = "purse";

    /**
     * Copied from MyApplication in onCreate and sent as the source parameter of both requests, in
     * the query and in the signed map.
     */
    private String source;
    /**
     * btnGetValidate also shows the countdown, because TimeCount writes the remaining seconds into
     * its text.
     */
    private TextView txtCancel,btnGetValidate,txtNext,txtXieYi_1,txtXieYi_2,txtXieYi_3;

    // 定义倒计时
    TimeCount timeCount = new TimeCount(60000, 1000);
    // 定义判断是否在倒计时期间的变量
    private boolean isCount = false;

    // 注册成功后返回的token
    String token = "";

    private EditText et_Register_name, et_validate, et_password;
    private MyApplication myApplication;
    /**
     * Sent as the version parameter and included in both signatures.
     */
    private String versionName;

    /**
     * All views are bound here before any click can arrive, because onClick reads the three
     * EditTexts directly; MainActivity.instance must already be set, or the service calls here and
     * on exit fail.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
        setContentView(R.layout.activity_register);

        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        myApplication = (MyApplication) this.getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();

        et_Register_name = (EditText) findViewById(R.id.et_Register_name);
        et_validate = (EditText) findViewById(R.id.et_validate);
        et_password = (EditText) findViewById(R.id.et_password);

        txtCancel = (TextView) findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(this);

        btnGetValidate = (TextView) findViewById(R.id.btnGetValidate);
        btnGetValidate.setOnClickListener(this);

        txtNext = (TextView) findViewById(R.id.txtNext);
        txtNext.setOnClickListener(this);

        txtXieYi_1 = (TextView) findViewById(R.id.txtXieYi_1);
        txtXieYi_1.setOnClickListener(this);
        txtXieYi_2 = (TextView) findViewById(R.id.txtXieYi_2);
        txtXieYi_2.setOnClickListener(this);
        txtXieYi_3 = (TextView) findViewById(R.id.txtXieYi_3);
        txtXieYi_3.setOnClickListener(this);

        //在注册登录界面停掉悬浮窗
        MainActivity.instance.stopXuanFuService();

    }

    /**
     * The phone number is read and trimmed once, before the switch, because both the code request
     * and registration validate and send the same value.
     */
    public void onClick(View v) {

        // 获取手机号
        final String username = et_Register_name.getText().toString().trim();

        switch (v.getId()) {
            case R.id.txtCancel:
                // Closes the page and restarts the floating window that onCreate stopped.
                finish();
                //打开悬浮窗
                MainActivity.instance.startXuanFuService();
                break;

            case R.id.btnGetValidate:
                // 验证用户是否输入手机号
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The emptiness check runs first, so an empty field and a wrongly formatted number
                // get different messages.
                if (!CommonUtil.isMobileNO(username)) {
                    Toast.makeText(this, "手机号不存在", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 创建网络访问对象，并设置超时时间
                HttpUtils http = new HttpUtils(16000);
                // 设置当前请求的缓存时间
                http.configCurrentHttpCacheExpiry(0);
                // 设置默认缓存时间，它会根据服务器返回的过期时间计算缓存时间。
                //如果服务器返回的过期时间小于这个缓存时间，则使用服务器返回的过期时间。否则使用这个缓存时间。
                http.configDefaultHttpCacheExpiry(0);
                // 设置请求重试次数。
                http.configRequestRetryCount(0);
                //获取当前系统时间和运用map存储数据
                Long timespan = System.currentTimeMillis() / 1000;
                // timespan is in whole seconds, e.g. 12345678 ms gives 12345; the same value goes
                // into the map and the query.
                Map<String, String> mymap = new HashMap<String, String>();
                mymap.put("phoneNo", username);
                mymap.put("source",source);
                mymap.put("version", versionName);
                mymap.put("timespan", String.valueOf(timespan));

                String MDD5 = "";

                // If MD5 is not available, MDD5 stays empty and the request is still sent with an
                // empty MD5 value.
                try {
                    //Md5加密map
                    String SN = CommonUtil.getSnString(mymap);
                    MDD5 =  CommonUtil.Md5(SN);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // Values are appended as they are; any parameter added or changed here must also
                // be changed in mymap above so the query and the signed values stay the same.
                String url = "https://api.purse-app.example/api/getRegisterValidCode?phoneNo=" + username + "&source=" + source + "&version=" + versionName + "&timespan=" + timespan + "&MD5=" + MDD5;

                http.send(HttpRequest.HttpMethod.GET,//method设置请求的方式，此处是请求的方式是GET
                        url,//url设置请求资源的路径
                        new RequestCallBack<String>() {//callBack用RequestCallBack代表请求网络后的返回结果

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                Toast.makeText(RegisterVerificationCodeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                String result = arg0.result;

                                System.out.println(">>>>>>>>>......获取验证码。。。。.result:" + result);

                                JSONObject jb = null;
                                try {
                                    jb = new JSONObject(result);
                                    // getString throws JSONException when success or message is
                                    // missing, which lands in the catch below and shows the
                                    // server-error toast.
                                    String success = jb.getString("success");

                                    String message = jb.getString("message");

                                    // success is compared as the string "1"; any other value shows
                                    // the server's message instead.
                                    if ("1".equals(success)) {
                                        Toast.makeText(RegisterVerificationCodeActivity.this, "验证码已发送至手机", Toast.LENGTH_SHORT).show();

                                        // onTick makes the button unclickable, so a success that
                                        // arrives while a countdown runs does not restart the
                                        // timer.
                                        if (btnGetValidate.isClickable()) {
                                            timeCount.start();
                                            // Opens the 60-second window in which txtNext will
                                            // accept a registration.
                                            isCount = true;
                                        }

                                    } else {
                                        Toast.makeText(RegisterVerificationCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(RegisterVerificationCodeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                break;

            // Checks run in order (phone, code, code format, password, countdown), and the first
            // one that fails shows a toast and returns before any request is made.
            case R.id.txtNext:

                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(this, "请输入邮箱或手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CommonUtil.isMobileNO(username)) {
                    Toast.makeText(this, "手机号不存在", Toast.LENGTH_SHORT).show();
                    return;
                }

                String str_validate = et_validate.getText().toString().trim();
                if (TextUtils.isEmpty(str_validate)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CommonUtil.isValidCode(str_validate)) {
                    Toast.makeText(this, "验证码格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // isCount is false before any code has been sent and again once TimeCount.onFinish
                // has run.
                if (!isCount) {
                    Toast.makeText(this, "已超时，重新获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 创建网络访问对象，并设置超时时间
                HttpUtils http_register = new HttpUtils(16000);
                http_register.configCurrentHttpCacheExpiry(0);
                http_register.configDefaultHttpCacheExpiry(0);
                http_register.configRequestRetryCount(0);

                // 获取时间戳和加密
                long timespan_register = System.currentTimeMillis() / 1000;
                Map<String, String> map_register = new HashMap<String, String>();

                map_register.put("phoneNo", username);
                // The raw password goes into the signed map, while the query below carries its
                // URL-encoded form.
                map_register.put("pwd", password);
                map_register.put("validCode", str_validate);//验证码
                map_register.put("source", source);
                map_register.put("version", versionName);
                map_register.put("timespan", String.valueOf(timespan_register));

                String MDD5_register = "";
                try {
                    String SN = CommonUtil.getSnString(map_register);
                    MDD5_register = CommonUtil.Md5(SN);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // 密码中可能含有&、#等字符，需要编码后再拼入url
                String pwdParam = password;
                try {
                    // For example "a&b" becomes "a%26b"; if UTF-8 is not supported, pwdParam keeps
                    // the raw password.
                    pwdParam = URLEncoder.encode(password, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // str_validate has already passed isValidCode, and it is appended without
                // encoding.
                String url_register = "https://api.purse-app.example/api/register?phoneNo=" + username + "&pwd=" + pwdParam + "&validCode=" + str_validate + "&source=" + source + "&version=" + versionName + "&timespan=" + timespan_register + "&MD5=" + MDD5_register;

                http_register.send(HttpRequest.HttpMethod.GET,
                        url_register, new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                Toast.makeText(RegisterVerificationCodeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                String result = arg0.result;

                                Log.i(tag, "注册请求已返回");
                                JSONObject jb = null;
                                try {
                                    jb = new JSONObject(result);
                                    String success = jb.getString("success");
                                    String message = jb.getString("message");

                                    if ("1".equals(success)) {

                                        Toast.makeText(RegisterVerificationCodeActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                        Log.i(tag, "注册成功：");

                                        // A success reply must carry data.token; if it is missing,
                                        // the JSONException is only logged, with no toast, and
                                        // nothing is saved.
                                        JSONObject jb1 = jb.getJSONObject("data");
                                        token = jb1.getString("token");

                                        //保存登录信息并进入注册成功界面
                                        Editor edit = sp.edit();
                                        edit.putBoolean("isLogin", true);
                                        edit.putString("token", token);
                                        edit.putString("phone", username);
                                        edit.commit();

                                        // RegisterSuccessActivity receives the phone number and
                                        // from set to "register".
                                        Intent intent = new Intent(RegisterVerificationCodeActivity.this, RegisterSuccessActivity.class);
                                        intent.putExtra("phone", username);
                                        intent.putExtra("from", "register");
                                        startActivity(intent);

                                        // Removes this page from the back stack; unlike cancel and
                                        // back, this path does not restart the floating window.
                                        finish();

                                    } else {

                                        Toast.makeText(RegisterVerificationCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                                        Log.i(tag, "注册失败：：" + message);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i(tag, "json解析出错：");
                                }

                            }
                        });

                break;

            // Each of the three agreement links opens RegisterProtocolActivity with a different
            // page address in the url extra.
            case R.id.txtXieYi_1:
                Intent intentXieyi_1 = new Intent(RegisterVerificationCodeActivity.this,RegisterProtocolActivity.class);
                intentXieyi_1.putExtra("url","http://www.purse-site.example/static/html/agreement_s.html");
                startActivity(intentXieyi_1);
                break;

            case R.id.txtXieYi_2:
                Intent intentXieyi_2 = new Intent(RegisterVerificationCodeActivity.this,RegisterProtocolActivity.class);
                intentXieyi_2.putExtra("url","http://www.purse-site.example/static/html/agreement_u.html");
                startActivity(intentXieyi_2);
                break;

            case R.id.txtXieYi_3:
                Intent intentXieyi_3 = new Intent(RegisterVerificationCodeActivity.this,RegisterProtocolActivity.class);
                intentXieyi_3.putExtra("url","http://www.purse-site.example/static/html/agreement_p.html");
                startActivity(intentXieyi_3);
                break;
        }
    }

    // 覆写onKeyDown，返回键关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restarts the floating window and finishes the page, then returns false without
        // calling super, so the framework's own back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //离开注册界面时打开悬浮窗
            MainActivity.instance.startXuanFuService();

            RegisterVerificationCodeActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*统计回到页面时*/
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the page's visible time is counted.
        MobclickAgent.onResume(this);
    }

    /*统计离开页面时*/
    @Override
    protected void onPause() {
        super.onPause();
        // fromArticle is reset each time this page loses the foreground.
        myApplication.fromArticle = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        timeCount.cancel();
        super.onDestroy();
    }

    /*****************************************************************************
     * 倒计时类
     ******************************************************************************/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Clearing isCount here means a code requested more than 60 seconds ago can no longer
            // be submitted; the button is restored so a new code can be requested.
            isCount = false;
            btnGetValidate.setText("获取验证码");
            btnGetValidate.setClickable(true);
            btnGetValidate.setBackgroundResource(R.drawable.btngetvalidatebg);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnGetValidate.setClickable(false);
            // Integer division shows whole seconds, e.g. 59400 ms left shows "59".
            btnGetValidate.setText("" + millisUntilFinished / 1000);
            btnGetValidate.setBackgroundResource(R.drawable.btngetvalidatebg_click);
        }
    }

}

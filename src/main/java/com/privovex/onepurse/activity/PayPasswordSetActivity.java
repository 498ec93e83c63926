/*
 * Collects a six-digit payment password twice on a custom number pad and, when both entries match,
 * sends it to the server to be set. Each key press in onClick edits passwordList, and resetDot
 * redraws the six dots from the list's size and drives the two-stage flow: the first full entry is
 * kept in first and isNotFirst flips to true, then the second entry is compared against it. A
 * match calls resettingPayPwd, which signs the fields and sends a GET request. Every callback
 * outcome closes the activity, and success records hasPayPwd in the user_info preferences.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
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
 * 输入并确认支付密码
 */
public class PayPasswordSetActivity extends Activity implements View.OnClickListener {

	private TextView cancel;
	
	private ImageView iv_0;
	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;
	private ImageView iv_4;
	private ImageView iv_5;
	/**
	 * The six dots in display order; dot i is shown once at least i+1 digits have been typed.
	 */
	private List<ImageView> ivs;
	
	private ImageView pay_keyboard_zero;
	private ImageView pay_keyboard_one;
	private ImageView pay_keyboard_two;
	private ImageView pay_keyboard_three;
	private ImageView pay_keyboard_four;
	private ImageView pay_keyboard_five;
	private ImageView pay_keyboard_sex;
	private ImageView pay_keyboard_seven;
	private ImageView pay_keyboard_eight;
	private ImageView pay_keyboard_nine;
	private ImageView pay_keyboard_space;
	private ImageView pay_keyboard_del;

	/**
	 * Digits typed so far, one string per key press, never more than six.
	 */
	private List<String> passwordList;
	private TextView tv_show;
	/**
	 * False while the first entry is being collected and true while the confirmation is being
	 * collected; a mismatch sets it back to false.
	 */
	private boolean isNotFirst = false;
	/**
	 * The first complete six-digit entry, kept until the confirmation is compared against it in
	 * resetDot.
	 */
	private String first;
	
	private SharedPreferences sp;
	/**
	 * Read again from preferences on each request, then replaced by its URL-encoded form before
	 * the URL is built.
	 */
	private String token;
	private String source;
	private String versionName;
	private MyProgressDialog progressDialog;
	
	private MyApplication myApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_password_keyboard);
		
		// The same preferences file that resettingPayPwd reads the token from and writes hasPayPwd
		// into.
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		
		progressDialog = new MyProgressDialog(this);
		// Stops a touch outside the dialog from dismissing it while the request runs.
		progressDialog.setCanceledOnTouchOutside(false);
		
		passwordList = new ArrayList<String>();
		//取消
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		//提示文本
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_show.setText("输入6位数支付密码");
		
		//密码的小圆点
		iv_0 = (ImageView) findViewById(R.id.iv_0);
		// Taps on the dots reach onClick but match no case there, so they fall through to default
		// and change nothing.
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
		
		// The order here must match the digit positions that resetDot indexes by.
		ivs = new ArrayList<ImageView>();
		ivs.add(iv_0);
		ivs.add(iv_1);
		ivs.add(iv_2);
		ivs.add(iv_3);
		ivs.add(iv_4);
		ivs.add(iv_5);
		
		//支付键盘零
		pay_keyboard_zero = (ImageView) findViewById(R.id.pay_keyboard_zero);
		pay_keyboard_zero.setOnClickListener(this);
		//一
		pay_keyboard_one = (ImageView) findViewById(R.id.pay_keyboard_one);
		pay_keyboard_one.setOnClickListener(this);
		//二
		pay_keyboard_two = (ImageView) findViewById(R.id.pay_keyboard_two);
		pay_keyboard_two.setOnClickListener(this);
		//三
		pay_keyboard_three = (ImageView) findViewById(R.id.pay_keyboard_three);
		pay_keyboard_three.setOnClickListener(this);
		//四
		pay_keyboard_four = (ImageView) findViewById(R.id.pay_keyboard_four);
		pay_keyboard_four.setOnClickListener(this);
		//五
		pay_keyboard_five = (ImageView) findViewById(R.id.pay_keyboard_five);
		pay_keyboard_five.setOnClickListener(this);
		//六
		pay_keyboard_sex = (ImageView) findViewById(R.id.pay_keyboard_sex);
		// The view named pay_keyboard_sex is the key for digit 6, as onClick shows.
		pay_keyboard_sex.setOnClickListener(this);

		//七
		pay_keyboard_seven = (ImageView) findViewById(R.id.pay_keyboard_seven);
		pay_keyboard_seven.setOnClickListener(this);
		//八
		pay_keyboard_eight = (ImageView) findViewById(R.id.pay_keyboard_eight);
		pay_keyboard_eight.setOnClickListener(this);
		//九
		pay_keyboard_nine = (ImageView) findViewById(R.id.pay_keyboard_nine);
		pay_keyboard_nine.setOnClickListener(this);
		//空格
		pay_keyboard_space = (ImageView) findViewById(R.id.pay_keyboard_space);
		// The space key has a listener, but onClick has no case for it, so pressing it does
		// nothing.
		pay_keyboard_space.setOnClickListener(this);
		//删除
		pay_keyboard_del = (ImageView) findViewById(R.id.pay_keyboard_del);
		pay_keyboard_del.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			finish();
			break;
		case R.id.pay_keyboard_one:
			// Presses after the sixth digit are dropped, but resetDot still runs so the dots stay
			// in step with the list.
			if(passwordList.size()< 6){
				passwordList.add("1");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_two:
			if(passwordList.size()< 6){
				passwordList.add("2");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_three:
			if(passwordList.size()< 6){
				passwordList.add("3");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_four:
			if(passwordList.size()< 6){
				passwordList.add("4");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_five:
			if(passwordList.size()< 6){
				passwordList.add("5");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_sex:
			if(passwordList.size()< 6){
				passwordList.add("6");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_seven:
			if(passwordList.size()< 6){
				passwordList.add("7");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_eight:
			if(passwordList.size()< 6){
				passwordList.add("8");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_nine:
			if(passwordList.size()< 6){
				passwordList.add("9");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_zero:
			if(passwordList.size()< 6){
				passwordList.add("0");
			}
			resetDot(passwordList);
			break;
		case R.id.pay_keyboard_del:
			// Deleting from an empty entry does nothing.
			if(passwordList.size()>0){
				passwordList.remove(passwordList.size()-1);
			}
			resetDot(passwordList);
			break;
		default:
			break;
		}

	}

	/**
	 * 重新设置点点
	 * @param passwordList
	 */
	public void resetDot(List<String> passwordList) {
		// 设置点点显示的个数
		for (int i = 0; i < 6; i++) {
			// With three digits typed, dots 0 to 2 are visible and dots 3 to 5 are invisible.
			if (i < passwordList.size() ) {
				ivs.get(i).setVisibility(View.VISIBLE);
			} else {
				ivs.get(i).setVisibility(View.INVISIBLE);
			}
		}
		String password = "";

		// Handles the first full entry: the digits are saved, the list is cleared and the prompt
		// changes. Because the list is cleared here, the check below sees size 0, so these six
		// digits are not compared with themselves in the same call.
		if (passwordList.size() == 6 && isNotFirst==false) {
			isNotFirst = true;
			//第一次输入密码
			for (int i = 0; i < 6; i++) {
				password = password + passwordList.get(i);
			}
			first = password;
			tv_show.setText("再次输入密码进行确认");
			// 清空保存的数据
			passwordList.clear();
			// 隐藏所有的点点
			hideAllDot();
		} 
		// Reached only on a later call, after six more digits have been typed. password is still
		// empty at this point, because the first branch did not run in this call.
		if(passwordList.size() == 6 && isNotFirst==true){
			//第二次输入密码
			for (int i = 0; i < 6; i++) {
				password = password + passwordList.get(i);
			}
			// For example, 123456 followed by 123456 sends the request, while 123456 followed by
			// 123450 shows the mismatch toast and restarts from the first entry.
			if(first.equals(password)){
				//密码一致,设置密码网络请求
				resettingPayPwd(password);
				// 清空保存的数据
				passwordList.clear();
				// 隐藏所有的点点
				hideAllDot();
			}else{
				Toast.makeText(this, "两次密码输入不一致，请重新操作", Toast.LENGTH_SHORT).show();
				// Returning to the first stage means the next six digits will replace first.
				isNotFirst = false;
				tv_show.setText("输入6位数新支付密码");
				// 清空保存的数据
				passwordList.clear();
				// 隐藏所有的点点
				hideAllDot();
			}
		}
	}

	/**
	 * 全部隐藏dot点
	 */
	public void hideAllDot() {
		// Has the same visible effect as calling resetDot on an empty list, but skips the entry
		// checks.
		iv_0.setVisibility(View.INVISIBLE);
		iv_1.setVisibility(View.INVISIBLE);
		iv_2.setVisibility(View.INVISIBLE);
		iv_3.setVisibility(View.INVISIBLE);
		iv_4.setVisibility(View.INVISIBLE);
		iv_5.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置支付密码
	 * @param payPwd
	 */
	public void resettingPayPwd(final String payPwd){
		// If no token is stored, it is sent as an empty string.
		token = sp.getString("token", "");
		// Uses a 16000 ms timeout, with cache expiry set to 0 and no retries, so this GET is
		// neither answered from the cache nor repeated automatically.
		HttpUtils httpUtils = new HttpUtils(16000);
		// 设置当前请求的缓存时间
		httpUtils.configCurrentHttpCacheExpiry(0);
		// 设置默认方法的过期时间:
		httpUtils.configDefaultHttpCacheExpiry(0);
		// 设置请求的次数:
		httpUtils.configRequestRetryCount(0);
		
		long currentTimeMillis = System.currentTimeMillis();
		// Seconds since the epoch; the same value goes into the signed map and into the URL.
		long timespan = currentTimeMillis/1000;

		// These five fields must match the query parameters below, because the MD5 parameter is
		// computed from them.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("payPwd", payPwd);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timespan));
		String snString = "";
		try {
			// If MD5 is unavailable, snString stays empty and the request is still sent.
			String sn = CommonUtil.getSnString(map);
			snString = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Encoding happens after signing, so the signature covers the raw token while the URL
			// carries the encoded one. If encoding fails, the raw token is used.
			token = URLEncoder.encode(token,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.paysvc.example/api/setPayPwdNoValidCode?token="+ token+"&payPwd="+payPwd+"&source="+source+"&version="+versionName+"&timespan="+timespan+"&MD5="+snString;
		System.out.println("设置支付密码：请求已发送");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The guard keeps a dialog that is already showing from being shown again.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A network failure closes the screen, so the user has to reopen it to try again.
				Toast.makeText(PayPasswordSetActivity.this, "服务器异常",Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = arg0.result;
				System.out.println(">>>>>>>>>.......设置支付密码：..result:"+ result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when success or message is missing, and that
					// is handled by the catch below.
					String success = jsonObject.getString("success");
					if("1".equals(success)){
						Toast.makeText(PayPasswordSetActivity.this, "设置支付密码成功", Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor edit = sp.edit();
						// Marks the account as having a payment password; commit writes
						// synchronously, before finish is called.
						edit.putString("hasPayPwd", "1");
						edit.commit();
						PayPasswordSetActivity.this.finish();
					}else{
						// The server's message is shown as it arrives, and then the activity
						// closes.
						String message = jsonObject.getString("message");
						Toast.makeText(PayPasswordSetActivity.this, message, Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PayPasswordSetActivity.this, "服务器异常",Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		
	}
	
	protected void onResume() {
		super.onResume();
		// Reports the screen resume to the analytics agent; this pairs with the call in onPause.
		MobclickAgent.onResume(this);
	};
	protected void onPause() {
		super.onPause();
		// Clears the application-wide fromArticle flag whenever this screen leaves the foreground.
		myApplication.fromArticle=false;
		MobclickAgent.onPause(this);
	};
	
	
}

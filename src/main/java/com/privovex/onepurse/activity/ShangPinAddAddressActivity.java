/*
 * Form for a new delivery address. On save the six fields are trimmed into a map and validated in
 * order; addUserAddress then adds the default flag and the common fields, signs the map and sends
 * it as a GET query. On success the address list screen is asked to reload through its static
 * instance and this screen closes. Failures and server refusals keep the form open with a toast.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增商品收货地址，保存后刷新地址列表（ShangPinAddressActivity）
 */
public class ShangPinAddAddressActivity extends Activity implements View.OnClickListener {

	private MyApplication myApplication;
	private SharedPreferences sp;
	/**
	 * Shown while the request runs; tapping outside does not dismiss it.
	 */
	private MyProgressDialog progressDialog;
	private EditText et_name, et_phone, et_province, et_city, et_town, et_detail;
	private CheckBox cb_default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangpin_add_address);
		myApplication = (MyApplication) getApplication();
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_bar_title)).setText("新增收货地址");
		et_name = (EditText) findViewById(R.id.et_addaddr_name);
		et_phone = (EditText) findViewById(R.id.et_addaddr_phone);
		et_province = (EditText) findViewById(R.id.et_addaddr_province);
		et_city = (EditText) findViewById(R.id.et_addaddr_city);
		et_town = (EditText) findViewById(R.id.et_addaddr_town);
		et_detail = (EditText) findViewById(R.id.et_addaddr_detail);
		cb_default = (CheckBox) findViewById(R.id.cb_addaddr_default);
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_addaddr_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than back is treated as the save button.
		if (v.getId() == R.id.tv_bar_back) {
			finish();
			return;
		}
		// The map keys become the query parameter names sent to the server.
		Map<String, String> map = new HashMap<String, String>();
		map.put("contactName", et_name.getText().toString().trim());
		map.put("phoneNo", et_phone.getText().toString().trim());
		map.put("province", et_province.getText().toString().trim());
		map.put("city", et_city.getText().toString().trim());
		map.put("town", et_town.getText().toString().trim());
		map.put("address", et_detail.getText().toString().trim());
		if (TextUtils.isEmpty(map.get("contactName"))) {
			Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
		} else if (!map.get("phoneNo").matches("1\\d{10}")) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(map.get("province")) || TextUtils.isEmpty(map.get("city")) || TextUtils.isEmpty(map.get("town"))) {
			Toast.makeText(this, "请输入所在地区", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(map.get("address"))) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
		} else {
			// isDefault is added only after validation, as "1" when the box is ticked.
			map.put("isDefault", cb_default.isChecked() ? "1" : "0");
			addUserAddress(map);
		}
	}

	/** 新增地址：map 里是收货人、电话、省、市、区、详细地址和 isDefault */
	private void addUserAddress(Map<String, String> map) {
		// A single attempt with a 16-second timeout and no HTTP caching.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// The common fields join the address fields in the same map, so the signature below covers
		// every parameter that is sent.
		map.put("token", sp.getString("token", ""));
		map.put("source", myApplication.source);
		map.put("version", myApplication.getVersionName());
		map.put("timespan", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder url = new StringBuilder("https://api.wallet.example/api/addUserAddress?");
		try {
			// The signature is taken over the unencoded values, and each value is then URL-encoded
			// as UTF-8 for the query. HashMap iteration decides the parameter order, and MD5 is
			// appended last after the trailing &.
			String md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			for (Map.Entry<String, String> e : map.entrySet()) {
				url.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
			url.append("MD5=").append(md5);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url.toString(), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ShangPinAddAddressActivity.this, "添加地址失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					// Here success is read as an int and only 1 counts; any other value shows the
					// server's message and keeps the form.
					if (jb.getInt("success") == 1) {
						Toast.makeText(ShangPinAddAddressActivity.this, "添加地址成功", Toast.LENGTH_SHORT).show();
						// instance is null when the address list screen is not alive; then this
						// screen just closes and nothing is refreshed from here.
						if (ShangPinAddressActivity.instance != null) {
							ShangPinAddressActivity.instance.shuxinData();
						}
						finish();
					} else {
						Toast.makeText(ShangPinAddAddressActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A body that is not JSON or has no success field ends up here.
					Toast.makeText(ShangPinAddAddressActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared article flag on pause.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

/*
 * Reads a deposit form and submits it to the server. onClick checks that bank, amount and rate are
 * filled in, parses the numbers and passes them to addMoney, which builds a signed GET request. A
 * blank term is sent as 0 with FinanceType 0, and a positive term gives FinanceType 1. On success
 * the success screen opens and the host activity finishes; on a network failure or a server-side
 * error, a toast is shown and the form stays.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.AddOneBillSuccessActivity;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 旧版记一笔的"现金"页：记一笔银行存款（不填期限为活期）
 */
public class XianJinFragment extends BaseFragment implements View.OnClickListener {

	private EditText et_bank, et_amount, et_rate, et_duration, et_remark;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.fragment_xianjin, container, false);
		et_bank = (EditText) view.findViewById(R.id.et_xianjin_bank);
		et_amount = (EditText) view.findViewById(R.id.et_xianjin_amount);
		et_rate = (EditText) view.findViewById(R.id.et_xianjin_rate);
		et_duration = (EditText) view.findViewById(R.id.et_xianjin_duration);
		et_remark = (EditText) view.findViewById(R.id.et_xianjin_remark);
		view.findViewById(R.id.tv_xianjin_submit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.tv_xianjin_submit) {
			return;
		}
		String bank = et_bank.getText().toString().trim();
		String amount = et_amount.getText().toString().trim();
		String rate = et_rate.getText().toString().trim();
		String duration = et_duration.getText().toString().trim();
		// Checks run in form order and stop at the first empty field, so only one message shows at
		// a time.
		if (TextUtils.isEmpty(bank)) {
			Toast.makeText(getActivity(), "请输入银行名称！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(amount)) {
			Toast.makeText(getActivity(), "请输入存款金额！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(rate)) {
			Toast.makeText(getActivity(), "请填写收益率！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any unparsable amount, rate or term throws here, before a request is built, so nothing
		// is sent.
		try {
			// A blank term becomes 0, and the remark loses all whitespace, so "a b" is sent as
			// "ab".
			addMoney(bank, Double.parseDouble(amount), Double.parseDouble(rate),
					TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration),
					et_remark.getText().toString().replaceAll("\\s", ""));
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "请输入正确的数字！", Toast.LENGTH_SHORT).show();
		}
	}

	/** 新增现金记一笔：FinanceType 0 活期 / 1 定期，状态 1 进行中 */
	private void addMoney(String productName, double amount, double rate, int investDuration, String remark) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String token = sp.getString("token", "");
		String source = myApplication.source;
		String version = myApplication.getVersionName();
		// Example: a term of 90 gives FinanceType 1, while a blank term (0) or a negative one
		// gives 0.
		int financeType = investDuration > 0 ? 1 : 0;
		// One timestamp in seconds serves as both the investment date and the request's timespan.
		long investDate = System.currentTimeMillis() / 1000;
		long timespan = investDate;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", version);
		map.put("ProductName", productName);
		map.put("FinanceType", financeType + "");
		// Numbers become text the same way here and in the URL below, so a double such as 1000
		// appears as 1000.0 in both places.
		map.put("Rate", rate + "");
		map.put("InvestDuration", investDuration + "");
		map.put("Amount", amount + "");
		map.put("InvestDate", investDate + "");
		// A new entry always sends Status 1 and Income 0, in the map and in the URL alike.
		map.put("Status", "1");
		map.put("Remark", remark);
		map.put("Income", "0");
		map.put("timespan", timespan + "");
		String md5 = "";
		try {
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			// Encoding happens after the hash, so the signature covers the raw token, name and
			// remark while the URL carries their encoded forms.
			token = URLEncoder.encode(token, "UTF-8");
			productName = URLEncoder.encode(productName, "UTF-8");
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.wallet-app.example/api/addMoney?token=" + token + "&source=" + source + "&version=" + version
				+ "&ProductName=" + productName + "&FinanceType=" + financeType + "&Rate=" + rate + "&InvestDuration=" + investDuration
				+ "&Amount=" + amount + "&InvestDate=" + investDate + "&Status=1&Remark=" + remark + "&Income=0&timespan=" + timespan
				+ "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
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
				// The form stays filled, so the user can submit again.
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					if (jb.getInt("success") == 1) {
						// The host activity finishes right after the success screen starts, so
						// going back from that screen does not return to this form.
						startActivity(new Intent(getActivity(), AddOneBillSuccessActivity.class));
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), jb.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

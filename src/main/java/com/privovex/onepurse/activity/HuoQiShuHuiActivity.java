/*
 * Shows how much of a current-deposit product the logged-in user can redeem, and submits a
 * redemption after a payment-password dialog. onCreate reads the stored token, channel and
 * version, plus the cpoId passed by the previous screen, then calls getData to ask the server for
 * the redeemable amount. A successful reply fills bean and signals handler, which shows the total
 * and the rule text. Until bean is set, the amount watcher and the redeem and 全部 buttons do
 * nothing. Tapping redeem with an amount above zero and within bean.allAmount opens a
 * DialogWidget, and confirming the password calls getMoneyBack, which closes the screen when the
 * server reports success.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.HuoQiShuHuiBean;
import com.privovex.onepurse.payui.DialogWidget;
import com.privovex.onepurse.payui.PayPasswordShuHuiView;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * 活期赎回的界面
 * 
 */
public class HuoQiShuHuiActivity extends Activity implements View.OnClickListener {

	// 返回 按钮
	private ImageView iv_back;
	// 总金额的text
	private TextView tv_total_amount;
	// 全部 text
	private TextView tv_all;
	// 金额 text
	private EditText et_money;
	// 赎回 text
	private TextView tv_shuhui;
	// 赎回规则 的title
	private TextView tv_title;
	// 赎回规则 的内容
	private TextView tv_rule;
	// 渠道号
	private String source = "aXi82bvD";
	// 当前应用的版本号
	private String versionName;
	// 存储 已购 页面所传的 cpoId，此 cpoId，为唯一的、标识该产品的编码
	private int cpoId;
	// 请求服务器的进度条
	private MyProgressDialog progressDialog;
	// 最终接收的用户登录的token
	private String token;
	/**
	 * Application object that supplies the channel source and version name used in every request.
	 */
	private MyApplication myApplication;
	/**
	 * Server reply of getData; it stays null until a successful reply, and every amount check
	 * reads allAmount from it.
	 */
	private HuoQiShuHuiBean bean;

	// 存放在本地的key value 的 sp
	private SharedPreferences sp;

	// 存储金额不够的提示文字
	private TextView tv_warnning;

	// 接收到 上个页面传递过来的 产品名称
	private String productName;

	// 网络异常的 提示文字
	private TextView tv_net_wrong;
	// 重新加载 按钮
	private Button bt_again;
	// 所有需要显示的数据的线性布局
	private LinearLayout ll_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shuhui);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The token defaults to an empty string when none is stored; getData, getMoneyBack and
		// onSurePay each read it again from the same store before use.
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		// 设置渠道号
		source = myApplication.source;
		// 获取当前应用的版本号
		versionName = myApplication.getVersionName();
		// One dialog is shared by both requests: onStart shows it only if hidden, and each
		// callback dismisses it only if showing.
		progressDialog = new MyProgressDialog(HuoQiShuHuiActivity.this);
		// 不允许点击空白处取消
		progressDialog.setCanceledOnTouchOutside(false);

		// 接收到 上个页面传递过来的 cpoId
		cpoId = getIntent().getIntExtra("cpoId", 0);
		// 接收到 上个页面传递过来的 产品名称
		productName = getIntent().getStringExtra("productName");
		// 标题部分，设置值
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(productName);

		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_warnning = (TextView) findViewById(R.id.tv_warnning);

		et_money = (EditText) findViewById(R.id.et_money);
		// Re-evaluates the typed amount on every edit to toggle the shortage warning and the
		// redeem button's look; onClick checks the same limits again before opening the dialog.
		et_money.addTextChangedListener(new TextWatcher() {

			/**
			 * 当按键中的 数据改变时调用，进行各种判断，及 各种赋值操作
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = et_money.getText().toString();
				// An empty field counts as zero, and text that does not parse (for example a lone
				// '.') is also treated as zero, so both leave the button in its disabled look.
				if (TextUtils.isEmpty(str)) {
					str = "0";
				}
				double value;
				try {
					value = Double.parseDouble(str);
				} catch (NumberFormatException e) {
					value = 0;
				}
				// Before getData succeeds there is no limit to compare against, so the view state
				// is left as it is.
				if (bean == null) {
					return;
				}
				// Example with allAmount 500: '600' shows the warning and greys the button, '0'
				// hides the warning but keeps the button grey, and '200' hides the warning and
				// gives the button its enabled look.
				if (value > bean.allAmount) {
					tv_warnning.setVisibility(View.VISIBLE);
					tv_shuhui.setBackgroundResource(R.drawable.shape_bankbtn_no);

				} else if (value == 0) {
					tv_warnning.setVisibility(View.INVISIBLE);
					tv_shuhui.setBackgroundResource(R.drawable.shape_bankbtn_no);
				} else {
					tv_warnning.setVisibility(View.INVISIBLE);
					tv_shuhui.setBackgroundResource(R.drawable.shape_bankbtn);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Tapping this fills the field with the full redeemable amount through onClick, and the
		// text change runs the watcher above.
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		tv_shuhui = (TextView) findViewById(R.id.tv_shuhui);
		tv_shuhui.setOnClickListener(this);

		tv_rule = (TextView) findViewById(R.id.tv_rule);

		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);

		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);

		ll_data = (LinearLayout) findViewById(R.id.ll_data);

		// 获取服务器的数据
		getData(source, versionName, cpoId);
	}

	// 从服务器获取数据的方法
	private void getData(String source, String versionName, int cpoId) {
		token = sp.getString("token", "");
		// Each request builds its own client with a 16000 ms timeout, no caching and no retries,
		// so a failed call reaches onFailure after one attempt.
		HttpUtils http = new HttpUtils(16000);
		// 不做任何 http缓存处理
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		http.configRequestRetryCount(0);// 设置请求失败重试次数
		// Seconds since the epoch; the same value is both signed and sent, so the server sees what
		// was signed.
		long timespan = System.currentTimeMillis() / 1000;
		Map<String, String> paramts = new HashMap<String, String>();
		paramts.put("token", token);
		paramts.put("cpoId", String.valueOf(cpoId));
		paramts.put("source", source);
		paramts.put("version", versionName);
		paramts.put("timespan", String.valueOf(timespan));
		String MD5 = "";
		try {
			// The signature is computed over the raw token in the map; the URL-encoding below only
			// changes the query string. If the digest cannot be computed, MD5 stays empty.
			String snstr = CommonUtil.getSnString(paramts);
			MD5 = CommonUtil.Md5(snstr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.example/api/getRedeemAmount?token="
				+ token + "&source=" + source + "&cpoId=" + cpoId + "&version="
				+ versionName + "&timespan=" + timespan + "&MD5=" + MD5;
		// Apart from the token, query values are appended exactly as they went into the signature.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A network failure hides the data area and shows the retry text and button;
				// bt_again calls getData again.
				ll_data.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);

			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any HTTP success restores the data area, even if the body later fails to parse.
				ll_data.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);

				String result = rs.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {

						JSONObject jo = new JSONObject(result);
						int success = jo.getInt("success");
						// A success flag other than 1 shows the server's message and leaves bean
						// unchanged.
						if (success != 1) {
							String message = jo.getString("message");
							Toast.makeText(HuoQiShuHuiActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							// data must be a JSON object; Gson maps it into HuoQiShuHuiBean, and
							// the handler message then renders it.
							JSONObject joData = (JSONObject) jo.get("data");
							bean = gson.fromJson(joData.toString(),
									HuoQiShuHuiBean.class);
							// 获取数据成功，给handler发送消息
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						// Missing keys, wrong types and Gson errors all land here; bean keeps any
						// earlier value because the assignment never happened.
						Toast.makeText(HuoQiShuHuiActivity.this,
								"json 解析出错", Toast.LENGTH_SHORT)
								.show();
					}

				}

			}

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}
	/**
	 * 接收到服务器 返回的数据后的handler
	 */
	private Handler handler = new Handler() {
		// Runs only after getData has just assigned bean, so it can read bean's fields directly.
		public void handleMessage(Message msg) {
			tv_total_amount.setText("总金额￥" + bean.allAmount);
			tv_rule.setText(bean.productRule);

		};
	};

	/**
	 * 提交赎回请求，token 以本地保存的为准
	 * 
	 * @param token
	 * @param money
	 * @param source
	 * @param cpoId
	 * @param payPwd
	 * @param versionName
	 */
	private void getMoneyBack(String token, double money,
			String source, int cpoId, String payPwd,
			String versionName) {
		token = sp.getString("token", "");
		HttpUtils http = new HttpUtils(16000);
		// 不做任何 http缓存处理
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		http.configRequestRetryCount(0);// 设置请求失败重试次数
		long timespan = System.currentTimeMillis() / 1000;
		Map<String, String> paramts = new HashMap<String, String>();
		paramts.put("token", token);
		// String.valueOf(money) and the '+ money' in the URL produce the same text (100.0 becomes
		// '100.0' in both), so the signed and sent amounts agree.
		paramts.put("amount", String.valueOf(money));
		paramts.put("cpoId", String.valueOf(cpoId));
		paramts.put("payStr", String.valueOf(payPwd));
		paramts.put("source", source);
		paramts.put("version", versionName);
		paramts.put("timespan", String.valueOf(timespan));
		String MD5 = "";
		try {
			String snstr = CommonUtil.getSnString(paramts);
			MD5 = CommonUtil.Md5(snstr);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.example/api/setRedeemAmount?token="
				+ token + "&source=" + source + "&amount=" + money + "&payStr="
				+ payPwd + "&cpoId=" + cpoId + "&version=" + versionName
				+ "&timespan=" + timespan + "&MD5=" + MD5;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A network failure leaves the screen open so the user can tap redeem again.
				Toast.makeText(HuoQiShuHuiActivity.this, "网络异常，赎回失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				String result = rs.result;
				System.out.println(">>>>>>>result123>>>>" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();

					try {

						JSONObject jo = new JSONObject(result);
						int success = jo.getInt("success");
						// A rejected redemption shows the server's message and keeps the screen
						// open.
						if (success != 1) {
							String message = jo.getString("message");
							Toast.makeText(HuoQiShuHuiActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(HuoQiShuHuiActivity.this, "赎回成功",
									Toast.LENGTH_SHORT).show();
							// Finishing on success returns the user to the previous screen.
							HuoQiShuHuiActivity.this.finish();
						}
					} catch (Exception e) {
						Toast.makeText(HuoQiShuHuiActivity.this,
								"json 解析出错", Toast.LENGTH_SHORT)
								.show();
					}

				}

			}

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Password dialog currently shown; onClick sets it, and every listener callback clears it, so
	 * each tap on redeem builds a new one.
	 */
	private DialogWidget mDialogWidget;

	/**
	 * 添加dialogwidget到当前的窗口
	 */
	protected View getDecorViewDialog() {
		// The listener uses mDialogWidget, which is assigned only after this view is built and
		// passed to the DialogWidget constructor; the callbacks run later, on user action, so the
		// field is set by then. The trimmed amount text is handed to the password view.
		return PayPasswordShuHuiView.getInstance(et_money.getText().toString()
				.trim(), null, this, new PayPasswordShuHuiView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				// Dismisses and clears the dialog first, then parses the field's text as it is at
				// confirm time and submits it with the entered password through getMoneyBack.
				token = sp.getString("token", "");
				mDialogWidget.dismiss();
				mDialogWidget = null;
				// 然后这里再根据返回结果，处理结果

				double money = Double.parseDouble(et_money.getText()
						.toString().trim());
				try {
					getMoneyBack(token, money, source, cpoId,
							password, versionName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(getApplicationContext(), "取消支付",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCloseWindow() {
				mDialogWidget.dismiss();
				mDialogWidget = null;

			}
		}).getView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_again:
			getData(source, versionName, cpoId);
			break;
		case R.id.tv_shuhui:
			// Same rules as the watcher: an empty or unparseable entry counts as zero, and nothing
			// happens before bean is loaded.
			String str = et_money.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				str = "0";
			}
			if (bean == null) {
				break;
			}
			double amount;
			try {
				amount = Double.parseDouble(str);
			} catch (NumberFormatException e) {
				amount = 0;
			}
			// The dialog opens only when 0 < amount <= allAmount; with allAmount 500, entering 500
			// opens it, while 500.01 or 0 does not.
			if (!(amount > bean.allAmount)) {
				if (amount != 0) {
					// 弹出输入密码的框
					mDialogWidget = new DialogWidget(this, this
							.getDecorViewDialog());
					mDialogWidget.show();
				}
			}

			break;
		case R.id.tv_all:
			if (bean != null) {
				// Setting the text fires the TextWatcher, which updates the warning and button for
				// the full amount.
				et_money.setText(String.valueOf(bean.allAmount));
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Lets the user top up their balance from a bound bank card. onCreate shows the balance passed in
 * and fetches the user's cards; the default card fills the bank label through handler and sets
 * selectID. Tapping the bank row opens a list dialog that can replace that choice. Tapping
 * recharge checks the amount and the bank label, then shows a pay-password dialog built by
 * getDecorViewDialog. Confirming the password calls recharge, which sends a signed GET request and
 * closes the screen unless the reply's success is "0".
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.CardListAdapter;
import com.privovex.onepurse.bean.BankCardBean;
import com.privovex.onepurse.payui.DialogWidget;
import com.privovex.onepurse.payui.PayPasswordView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity implements View.OnClickListener {

	/**
	 * Balance read from the launching intent's money_left extra, 0 when the extra is absent; it is
	 * only displayed.
	 */
	private double money_left;
	private TextView tv_money_left;
	private EditText et_money;
	private TextView tv_recharge;
	private SharedPreferences sp;
	public String token;
	public String source = "YOUR_SOURCE_KEY";
	public String versionName;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	private ImageView iv_back;
	/**
	 * Cards from getUserBankList. Each successful fetch replaces the whole list via Gson, so the
	 * dialog adapter sees whichever list is current when the dialog opens.
	 */
	private List<BankCardBean> list;
	private AlertDialog select_bank_card_dialog;
	private RelativeLayout rl_bank;
	private TextView tv_bank;
	/**
	 * Label of the chosen card, set by handler or by a dialog pick and passed into the
	 * pay-password view.
	 */
	private String bankCardInfoShow;
	private DialogWidget mDialogWidget;
	/**
	 * Server ID of the card to charge. It is set from the default card or a dialog pick and stays
	 * 0 until either happens.
	 */
	private int selectID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_new);
		list = new ArrayList<BankCardBean>();
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();
		versionName = myApplication.getVersionName();

		Intent intent = getIntent();
		money_left = intent.getDoubleExtra("money_left", 0);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_money_left = (TextView) findViewById(R.id.tv_money_left);
		// The pattern keeps at least one integer digit and exactly two decimals, so 5 shows as
		// 5.00 and 1234.5 as 1234.50, inside a coloured HTML font span.
		tv_money_left.setText(Html.fromHtml("<font color='#FE6D70'>"
				+ new DecimalFormat("######0.00").format(money_left) + "元</font>"));
		et_money = (EditText) findViewById(R.id.et_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		rl_bank.setOnClickListener(this);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		tv_recharge.setOnClickListener(this);

		// Starts the card fetch at once; until it answers, tv_bank stays empty and the recharge
		// button is refused.
		getDataOfBankCardList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_bank:
			System.out.println(">>>>......abcd:");
				showBankCardSelectDialog();
			break;
		case R.id.tv_recharge:
			String withdrawMoney = et_money.getText().toString().trim();
			// Only emptiness is checked here; the amount text is sent exactly as typed.
			if (TextUtils.isEmpty(withdrawMoney)) {
				Toast.makeText(this, "充值金额不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			String bank_info = tv_bank.getText().toString().trim();
			// tv_bank is filled only after a default card arrives or the user picks one, so an
			// empty label means no card has been chosen yet.
			if (TextUtils.isEmpty(bank_info)) {
				Toast.makeText(this, "网络状态不好，返回重新进入试试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The amount and the current selectID are captured now, so picking another card after
			// the dialog opens does not change this payment.
			mDialogWidget = new DialogWidget(this,
					getDecorViewDialog(withdrawMoney, selectID));
			mDialogWidget.show();
			break;

		default:
			break;
		}

	}
	/*
	 * 充值
	 */
	private void recharge(String token,String money,String payPwd,int userBankCardID) {
		// Reads the token from preferences again instead of using the token parameter.
		String newToken = sp.getString("token", "");
		// Uses a 16000 ms timeout, and cache expiry and retry count are zero, so each call goes to
		// the network once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);// 设置超时重连
		
		// Seconds since the epoch, for example 1,234,567 ms becomes 1234. The value goes into both
		// the signed map and the URL.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", newToken);
		map.put("amount", money);
		map.put("source", source);
		map.put("payPwd", payPwd);
		map.put("userBankCardID", String.valueOf(userBankCardID));
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		String MD5 = "";
		try {
			// The signature is computed over the raw token. If MD5 is unavailable, the signature
			// stays empty and the request is still sent.
			String sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			// Encoding happens after signing, so the URL carries the encoded token while the hash
			// covers the plain one. No other parameter is URL-encoded.
			newToken = URLEncoder.encode(newToken, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.example/api/rechargeMultiple?"
				+ "token=" + newToken + "&amount=" + money + "&payPwd=" + payPwd + "&userBankCardID="+userBankCardID+"&source="
				+ source + "&version=" + versionName + "&timespan=" + timeSpan
				+ "&MD5=" + MD5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(RechargeActivity.this, "服务器异常", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>>>>提现返回:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String success = jsonObject.getString("success");
					// success is compared as a string. "0" shows the server's message and keeps
					// the screen open; any other value counts as accepted and finishes the
					// activity. A missing key throws and shows the parse-error toast.
					if ("0".equals(success)) {
						String message = jsonObject.getString("message");
						Toast.makeText(RechargeActivity.this, message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								RechargeActivity.this,
								"您的充值申请已提交，通常在2-20小时内到账，具体到账时间以银行为准",
								Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(RechargeActivity.this, "json解析出错",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * 构造充值dialog
	 */
	protected View getDecorViewDialog(final String moneyStr,final int selectID) {
		// Each callback dismisses and clears mDialogWidget, so the field must already be assigned,
		// as onClick does, before the view's buttons are used.
		return PayPasswordView.getInstance(moneyStr, bankCardInfoShow,this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;

				try {
					String amountStr = moneyStr;
					token = sp.getString("token", "");
					// selectID here is the parameter fixed when the dialog was built, not the
					// field's current value.
					recharge(token, amountStr, password,selectID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onCloseWindow() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}
	/**
	 * Fetches the user's cards with the same timestamp-and-MD5 signing as recharge, stores them in
	 * list and forwards the default card to handler. A failure only hides the progress dialog.
	 */
	public void getDataOfBankCardList() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);// 设置超时重连

		token = sp.getString("token", "");
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String MD5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.example/api/getUserBankList?token="
				+ token + "&source=" + source + "&version=" + versionName
				+ "&timespan=" + timeSpan + "&MD5=" + MD5;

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
					public void onFailure(HttpException arg0, String arg1) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						Log.i("获取用户银行卡列表result：", result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Here success is read as an int; any value other than 0 and 1 is
							// ignored silently.
							int success = jsonObject.getInt("success");
							if (success == 0) {
								String message = jsonObject
										.getString("message");
								Toast.makeText(RechargeActivity.this,
										"错误信息:" + message, Toast.LENGTH_SHORT)
										.show();
							} else if (1 == success) {
								JSONArray ja = (JSONArray) jsonObject
										.get("data");
								Gson gson = new Gson();
								list.clear();
								// The parsed data replaces list, so the clear above only empties
								// the old list object.
								list = gson.fromJson(ja.toString(),
										new TypeToken<List<BankCardBean>>() {
										}.getType());
								BankCardBean bean = new BankCardBean();
								if (list.size() > 0) {
									Message message=Message.obtain();
									// Takes the first card with isDefaultCard 1 and sets selectID
									// from it. If no card matches, bean stays the freshly
									// constructed BankCardBean.
									for (BankCardBean b : list) {
										if (b.isDefaultCard == 1) {
											bean = b;
											selectID = b.iD;
											break;
										}
									}
									// Only a found card is posted. With no default card, tv_bank
									// stays empty and selectID keeps its earlier value.
									if (bean.cardNumber != null) {
										message.obj=bean;
										handler.sendMessage(message);
									}
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	public void showBankCardSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A new dialog is built on each tap, and its adapter wraps whatever list holds at that
		// moment.
		select_bank_card_dialog = builder.create();
		View contentView = View.inflate(this,
				R.layout.dialog_select_bank_card, null);
		ImageView iv_delete = (ImageView) contentView
				.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				select_bank_card_dialog.dismiss();
			}
		});
		ListView lv = (ListView) contentView.findViewById(R.id.lv);
		CardListAdapter cardListAdapter = new CardListAdapter(this, list);
		lv.setAdapter(cardListAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				select_bank_card_dialog.dismiss();
				BankCardBean bean=list.get(position);
				String bankName=bean.bankName;
				String cardNumber=bean.cardNumber;
				// Shows the bank name, then 借记卡 and the last four digits in parentheses; a number
				// ending in 7890 gives 借记卡(7890).
				bankCardInfoShow =bankName+ "借记卡("
						+ cardNumber.subSequence(cardNumber.length()-4, cardNumber.length()) + ")";
				tv_bank.setText(bankCardInfoShow);
				selectID = bean.iD;
			}

		});

		select_bank_card_dialog.setView(contentView, 0, 0, 0, 0);
		select_bank_card_dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to MobclickAgent for usage statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the application-wide fromArticle flag whenever this screen pauses.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
	/**
	 * Receives the default card from getDataOfBankCardList and builds the same label as a dialog
	 * pick, without touching selectID, which the fetch already set.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			BankCardBean bean=(BankCardBean) msg.obj;
			String bankName=bean.bankName;
			String cardNumber=bean.cardNumber;
			bankCardInfoShow =bankName+ "借记卡("
					+ cardNumber.subSequence(cardNumber.length()-4, cardNumber.length()) + ")";
			tv_bank.setText(bankCardInfoShow);
		}
	};
}

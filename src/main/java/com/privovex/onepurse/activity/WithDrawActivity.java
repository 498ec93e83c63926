/*
 * Runs the withdrawal screen: it shows the balance passed in by the caller, loads the user's bank
 * cards, lets the user pick one and enter an amount, then asks for a pay password before sending a
 * signed withdrawal request. Work starts in onCreate, which fetches the card list; that request
 * pre-selects the default card through the handler. onClick checks the input and opens the
 * password dialog built by getDecorViewDialog, whose confirm callback calls withdraw. The list,
 * selectID and bankCardInfoShow fields are shared between the loader, the selection dialog and the
 * password dialog.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.privovex.onepurse.payui.PayPasswordView.OnPayListener;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends Activity implements OnClickListener{

	private RelativeLayout rl_bank;
	private TextView tv_bank,tv_withdraw,tv_money_left,tv_money_show;
	private EditText et_money;
	private SharedPreferences sp;
	public String token;
	private ImageView iv_back;
	/**
	 * Replaced, not refilled, by each successful card-list load, so the selection dialog always
	 * reads whatever list this field holds when it opens.
	 */
	private List<BankCardBean> list;
	private AlertDialog select_bank_card_dialog;
	private double money_left;
	/**
	 * Set once in onCreate from the 2.0 threshold; it is not recomputed later.
	 */
	private boolean canWithDraw;
	private String bankCardInfoShow;
	private DialogWidget mDialogWidget;
	/**
	 * Card id sent as userBankCardID; stays 0 until a default card is found or the user picks one.
	 */
	private int selectID;
	/**
	 * Receives the default card from the card-list callback and shows it as bank name plus last
	 * four digits, e.g. card number 6222021234567890 gives "…(7890)". The card number must have at
	 * least four characters or subSequence throws.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			BankCardBean bean = (BankCardBean) msg.obj;
			String bankName = bean.bankName;
			String cardNumber = bean.cardNumber;
			bankCardInfoShow = bankName + "借记卡(" + cardNumber.subSequence(cardNumber.length()-4, cardNumber.length()) + ")";
			tv_bank.setText(bankCardInfoShow);
		};
	};
	private MyProgressDialog progressDialog;
	/**
	 * Sent both in the signed map and in the query string, so the same value must be used in both
	 * places.
	 */
	public String source = "YOUR_SOURCE_KEY";
	public String versionName;
	private MyApplication myApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw_new);
		list = new ArrayList<BankCardBean>();
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();
		versionName = myApplication.getVersionName(); 
		
		// Defaults to 0 when the caller passes no balance, which leaves canWithDraw false.
		money_left = getIntent().getDoubleExtra("money_left", 0);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		
		tv_money_left = (TextView) findViewById(R.id.tv_money_left);
		tv_money_show = (TextView) findViewById(R.id.tv_money_show);
		tv_money_left.setText(Html.fromHtml("余额      <font color='#FE6D70'>"+new DecimalFormat("######0.00").format(money_left)+"</font> 元"));
		// A fixed 2.00 is held back from the balance. For example, a balance of 10.50 shows 8.50
		// as withdrawable; a balance of 1.50 shows 0.00 and disables withdrawal.
		if(money_left>=2.0){
			canWithDraw=true;
			tv_money_show.setText("(可提现￥"+new DecimalFormat("######0.00").format(money_left-2)+")");
		}else{
			canWithDraw=false;
			tv_money_show.setText("(可提现￥0.00)");
		}
		et_money = (EditText) findViewById(R.id.et_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		rl_bank.setOnClickListener(this);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_withdraw.setOnClickListener(this);
		// Started last so every view the callbacks touch is already bound.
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
			
		// Checks run in order and each failure shows a toast and returns: balance too low, empty
		// amount, unparsable amount, amount above balance minus 2, then no card shown. With
		// balance 10.50, an input of 9 fails because 9 > 8.50.
		case R.id.tv_withdraw: 
			if(!canWithDraw){
				Toast.makeText(this, "不足以提现", Toast.LENGTH_SHORT).show();
				return;
			}
			String withdrawMoney = et_money.getText().toString().trim();
			if(TextUtils.isEmpty(withdrawMoney)){
				Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			//判断提现金额是否充足
			double withdrawAmount;
			try {
				withdrawAmount = Double.parseDouble(withdrawMoney);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "提现金额格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			if(withdrawAmount>( money_left-2)){
				Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// tv_bank stays empty until a card is set by the handler or the selection dialog, so
			// an empty label means no card is chosen yet.
			String bank_info = tv_bank.getText().toString().trim();
			if(TextUtils.isEmpty(bank_info)){
				Toast.makeText(this, "网络状态不好，返回重新进入试试", Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog gets the raw amount text and the card id chosen at this moment.
			mDialogWidget = new DialogWidget(this, getDecorViewDialog(withdrawMoney,selectID));
			mDialogWidget.show();
			break;
		}
		
	}
	/**
	 * 提现
	 * @param token
	 * @param money
	 * @param payPwd
	 * @param userBankCardID
	 */
	private void withdraw(String token, String money, String payPwd, int userBankCardID) {
		// The token argument is replaced here by the value stored in preferences, so the caller's
		// token is not what gets sent.
		token = sp.getString("token", "");
		HttpUtils utils = new HttpUtils(16000);//设置超时时间
		utils.configCurrentHttpCacheExpiry(0);//设置为不缓存
		utils.configDefaultHttpCacheExpiry(0);
		utils.configRequestRetryCount(0);//不做重试
		// Seconds since the epoch; it goes into the signature and into the query as timespan.
		long timeSpan = System.currentTimeMillis()/1000;
		
		// The signature is built over these seven keys with unencoded values, except that money
		// and payPwd are used exactly as passed in. The query string must carry the same values.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("amount", money);
		map.put("payPwd", payPwd);
		map.put("userBankCardID", String.valueOf(userBankCardID));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		
		// If MD5 is unavailable the request is still sent, with an empty MD5 value.
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	
		try {
			// Encoding happens after signing so the signature covers the raw token.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.app-service.example/api/withdrawMultiple?token="+token+"&amount="+money+"&payPwd="+payPwd+"&userBankCardID="+userBankCardID+"&source="+source+"&version="+versionName+"&timespan="+timeSpan+"&MD5="+md5;
		utils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(WithDrawActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>>>>提现返回:"+result);
				// The response must contain code, success and message strings; if any is missing
				// getString throws and the JSON error toast is shown instead.
				try {
					JSONObject jb = new JSONObject(result);
					jb.getString("code");
					String success = jb.getString("success");
					String message = jb.getString("message");
					// Only the string "0" counts as failure and shows the server's message; any
					// other value is taken as accepted and closes the screen.
					if("0".equals(success)){
						Toast.makeText(WithDrawActivity.this, message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(WithDrawActivity.this, "您的提现申请已提交，通常在2-20小时内到账，具体到账时间以银行为准", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(WithDrawActivity.this, "json解析出错", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	
	/**
	 * 支付密码输入界面
	 */
	protected View getDecorViewDialog(final String moneyStr,final int selectID) {
		
		// Each of the three callbacks dismisses the widget and clears mDialogWidget, so a new one
		// is built on every withdraw tap.
		return PayPasswordView.getInstance(moneyStr,bankCardInfoShow, this, new OnPayListener() {

			/**
			 * 确认支付
			 */
			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				try {
					// amountStr, token and the password are URL-encoded before being handed to
					// withdraw.
					String amountStr = moneyStr;

					// 提交提现金额
					token = sp.getString("token", "");
					try {
						token = URLEncoder.encode(token, "UTF-8");
						password = URLEncoder.encode(password, "UTF-8");
						amountStr = URLEncoder.encode(amountStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					withdraw(token, amountStr, password, selectID);

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

			/**
			 * 取消支付
			 */
			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_SHORT)
						.show();
			}

			/**
			 * 关闭界面
			 */
			@Override
			public void onCloseWindow() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}

	/**
	 * Accepts only one or more ASCII digits: "125" matches, while "", "12.5" and "-3" do not.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	
	/**
	 * Uses the same signing scheme as withdraw, with only token, source, version and timespan in
	 * the signed map.
	 */
	public void getDataOfBankCardList(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);//设置为不缓存
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		 token = sp.getString("token", "");
		long timeSpan = System.currentTimeMillis()/1000;
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	
		try {
			 token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url="https://api.app-service.example/api/getUserBankList?"
				+ "token="+token
				+"&source="+source
				+"&version="+versionName
				+"&timespan="+timeSpan
				+"&MD5="+md5;
		httpUtils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()){
					progressDialog.show();
			    }
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				  // Only hides the progress dialog, so a failed load leaves the card label empty
				  // and withdraw blocked by the empty-label check.
				  if(progressDialog.isShowing()){
					  progressDialog.dismiss();
				  }
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				Log.i("获取用户银行卡列表result：", result);
				
				try {
					JSONObject jb = new JSONObject(result);
					// success is read as an int here, while withdraw reads it as a string.
					int success = jb.getInt("success");
					if(success == 0){
						String message = jb.getString("message");
						Toast.makeText(WithDrawActivity.this, "错误信息:"+message, Toast.LENGTH_SHORT).show();
					}else if (1 == success){
						//解析结果
								
						JSONArray ja = (JSONArray)jb.get("data");
						Gson mGson = new Gson(); 
						
						// Gson returns a new list, so the clear only empties the old one before
						// the field is replaced.
						list.clear();
						list =  mGson.fromJson(ja.toString(),
								new TypeToken<List<BankCardBean>>(){}.getType());
						BankCardBean bean = new BankCardBean();
						if(list.size() > 0){
							Message message = Message.obtain();
							
								// Takes the first card with isDefaultCard equal to 1; if none has
								// it, selectID keeps its earlier value and bean stays freshly
								// constructed.
								for(BankCardBean b:list){
									
									if(b.isDefaultCard == 1){
										bean = b;
										selectID = b.iD;
										break;
									}
								}
							
							message.obj = bean;
							// The card is posted to the handler only when bean has a card number,
							// so no label is set when no default card was found.
							if(bean.cardNumber != null){
								handler.sendMessage(message);
							}
							return;
							
						}
						
						
					}
						
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WithDrawActivity.this, "json解析出错", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
	}
	
	public void showBankCardSelectDialog() {
		
		// A new dialog and adapter are created on every tap, built over the current list field.
		AlertDialog.Builder builder = new Builder(this);
		select_bank_card_dialog = builder.create();
		View contentView = View.inflate(this, R.layout.dialog_select_bank_card, null);
		ImageView iv_delete = (ImageView) contentView.findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				select_bank_card_dialog.dismiss();
			}
		});
		ListView lv = (ListView) contentView.findViewById(R.id.lv);
		CardListAdapter cardListAdapter = new CardListAdapter(this, list);
		lv.setAdapter(cardListAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a card updates the label and selectID the same way the handler does, so
				// the next withdraw uses this card.
				select_bank_card_dialog.dismiss();
				BankCardBean bean = list.get(position);
				String bankName = bean.bankName;
				String cardNumber = bean.cardNumber;
				bankCardInfoShow = bankName + "借记卡(" + cardNumber.subSequence(cardNumber.length()-4, cardNumber.length()) + ")";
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
		// Paired with the onPause call so the analytics library can time the page session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared application flag each time this screen goes to the background.
		myApplication.fromArticle=false;
		
		MobclickAgent.onPause(this);
	}
	
}

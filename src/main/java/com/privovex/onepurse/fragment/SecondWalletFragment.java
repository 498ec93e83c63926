/*
 * Shows the wallet summary screen: it fetches the signed-in user's fund summary over HTTPS and
 * fills balance, income, card, voucher and message-badge views from it. onCreateView inflates the
 * layout, caches the app's source and version, opens the two preference stores and routes every
 * tappable view to onClick. Each onResume, a retry tap or shuaxin calls loadPurseData, which signs
 * the request parameters with an MD5 digest and sends a GET. A success response whose success flag
 * is 1 is parsed into an OnePurseBean and handed to handler1, which writes it into the views.
 * onClick otherwise only opens other screens, some with extras that tell them where they were
 * opened from.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.AddOneBillNewActivity;
import com.privovex.onepurse.activity.BankCardManagerActivity;
import com.privovex.onepurse.activity.BindBankActivity;
import com.privovex.onepurse.activity.ConsumerecordActivity;
import com.privovex.onepurse.activity.HuoQiInvestListActivity;
import com.privovex.onepurse.activity.InvestRecordActivity;
import com.privovex.onepurse.activity.MessagesActivity;
import com.privovex.onepurse.activity.MoreActivity;
import com.privovex.onepurse.activity.MyCollectActivity;
import com.privovex.onepurse.activity.MyZuHeEntryActivity;
import com.privovex.onepurse.activity.PropertyActivity;
import com.privovex.onepurse.activity.RegisterSuccessActivity;
import com.privovex.onepurse.activity.TiYanJinActivity;
import com.privovex.onepurse.activity.UnOverdueVocherActivity;
import com.privovex.onepurse.activity.UserManageActivity;
import com.privovex.onepurse.activity.WithDrawOrRechargeActivity;
import com.privovex.onepurse.bean.OnePurseBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.CircleImageView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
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

public class SecondWalletFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	/**
	 * Log tag used by onCreate.
	 */
	private static final String tag = "purse";
	private RelativeLayout re1_cnsumRecord, re2_investRecord, rela_wallet_6,
			rela_wallet_7, rela_wallet_8, rela_wallet_yujishouyi,
			rela_wallet_left, rl_bankcard, rl_jyb, rl_huoqi,
			rl_myzuhe, rl_usermanager, rl_mycollect, rela_zongzichan,
			rela_wallet_right;
	private TextView txt_wallet_yue, txt_wallet_yujishouyi, txt_total_property,
			txt_total_earn, txt_bankcard_count, txt_myzuhe_count,
			txt_collection_count, txt_coupon_count, tv_huoqi_type_count,
			txt_tiyanjin_count, txt_moneytitle, tv_net_wrong;
	
	private ImageView img_msg, img_tuisong;
	private CircleImageView img_user_icon;
	private BitmapUtils bitmapUtils;
	/**
	 * Latest parsed summary, assigned both in the network callback and again in handler1; it stays
	 * null until the first response with success equal to 1.
	 */
	private OnePurseBean bean;
	/**
	 * The user_info store, read here for the "token" sent with each request and for the
	 * "hasBankCard" flag checked before withdrawing.
	 */
	private SharedPreferences sp;
	/**
	 * Holds the "curren_time" string that loadPurseData sends as lastUpdateTime.
	 */
	private SharedPreferences sp_currentTime;
	private Intent intent;
	private MyApplication myApplication;
	private String token;
	private String source;
	private String versionName;
	/**
	 * Passed into loadPurseData, which replaces it with the value read from sp_currentTime before
	 * use.
	 */
	private int lastUpdateTime = 0;
	private MyProgressDialog progressDialog;
	private ScrollView scrollview;
	private Button bt_again;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity() must be non-null here, which holds while the framework is creating the
		// view of an attached fragment.
		myApplication = (MyApplication) (getActivity().getApplication());
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// Inflated with a null parent, so the root view gets no layout parameters from the
		// container.
		view = inflater.inflate(R.layout.fragment_wallet, null);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		progressDialog = new MyProgressDialog(getActivity());
		// Keeps the loading dialog up on outside taps, so it is dismissed only by the network
		// callbacks.
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		sp_currentTime = getActivity().getSharedPreferences("msg_currentTiem",
				Context.MODE_PRIVATE);
		txt_wallet_yue = (TextView) view.findViewById(R.id.txt_wallet_yue);
		txt_total_property = (TextView) view
				.findViewById(R.id.txt_total_property);
		txt_total_earn = (TextView) view.findViewById(R.id.txt_total_earn);
		txt_wallet_yujishouyi = (TextView) view
				.findViewById(R.id.txt_wallet_yujishouyi);
		txt_bankcard_count = (TextView) view
				.findViewById(R.id.txt_bankcard_count);
		txt_myzuhe_count = (TextView) view.findViewById(R.id.txt_myzuhe_count);
		txt_collection_count = (TextView) view
				.findViewById(R.id.txt_collection_count);
		txt_moneytitle = (TextView) view.findViewById(R.id.txt_moneytitle);
		txt_coupon_count = (TextView) view.findViewById(R.id.txt_coupon_count);
		txt_tiyanjin_count = (TextView) view
				.findViewById(R.id.txt_tiyanjin_count);
		bitmapUtils = new BitmapUtils(getActivity());
		rl_bankcard = (RelativeLayout) view.findViewById(R.id.rl_bankcard);
		rl_bankcard.setOnClickListener(this);
		rl_myzuhe = (RelativeLayout) view.findViewById(R.id.rl_myzuhe);
		rl_myzuhe.setOnClickListener(this);
		rela_wallet_yujishouyi = (RelativeLayout) view
				.findViewById(R.id.rela_wallet_yujishouyi);
		rela_wallet_yujishouyi.setOnClickListener(this);
		re1_cnsumRecord = (RelativeLayout) view
				.findViewById(R.id.re1_cnsumRecord);
		re2_investRecord = (RelativeLayout) view
				.findViewById(R.id.re2_investRecord_yue);
		rela_wallet_8 = (RelativeLayout) view.findViewById(R.id.rela_wallet_8);
		rela_wallet_6 = (RelativeLayout) view.findViewById(R.id.rela_wallet_6);
		rela_wallet_7 = (RelativeLayout) view.findViewById(R.id.rela_wallet_7);
		rela_wallet_left = (RelativeLayout) view
				.findViewById(R.id.rela_wallet_left);
		rl_huoqi = (RelativeLayout) view.findViewById(R.id.rl_huoqi);
		tv_huoqi_type_count = (TextView) view
				.findViewById(R.id.tv_huoqi_type_count);
		img_tuisong = (ImageView) view.findViewById(R.id.img_tuisong);
		img_tuisong.setOnClickListener(this);

		img_msg = (ImageView) view.findViewById(R.id.img_msg);
		img_msg.setOnClickListener(this);
		re1_cnsumRecord.setOnClickListener(this);
		re2_investRecord.setOnClickListener(this);
		rela_wallet_8.setOnClickListener(this);
		rela_wallet_6.setOnClickListener(this);
		rela_wallet_7.setOnClickListener(this);
		rela_wallet_left.setOnClickListener(this);
		rl_huoqi.setOnClickListener(this);

		img_user_icon = (CircleImageView) view
				.findViewById(R.id.img_user_icon);
		img_user_icon.setOnClickListener(this);
		rl_usermanager = (RelativeLayout) view
				.findViewById(R.id.rl_usermanager);
		rl_usermanager.setOnClickListener(this);
		rl_mycollect = (RelativeLayout) view.findViewById(R.id.rl_mycollect);
		rl_mycollect.setOnClickListener(this);
		rl_jyb = (RelativeLayout) view.findViewById(R.id.rl_jyb);
		rl_jyb.setOnClickListener(this);
		rela_zongzichan = (RelativeLayout) view
				.findViewById(R.id.rela_zongzichan);
		rela_zongzichan.setOnClickListener(this);
		rela_wallet_right = (RelativeLayout) view
				.findViewById(R.id.rela_wallet_right);
		rela_wallet_right.setOnClickListener(this);
		return view;

	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; loadPurseData's success path sends it the parsed bean in
	 * msg.obj.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {

			bean = (OnePurseBean) msg.obj;
			// 把获取到的数据显示到界面上
			if (bean.currentProductOrderTypeCount > 0) {
				tv_huoqi_type_count.setText(bean.currentProductOrderTypeCount
						+ "种");
			} else {
				tv_huoqi_type_count.setText("0种");
			}
			txt_total_property.setText(bean.totalFund);
			txt_moneytitle.setText(bean.moneyTitle);
			txt_wallet_yue.setText(bean.userBalance);
			txt_total_earn.setText(bean.totalIncome);
			txt_wallet_yujishouyi.setText(bean.expectIncome);
			txt_bankcard_count.setText(bean.bankCardCount + "张");
			txt_myzuhe_count.setText(bean.boxCount + "个");
			txt_collection_count.setText(bean.userCollectionCount + "个");
			txt_coupon_count.setText(bean.voucherCount + "张");
			txt_tiyanjin_count.setText(bean.ojgAmount);
			// Only the exact string "0" hides the unread badge; any other value, such as "2",
			// shows it.
			if (bean.newsCount.equals("0")) {
				img_tuisong.setVisibility(View.GONE);
			} else {
				img_tuisong.setVisibility(View.VISIBLE);
			}
			// Only a non-empty headLogo that starts with "http" is loaded through BitmapUtils; a
			// relative path or empty value falls back to the bundled default icon.
			if (!TextUtils.isEmpty(bean.headLogo)
					&& bean.headLogo.startsWith("http")) {
				bitmapUtils.display(img_user_icon, bean.headLogo);
			} else {
				img_user_icon.setImageResource(R.drawable.default_user_icon);
			}
		}
	};

	/**
	 * 加载数据
	 */
	private void loadPurseData(String token, String source,
			String versionName, int lastUpdateTime) {
		// An empty or missing stored time is sent as 0. Any other value goes through
		// Integer.parseInt, which throws NumberFormatException out of this method if the string is
		// not an integer.
		String str_lastUpdateTime = sp_currentTime.getString("curren_time", "");
		if (TextUtils.isEmpty(str_lastUpdateTime)) {
			lastUpdateTime = 0;
		} else {
			lastUpdateTime = Integer.parseInt(str_lastUpdateTime);
		}
		// The token that is sent is read from preferences at call time, so a login change takes
		// effect on the next load.
		String spToken = sp.getString("token", "");
		// A 16000 ms connection timeout. Cache expiry 0 makes every call reach the network, and
		// retry count 0 sends the first failure straight to onFailure.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Seconds since the epoch, so 1,700,000,000,123 ms becomes 1,700,000,000. The same value
		// goes into the signed map and the URL, so the two must come from this one variable.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", spToken);
		map.put("lastUpdateTime", String.valueOf(lastUpdateTime));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		String md5 = "";
		try {
			// The digest covers exactly these five map entries. A parameter added to the URL but
			// not to the map would not be covered by the MD5 value.
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {

			e1.printStackTrace();
		}
		// token要经过UTF-8编码
		try {
			// Encoding happens after signing, so the digest is computed over the raw token while
			// the URL carries its encoded form; reversing the order would sign a different string.
			spToken = URLEncoder.encode(spToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		// source and versionName are appended without URL encoding, unlike the token.
		String url = "https://api.wallet-service.example/api/getUserFund135?token="
				+ spToken + "&source=" + source + "&version=" + versionName
				+ "&lastUpdateTime=" + lastUpdateTime + "&timespan="
				+ timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					// Shows the dialog only when it is not already up, because repeated loads from
					// onResume and retry taps can overlap. It also hides any error state left from
					// an earlier failure.
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						bt_again.setVisibility(View.GONE);
						tv_net_wrong.setVisibility(View.GONE);
					};

					// Swaps the whole scroll area for the error text and retry button; bt_again's
					// click calls loadPurseData again.
					public void onFailure(HttpException exception, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						bt_again.setVisibility(View.VISIBLE);
						tv_net_wrong.setVisibility(View.VISIBLE);
						scrollview.setVisibility(View.GONE);
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						bt_again.setVisibility(View.GONE);
						tv_net_wrong.setVisibility(View.GONE);
						// The scroll area is shown on every HTTP success, even when the body is
						// empty or success is not 1; in those cases the views keep whatever values
						// they had before.
						scrollview.setVisibility(View.VISIBLE);
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jsonResult = new JSONObject(result);
								// Only a success value of 1 updates the screen; getInt throws if
								// the key is missing, which lands in the catch below.
								if (jsonResult.getInt("success") == 1) {
									JSONObject dataObject = jsonResult
											.getJSONObject("data");
									bean = gson.fromJson(dataObject.toString(),
											OnePurseBean.class);
									Message msg = Message.obtain();
									msg.obj = bean;
									handler1.sendMessage(msg);
								}
							} catch (Exception e) {
								// The toast is skipped when the fragment has been detached before
								// the response arrives, since getActivity() is then null.
								if (getActivity() != null)
								Toast.makeText(getActivity(), "json 解析出错",
										Toast.LENGTH_SHORT).show();
							}

						}
					}

				});
	}

	/**
	 * Only delegates to the superclass.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



	/**
	 * 刷新钱包
	 */
	public void shuaxin() {
		// A new Handler on the calling thread's looper defers the load until the current message
		// finishes. The calling thread must have a Looper, or the Handler constructor throws.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadPurseData(token, source, versionName, lastUpdateTime);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The retry button reruns the same load, which on success restores the scroll area.
		case R.id.bt_again:
			loadPurseData(token, source, versionName, lastUpdateTime);
			break;
		case R.id.rl_bankcard:// 跳到银行卡管理页面
			Intent intent = new Intent(getActivity(),
					BankCardManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.re1_cnsumRecord:// 消费记录
			Intent intent2 = new Intent(getActivity(),
					ConsumerecordActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_mycollect:// 我的收藏
			Intent intent3 = new Intent(getActivity(), MyCollectActivity.class);
			intent3.putExtra("from", "fromonepurse");
			startActivity(intent3);
			break;
		case R.id.rl_usermanager:// 用户管理
			Intent intent1 = new Intent(getActivity(), UserManageActivity.class);
			startActivity(intent1);
			break;
		case R.id.img_user_icon:// 进入编辑用户信息的页面
			editFinaceAccount();
			break;
		case R.id.rela_zongzichan:// 总资产
			Intent intentzc = new Intent(getActivity(), PropertyActivity.class);
			intentzc.putExtra("where", "second_wallet");
			startActivity(intentzc);
			break;
		// The expected-income row and the investment-record row both open the investment record
		// view.
		case R.id.rela_wallet_yujishouyi:
		case R.id.re2_investRecord_yue:
			Switch2InvestRecord();
			break;
		case R.id.rela_wallet_right:
			Switch2IncomeRecord();
			break;
		// The header message icon and the unread badge lead to the same message screen.
		case R.id.img_msg:// 跳到消息中心页面
		case R.id.img_tuisong:
			Intent intentM = new Intent(getActivity(),
					MessagesActivity.class);
			startActivity(intentM);
			break;
		case R.id.rl_jyb:// 跳到记一笔
			Intent intentjyb = new Intent(getActivity(),
					AddOneBillNewActivity.class);
			intentjyb.putExtra("from", "addonebill");
			// The "from" and "productType" extras tell AddOneBillNewActivity how it was opened.
			intentjyb.putExtra("productType", "999999");
			startActivity(intentjyb);
			break;
		case R.id.rela_wallet_left:// 跳到提现页面
			// Only the string "1" counts as a bound card; a missing key defaults to "0" and sends
			// the user to BindBankActivity as a first binding.
			String hasBankCard = sp.getString("hasBankCard", "0");
			if ("1".equals(hasBankCard)) {
				Intent intent4 = new Intent(getActivity(),
						WithDrawOrRechargeActivity.class);
				getActivity().startActivity(intent4);
			} else {
				Toast.makeText(getActivity(), "请先绑定银行卡", Toast.LENGTH_SHORT).show();
				Intent intentT = new Intent(getActivity(),
						BindBankActivity.class);
				intentT.putExtra("isFirstBind", true);
				startActivity(intentT);
			}
			break;
		case R.id.rela_wallet_7:// 体验金
			Intent intentTYJ = new Intent(getActivity(), TiYanJinActivity.class);
			startActivity(intentTYJ);
			break;
		case R.id.rl_huoqi:// 活期理财
			Intent intent5 = new Intent(getActivity(),
					HuoQiInvestListActivity.class);
			startActivity(intent5);
			break;
		case R.id.rl_myzuhe:// 我的组合理财
			Intent intentmyzuhe = new Intent(getActivity(),
					MyZuHeEntryActivity.class);
			startActivity(intentmyzuhe);
			break;
		case R.id.rela_wallet_6:// 未到期代金券
			Intent intentWDQ = new Intent(getActivity(),
					UnOverdueVocherActivity.class);
			startActivity(intentWDQ);
			break;
		case R.id.rela_wallet_8:// 更多多项业务
			Intent intentMore = new Intent(getActivity(), MoreActivity.class);
			startActivity(intentMore);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPurseData(token, source, versionName, lastUpdateTime);
	}

	/**
	 * 跳到收益记录
	 */
	private void Switch2IncomeRecord() {
		// Shares InvestRecordActivity with Switch2InvestRecord; only the "from1" extra,
		// "fromincome" here, selects the income view.
		Intent intent = new Intent(getActivity(), InvestRecordActivity.class);
		intent.putExtra("from1", "fromincome");
		startActivity(intent);
	}

	private void editFinaceAccount() {
		// Kept in the intent field rather than a local, unlike the other navigation methods.
		intent = new Intent(getActivity(), RegisterSuccessActivity.class);
		intent.putExtra("from", "edit_menu");
		startActivity(intent);
	}

	private void Switch2InvestRecord() {
		// Sends "from1" as "frominvest" plus an int "from" of 0, where Switch2IncomeRecord sends
		// only "from1".
		Intent intent = new Intent(getActivity(), InvestRecordActivity.class);
		intent.putExtra("from1", "frominvest");
		intent.putExtra("from", 0);
		startActivity(intent);
	}

}

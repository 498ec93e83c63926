/*
 * Builds the account menu screen: a header with avatar, nickname and balance, plus rows that open
 * other activities when tapped. onCreateView inflates the layout, wires the rows and the edit icon
 * to onClick, and reads the login flag from the private "user_info" preferences. On each onResume,
 * when logged in, it refreshes the balance through getYue and the profile through getUserInfo;
 * otherwise it resets the header to a logged-out look. Both requests answer through callbacks that
 * post to a Handler, which writes the views. The preferences are the shared state: getUserInfo
 * stores the bank card, pay password and isUserInfoGot flags, and onClick reads them to decide
 * where a tap leads.
 */
package com.privovex.onepurse.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.AboutUsActivity;
import com.privovex.onepurse.activity.BankCardManagerActivity;
import com.privovex.onepurse.activity.BindBankActivity;
import com.privovex.onepurse.activity.ConsumerecordActivity;
import com.privovex.onepurse.activity.InvestRecordActivity;
import com.privovex.onepurse.activity.InviteFriendsActivity;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.activity.MyCollectActivity;
import com.privovex.onepurse.activity.MyRebateActivity;
import com.privovex.onepurse.activity.PayPasswordSetActivity;
import com.privovex.onepurse.activity.RechargeActivity;
import com.privovex.onepurse.activity.RegisterSuccessActivity;
import com.privovex.onepurse.activity.UserManageActivity;
import com.privovex.onepurse.activity.WithDrawActivity;
import com.privovex.onepurse.activity.WithDrawOrRechargeActivity;
import com.privovex.onepurse.bean.UserInfoBean;
import com.privovex.onepurse.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so each wired view is dispatched by its id in onClick.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
	private HttpUtils httpUtils;
	private static final String tag = "purse";
	private TextView txt_yue;
	private RelativeLayout rl_about_us;
	private RelativeLayout rl_invite;
	private RelativeLayout rl_rebate;
	private RelativeLayout rl_usermanager;
	private RelativeLayout rl_login;
	private TextView txtUsreName;
	private TextView tv_account;
	private RelativeLayout rl_withdraw;
	private RelativeLayout rl_recharge;
	private RelativeLayout re1_cnsumRecord;
	private RelativeLayout re2_investRecord;
	private ImageView imageEdit;
	private RelativeLayout rl_yue;
	private RelativeLayout rl_bankcard;
	/**
	 * These hold the last values read from the preferences. Each onClick case that uses them and
	 * onResume re-read them from sp first, so they are never trusted across calls.
	 */
	private boolean isUserInfoGot;
	private boolean isLogin;
	private CircleImageView touxiang;
	/**
	 * Only the login, withdraw and recharge-password branches assign this field; the other
	 * branches build local intents.
	 */
	private Intent intent;
	private View view;
	private BitmapUtils bitmapUtils;
	private SharedPreferences sp;
	private RelativeLayout rl_mycollect;
	private String source;
	private String versionName;
	private MyApplication myApplication;
	private String token;
	/**
	 * Set in getYue's success callback just before handler1 is signalled, and read by handler1 to
	 * fill txt_yue.
	 */
	double balance;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// source and versionName are read once here and appended as query parameters to both the
		// balance and profile requests.
		myApplication= (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		view = inflater.inflate(R.layout.fragment_menu, null);
		// The login and profile flags this screen uses live in this file. getUserInfo writes to
		// it, and onClick and onResume read from it.
		sp = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		
		txt_yue=(TextView) view.findViewById(R.id.txt_yue);
		
		// Only an initial value; onResume and onClick read the flag again before acting on it.
		isLogin = sp.getBoolean("isLogin", false);

		// This instance serves getUserInfo. A zero cache expiry and zero retries mean each profile
		// request goes to the network exactly once, with no cached answer.
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		// Used by the profile handler to load a remote avatar into touxiang.
		bitmapUtils = new BitmapUtils(getActivity());
		rl_bankcard = (RelativeLayout) view.findViewById(R.id.rl_bankcard);
		rl_bankcard.setOnClickListener(this);
		rl_withdraw = (RelativeLayout) view.findViewById(R.id.rl_withdraw);
		rl_recharge = (RelativeLayout) view.findViewById(R.id.rl_recharge);
		re1_cnsumRecord = (RelativeLayout) view
				.findViewById(R.id.re1_cnsumRecord);
		re2_investRecord = (RelativeLayout) view
				.findViewById(R.id.re2_investRecord);
		rl_withdraw.setOnClickListener(this);
		rl_recharge.setOnClickListener(this);
		re1_cnsumRecord.setOnClickListener(this);
		re2_investRecord.setOnClickListener(this);
		txtUsreName = (TextView) view.findViewById(R.id.txtUsreName);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		imageEdit = (ImageView) view.findViewById(R.id.imageEdit);
		touxiang = (CircleImageView) view.findViewById(R.id.touxiang);
		imageEdit.setOnClickListener(this);
		rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
		rl_login.setOnClickListener(this);

		rl_usermanager = (RelativeLayout) view
				.findViewById(R.id.rl_usermanager);
		rl_usermanager.setOnClickListener(this);

		rl_rebate = (RelativeLayout) view.findViewById(R.id.rl_rebate);
		rl_rebate.setOnClickListener(this);

		rl_about_us = (RelativeLayout) view.findViewById(R.id.rl_about_us);
		rl_about_us.setOnClickListener(this);

		rl_invite = (RelativeLayout) view.findViewById(R.id.rl_invite);
		rl_invite.setOnClickListener(this);
		
		rl_yue = (RelativeLayout) view.findViewById(R.id.rl_yue);
		rl_yue.setOnClickListener(this);
		

		rl_mycollect = (RelativeLayout) view.findViewById(R.id.rl_mycollect);
		rl_mycollect.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Gate order: not logged in leads to login; logged in but no cached profile starts a fetch
		// and stops; a bound card opens the withdraw-or-recharge chooser; otherwise the bind-card
		// screen opens with isFirstBind set.
		case R.id.rl_yue:
			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
			if (!isLogin) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (!isUserInfoGot) {
					getUserInfo();
					// This break leaves the whole switch, so the user must tap again once the
					// fetch has stored isUserInfoGot.
					break;
				}
				// The server flag is kept as a string. A missing key defaults to "0", and only an
				// exact "1" counts as a bound card.
				String hasBankCard = sp.getString("hasBankCard", "0");
				if ("1".equals(hasBankCard)) {
					Intent intent = new Intent(getActivity(), WithDrawOrRechargeActivity.class);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先绑定银行卡",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							BindBankActivity.class);
					intent.putExtra("isFirstBind", true);
					startActivity(intent);
				}
			}
			
			break;

		// When logged out, this opens login for a result with request code 1 and "from" set to
		// "menu". When logged in, it opens the profile edit screen tagged "edit_menu" and fetches
		// the profile only if none is cached yet.
		case R.id.rl_login:

			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);

			if (!isLogin) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", "menu");
				startActivityForResult(intent, 1);
			} else {
				intent = new Intent(getActivity(), RegisterSuccessActivity.class);
				intent.putExtra("from", "edit_menu");
				startActivity(intent);
				if (!isUserInfoGot) {
					getUserInfo(); // 获取用户资料
				}
			}
			break;
		// Same gates as the balance row, plus a pay password check. With a card and hasPayPwd "1"
		// it opens withdraw; with a card but no password it opens password setup. The bind-card
		// intent here carries no isFirstBind extra.
		case R.id.rl_withdraw:
			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
			if (!isLogin) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (!isUserInfoGot) {
					getUserInfo();
					break;
				}
				String hasBankCard = sp.getString("hasBankCard", "0");
				if ("1".equals(hasBankCard)) {
					String hasPayPwd = sp.getString("hasPayPwd", "0");
					
					if("1".equals(hasPayPwd)){
					intent = new Intent(getActivity(), WithDrawActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
					intent = new Intent(getActivity(), PayPasswordSetActivity.class);
					getActivity().startActivity(intent);
				}
					
				} else {
					Toast.makeText(getActivity(), "请先绑定银行卡",
							Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent(getActivity(),
							BindBankActivity.class);
					startActivity(intent1);
				}
			}
			break;
		// Mirrors the withdraw branch step for step, but ends at RechargeActivity.
		case R.id.rl_recharge:
			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
			if (!isLogin) {

				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (!isUserInfoGot) {
					getUserInfo();
					break;
				}
				String hasBankCard = sp.getString("hasBankCard", "0");
				if ("1".equals(hasBankCard)) {
					String hasPayPwd = sp.getString("hasPayPwd", "0");			
					if("1".equals(hasPayPwd)){
						Intent intent = new Intent(getActivity(),RechargeActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(),"请先设置支付密码", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(getActivity(), PayPasswordSetActivity.class);
						getActivity().startActivity(intent);
					}

				} else {

					Toast.makeText(getActivity(), "请先绑定银行卡",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							BindBankActivity.class);
					startActivity(intent);
				}
			}
			break;
		// Only login is required here; neither the profile cache nor the card flags are checked.
		case R.id.rl_bankcard:
			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			if (isLogin) {
				Intent intent = new Intent(getActivity(),
						BankCardManagerActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Needs login and a cached profile. Otherwise it shows a toast and starts a fetch, so a
		// second tap is needed. The "from" extra is the int 0, while "from1" is a string.
		case R.id.re2_investRecord:

			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
			if (!isLogin) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (isUserInfoGot) {
					Intent intentInvest = new Intent(getActivity(),
							InvestRecordActivity.class);
					intentInvest.putExtra("from1", "frominvest");
					intentInvest.putExtra("from", 0);
					startActivity(intentInvest);
				} else {
					Toast.makeText(getActivity(), "获取用户信息", Toast.LENGTH_SHORT)
							.show();
					getUserInfo();
				}

			}

			break;
		// Same login and profile gate as the invest record row, opening the consumption record
		// screen.
		case R.id.re1_cnsumRecord:
			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
			if (!isLogin) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (isUserInfoGot) {

					Intent intentConsum = new Intent(getActivity(),
							ConsumerecordActivity.class);
					startActivity(intentConsum);
				} else {
					Toast.makeText(getActivity(), "获取用户信息", Toast.LENGTH_SHORT)
							.show();
					getUserInfo();
				}

			}
			break;
		// Invite, collect, rebate and about-us open directly, without any login check.
		case R.id.rl_invite:
			Intent intentInvite = new Intent(getActivity(),
					InviteFriendsActivity.class);
			startActivity(intentInvite);
			break;
		case R.id.rl_mycollect:
			Intent intentCollect = new Intent(getActivity(), MyCollectActivity.class);
			startActivity(intentCollect);
			break;
		// Uses the same login and cached-profile gate as the record rows before opening account
		// management.
		case R.id.rl_usermanager:
			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
			if (!isLogin) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				if (isUserInfoGot) {
					Intent intentManage = new Intent(getActivity(),
							UserManageActivity.class);
					startActivity(intentManage);
				} else {
					Toast.makeText(getActivity(), "获取用户信息", Toast.LENGTH_SHORT)
							.show();
					getUserInfo();
				}
			}
			break;
		case R.id.rl_rebate:
			Intent intentRebate = new Intent(getActivity(),
					MyRebateActivity.class);
			startActivity(intentRebate);
			break;
		case R.id.rl_about_us:
			Intent intentAboutUs = new Intent(getActivity(),
					AboutUsActivity.class);
			startActivity(intentAboutUs);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every return to the screen, so the balance and header reflect logins or profile
	 * edits made in other activities.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		isLogin = sp.getBoolean("isLogin", false);
		 if(isLogin){
			 // The token passed on is not used by getYue, which reads its own copy from sp.
			 token = sp.getString("token", "");
			 System.out.println(">>>>isloginoooo>>>");
				getYue(token);
		 }else{
			 // The logged-out balance is the literal "0.00", without the unit suffix handler1
			 // adds.
			 txt_yue.setText("0.00");
		 }
		
		Log.i(tag, "用户是否登录：" + "onResume：" + isLogin);
		isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
		Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
		// This fetches the profile on every resume while logged in, regardless of isUserInfoGot,
		// so the cached card and password flags are refreshed each time.
		if (isLogin) {
			getUserInfo();
		} else {
			// Logged-out header: default avatar and a login prompt. INVISIBLE keeps the edit
			// icon's space, while GONE removes the account line from the layout.
			touxiang.setImageResource(R.drawable.default_user_icon);
			txtUsreName.setText("点击登陆");
			imageEdit.setVisibility(View.INVISIBLE);
			tv_account.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Builds a GET request carrying the URL-encoded token from sp plus source and version. It uses
	 * a fresh HttpUtils made with 1000*16 = 16000 ms and the same no-cache, no-retry settings.
	 */
	private void getYue(String token ) {
		String  tokens=sp.getString("token", "");
		try {
			// Encoding keeps characters such as '+', '/' or '=' in the token intact in the query
			// string. If it throws, the raw token is sent.
			tokens=URLEncoder.encode(tokens,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
				String url = "https://api.wallet-service.example/api/getUserBalance?token=" + tokens +"&source="+source +"&version=" + versionName;
				System.out.println(">>>>>>yue>url>>>source=" + source + "&version=" + versionName);
				HttpUtils httpUtils = new HttpUtils(1000*16);
				httpUtils.configCurrentHttpCacheExpiry(0);
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configRequestRetryCount(0);

				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						Toast.makeText(getActivity(), "服务器返回数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(">>>>>rereer" + result);
						// An empty body is ignored without any toast, so the balance text keeps
						// its old value.
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							JSONObject jb;
							try {
								jb = new JSONObject(result);
								// Here "success" is read as an int; a non-numeric value throws and
								// lands in the catch below.
								int  success = jb.getInt("success");
								if (1 == success) {
									 // For example, data 12.5 becomes "12.5元" in handler1, and
									 // data 100 becomes "100.0元", because String.valueOf(double)
									 // always keeps a decimal.
									 balance = jb.getDouble("data");   //1为正确返回数据
									handler1.sendEmptyMessage(1);
									
								}else {
									String messages=jb.getString("message");
									Toast.makeText(getActivity(), messages, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
							}
						

						}
					}

				});

			}

		

		/**
		 * Ignores the message content and reads the balance field, so any message sent to it just
		 * repaints the latest value.
		 */
		Handler handler1 = new Handler() {
			public void handleMessage(Message msg) {
				txt_yue.setText(String.valueOf(balance)+"元");
			}

			
		};
		
	@SuppressLint("ShowToast")
	public void getUserInfo() {
		
		token = sp.getString("token", "");
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		// The logged URL leaves out the token; the real request below includes it.
		Log.i(tag, "获取用户资料：URL:"
				+ "https://api.wallet-service.example/api/getProfile?" + "source="
				+ source + "&version=" + versionName);

		// 请求网络数据
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"https://api.wallet-service.example/api/getProfile?source="
						+ source + "&token=" + token + "&version=" + versionName,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						Toast.makeText(getActivity(), "获取用户信息失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i(tag, "用户资料返回数据");
						JSONObject jb;
						try {
							jb = new JSONObject(result);
							// Android's org.json getString turns a number into text, so both 1 and
							// "1" match the check below.
							String success = jb.getString("success");
							String message = jb.getString("message");
							if ("1".equals(success)) {
								// All seven data keys are required. getString throws JSONException
								// if any is missing, and then nothing is written to the
								// preferences.
								JSONObject jb2 = jb.getJSONObject("data");
								String gender = jb2.getString("gender");
								String webName = jb2.getString("webName");
								String icon = jb2.getString("icon");
								String hasPayPwd = jb2.getString("hasPayPwd");
								String hasBankCard = jb2
										.getString("hasBankCard");
								String bankCardNo = jb2.getString("bankCardNo");
								String bankName = jb2.getString("bankName");
								// The phone comes from the preferences, not from this response.
								String phone = sp.getString("phone", "");
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("bankCardNo", bankCardNo);
								edit.putString("bankName", bankName);

								edit.putString("gender", gender);
								edit.putString("webName", webName);
								edit.putString("icon", icon);
								edit.putString("hasPayPwd", hasPayPwd);
								edit.putString("hasBankCard", hasBankCard);
								// This is the only place shown that sets isUserInfoGot. The
								// onClick gates for the balance, withdraw, recharge, record and
								// account rows wait on it.
								edit.putBoolean("isUserInfoGot", true);
								// commit writes synchronously, so the flags are stored before the
								// header update is posted.
								edit.commit();

								UserInfoBean userInfoBean = new UserInfoBean(
										webName, phone, icon, gender);

								Message msg = Message.obtain();
								msg.obj = userInfoBean;
								// The parsed profile is handed to handler, which applies it to the
								// header views.
								handler.sendMessage(msg);

							} else if ("0".equals(success)) {
								Toast.makeText(getActivity(), message + "",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * Receives the UserInfoBean posted by getUserInfo and makes the avatar and name visible,
	 * reversing nothing else of the logged-out state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserInfoBean userInfoBean = (UserInfoBean) msg.obj;
			touxiang.setVisibility(View.VISIBLE);
			txtUsreName.setVisibility(View.VISIBLE);
			// For example, an icon of "" or a relative path such as "img/a.png" falls back to the
			// default avatar; only values starting with "http" are loaded remotely.
			if (!TextUtils.isEmpty(userInfoBean.icon)
					&& userInfoBean.icon.startsWith("http")) {
				bitmapUtils.display(touxiang, userInfoBean.icon);
			} else {
				touxiang.setImageResource(R.drawable.default_user_icon);
			}
			txtUsreName.setText(userInfoBean.webName);
		};
	};

}

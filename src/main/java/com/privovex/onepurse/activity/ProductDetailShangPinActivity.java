/*
 * Shows one product's details loaded from the server by id, and from there lets the user buy it,
 * put it in the local shopping cart with a typed amount, collect it, open its comments, share it
 * or call customer service. onCreate binds views and listeners. onResume sends the detail request,
 * and its success callback parses the JSON and passes the bean to `handler`. `handler` fills the
 * views, builds the image pager and the share content, and starts an auto-advance loop run by
 * `handler2`. The `isRunning` flag is set in onResume and cleared in onPause and onDestroy, and it
 * gates that loop. Collection state comes from the server when logged in, and otherwise from a
 * comma-separated id list in the "collect" preferences.
 */
package com.privovex.onepurse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.TagsGridViewAdapter;
import com.privovex.onepurse.adapter.YiGeXiangQingImagePagerAdapter;
import com.privovex.onepurse.bean.ProductInfo;
import com.privovex.onepurse.bean.ProductShangPinDetailBean;
import com.privovex.onepurse.bean.TagsBean;
import com.privovex.onepurse.db.dao.ShoppingCartDao;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.ShareComment;
import com.privovex.onepurse.view.MyProgressDialog;
import com.privovex.onepurse.view.ScrollViewExtend;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click listener for most of its views, and onClick dispatches on the view id.
 */
public class ProductDetailShangPinActivity extends Activity implements OnClickListener {
	private YiGeXiangQingImagePagerAdapter adapter;
	private ImageView iv_end;
	private TextView tv_price;
	TextView txt_leibie;
	private TextView tv_warning;
	TextView txtContent;
	TextView txtLianxi;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String strids;
	private SharedPreferences sp_collect;
	BitmapUtils bitmap;
	private Button btn_reload;
	ImageView imageBack; // 后退
	ImageView imageView_share; // 分享
	TextView tv_jiarugouwuche;// 加入购物车
	TextView tv_lijigoumai;// 立即购买
	TextView tv_jieshao; // 一些连接
	TextView txtRate; // 利率
	TextView txtPname; // 标的名
	AlertDialog.Builder callDialog;
	private LinearLayout line_reload;
	private LinearLayout ll_bottom;
	/**
	 * Taken from the "productId" intent extra, and 0 when there is no intent or no extra; it keys
	 * the detail request, the purchase screen, comments and the cart insert.
	 */
	private int productId;
	/**
	 * Stays null until onClick reloads it from preferences before a purchase or cart action.
	 */
	private String token;
	private boolean isUserInfoGot;
	private String source;
	private String hasPayPwd;// 是否设置支付密码
	private String hasBankCard;
	private String versionName;
	/**
	 * Parsed from `investMinMoney` each time the detail is applied by `handler`.
	 */
	private double qitoujine; // 产品起投金额
	private double price; // 产品价格
	private double shengyuketou;// 产品可剩余额
	private MyApplication myApplication;
	List<TagsBean> listTagsBean;
	TagsGridViewAdapter tagsAdapter;
	Time time;
	ViewPager viewpager;
	private LinearLayout ll_dots; // 显示产品Logo的点
	/**
	 * Null until the first successful load; the collect click and reConfigDots both check it
	 * before use.
	 */
	private ProductShangPinDetailBean productDetail;
	private HttpUtils httpUtils;
	private MyProgressDialog progressDialog;
	/**
	 * The amount dialog, kept as a field so its button listeners, created before the dialog
	 * itself, can dismiss it.
	 */
	private AlertDialog dialog;

	ScrollViewExtend sc;

	private String appid_weixin;
	private String appsecret_weixin;
	private String appid_qq;
	private String appkey_qq;
	private String appkey_sina;
	private String appsecret_sina;

	private ShoppingCartDao shoppingCartDao;

	private TextView tv_Collect;

	RelativeLayout reLianxi;
	/**
	 * Read again from preferences at each point where it matters, because login can happen in
	 * another screen while this one is paused.
	 */
	Boolean isLogin;
	private boolean iscollection;
	private Intent intent;

	RelativeLayout rl_pinglun;
	/**
	 * Set from the loaded detail; the warning text opens it only when it is non-empty.
	 */
	private String productUrl;

	private String tag = "purse";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productdetail_shangpin);

		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		// The share panel and its callback are registered here and unregistered in onDestroy, so
		// the two must stay paired.
		mController = ShareComment.CreatSharePannel("纷繁世界一个钱包就够了");
		mSnsPostListener = ShareComment.WechatCallback(this);
		mController.registerListener(mSnsPostListener);
		
		
		
		httpUtils = new HttpUtils();

		// 配置应用信息
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		appid_weixin = myApplication.appid_weixin;
		appsecret_weixin = myApplication.appsecret_weixin;
		appid_qq = myApplication.appid_qq;
		appkey_qq = myApplication.appkey_qq;
		appkey_sina = myApplication.appkey_sina;
		appsecret_sina = myApplication.appsecret_sina;
		versionName = myApplication.getVersionName();

		shoppingCartDao = new ShoppingCartDao(this);

		// `productId` falls back to 0 both when no intent exists and when the extra is absent.
		intent = getIntent();
		// 1. 获取内容
		if (intent == null) {
			System.out.println(">>>>>>>>intent==null");
			productId = 0;
		} else {
			System.out.println(">>>>>>>>intent!=null");
			productId = intent.getIntExtra("productId", 0);
			System.out.println(">>>>>>>>intent!=null：" + productId);
		}
		System.out.println(">>>productid:>>>>>" + productId);
		// "user_info" holds the login flag, token and the bank card and pay password flags, while
		// "collect" holds the collection list used when logged out.
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp_collect = getSharedPreferences("collect", MODE_PRIVATE);
		isLogin = sp.getBoolean("isLogin", false);
		isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
		tv_warning = (TextView) findViewById(R.id.tv_warning);
		tv_warning.setOnClickListener(this);
		tv_jiarugouwuche = (TextView) findViewById(R.id.tv_jiarugouwuche);
		tv_lijigoumai = (TextView) findViewById(R.id.tv_lijigoumai);
		tv_jiarugouwuche.setOnClickListener(this);
		tv_lijigoumai.setOnClickListener(this);

		// 实例化BitmapUtils
		bitmap = new BitmapUtils(this);
		iv_end = (ImageView) findViewById(R.id.iv_end);

		tv_price = (TextView) findViewById(R.id.tv_price);
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtPname = (TextView) findViewById(R.id.txtpName);
		txt_leibie = (TextView) findViewById(R.id.txt_leibie);
		rl_pinglun = (RelativeLayout) findViewById(R.id.rl_pinglun);
		rl_pinglun.setOnClickListener(this);
		txtRate = (TextView) findViewById(R.id.txtrate);
		tv_jieshao = (TextView) findViewById(R.id.tv_jieshao);

		tv_Collect = (TextView) findViewById(R.id.tv_Collect);
		tv_Collect.setOnClickListener(this);
		tv_jieshao.setOnClickListener(this);
		imageBack = (ImageView) findViewById(R.id.imageBack);
		imageView_share = (ImageView) findViewById(R.id.imageView_share);
		imageView_share.setOnClickListener(this);

		viewpager = (ViewPager) findViewById(R.id.viewpager);

		// 给viewpager设置页面改变监听
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				reConfigDots(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		line_reload = (LinearLayout) findViewById(R.id.line_reload);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		sc = (ScrollViewExtend) findViewById(R.id.scroll);
		reLianxi = (RelativeLayout) findViewById(R.id.rl_lianxikefu);
		imageBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Asks for confirmation before dialing. `ACTION_CALL` places the call directly instead of
		// opening the dialer, which needs the CALL_PHONE permission.
		reLianxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				callDialog = new AlertDialog.Builder(
						ProductDetailShangPinActivity.this);
				callDialog.setTitle("客服电话:4000000000")
						.setMessage("确定拨打？")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										Intent intent = new Intent(
												Intent.ACTION_CALL,
												Uri.parse("tel:4000000000"));

										startActivity(intent);

									}
								}

						)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setCancelable(false).create().show();

			}
		});

	}

	/**
	 * The token sent is read fresh from the "user_info" preferences, and the `token` argument is
	 * not consulted.
	 */
	private void getProductDetail(int productId, String token, String source,
			String version) {
		final String _token = sp.getString("token", "");
		// Zero cache expiry and zero retries make each call go to the network exactly once, so a
		// reload after login gets current collection state.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// The timestamp is in seconds. It is part of both the digest input and the query string,
		// so both must use this same value.
		long timespan = System.currentTimeMillis() / 1000;
		String MD5 = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", String.valueOf(productId));
		map.put("token", _token);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timespan));

		// The MD5 parameter is a digest of the string CommonUtil builds from all five map entries;
		// if the digest throws, MD5 keeps its initial value.
		try {
			String sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// Only the token is URL-encoded in the query, while the digest above was computed over the
		// raw token.
		String __token = _token;
		try {
			__token = URLEncoder.encode(__token, "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		String url = "https://api.shop-app.example/api"
				+ "/getProductDetailWithCollection?productId=" + productId
				+ "&source=" + source + "&token=" + __token + "&version="
				+ version + "&timespan=" + timespan + "&MD5=" + MD5;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			// Starting a request shows the content and hides the reload panel, so a retry from the
			// reload button restores the normal layout at once.
			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				sc.setVisibility(View.VISIBLE);
				imageBack.setVisibility(View.VISIBLE);
				imageView_share.setVisibility(View.VISIBLE);
				ll_bottom.setVisibility(View.VISIBLE);
				line_reload.setVisibility(View.GONE);
			}

			// On network failure all content and the bottom bar are hidden and the reload panel is
			// shown, and btn_reload issues the same request again.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// 取消等待框
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				sc.setVisibility(View.GONE);
				imageBack.setVisibility(View.GONE);
				imageView_share.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.GONE);
				line_reload.setVisibility(View.VISIBLE);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 取消等待框
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				sc.setVisibility(View.VISIBLE);
				imageBack.setVisibility(View.VISIBLE);
				imageView_share.setVisibility(View.VISIBLE);
				ll_bottom.setVisibility(View.VISIBLE);
				line_reload.setVisibility(View.GONE);

				String result = responseInfo.result;
				System.out.println(">>>>>>....r获取产品详情：" + result);
				// An empty body leaves the screen as it is, with no message.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					// 对json数据结果进行手动解析
					try {
						JSONObject jb = new JSONObject(result);
						String success = jb.getString("success");
						// A "success" of "0" shows the server message and closes the screen; any
						// other value is treated as success and "data" is parsed into the bean.
						if ("0".equals(success)) {
							String message = jb.getString("message");
							Toast.makeText(ProductDetailShangPinActivity.this, message, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							JSONObject ja = jb.getJSONObject("data");
							productDetail = gson.fromJson(ja.toString(), ProductShangPinDetailBean.class);

							// `handler` does all view updates from the bean carried in `msg.obj`.
							Message message = Message.obtain();
							message.obj = productDetail;
							// 发消息更新UI
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Toast.makeText(ProductDetailShangPinActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 购买产品
		case R.id.tv_lijigoumai:
			token = sp.getString("token", "");
			isLogin = sp.getBoolean("isLogin", false);
			Log.i(tag, "用户是否登录：" + isLogin);
			isUserInfoGot = sp.getBoolean("isUserInfoGot", false);
			Log.i(tag, "用户是否获取用户资料成功：" + isUserInfoGot);
			if (isLogin) {
				String hasBankCard = sp.getString("hasBankCard", "0");
				// 是否绑定银行卡
				if ("1".equals(hasBankCard)) {
					String hasPayPwd = sp.getString("hasPayPwd", "0");
					// 是否设置支付密码
					if ("1".equals(hasPayPwd)) {
							System.out.println(">>> productId>>>>>"+productId);
							intent = new Intent(ProductDetailShangPinActivity.this, PurchaseShangPinActivity.class);
							intent.putExtra("productId", productId);
							startActivity(intent);
					} else {
						Toast.makeText(ProductDetailShangPinActivity.this, "请先设置支付密码", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ProductDetailShangPinActivity.this, PayPasswordFindBackActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(ProductDetailShangPinActivity.this, "请先绑定银行卡", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ProductDetailShangPinActivity.this, BindBankActivity.class);
					startActivity(intent);
				}
			} else {
				Toast.makeText(ProductDetailShangPinActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ProductDetailShangPinActivity.this,
						LoginActivity.class);
				intent.putExtra("from", "productDetail");
				startActivity(intent);
			}
			break;

		// The product URL opens in whatever app handles ACTION_VIEW for it.
		case R.id.tv_warning:
			if (!TextUtils.isEmpty(productUrl)) {
				Intent intent_plat = new Intent();
				intent_plat.setAction(Intent.ACTION_VIEW);
				Uri url = Uri.parse(productUrl);
				intent_plat.setData(url);
				startActivity(intent_plat);
			}
			break;
		case R.id.imageView_share:// 分享
			mController.openShare(this, false);
			break;
		case R.id.rl_pinglun:
			Intent intentComment = new Intent(this, ProductCommentActivity.class);
			intentComment.putExtra("commentType", 0);
			intentComment.putExtra("productId", productId);
			startActivity(intentComment);
			break;

		// Adding to the cart needs a login; the token is reloaded first so the cart row is stored
		// under the current user.
		case R.id.tv_jiarugouwuche:
			// 先判断用户是否登录
			isLogin = sp.getBoolean("isLogin", false);
			if (!isLogin){
				Toast.makeText(ProductDetailShangPinActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent	intent = new Intent(ProductDetailShangPinActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
					token = sp.getString("token", "");
					showEnterPriceDialog(true);
				
			}
			break;
		// Clicks are ignored until the detail has loaded, because both branches need
		// `productDetail.productId`.
		case R.id.tv_Collect:
			if (productDetail == null) {
				break;
			}
			isLogin = sp.getBoolean("isLogin", false);
			if (isLogin) {
				// When logged in, the collected label opens the collection screen; otherwise a
				// server request adds the product.
				if (tv_Collect.getText().equals("已收藏")) {
					Intent intent = new Intent(ProductDetailShangPinActivity.this,
							MyCollectActivity.class);
					intent.putExtra("from", "fromonepurse");
					startActivity(intent);
				} else {

					addUserCollection(source, token,
							productDetail.productId, versionName);
				}
			} else {
				// Logged out, `iscollection` is one flag shared by all products, so it is cleared
				// whenever this product is missing from the saved list. For example, with list
				// "12,34," and product 56 the flag resets, 56 is appended to give "12,34,56,", and
				// the flag becomes true. A second click then finds 56 and opens the collection
				// screen.
				strids = sp_collect.getString("isCollect", "");
				if (!isIdCollected(strids, productDetail.productId)) {
					edit = sp_collect.edit();
					edit.putBoolean("iscollection", false);
					edit.commit();
				}
				iscollection = sp_collect.getBoolean("iscollection", false);
				System.out.println(">>>iscollection>>>>" + iscollection);
				if (!iscollection) {

					strids = sp_collect.getString("isCollect", "");
					System.out.println(">>>>>strids>>>>>>>>" + strids);
					if (isIdCollected(strids, productDetail.productId)) {
						tv_Collect.setText("已收藏");
					} else {
						edit = sp_collect.edit();
						// Each id is stored with a trailing comma, which is the format
						// isIdCollected depends on.
						edit.putString("isCollect", strids
								+ productDetail.productId + ",");
						edit.commit();
						tv_Collect.setText("已收藏");
					}
					edit = sp_collect.edit();
					edit.putBoolean("iscollection", true);
					edit.commit();
				} else {
					Intent intent = new Intent(ProductDetailShangPinActivity.this,
							MyCollectActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.btn_reload:
			getProductDetail(productId, token, source, versionName);
			break;
		}
	}

	/**
	 * 显示输入价格的对话框
	 * 
	 * @param isGoodQuick 确认后是否跳转到购物车
	 */
	private void showEnterPriceDialog(final boolean isGoodQuick) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View contentView = View.inflate(this, R.layout.dialog_enter_price,
				null);
		final EditText et_enter_price = (EditText) contentView
				.findViewById(R.id.et_enter_price);
		Button ok = (Button) contentView.findViewById(R.id.ok);
		Button cancel = (Button) contentView.findViewById(R.id.cancel);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or non-numeric input shows a toast and keeps the dialog open, so nothing
				// is inserted.
				String price = et_enter_price.getText().toString().trim();
				if (TextUtils.isEmpty(price)) {
					Toast.makeText(ProductDetailShangPinActivity.this, "请键入购买金额",
							Toast.LENGTH_SHORT).show();
				} else {
					double doublePrice;
					try {
						doublePrice = Double.parseDouble(price);
					} catch (NumberFormatException e) {
						Toast.makeText(ProductDetailShangPinActivity.this, "请键入购买金额",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 产品品牌来源
					String productFrom = "一个钱包";
					// 产品名称
					String productName = productDetail.productName;
					// 产品年化利率
					String rate = productDetail.rate;
					int num = 1;

					// One cart row is inserted per confirmation, with quantity 1 and a fixed brand
					// label, keyed by token and product id.
					shoppingCartDao.insert(token, productId, productName,
							productFrom, rate, num, doublePrice);

					// The read-back after the insert only feeds the log lines.
					List<ProductInfo> productInfoList = shoppingCartDao
							.queryAll(token);
					System.out.println(">>>list.size():"
							+ productInfoList.size());
					System.out.println(">>>price:"
							+ productInfoList.get(0).price + ">>>>...name:"
							+ productInfoList.get(0).productName);
					dialog.dismiss();
					if (isGoodQuick) {
						finish();
						Intent intent = new Intent(
								ProductDetailShangPinActivity.this,
								ShoppingCartActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// `dialog` is assigned before it is shown, and the listeners above reach it only on a
		// later click, so they never see an older dialog.
		dialog = build.create();
		dialog.setView(contentView, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Each tick moves the pager one page forward and wraps from the last page to 0, then schedules
	 * the next tick 6 s later with what 3. For example, with `page` 3 the pages go 0, 1, 2, 0. The
	 * chain ends on the first tick after `isRunning` turns false.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isRunning) {
				if (viewpager.getCurrentItem() == page - 1) {
					viewpager.setCurrentItem(0);
				} else {
					viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
				}

				handler2.sendEmptyMessageDelayed(3, 6 * 1000);
			}
		};
	};
	private boolean isRunning = false;
	UMSocialService mController;
	SnsPostListener mSnsPostListener;

	// 设置指示点
	private void reConfigDots(int position) {
		ll_dots.removeAllViews();
		if (productDetail == null || productDetail.productImageArray == null) {
			return;
		}
		for (int i = 0; i < productDetail.productImageArray.size(); i++) {
			ImageView imageview = new ImageView(this);
			if (i == position) {
				imageview.setBackgroundResource(R.drawable.dot_focuss);
			} else {
				imageview.setBackgroundResource(R.drawable.dot_normall);
			}
			// 指定小圆点的宽高
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(this, 10), CommonUtil.dip2px(this, 10));
			// 指定小圆点之间的间距
			lp.setMargins(CommonUtil.dip2px(this, 4), 0,
					CommonUtil.dip2px(this, 4), 0);
			// 给小圆点设置宽高
			imageview.setLayoutParams(lp);
			// 给线性布局添加子view
			ll_dots.addView(imageview);
		}
	}

	/**
	 * The number of pager pages, set by `handler` and used by `handler2` to know where to wrap.
	 */
	public int page = 0;
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			// `msg.obj` is always the bean posted by the detail request.
			productDetail = (ProductShangPinDetailBean) msg.obj;
			
			productUrl = productDetail.productUrl;
			tv_warning.setText(Html
					.fromHtml("一个钱包只提供平台服务，由[<font color=#2AB6FF>"
							+ productDetail.platFormName + "</font>]提供发货和售后服务"));
			// 体验产品、一个钱包平台的产品不显示提示
			if (productDetail.isExperience == 1 || "一个钱包".equals(productDetail.platFormName)) {
				tv_warning.setVisibility(View.GONE);
			} else {
				tv_warning.setVisibility(View.VISIBLE);
			}

			strids = sp_collect.getString("isCollect", "");
			// When logged in, the server's `isCollection` decides the label; when logged out, the
			// local id list does.
			if (isLogin) {
				if (productDetail.isCollection == 0) {
					tv_Collect.setText("加入收藏");
				} else {
					tv_Collect.setText("已收藏");
				}
			} else {
				if (isIdCollected(strids, productDetail.productId)) {
					tv_Collect.setText("已收藏");
				} else {
					tv_Collect.setText("加入收藏");
				}
			}

			time = new Time();
			time.setToNow();
			int year = time.year;
			int month = time.month + 1;
			int day = time.monthDay;
			@SuppressWarnings("unused")
			String date = year + "-" + month + "-" + day;

			// 基本信息
			txtPname.setText(productDetail.productName);
			@SuppressWarnings("unused")
			String price2 = productDetail.price + "元";
			// The field keeps the numeric price, and the label shows it through
			// CommonUtil.getNoZeroString together with the express fee.
			price = productDetail.price;

			//显示购买产品的价格（含单价与邮费）
			tv_price.setText(Html.fromHtml("价格："
					+ "<font color=#FE6F71>"
					+ CommonUtil.getNoZeroString(price) + "</font>" + "元&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
					+ "邮费：<font color=#FE6F71>"
					+ productDetail.productExpressFee + "</font>元"
			));
			System.out.println(">>>>>>>>>>>price:" + productDetail.price);
			txtContent.setText(productDetail.productNote);
			// `investMinMoney` and `investSurplus` must be numeric text, since they are parsed
			// without a check.
			qitoujine = Double.parseDouble(productDetail.investMinMoney);
			// An ended product shows the end image and makes both action buttons unclickable with
			// the finished style.
			if (productDetail.endState == 1) {// 结束状态为1时，将结束图片设置为可显示的状态
				iv_end.setVisibility(View.VISIBLE);
				tv_jiarugouwuche.setBackgroundResource(R.drawable.shape_over);
				tv_lijigoumai.setBackgroundResource(R.drawable.shape_over);
				tv_jiarugouwuche.setClickable(false);
				tv_lijigoumai.setClickable(false);
			} else {
				iv_end.setVisibility(View.INVISIBLE);
			}

			listTagsBean = new ArrayList<TagsBean>();

			Log.i("entity", ">>>>>>>>"+productDetail.tag1+">>>>>>>>>>>");
			// Each tag flag equal to "1" adds one badge, in a fixed order from tag1 to tag6; each
			// flag must be non-null.
			if (productDetail.tag1.equals("1")) {
				listTagsBean.add(new TagsBean("国家队", R.drawable.guojiadui));
			}
			if (productDetail.tag2.equals("1")) {
				listTagsBean.add(new TagsBean("上市公司",
						R.drawable.shangshigongsi));
			}
			if (productDetail.tag3.equals("1")) {
				listTagsBean.add(new TagsBean("Top 10", R.drawable.top));
			}
			if (productDetail.tag4.equals("1")) {
				listTagsBean.add(new TagsBean("奇葩", R.drawable.qipa));
			}
			if (productDetail.tag5.equals("1")) {
				listTagsBean.add(new TagsBean("新平台", R.drawable.xinpingtai));
			}
			if (productDetail.tag6.equals("1")) {
				listTagsBean.add(new TagsBean("自营", R.drawable.ziying));
			}

			tagsAdapter = new TagsGridViewAdapter(ProductDetailShangPinActivity.this, listTagsBean);
			((android.widget.GridView) findViewById(R.id.gv_tags)).setAdapter(tagsAdapter);
			// 产品分类
			Integer productCategory = Integer
					.parseInt(productDetail.productCategory);
			
			shengyuketou = Double.parseDouble(productDetail.investSurplus);
			
			//显示产品信息
			if (productDetail.productImageArray != null) {
				List<String> imageLists = productDetail.productImageArray;
				// 列表
				if (productDetail.productLogo.startsWith("http")) {
					imageLists.add(0, productDetail.productLogo);
				}
				reConfigDots(0);

				adapter = new YiGeXiangQingImagePagerAdapter(ProductDetailShangPinActivity.this, imageLists);
				viewpager.setAdapter(adapter);
				// `page` must be set before the first tick of `handler2`, which wraps on it.
				page = imageLists.size();
				reConfigDots(0);
				viewpager.setCurrentItem(0);
				// Started after each successful load; onResume removed pending ticks first, so
				// only one chain runs per load.
				isRunning = true;
				handler2.sendEmptyMessageDelayed(3, 6 * 1000);
				
				
				  

				UMWXHandler wxHandler = new UMWXHandler(
						ProductDetailShangPinActivity.this, appid_weixin,
						appsecret_weixin);
				wxHandler.addToSocialSDK();

				// 支持微信朋友圈
				UMWXHandler wxCircleHandler = new UMWXHandler(
						ProductDetailShangPinActivity.this, appid_weixin,
						appsecret_weixin);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();

				// 友盟分享设置
				String targetUrl = "http://www.shop-app.example/productinfo?id="
						+ productDetail.productId;
				int productType = Integer
						.parseInt(productDetail.productCategory);

				// An empty product name falls back to the app slogan as the share title.
				String productName = "";
				if (productDetail.productName.equals("")) {
					productName = "纷繁世界一个钱包就够了";
				} else {
					productName = productDetail.productName;
				}
				String productImgUrl = "";
				if (productDetail.productImageArray != null
						&& productDetail.productImageArray.size() > 0) {
					productImgUrl = productDetail.productImageArray.get(0);
				}
				String content = "";
				String str_orduration;
				// A term of 1 or more is shown in days, and anything less is shown as the demand
				// (no fixed term) label. For example, "30" becomes "30天" and "0" becomes the
				// demand label.
				if (Integer.parseInt(productDetail.investDuration) >= 1) {
					str_orduration = productDetail.investDuration + "天";
				} else {
					str_orduration = "活期";
				}

				// Categories 4 and 5 share the product note, or the slogan when the note is empty.
				// Every other category shares the minimum amount, the rate with a percent sign,
				// and the term.
				switch (productType) {
				case 4:
				case 5:
					if (productDetail.productNote.equals("")) {
						content = "纷繁世界一个钱包就够了";
					} else {
						content = productDetail.productNote;
					}
					break;
				default:
					content = "起投金额:"
							+ productDetail.investMinMoney
							+ "\n年化收益率:"
							+ productDetail.rate
							+ "%\n投资期限:"
							+ str_orduration;
					break;
				}
				// Each share target gets the same title, text, image and target URL.
				ShareComment.ShareToWechatHttp(appid_weixin, appsecret_weixin, ProductDetailShangPinActivity.this, content, productName, productImgUrl, targetUrl);
				ShareComment.ShareToWechatFriendHttp(appid_weixin, appsecret_weixin, ProductDetailShangPinActivity.this, content, productName, productImgUrl, targetUrl);
				ShareComment.ShareToQQHttp(appid_qq, appkey_qq, ProductDetailShangPinActivity.this, content, productName, productImgUrl, targetUrl);
				ShareComment.ShareToQQzoneHttp(appid_qq, appkey_qq, ProductDetailShangPinActivity.this, content, productName, productImgUrl, targetUrl);
				ShareComment.ShareToSina();
			}
		};
	};

	@Override
    protected void onResume() {
        super.onResume();
		// Clearing pending what-3 messages before a reload stops a second auto-scroll chain from
		// starting next to the one that load will begin.
		handler2.removeMessages(3);
		isRunning = true;
		
        // The detail is fetched on every resume, so returning from login, binding or purchase
        // refreshes the collection label and the end state.
        getProductDetail(productId,token,source,versionName);
        // `isLogin` is refreshed after the request is sent but before its response reaches
        // `handler`, which reads it for the collection label.
        isLogin = sp.getBoolean("isLogin", false);
        MobclickAgent.onResume(this);
    }

	/**
	 * Sends one product id to the server as the collection list, using the same digest and query
	 * scheme as getProductDetail, and sets the label from the reply.
	 */
	private void addUserCollection(String source, String token,
			String productIDList, String version) {
		final String _token = sp.getString("token", "");
		// The constructor argument is the xUtils connection timeout, 16000 ms, for this request
		// only.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timespan = System.currentTimeMillis() / 1000;
		String MD5 = "";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productIDList", String.valueOf(productIDList));
		map.put("token", _token);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timespan));
		try {
			String sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		String __token = _token;
		try {
			__token = URLEncoder.encode(__token, "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		String url = "https://api.shop-app.example/api" + "/addUserCollection?source="
				+ source + "&token=" + __token + "&productIDList="
				+ productIDList + "&version=" + version + "&timespan="
				+ timespan + "&MD5=" + MD5;

		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ProductDetailShangPinActivity.this, "收藏失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						String resultSuccessful = jb.getString("success");
						// A "success" of "1" marks the product collected; any other value restores
						// the add label.
						if (resultSuccessful.equals("1")) {
							tv_Collect.setText("已收藏");

						} else {
							tv_Collect.setText("加入收藏");

						}
					} catch (Exception e) {
						Toast.makeText(ProductDetailShangPinActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Prefixing a comma makes only whole ids match in the comma-terminated list. For example,
	 * "12,34," becomes ",12,34,", which contains ",34," but not ",2,". An empty list never
	 * matches.
	 */
	private boolean isIdCollected(String ids, String id) {
		return ("," + ids).contains("," + id + ",");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share callback registered in onCreate and clears the config's listeners.
		mController.unregisterListener(mSnsPostListener);
		mController.getConfig().cleanListeners();
		isRunning = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = false;
		// A tick already queued still runs once, but it sees the flag false and neither advances
		// nor reschedules.
		isRunning = false;
		MobclickAgent.onPause(this);
	}
}

/*
 * Product detail screen: each onResume sends a signed GET for the product with the user's
 * collection state, parses the data object into ProductDetail, and showDetail fills the texts,
 * tags, image carousel and share panel. showInfo, buyText and shareContent are the hooks a
 * subclass overrides. Code that reads detail is reached only after a successful parse or behind a
 * null check. Collecting goes to the server when logged in and to a local comma list otherwise.
 * Buying walks the login, bank card and payment password checks before the purchase screen opens.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.TagsGridViewAdapter;
import com.privovex.onepurse.adapter.YiGeXiangQingImagePagerAdapter;
import com.privovex.onepurse.bean.ProductDetail;
import com.privovex.onepurse.bean.TagsBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.ShareComment;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品详情（网贷、银行理财等）：图片轮播、收益率/期限/起投/剩余、标签、购买、收藏、评论、分享、联系客服，
 * 可进入产品更多详情和平台详情。众筹详情 ProductDetailZhongChouActivity 继承本类，只改信息区。
 */
public class ProductDetailNewActivity extends Activity implements View.OnClickListener {

	/**
	 * Read once from the productId extra, 0 when missing; used in every request, the local
	 * collection list and the extras passed onward.
	 */
	protected int productId;
	/**
	 * Null until the first successful load; onClick checks it before share, platform, collect and
	 * buy, so those taps do nothing until then.
	 */
	protected ProductDetail detail;
	private MyApplication myApplication;
	private SharedPreferences sp, sp_collect;
	private MyProgressDialog progressDialog;
	private ViewPager viewpager;
	private LinearLayout ll_dots;
	private TextView tv_collect, tv_buy;
	private UMSocialService mController;
	private SnsPostListener mSnsPostListener;
	/**
	 * Number of carousel images from the last showDetail; only values above 1 enable auto-advance
	 * and the dot indicator.
	 */
	private int page;
	private Handler handler = new Handler();
	/**
	 * Advances one page every 6 seconds and wraps around: with 3 images, item 2 moves to (2+1)%3 =
	 * 0. It reposts itself only while page > 1, so one image or none ends the loop.
	 */
	private Runnable nextImage = new Runnable() {
		@Override
		public void run() {
			if (page > 1) {
				viewpager.setCurrentItem((viewpager.getCurrentItem() + 1) % page);
				handler.postDelayed(this, 6 * 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_detail_new);
		myApplication = (MyApplication) getApplication();
		productId = getIntent().getIntExtra("productId", 0);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp_collect = getSharedPreferences("collect", MODE_PRIVATE);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		// The share panel is created once; setShare fills in per-product content after each load,
		// and the listener is unregistered in onDestroy.
		mController = ShareComment.CreatSharePannel("纷繁世界一个钱包就够了");
		mSnsPostListener = ShareComment.WechatCallback(this);
		mController.registerListener(mSnsPostListener);

		((TextView) findViewById(R.id.tv_bar_title)).setText("产品详情");
		TextView tv_share = (TextView) findViewById(R.id.tv_bar_right);
		tv_share.setText("分享");
		tv_share.setVisibility(View.VISIBLE);
		viewpager = (ViewPager) findViewById(R.id.vp_pdn_images);
		ll_dots = (LinearLayout) findViewById(R.id.ll_pdn_dots);
		tv_collect = (TextView) findViewById(R.id.tv_pdn_collect);
		tv_buy = (TextView) findViewById(R.id.tv_pdn_buy);
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDots(position);
			}
		});
		// All these views share this activity's onClick, which dispatches on the view id.
		int[] ids = { R.id.tv_bar_back, R.id.tv_bar_right, R.id.tv_pdn_collect, R.id.tv_pdn_buy, R.id.bt_pdn_reload,
				R.id.tv_pdn_more, R.id.tv_pdn_platform, R.id.tv_pdn_comment, R.id.tv_pdn_call };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The carousel callback removed in onPause is posted again by showDetail once this load
		// succeeds.
		getProductDetail();
	}

	/** 加载产品详情（每次回到本页都重新加载，登录后收藏状态随之更新） */
	private void getProductDetail() {
		// A single attempt with a 16-second timeout and no HTTP caching.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String token = sp.getString("token", "");
		String source = myApplication.source;
		String version = myApplication.getVersionName();
		long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", String.valueOf(productId));
		map.put("token", token);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timespan));
		String md5 = "";
		try {
			// The signature covers the unencoded token; only the query string below carries the
			// URL-encoded one.
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			token = URLEncoder.encode(token, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.shop-app.example/api/getProductDetailWithCollection?productId=" + productId + "&source="
				+ source + "&token=" + token + "&version=" + version + "&timespan=" + timespan + "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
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
				// On network failure the content and bottom bar are hidden and the reload panel is
				// shown; its button calls this method again.
				showContent(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showContent(true);
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					// A success of "0" means the server refused the request: its message is shown
					// and the screen closes. Any parse error returns before showDetail and leaves
					// detail unchanged.
					if ("0".equals(jb.getString("success"))) {
						Toast.makeText(ProductDetailNewActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					detail = new Gson().fromJson(jb.getJSONObject("data").toString(), ProductDetail.class);
				} catch (Exception e) {
					Toast.makeText(ProductDetailNewActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					return;
				}
				showDetail();
			}
		});
	}

	/**
	 * Switches between the scroll content with the bottom bar and the reload panel; exactly one of
	 * the two is visible.
	 */
	private void showContent(boolean ok) {
		findViewById(R.id.sv_pdn).setVisibility(ok ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_pdn_bottom).setVisibility(ok ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_pdn_reload).setVisibility(ok ? View.GONE : View.VISIBLE);
	}

	private void showDetail() {
		((TextView) findViewById(R.id.tv_pdn_name)).setText(detail.productName);
		((TextView) findViewById(R.id.tv_pdn_note)).setText(detail.productNote);
		((TextView) findViewById(R.id.tv_pdn_platform)).setText("平台：" + detail.platFormName);
		((TextView) findViewById(R.id.tv_pdn_comment)).setText("评论（" + detail.commentCount + "）");
		// endState 1 marks an ended product: the end label is shown and the buy button is
		// disabled, greyed and relabelled; otherwise it takes the label from buyText.
		boolean ended = detail.endState == 1;
		findViewById(R.id.tv_pdn_end).setVisibility(ended ? View.VISIBLE : View.GONE);
		tv_buy.setEnabled(!ended);
		tv_buy.setText(ended ? "已结束" : buyText());
		tv_buy.setBackgroundColor(ended ? 0xFFABABAB : 0xFFFE6F71);
		showInfo();

		// Logged-in users see the server's isCollection flag; otherwise the local list in the
		// collect preferences decides.
		if (sp.getBoolean("isLogin", false)) {
			tv_collect.setText(detail.isCollection == 1 ? "已收藏" : "加入收藏");
		} else {
			tv_collect.setText(isLocalCollected() ? "已收藏" : "加入收藏");
		}

		List<TagsBean> tags = new ArrayList<TagsBean>();
		// Three parallel arrays of six: a tag is shown only when its value is exactly "1", using
		// the name and icon at the same index; the grid is hidden when none match.
		String[] tagValues = { detail.tag1, detail.tag2, detail.tag3, detail.tag4, detail.tag5, detail.tag6 };
		String[] tagNames = { "国家队", "上市公司", "Top 10", "奇葩", "新平台", "自营" };
		int[] tagImages = { R.drawable.guojiadui, R.drawable.shangshigongsi, R.drawable.top, R.drawable.qipa,
				R.drawable.xinpingtai, R.drawable.ziying };
		for (int i = 0; i < tagValues.length; i++) {
			if ("1".equals(tagValues[i])) {
				tags.add(new TagsBean(tagNames[i], tagImages[i]));
			}
		}
		GridView gv_tags = (GridView) findViewById(R.id.gv_pdn_tags);
		gv_tags.setAdapter(new TagsGridViewAdapter(this, tags));
		gv_tags.setVisibility(tags.size() == 0 ? View.GONE : View.VISIBLE);

		List<String> images = new ArrayList<String>();
		// The logo leads the carousel only when it starts with http; productImageArray follows in
		// server order.
		if (detail.productLogo != null && detail.productLogo.startsWith("http")) {
			images.add(detail.productLogo);
		}
		if (detail.productImageArray != null) {
			images.addAll(detail.productImageArray);
		}
		page = images.size();
		findViewById(R.id.fl_pdn_images).setVisibility(page == 0 ? View.GONE : View.VISIBLE);
		viewpager.setAdapter(new YiGeXiangQingImagePagerAdapter(this, images));
		showDots(0);
		// Removing before posting keeps a single auto-advance chain when the page is reloaded.
		handler.removeCallbacks(nextImage);
		handler.postDelayed(nextImage, 6 * 1000);
		setShare(images.size() > 0 ? images.get(0) : "");
	}

	/** 信息区：收益率、期限、起投金额、剩余可投（众筹页覆盖） */
	protected void showInfo() {
		findViewById(R.id.ll_pdn_p2p).setVisibility(View.VISIBLE);
		// A range is shown only when minRate is positive and maxRate is larger, e.g. 8 and 12 give
		// a min%~max% range; equal or missing bounds fall back to rate alone.
		double min = num(detail.minRate), max = num(detail.maxRate);
		String rate = min > 0 && max > min ? CommonUtil.getNoZeroString(min) + "%~" + CommonUtil.getNoZeroString(max) + "%"
				: CommonUtil.getNoZeroString(num(detail.rate)) + "%";
		((TextView) findViewById(R.id.tv_pdn_rate)).setText(rate);
		((TextView) findViewById(R.id.tv_pdn_duration)).setText("投资期限：" + durationText());
		((TextView) findViewById(R.id.tv_pdn_min_money)).setText("起投金额：" + CommonUtil.getNoZeroString(num(detail.investMinMoney)) + "元");
		((TextView) findViewById(R.id.tv_pdn_surplus)).setText("剩余可投：" + CommonUtil.getNoZeroString(num(detail.investSurplus)) + "元");
	}

	protected String buyText() {
		return "立即购买";
	}

	/** 分享内容（众筹页覆盖） */
	protected String shareContent() {
		// Uses the raw investMinMoney and rate strings from the response, while showInfo formats
		// them through num.
		return "起投金额:" + detail.investMinMoney + "\n年化收益率:" + detail.rate + "%\n投资期限:" + durationText();
	}

	private String durationText() {
		// Fractions are truncated: "90" gives "90天", while "0.5", 0 or an unparsable value gives
		// "活期".
		int days = (int) num(detail.investDuration);
		return days >= 1 ? days + "天" : "活期";
	}

	/**
	 * Parses a numeric string from the response; null, empty or malformed input yields 0 instead
	 * of throwing.
	 */
	protected static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private void setShare(String imgUrl) {
		MyApplication app = myApplication;
		// Falls back to a default title, and to a product page built from productId, when the
		// response has no name or show URL.
		String title = TextUtils.isEmpty(detail.productName) ? "纷繁世界一个钱包就够了" : detail.productName;
		String url = TextUtils.isEmpty(detail.productShowUrl) ? "http://www.shop-app.example/productinfo?id=" + productId
				: detail.productShowUrl;
		String content = shareContent();
		// The same content, title, image and link are registered for each platform, so the panel
		// opened by the share button uses whatever the last load produced.
		ShareComment.ShareToWechatHttp(app.appid_weixin, app.appsecret_weixin, this, content, title, imgUrl, url);
		ShareComment.ShareToWechatFriendHttp(app.appid_weixin, app.appsecret_weixin, this, content, title, imgUrl, url);
		ShareComment.ShareToQQHttp(app.appid_qq, app.appkey_qq, this, content, title, imgUrl, url);
		ShareComment.ShareToQQzoneHttp(app.appid_qq, app.appkey_qq, this, content, title, imgUrl, url);
		ShareComment.ShareToSina();
	}

	private void showDots(int position) {
		ll_dots.removeAllViews();
		// The page > 1 test in the loop condition means no dots at all for zero or one image.
		for (int i = 0; page > 1 && i < page; i++) {
			ImageView dot = new ImageView(this);
			dot.setBackgroundResource(i == position ? R.drawable.dot_focuss : R.drawable.dot_normall);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dip2px(this, 8), CommonUtil.dip2px(this, 8));
			lp.setMargins(CommonUtil.dip2px(this, 4), 0, CommonUtil.dip2px(this, 4), 0);
			ll_dots.addView(dot, lp);
		}
	}

	/** 未登录时收藏的产品ID存在 collect/isCollect，形如 "12,35," */
	private boolean isLocalCollected() {
		// The leading comma makes every stored id, the first included, appear as ",id,": in
		// "112,35," the check for 35 finds ",35,", but the check for 12 does not match inside 112.
		return ("," + sp_collect.getString("isCollect", "")).contains("," + productId + ",");
	}

	@Override
	public void onClick(View v) {
		// Branches that need another screen set intent; the rest act directly and leave it null,
		// so nothing is started.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_bar_back:
			finish();
			break;
		case R.id.bt_pdn_reload:
			getProductDetail();
			break;
		case R.id.tv_pdn_call:
			new AlertDialog.Builder(this).setTitle("客服电话:4000000000").setMessage("确定拨打？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.tv_pdn_comment:
			intent = new Intent(this, ProductCommentActivity.class);
			intent.putExtra("commentType", 0);
			intent.putExtra("productId", productId);
			break;
		case R.id.tv_pdn_more:
			intent = new Intent(this, ProductMoreDetailActivity.class);
			intent.putExtra("productId", productId);
			break;
		case R.id.tv_bar_right:
			if (detail != null) {
				mController.openShare(this, false);
			}
			break;
		case R.id.tv_pdn_platform:
			if (detail != null) {
				intent = new Intent(this, PlatformMoreDetailActivity.class);
				intent.putExtra("platFormId", detail.platFormId);
			}
			break;
		case R.id.tv_pdn_collect:
			if (detail != null) {
				intent = collect();
			}
			break;
		case R.id.tv_pdn_buy:
			// Buying also requires that the product has not ended, matching the disabled button.
			if (detail != null && detail.endState != 1) {
				intent = buy();
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/** 收藏：已收藏时进入我的收藏；登录后存到服务器，未登录存到本地 */
	private Intent collect() {
		boolean isLogin = sp.getBoolean("isLogin", false);
		// The button label doubles as the collected state: once it reads "已收藏", a tap opens the
		// collection list instead of adding again.
		if ("已收藏".equals(tv_collect.getText().toString())) {
			Intent intent = new Intent(this, MyCollectActivity.class);
			intent.putExtra("from", "fromonepurse");
			return intent;
		}
		if (isLogin) {
			addUserCollection();
		} else {
			// Appends the id with a trailing comma, the format isLocalCollected expects; the label
			// changes at once because no request is involved.
			sp_collect.edit().putString("isCollect", sp_collect.getString("isCollect", "") + productId + ",").commit();
			tv_collect.setText("已收藏");
		}
		return null;
	}

	/** 购买前依次检查登录、银行卡、支付密码 */
	private Intent buy() {
		Intent intent;
		// Checks run in this order and only the first unmet one applies; each flag must equal "1",
		// and a missing value counts as not set.
		if (!sp.getBoolean("isLogin", false)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", "productDetail");
		} else if (!"1".equals(sp.getString("hasBankCard", "0"))) {
			Toast.makeText(this, "请先绑定银行卡", Toast.LENGTH_SHORT).show();
			intent = new Intent(this, BindBankActivity.class);
		} else if (!"1".equals(sp.getString("hasPayPwd", "0"))) {
			Toast.makeText(this, "请先设置支付密码", Toast.LENGTH_SHORT).show();
			intent = new Intent(this, PayPasswordFindBackActivity.class);
		} else {
			intent = new Intent(this, PurchaseOthersActivity.class);
			intent.putExtra("productId", productId);
		}
		return intent;
	}

	private void addUserCollection() {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String token = sp.getString("token", "");
		String source = myApplication.source;
		String version = myApplication.getVersionName();
		long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		// The parameter named productIDList carries just this one id, signed together with the
		// same common fields as the detail request.
		map.put("productIDList", String.valueOf(productId));
		map.put("token", token);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timespan));
		String md5 = "";
		try {
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			token = URLEncoder.encode(token, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.shop-app.example/api/addUserCollection?source=" + source + "&token=" + token
				+ "&productIDList=" + productId + "&version=" + version + "&timespan=" + timespan + "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				Toast.makeText(ProductDetailNewActivity.this, "收藏失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					// The label changes only after the server confirms; a failure keeps "加入收藏" so
					// the user can tap again.
					if ("1".equals(jb.getString("success"))) {
						tv_collect.setText("已收藏");
					} else {
						Toast.makeText(ProductDetailNewActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ProductDetailNewActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the carousel while the screen is hidden; the next successful load starts it again.
		handler.removeCallbacks(nextImage);
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the share listener and the panel listeners registered in onCreate.
		mController.unregisterListener(mSnsPostListener);
		mController.getConfig().cleanListeners();
	}
}

/*
 * Builds one full-screen page per YiGeBean for a ViewPager inside MainActivity. instantiateItem
 * inflates the page layout and fills it from the bean at that position: the header image, name,
 * summary and author, show date, and a category-specific rate, progress or description block. It
 * also wires four actions: opening the product detail screen, opening comments, a one-time praise
 * request to the server, and a share panel. A product's praise state is kept in a private
 * SharedPreferences file keyed by productID, so a product stays marked as praised across pages and
 * restarts.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductCommentActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.bean.YiGeBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.utils.ShareComment;
import com.privovex.onepurse.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The Context must be a MainActivity, because the constructor and the share handler cast it to
 * one.
 */
public class YiGePagerAdapter extends PagerAdapter {
	/**
	 * Caller's list, held by reference, so getCount and every page read its current contents;
	 * praise handling also writes flag and praiseCount back into these beans.
	 */
	private List<YiGeBean> lists;
	private BitmapUtils bitmapUtils;
	private MyApplication myApplication;
	private String source;
	private String appid_weixin;
	private String appsecret_weixin;
	private String appid_qq;
	private String appkey_qq;
	private String appkey_sina;
	private String appsecret_sina;
	private Context context;
	private String versionName;

	/**
	 * Stores one boolean per productID that is true once a praise succeeded; edit is the shared
	 * editor used to commit it.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private WindowManager wm;
	private int width;

	/**
	 * Adapter-wide and overwritten by every category "4" page as it is built, so it holds the
	 * progress of the last such page instantiated.
	 */
	private int progress = 0;

	/**
	 * Copies the share and signing credentials out of MyApplication once and caches the screen
	 * width that instantiateItem uses to size every page header.
	 */
	public YiGePagerAdapter(Context context, List<YiGeBean> lists,
			String versionName) {
		super();
		this.lists = lists;
		this.context = context;
		this.versionName = versionName;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default);
		sp = context.getSharedPreferences("parise", Context.MODE_PRIVATE);
		edit = sp.edit();
		myApplication = (MyApplication) context.getApplicationContext();
		source = myApplication.source;
		appid_weixin = myApplication.appid_weixin;
		appsecret_weixin = myApplication.appsecret_weixin;
		appid_qq = myApplication.appid_qq;
		appkey_qq = myApplication.appkey_qq;
		appkey_sina = myApplication.appkey_sina;
		appsecret_sina = myApplication.appsecret_sina;

		// The cast throws ClassCastException if the adapter is created with any Context other than
		// MainActivity.
		wm = ((MainActivity) context).getWindowManager();
		width = wm.getDefaultDisplay().getWidth();

	}

	/**
	 * The object returned by instantiateItem is the page View itself, so removing it from the
	 * pager is the whole teardown.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	/**
	 * Pages are keyed by their own root View, matching what instantiateItem returns.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Inflates and binds one page, adds it to the container and returns the same View as the page
	 * key. Several steps parse bean strings as integers or doubles (productCategory, productID,
	 * rate, investDuration, praiseCount), so a non-numeric value in any of them throws
	 * NumberFormatException.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(context, R.layout.item_view_pager_yige, null);

		RelativeLayout rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		int widthh = width;
		// Fixes the header at a 320:247 aspect ratio of the screen width using integer division,
		// e.g. width 1080 gives 1080*247/320 = 833 px high.
		int heightt = width * 247 / 320;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				widthh, heightt);
		rl_top.setLayoutParams(lp);

		final ImageView iv = (ImageView) view.findViewById(R.id.iv);

		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Only logos starting with "http" are loaded; otherwise the view keeps whatever the layout
		// sets, since the default loading image is applied only by display calls.
		if (lists.get(position).productLogo.startsWith("http")) {
			bitmapUtils.display(iv, lists.get(position).productLogo);
		}

		// The listener reads the bean again at click time, so it routes on the category the bean
		// holds when tapped, not when the page was built.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String category = lists.get(position).productCategory;
				// Category "5" opens its own detail screen with only productId, "4" opens another
				// with productId plus the category, and every other value falls back to
				// ProductDetailNewActivity.
				if ("5".equals(category)) {

					Intent intent = new Intent(context,
							ProductDetailShangPinActivity.class);
					intent.putExtra("productId",
							Integer.valueOf(lists.get(position).productID));
					context.startActivity(intent);
				} else if ("4".equals(category)) {
					Intent intent = new Intent(context,
							ProductDetailZhongChouActivity.class);
					intent.putExtra("productId",
							Integer.valueOf(lists.get(position).productID));
					intent.putExtra("categery",
							Integer.valueOf(lists.get(position).productCategory));
					context.startActivity(intent);

				} else {
					Intent intent = new Intent(context,
							ProductDetailNewActivity.class);
					intent.putExtra("productId",
							Integer.valueOf(lists.get(position).productID));
					intent.putExtra("categery",
							Integer.valueOf(lists.get(position).productCategory));
					context.startActivity(intent);

				}

			}

		});

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

		String productShortName = "";

		// Each of categories 1 to 6 takes productShortName; any other numeric category leaves the
		// name empty.
		switch (Integer.parseInt(lists.get(position).productCategory)) {
		case 1:
			productShortName = lists.get(position).productShortName;
			break;
		case 2:
			productShortName = lists.get(position).productShortName;
			break;
		case 3:
			productShortName = lists.get(position).productShortName;
			break;
		case 4:
			productShortName = lists.get(position).productShortName;
			break;
		case 5:
			productShortName = lists.get(position).productShortName;
			// Only category 5 replaces the name's layout params so it is centred in its parent,
			// discarding any rules the layout gave it.
			RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv_name.setLayoutParams(lp5);
			break;
		case 6:
			productShortName = lists.get(position).productShortName;
			break;
		default:
			break;
		}
		tv_name.setText(productShortName);

		TextView productWord = (TextView) view.findViewById(R.id.productWord);
		productWord.setText(lists.get(position).productWord);

		TextView tv_summery = (TextView) view.findViewById(R.id.tv_summery);
		String summery = lists.get(position).productSummery;
		TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
		// Splits at the first "By": for "Quiet morning By Lin" the summary shows "Quiet morning "
		// and the author line shows "By Lin"; without "By" the author view is hidden.
		if (lists.get(position).productSummery.contains("By")) {

			summery = lists.get(position).productSummery.substring(0, lists
					.get(position).productSummery.indexOf("By"));
			String author = lists.get(position).productSummery
					.substring(lists.get(position).productSummery
							.indexOf("By"), lists.get(position).productSummery
							.length());
			tv_author.setText(Html.fromHtml("<font face='SimHei' >" + author
					+ "</font>"));
			tv_author.setVisibility(View.VISIBLE);
		} else {
			tv_author.setVisibility(View.GONE);
		}

		tv_summery.setText(Html.fromHtml("<font face='SimHei'>" + summery
				+ "</font>"));

		TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
		TextView tv_month_year = (TextView) view.findViewById(R.id.tv_month_year);
		// DateUtils splits showDate into day, month and year, and the month is turned into an
		// English label shown as label + "." + year.
		String showDate = lists.get(position).showDate;
		String day = DateUtils.getDay(showDate);
		String month = DateUtils.getMonth(showDate);
		String english = DateUtils.getEnglish(month);
		String year = DateUtils.getYear(showDate);
		tv_day.setText(day);
		tv_month_year.setText(english + "." + year);

		ImageView iv_one_right = (ImageView) view
				.findViewById(R.id.iv_one_right);

		// The inline note reads 0 = hidden, 1 = shown; any other value also hides the badge.
		if (lists.get(position).isExperience == 1) {// （0代表不显示，1代表显示）
			iv_one_right.setVisibility(View.VISIBLE);
		} else {
			iv_one_right.setVisibility(View.GONE);
		}

		TextView tv_show = (TextView) view.findViewById(R.id.tv_show);

		TextView tv_description = (TextView) view
				.findViewById(R.id.tv_description);

		TextView tv_percent = (TextView) view.findViewById(R.id.tv_percent);
		RoundProgressBar tv_yige_zc_percent = (RoundProgressBar) view
				.findViewById(R.id.tv_yige_zc_percent);

		// Chooses the lower info block: categories 1 and 2 show an annual yield and terms, 4 shows
		// a round progress bar and funding totals, and the rest hide the text block.
		String category = lists.get(position).productCategory;

		if ("1".equals(category)) {

			tv_show.setText("年化收益率");

			double double_rate = Double.parseDouble(lists.get(position).rate);
			DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
			String rate = df.format(double_rate);

			// Strips trailing zeros from the two-decimal rate: 6.0 becomes "6.00" then "6", 8.5
			// becomes "8.50" then "8.5", and 7.25 stays "7.25". The US symbols keep the decimal
			// point a "." so these suffix checks match.
			if (rate.endsWith(".00")) {
				rate = rate.substring(0, rate.length() - 3);
			} else if (rate.endsWith("0")) {
				rate = rate.substring(0, rate.length() - 1);
			}
			tv_percent.setText(rate + "%");

			// A duration of zero or less is shown as a demand term instead of a day count.
			if (Integer.parseInt(lists.get(position).investDuration) <= 0) {
				tv_description.setText("投资期限:活期" + "|"
						+ lists.get(position).investMinMoney + "元起投" + "|"
						+ lists.get(position).savingName);
			} else {
				tv_description.setText("投资期限"
						+ lists.get(position).investDuration + "天" + "|"
						+ lists.get(position).investMinMoney + "元起投" + "|"
						+ lists.get(position).savingName);
			}
		} else if ("2".equals(category)) {

			tv_show.setText("年化收益率");

			double double_rate = Double.parseDouble(lists.get(position).rate);
			DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
			String rate = df.format(double_rate);

			if (rate.endsWith(".00")) {
				rate = rate.substring(0, rate.length() - 3);
			} else if (rate.endsWith("0")) {
				rate = rate.substring(0, rate.length() - 1);
			}
			tv_percent.setText(rate + "%");

			if (Integer.parseInt(lists.get(position).investDuration) < 0) {
				tv_description.setText("投资期限:活期" + "|"
						+ lists.get(position).investMinMoney + "元起投" + "|"
						+ lists.get(position).savingName);
			} else {
				tv_description.setText("投资期限"
						+ lists.get(position).investDuration + "天" + "|"
						+ lists.get(position).investMinMoney + "元起投" + "|"
						+ lists.get(position).savingName);
			}

		} else if ("3".equals(category)) {
			tv_percent.setVisibility(View.INVISIBLE);
			tv_show.setVisibility(View.INVISIBLE);
			tv_description.setVisibility(View.INVISIBLE);
		} else if ("4".equals(category)) {
			// 众筹类
			tv_yige_zc_percent.setVisibility(View.VISIBLE);
			// The rate doubles as a percentage of funding reached; the percent text is hidden and
			// the round bar shows it instead.
			tv_percent.setVisibility(View.INVISIBLE);
			tv_show.setVisibility(View.GONE);

			tv_show.setText("进度");

			double double_rate = Double.parseDouble(lists.get(position).rate);
			DecimalFormat df = new DecimalFormat("######0.00");
			String rate = df.format(double_rate);

			// Pattern "0" formats the rate as a whole number with DecimalFormat's default
			// half-even rounding, e.g. 62.7 gives "63" and 44.5 gives "44", which is then parsed
			// into the bar's progress.
			DecimalFormat de = new DecimalFormat("0");
			String pro = de.format(double_rate);// 转换成整数的百分比数字格式。
			progress = Integer.parseInt(pro);
			tv_yige_zc_percent.setProgress(progress);

			// Amount raised is target minus remainder, e.g. total 10000 and surplus 2500 show a
			// target of 10000 and 7500 raised.
			double total = lists.get(position).investTotal;
			double surplus = lists.get(position).investSurplus;
			double alreday = total - surplus;

			tv_description.setText("目标"
					+ CommonUtil.getNoZeroString(total)
					+ "元 | 已筹"
					+ CommonUtil.getNoZeroString(alreday)
					+ "元");

		} else if ("5".equals(category)) {
			//个歌商品
			tv_percent.setVisibility(View.INVISIBLE);
			tv_show.setVisibility(View.INVISIBLE);
			tv_description.setVisibility(View.INVISIBLE);
		} else if ("6".equals(category)) {
			tv_percent.setVisibility(View.INVISIBLE);
			tv_show.setVisibility(View.INVISIBLE);
			tv_description.setVisibility(View.INVISIBLE);
		}else{
			 tv_percent.setVisibility(View.INVISIBLE);
			 tv_show.setVisibility(View.INVISIBLE);
			 tv_description.setVisibility(View.INVISIBLE);
		}
		TextView tv_share = (TextView) view.findViewById(R.id.tv_share);

		// commentCount and praiseCount are strings, so they go into the TextViews as-is.
		tv_share.setText(lists.get(position).commentCount);

		LinearLayout ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
		// Opens the comment screen for this product with commentType 0.
		ll_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intentComment = new Intent(context,
						ProductCommentActivity.class);
				intentComment.putExtra("commentType", 0);
				intentComment.putExtra("productId",
						Integer.valueOf(lists.get(position).productID));
				context.startActivity(intentComment);
			}
		});

		final TextView tv_collect = (TextView) view
				.findViewById(R.id.tv_collect);
		tv_collect.setText(lists.get(position).praiseCount);

		final ImageView iv_praise = (ImageView) view
				.findViewById(R.id.iv_praise);
		// The persisted preference is copied into the bean on every bind, so the bean's flag
		// follows what was stored for this productID.
		lists.get(position).flag = sp.getBoolean(lists.get(position).productID,
				false);

		if (lists.get(position).flag == true) {
			iv_praise.setImageResource(R.drawable.dopraise);
		} else {
			iv_praise.setImageResource(R.drawable.dopraise_before);
		}
		System.out.println(">>>>>>>>flag1>>>>" + lists.get(position).flag);
		final LinearLayout ll_right = (LinearLayout) view
				.findViewById(R.id.ll_right);
		// Bound to the thread that builds the page. When a successful praise is reported it adds
		// one to the bean's praiseCount and shows the new number, then locks the button and shows
		// the praised icon if flag is set. Because the message is queued, when the callback runs
		// on this same thread the rest of onSuccess sets flag to true before handleMessage runs.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				int count = Integer.parseInt(lists.get(position).praiseCount) + 1;
				lists.get(position).praiseCount = String.valueOf(count);
				tv_collect.setText(String.valueOf(count));

				System.out.println(">>>>>>>>flag2>>>>"
						+ lists.get(position).flag);
				if (lists.get(position).flag == true) {
					ll_right.setEnabled(false);
					iv_praise.setImageResource(R.drawable.dopraise);
				}
			};
		};
		// A praise is sent only while flag is false; otherwise a toast says the product was
		// already praised.
		ll_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Disabling the button until a response arrives stops repeated taps from sending
				// duplicate requests.
				if (lists.get(position).flag == false) {
					ll_right.setEnabled(false);
					// The constructor argument 125*128 evaluates to 16000; zero cache expiry and
					// zero retries make each tap one fresh network request.
					HttpUtils httpUtils = new HttpUtils(125 * 128);
					httpUtils.configCurrentHttpCacheExpiry(0);
					httpUtils.configDefaultHttpCacheExpiry(0);
					httpUtils.configRequestRetryCount(0);
					String productId = lists.get(position).productID;
					// Timestamp in whole seconds since the epoch, sent as timespan and included in
					// the signed parameters.
					long timeSpan = System.currentTimeMillis() / 1000;

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("productId", productId);
					map.put("source", source);
					map.put("version", versionName);
					map.put("timespan", String.valueOf(timeSpan));

					// The same four parameters are passed to CommonUtil.getSnString and the result
					// hashed with CommonUtil.Md5; if the digest algorithm is missing the signature
					// stays empty and the request is still sent.
					String MAk5 = "";

					try {
						String sn = CommonUtil.getSnString(map);
						MAk5 = CommonUtil.Md5(sn);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					// Query values are appended without URL encoding, so they are sent exactly as
					// held.
					String url = "https://api4app.example/api/praise?"
							+ "source=" + source + "&productId=" + productId
							+ "&version=" + versionName + "&timespan="
							+ timeSpan + "&MD5=" + MAk5;
					System.out.println(">>>>>>>>>uuuu>>>>>" + url);

					httpUtils.send(HttpRequest.HttpMethod.GET, url,

					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ll_right.setEnabled(true);
							Toast.makeText(context, "点赞失败，请重试", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Re-enabled on every response; on success the queued handler message
							// disables it again once flag is true.
							ll_right.setEnabled(true);
							String result = responseInfo.result;
							System.out.println(">>>>rrrr>>>>>" + result);
							if (!TextUtils.isEmpty(result)) {
								Gson gson = new Gson();
								JSONObject jb;
								try {
									jb = new JSONObject(result);
									String success = jb.getString("success");
									// Only "success" equal to "1" counts: the count is bumped
									// through the handler, and the flag is committed to
									// preferences and set on the bean. Any other value shows the
									// server's "message" field, and missing fields or bad JSON
									// fall into the catch toast.
									if ("1".equals(success)) {
										handler.sendEmptyMessage(1);
										edit.putBoolean(
												lists.get(position).productID,
												true).commit();
										lists.get(position).flag = true;
									} else {
										Toast.makeText(
												context,
												jb.getString("message"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(context, "json解析出錯", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				} else {
					Toast.makeText(context, "已经点过赞了", Toast.LENGTH_SHORT).show();
				}

			}
		});

		LinearLayout ll_fenxiang = (LinearLayout) view
				.findViewById(R.id.ll_fenxiang);
		// Every tap registers fresh WeChat handlers and stores a new share controller and listener
		// in MainActivity's fields before configuring each channel and opening the panel.
		ll_fenxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置微信
				UMWXHandler wxHandler = new UMWXHandler(context, appid_weixin,
						appsecret_weixin);
				wxHandler.addToSocialSDK();

				// 支持微信朋友圈
				UMWXHandler wxCircleHandler = new UMWXHandler(context,
						appid_weixin, appsecret_weixin);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();

				((MainActivity) context).mController = ShareComment
						.CreatSharePannel("纷繁世界一个钱包就够了");
				((MainActivity) context).mSnsPostListener = ShareComment
						.WechatCallback((MainActivity) context);
				((MainActivity) context).mController
						.registerListener(((MainActivity) context).mSnsPostListener);

				// Share text is productWord, "..." and the full summary, including any "By" author
				// part.
				String content = lists.get(position).productWord + "..."
						+ lists.get(position).productSummery;
				String name = "";
				String ImgUrl = "";
				String shareUrl = "";
				// An empty short name or logo is replaced with a fixed slogan string; a null value
				// would throw here instead.
				if (lists.get(position).productShortName.equals("")) {
					name = "繁杂世界一个钱包就够了";
				} else {
					name = lists.get(position).productShortName;
				}

				if (lists.get(position).productLogo.equals("")) {
					ImgUrl = "繁杂世界一个钱包就够了";
				} else {
					ImgUrl = lists.get(position).productLogo;
				}

				// The share link carries productId and showDate so the receiving page can identify
				// this product and date.
				shareUrl = "http://www.share.example/transferPage?productId="
						+ lists.get(position).productID + "&showDate="
						+ lists.get(position).showDate;

				System.out.println(">>>>>>>>>>.......share   url :" + shareUrl);

				// The same content, title, image and link are configured for WeChat, WeChat
				// moments, QQ and QQ zone, and ShareToSina is called before openShare shows the
				// panel.
				ShareComment.ShareToWechatHttp(appid_weixin, appsecret_weixin,
						(MainActivity) context, content, name, ImgUrl,
						shareUrl);
				ShareComment.ShareToWechatFriendHttp(appid_weixin,
						appsecret_weixin, (MainActivity) context, content,
						name, ImgUrl, shareUrl);

				ShareComment.ShareToQQHttp(appid_qq, appkey_qq,
						(MainActivity) context, content, name, ImgUrl, shareUrl);
				ShareComment.ShareToQQzoneHttp(appid_qq, appkey_qq,
						(MainActivity) context, content, name, ImgUrl, shareUrl);
				ShareComment.ShareToSina();

				((MainActivity) context).mController.openShare(
						((MainActivity) context), false);
			}
		});
		((ViewPager) container).addView(view);
		// Returned View is the object that destroyItem removes and isViewFromObject compares.
		return view;
	};

}

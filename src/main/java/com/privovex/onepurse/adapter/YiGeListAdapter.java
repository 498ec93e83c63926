/*
 * Shows a product list whose rows use one of three layouts chosen by productCategory. Categories
 * 1, 2, 3 and 6 use the rate layout, 5 the goods layout and 4 the progress layout. getItemViewType
 * maps the same categories to types 0, 1 and 2, and getViewTypeCount reports three. So the list
 * only hands getView a recycled row of the matching layout, and the tag can be cast to that
 * layout's holder. Each bind fills the texts, loads the logo through BitmapUtils, sizes the banner
 * from the screen width and sets a click listener that opens the detail screen for that category.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.bean.YiGeBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.MyImageView;
import com.privovex.onepurse.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/***
 * 
 * 一个适配器
 * 
 */
public class YiGeListAdapter extends BaseAdapter {
	/**
	 * Shared by all rows and overwritten each time a category 4 row is bound.
	 */
	private int progress = 0;


	private List<YiGeBean> lists;
	private Context context;
	private BitmapUtils bitmapUtils;
	private String versionName;
	private SharedPreferences sp;
	SharedPreferences.Editor edit;
	private MyApplication myApplication;
	String source ;
	/**
	 * Read once from the default display, and used to set each banner's size.
	 */
	private int width;
	private int  height;

	public YiGeListAdapter(Context context, List<YiGeBean> lists,
			String versionName) {
		this.lists = lists;
		this.context = context;
		// Loading and failed loads both show the same default drawable.
		bitmapUtils = new BitmapUtils(context);
		this.versionName = versionName;
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default);

		sp = context.getSharedPreferences("parise", Context.MODE_PRIVATE);
		edit = sp.edit();

		myApplication = (MyApplication) context.getApplicationContext();
		source = myApplication.source;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 width = wm.getDefaultDisplay().getWidth();
		 height = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YiGeBean yigeBean = (YiGeBean) getItem(position);

		ViewHolderqt holderqt = null;
		ViewHoldersp holdersp = null;
		ViewHolderzc holderzc = null;
		// 取得日期
		String showDate = yigeBean.showDate;
		// The date parts are computed before branching because every layout shows them as
		// day.month.year.
		String day = DateUtils.getDay(showDate);
		String month = DateUtils.getEnglish(DateUtils.getMonth(showDate));
		String year = DateUtils.getYear(showDate);

		// 判断缓存
		if (convertView == null) {
			
		
			// A new row gets the layout for its category, and its holder is stored in the tag.
			if ((yigeBean.productCategory.equals("1")
					|| yigeBean.productCategory.equals("2")
					|| yigeBean.productCategory.equals("3") || yigeBean.productCategory
						.equals("6"))) {
				convertView = View.inflate(context, R.layout.item_yigelist_qt,
						null);
				holderqt = new ViewHolderqt();
				holderqt.iv_yigelist_qt = (MyImageView) convertView
						.findViewById(R.id.iv_yigelist_qt);
				holderqt.re_yigelist_qt1 = (RelativeLayout)convertView.findViewById(R.id.re_yigelist_qt1);
				holderqt.tv_yigelist_qt_name = (TextView) convertView
						.findViewById(R.id.tv_yigelist_qt_name);
				holderqt.tv_yigelist_qt_percent = (TextView) convertView
						.findViewById(R.id.tv_yigelist_qt_percent);
				holderqt.tv_yigelist_qt_description = (TextView) convertView
						.findViewById(R.id.tv_yigelist_qt_description);
				holderqt.txt_yigelist_qt_date = (TextView) convertView
						.findViewById(R.id.txt_yigelist_qt_date);
				holderqt.txt_yigelist_qt_producword = (TextView) convertView
						.findViewById(R.id.txt_yigelist_qt_productword);
				holderqt.iv_one_right = (ImageView) convertView.findViewById(R.id.iv_one_right);
				convertView.setTag(holderqt);
			} else if (yigeBean.productCategory.equals("5")) {
				convertView = View.inflate(context, R.layout.item_yigelist_sp,
						null);
				holdersp = new ViewHoldersp();
				holdersp.re_yigelist_sp1 = (RelativeLayout)convertView.findViewById(R.id.re_yigelist_sp1);
				holdersp.iv_yigelist_sp = (MyImageView) convertView
						.findViewById(R.id.iv_yigelist_sp);
				holdersp.tv_yigelist_sp_name = (TextView) convertView
						.findViewById(R.id.tv_yigelist_sp_name);
				holdersp.txt_yigelist_sp_date = (TextView) convertView
						.findViewById(R.id.txt_yigelist_sp_date);
				holdersp.txt_yigelist_sp_producword = (TextView) convertView
						.findViewById(R.id.txt_yigelist_sp_productword);

				convertView.setTag(holdersp);
			} else if (yigeBean.productCategory.equals("4")) {
				convertView = View.inflate(context, R.layout.item_yigelist_zc,
						null);
				holderzc = new ViewHolderzc();
				holderzc.re_yigelist_zc1 = (RelativeLayout)convertView.findViewById(R.id.re_yigelist_zc1);
				holderzc.iv_yigelist_zc = (MyImageView) convertView
						.findViewById(R.id.iv_yigelist_zc);
				holderzc.tv_yigelist_zc_name = (TextView) convertView
						.findViewById(R.id.tv_yigelist_zc_name);
				holderzc.tv_yigelist_zc_percent = (RoundProgressBar) convertView
						.findViewById(R.id.tv_yigelist_zc_percent);
				holderzc.tv_yigelist_zc_description = (TextView) convertView
						.findViewById(R.id.tv_yigelist_zc_description);
				holderzc.txt_yigelist_zc_date = (TextView) convertView
						.findViewById(R.id.txt_yigelist_zc_date);
				holderzc.txt_yigelist_zc_producword = (TextView) convertView
						.findViewById(R.id.txt_yigelist_zc_productword);
				convertView.setTag(holderzc);

			}

		} else {
			// The tag is cast to the holder for this category, which works because the view type
			// keeps recycled rows within one layout.
			if ((yigeBean.productCategory.equals("1")
					|| yigeBean.productCategory.equals("2")
					|| yigeBean.productCategory.equals("3") || yigeBean.productCategory
						.equals("6"))) {
				holderqt = (ViewHolderqt) convertView.getTag();
			} else if (yigeBean.productCategory.equals("5")) {
				holdersp = (ViewHoldersp) convertView.getTag();
			} else if (yigeBean.productCategory.equals("4")) {

				holderzc = (ViewHolderzc) convertView.getTag();
			}
		}

		// 展示内容
		if ((yigeBean.productCategory.equals("1")
				|| yigeBean.productCategory.equals("2")
				|| yigeBean.productCategory.equals("3") || yigeBean.productCategory
					.equals("6"))) {
			// 展示内容
			holderqt.tv_yigelist_qt_name.setText(yigeBean.productShortName);
			holderqt.txt_yigelist_qt_date.setText(Html.fromHtml(day + "."
					+ month + "." + year));
			holderqt.txt_yigelist_qt_producword.setText(yigeBean.productWord);

			// rate must be a numeric string, or parseDouble throws and the row fails.
			double double_rate = Double.parseDouble(yigeBean.rate);
			// Locale.US keeps the decimal separator a dot on every device, so the checks below can
			// match ".00". Trailing zeros are then cut: 8 gives "8.00" and then "8", 7.5 gives
			// "7.50" and then "7.5", and 6.25 stays "6.25".
			DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
			String rate = df.format(double_rate);
			if (rate.endsWith(".00")) {
				rate = rate.substring(0, rate.length() - 3);
			} else if (rate.endsWith("0")) {
				rate = rate.substring(0, rate.length() - 1);
			}

			holderqt.tv_yigelist_qt_percent.setText(rate + "%");
			// investDuration must parse as an integer. Zero or less is shown as the demand label,
			// and anything else as a count of days.
			if (Integer.parseInt(yigeBean.investDuration) <= 0) {
				holderqt.tv_yigelist_qt_description.setText("投资期限:活期"
						+ "|" + yigeBean.investMinMoney + "元起投"
						+ "|" + yigeBean.savingName);
			} else {
				holderqt.tv_yigelist_qt_description.setText("投资期限"
						+ yigeBean.investDuration+ "天"
						+ "|" + yigeBean.investMinMoney + "元起投"
						+ "|" + yigeBean.savingName);
			}

			bitmapUtils.display(holderqt.iv_yigelist_qt, yigeBean.productLogo);
			
			//设置界面
			RelativeLayout.LayoutParams lp_qt = new RelativeLayout.LayoutParams(
					width , width*42/70);
			
			holderqt.re_yigelist_qt1.setLayoutParams(lp_qt);
			//设置监听
			holderqt.re_yigelist_qt1.setOnClickListener(new View.OnClickListener() {
				Intent intent = null;

				public void onClick(View v) {
					intent = new Intent(context,
							ProductDetailNewActivity.class);
					intent.putExtra("productId", Integer.valueOf(yigeBean.productID));
					intent.putExtra("categery", Integer.valueOf(yigeBean.productCategory));
					context.startActivity(intent);
				}
			});
				// Both branches set visibility so a recycled row does not keep the badge of an
				// earlier item.
				if (lists.get(position).isExperience == 1) {
					holderqt.iv_one_right.setVisibility(View.VISIBLE);
				} else {
					holderqt.iv_one_right.setVisibility(View.GONE);
				}
		 } else if (yigeBean.productCategory.equals("5")) {
			holdersp.tv_yigelist_sp_name.setText(yigeBean.productShortName);
			holdersp.txt_yigelist_sp_date.setText(Html.fromHtml(day + "."
					+ month + "." + year));
			holdersp.txt_yigelist_sp_producword.setText(yigeBean.productWord);
			// This goods layout has no rate or description, only name, date, word and logo.
			bitmapUtils.display(holdersp.iv_yigelist_sp, yigeBean.productLogo);
			//设置界面
			RelativeLayout.LayoutParams lp_sp = new RelativeLayout.LayoutParams(
					width, width*42/70);
			holdersp.re_yigelist_sp1.setLayoutParams(lp_sp);
			//设置监听
			holdersp.re_yigelist_sp1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ProductDetailShangPinActivity.class); 
					intent.putExtra("productId", Integer.valueOf(yigeBean.productID));
					intent.putExtra("categery",
							Integer.valueOf(yigeBean.productCategory));
					context.startActivity(intent);
				}
			});
			
		} else if (yigeBean.productCategory.equals("4")) {
			holderzc.tv_yigelist_zc_name.setText(yigeBean.productShortName);
			holderzc.txt_yigelist_zc_date.setText(Html.fromHtml(day + "."
					+ month + "." + year));
			holderzc.txt_yigelist_zc_producword.setText(yigeBean.productWord);

			double double_rate = Double.parseDouble(yigeBean.rate);

			// The "0" pattern rounds the rate to a whole number with DecimalFormat's default
			// half-even rounding, so 62.7 becomes 63 and 62.5 becomes 62. That number is the
			// progress value.
			DecimalFormat decimal = new DecimalFormat("0");

			progress = Integer.parseInt(decimal.format(double_rate));
			holderzc.tv_yigelist_zc_percent.setProgress(progress);
			
			// The amount raised is the total minus what remains. A total of 100000 with 25000 left
			// gives 75000.
			double total=yigeBean.investTotal;
			double surplus=yigeBean.investSurplus;
			double alreday=total-surplus;
			holderzc.tv_yigelist_zc_description.setText("目标"
					+ CommonUtil.getNoZeroString(total) + "元" + " | " + "已筹"
					+CommonUtil.getNoZeroString(alreday)
					+ "元");
			
			bitmapUtils.display(holderzc.iv_yigelist_zc, yigeBean.productLogo);
			//设置界面
			RelativeLayout.LayoutParams lp_zc = new RelativeLayout.LayoutParams(
					width, width*42/70);
			holderzc.re_yigelist_zc1.setLayoutParams(lp_zc);
			//设置监听
			holderzc.re_yigelist_zc1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Category 4 rows open the third detail screen, with the same two extras as
					// the other layouts.
					Intent intent = new Intent(context,
						ProductDetailZhongChouActivity.class); 
				intent.putExtra("productId", Integer.valueOf(yigeBean.productID));
				intent.putExtra("categery",
						Integer.valueOf(yigeBean.productCategory));
				context.startActivity(intent);
				}
			});
			
		}	
		
		return convertView;
	}
	/**
	 * 返回当前条目类型
	 */
	@Override
	public int getItemViewType(int position) {
		// These are the same category tests as in getView, so a row's view type always matches the
		// layout it inflated.
		YiGeBean yigeBean = (YiGeBean) getItem(position);
		if ((yigeBean.productCategory.equals("1")
				|| yigeBean.productCategory.equals("2")
				|| yigeBean.productCategory.equals("3") || yigeBean.productCategory
					.equals("6"))) {
			// BaseAdapter's default type is 0, so the three layouts get types 0, 1 and 2.
			return super.getItemViewType(position);
		} else if (yigeBean.productCategory.equals("5")) {
			return super.getItemViewType(position) + 1;
		} else if (yigeBean.productCategory.equals("4")) {
			return  super.getItemViewType(position)+2;
		}
		return super.getItemViewType(position);
	}

	@Override
	/**
	 * 返回条Item目类型总数
	 */
	public int getViewTypeCount() {
		// The default count of 1 plus 2 gives 3, which covers types 0 to 2.
		return super.getViewTypeCount() + 2;
		// 如果返回1，则适配器认为有1种样式
	}

	// 三个类型viewholder
	public class ViewHoldersp {
		/**
		 * Views of a category 5 row.
		 */
		MyImageView iv_yigelist_sp;
		TextView tv_yigelist_sp_name;
		TextView txt_yigelist_sp_date;
		TextView txt_yigelist_sp_producword;
		RelativeLayout re_yigelist_sp1;
	}

	/**
	 * Views of a category 1, 2, 3 or 6 row, including the badge shown only for items whose
	 * isExperience is 1.
	 */
	public class ViewHolderqt {
		MyImageView iv_yigelist_qt;
		TextView tv_yigelist_qt_name;
		TextView tv_yigelist_qt_percent;
		TextView tv_yigelist_qt_description;
		TextView txt_yigelist_qt_date;
		TextView txt_yigelist_qt_producword;
		RelativeLayout re_yigelist_qt1;
		ImageView iv_one_right;
	}

	/**
	 * Views of a category 4 row, where the rounded rate drives a progress bar instead of a percent
	 * text.
	 */
	public class ViewHolderzc {
		MyImageView iv_yigelist_zc;
		TextView tv_yigelist_zc_name;
		RoundProgressBar tv_yigelist_zc_percent;
		TextView tv_yigelist_zc_description;
		TextView txt_yigelist_zc_date;
		TextView txt_yigelist_zc_producword;
		RelativeLayout re_yigelist_zc1;
	}

}

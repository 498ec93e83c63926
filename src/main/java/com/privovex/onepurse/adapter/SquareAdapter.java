/*
 * Builds feed rows of purchases from SquareItem entries. Each row shows a buyer avatar loaded
 * through BitmapUtils, the buyer name, a styled line that mixes the order amount and product name
 * with a small category icon, and a time label. Tapping the product line opens one of three detail
 * screens chosen by productType. Rows are recycled through a viewHolder stored in the view tag, so
 * every view that getView touches must be overwritten for the current entry.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.bean.SquareItem;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SquareAdapter extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	private Context context;
	private List<SquareItem> lists;
	private LayoutInflater mInflater;
	/**
	 * Opened on the "user_info" preferences file in MODE_PRIVATE; inside getView a local variable
	 * named sp hides this field.
	 */
	private SharedPreferences sp;
	private Boolean isLogin;

	public SquareAdapter(Context context, List<SquareItem> lists) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.lists = lists;
		bitmapUtils = new BitmapUtils(context);
		sp = context.getSharedPreferences("user_info",
				context.MODE_PRIVATE);
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	final class viewHolder {
		CircleImageView icon;
		TextView buyerName;
		TextView productName;
		TextView buyTime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_guangchang, null);
			holder = new viewHolder();
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
			holder.buyerName = (TextView) convertView.findViewById(R.id.uname);
			holder.productName = (TextView) convertView
					.findViewById(R.id.productname);
			holder.buyTime = (TextView) convertView.findViewById(R.id.buytime);
			convertView.setTag(holder);
		} else {

			holder = (viewHolder) convertView.getTag();

		}
		// An empty buyerIcon skips loading and clears the image the view already held.
		if (!TextUtils.isEmpty(lists.get(position).buyerIcon)) {
			bitmapUtils.display(holder.icon, lists.get(position).buyerIcon);
		} else {
			holder.icon.setImageDrawable(null);
		}
		holder.buyerName.setText(lists.get(position).buyerWebName);
		// The img tag is only a slot for the ImageGetter below, which ignores the src value and
		// picks the icon by productType.
		String strHtml = "<img src=''/> <font size='3'>花</font><font color=#FD7363>"
				+ lists.get(position).orderAmount
				+ "</font>买了<b>"
				+ lists.get(position).productName + "</b>";
		Spanned sp = Html.fromHtml(strHtml, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String arg0) {
				int drawInt;
				switch (lists.get(position).productType) {
				case 1:
					drawInt = R.drawable.wangdai;
					break;
				case 2:
					drawInt = R.drawable.yinhanglicai;
					break;
				case 3:
					drawInt = R.drawable.shenghuofuwu;
					break;
				case 4:
					drawInt = R.drawable.zhongchou;
					break;
				case 5:
					drawInt = R.drawable.shangpin;
					break;
				case 6:
					drawInt = R.drawable.gupiaojijin;
					break;
				default:
					drawInt = R.drawable.yuyin;
					break;
				}

				Drawable drawable = null;
				try {
					drawable = context.getResources().getDrawable(drawInt);
				} catch (Exception e) {
					e.printStackTrace();

					return null;
				}
				// The span sizes itself from the drawable bounds, so the bounds are set here. The
				// 25 by 15 dip size is converted to pixels for the current density.
				drawable.setBounds(0, 0,
						CommonUtil.dip2px(context, 25),
						CommonUtil.dip2px(context, 15));
				return drawable;
			}

		}, null);

		holder.productName.setText(sp);

		// The listener captures position from this binding. A recycled row gets a new listener on
		// every getView, so a click always follows the entry currently shown.
		holder.productName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int category = lists.get(position).productType;
					Intent intent = null;
					// Type 5 opens ProductDetailShangPinActivity with productId alone. Type 4 and
					// every other type also send the category under the key "categery", and
					// receivers must read that exact spelling. In every branch productId goes
					// through Integer.valueOf, so the extra is an Integer.
					if (5 == category) {
						intent = new Intent(context,
								ProductDetailShangPinActivity.class);
						intent.putExtra("productId",
								Integer.valueOf(lists.get(position).productId));
						context.startActivity(intent);
					} else if (4 == category) {
						intent = new Intent(context,
								ProductDetailZhongChouActivity.class);
						intent.putExtra("productId",
								Integer.valueOf(lists.get(position).productId));
						intent.putExtra("categery", category);
						context.startActivity(intent);
					} else {
						intent = new Intent(context,
								ProductDetailNewActivity.class);
						intent.putExtra("productId",
								Integer.valueOf(lists.get(position).productId));
						intent.putExtra("categery", category);
						context.startActivity(intent);

					}
				}

		});

		String cc_time = "1232343";
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		double order_Amount = lists.get(position).orderAmount;
		DecimalFormat df = new DecimalFormat("#.#",
				new DecimalFormatSymbols(Locale.US));
		Double.parseDouble(df.format(order_Amount));
		// cc_time is taken as seconds and cast to long before the multiplication by 1000, so the
		// milliseconds are computed in long arithmetic. For example, 1232343 seconds becomes
		// 1232343000 ms, which is then formatted as month-day and time.
		holder.buyTime.setText("" + sdf.format(new Date((long) Integer
				.parseInt(cc_time) * 1000)));

		return convertView;
	}

}

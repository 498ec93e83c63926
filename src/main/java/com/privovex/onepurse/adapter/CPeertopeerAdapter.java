/*
 * Shows product tiles in a list, where each row has a logo, a name, a yen price and an end marker.
 * The logo is sized from the screen width, which is read once in the constructor. Logos load
 * through BitmapUtils, which shows a default image while loading.
 */
package com.privovex.onepurse.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.PeertopeerItem;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CPeertopeerAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private List<PeertopeerItem> lists;
	private BitmapUtils bitmapUtils;

	private int height;
	private int width;

	private WindowManager wm;

	private SamllTagsAdapter adapter;

	public CPeertopeerAdapter(Activity context, List<PeertopeerItem> lists) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.lists = lists;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default);

		wm = context.getWindowManager();
		// Display width in pixels, used to size the image in getView.
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so callers must index lists
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		ViewHolder holder = null;
		if (convertView == null) {
			// Layout params are set only when a row is first inflated, and recycled rows keep
			// them.
			convertView = mInflater.inflate(R.layout.item_activity_per_3, null);
			holder = new ViewHolder();
			holder.iv = (MyImageView) convertView.findViewById(R.id.iv);
			// The image is half the screen wide at a 564:222 ratio; a 1080 px screen gives 540 x
			// 212. Multiplying before dividing matters, because 222 / 564 alone is 0 in integer
			// math.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / 2, width / 2 * 222 / 564);
			holder.iv.setLayoutParams(lp);
			holder.iv_end = (ImageView) convertView.findViewById(R.id.iv_end);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An endState of 1 shows the end badge; INVISIBLE for any other value keeps the badge's
		// space, so the row layout doesn't shift.
		if (lists.get(position).endState == 1) {
			holder.iv_end.setVisibility(View.VISIBLE);
		} else {
			holder.iv_end.setVisibility(View.INVISIBLE);
		}

		// An empty or null logo URL sets the default drawable directly, which also replaces an
		// image left on a recycled row.
		if (TextUtils.isEmpty(lists.get(position).productLogo))
			holder.iv.setImageResource(R.drawable.img_default);
		else {
			bitmapUtils.display(holder.iv, lists.get(position).productLogo);
		}
		holder.tv_name.setText(lists.get(position).productName);
		// The price text comes from CommonUtil.getNoZeroString and gets a yen prefix.
		String strPrice = CommonUtil.getNoZeroString(lists.get(position).price);
		holder.tv_price.setText("￥" + strPrice);
		return convertView;
	}

	public final class ViewHolder {
		public MyImageView iv;
		public ImageView iv_end;
		public TextView tv_name;
		public TextView tv_price;
	}

}

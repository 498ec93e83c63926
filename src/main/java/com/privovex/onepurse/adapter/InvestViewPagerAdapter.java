/*
 * Pages banner images from InvestBannerBean.data inside a MyViewPager, one inflated image page per
 * entry, with a placeholder while each image loads. A tap on a page routes on redirectType and
 * redirectUrl. Type 2 with URL "1" opens LazyModeActivity, while any other type 2 opens login or
 * bank binding depending on a stored login flag. All other banners open BannerActivity with the
 * URL and the isWriteToken value. Both adding and removing pages cast the container to
 * MyViewPager.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.BannerActivity;
import com.privovex.onepurse.activity.BindBankActivity;
import com.privovex.onepurse.activity.LazyModeActivity;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.bean.InvestBannerBean;
import com.privovex.onepurse.view.MyViewPager;
import com.lidroid.xutils.BitmapUtils;

public class InvestViewPagerAdapter extends PagerAdapter {
	private InvestBannerBean investBannerBean;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Preferences file "user_info", read on each tap to check whether the user is logged in.
	 */
	private SharedPreferences sp;
	private boolean isLogin;

	public InvestViewPagerAdapter(Context context,
			InvestBannerBean investBannerBean) {
		this.investBannerBean = investBannerBean;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default);
		sp = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
	}

	/**
	 * Removes the view that instantiateItem added; the container must be a MyViewPager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((MyViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return investBannerBean.data.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so a simple identity check is
		// enough.
		return (arg0 == arg1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(context, R.layout.item_image, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.bitmapUtils.display(iv, investBannerBean.data.get(position).imgUrl);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL "1" case must come first, otherwise every type 2 banner would reach the
				// login branch.
				if (investBannerBean.data.get(position).redirectType == 2
						&& "1".equals(investBannerBean.data.get(position).redirectUrl)) {
					Intent intent = new Intent(context, LazyModeActivity.class);
					context.startActivity(intent);
				} else if (investBannerBean.data.get(position).redirectType == 2) {
					// The flag is read when the banner is tapped rather than when the adapter is
					// built, so a login made after the pager was created is seen.
					isLogin = sp.getBoolean("isLogin", false);
					if (!isLogin) {
						Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(context, LoginActivity.class);
						// Tells the login screen that it was opened from this banner.
						intent.putExtra("from", "invest");
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, BindBankActivity.class);
						context.startActivity(intent);
					}

				} else {
					Intent intent = new Intent(context, BannerActivity.class);
					intent.putExtra("isWriteToken",
							investBannerBean.data.get(position).isWriteToken);
					intent.putExtra("url",
							investBannerBean.data.get(position).redirectUrl);
					context.startActivity(intent);
				}

			}
		});
		((MyViewPager) container).addView(view);
		return view;
	}

}

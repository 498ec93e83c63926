/*
 * Pages through article details in a ViewPager. instantiateItem inflates one page per position,
 * fills title, author, time and content from the articleDetail list, adds the page to the
 * container and returns the view itself as the page key. isViewFromObject matches that key by
 * identity and destroyItem removes the same view, so all three must keep returning and comparing
 * the view object.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.articleDetail;
import com.privovex.onepurse.utils.DateUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class TakeLookAdapter extends PagerAdapter {
	private Context context;
	private List<articleDetail> lists;  
	public TakeLookAdapter(Context context,List<articleDetail> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.activity_takelook_detail,
				null);
		TextView artTitle = (TextView) view.findViewById(R.id.artTitle);
		// The title is wrapped in bold tags and parsed as HTML, so any markup inside articleTitle
		// is interpreted too.
		artTitle.setText(Html.fromHtml("<b>"+lists.get(position).articleTitle+"</b>"));
		
		TextView author = (TextView) view.findViewById(R.id.author);
		author.setText(lists.get(position).articleAuthor);
		
		TextView publishTime = (TextView) view.findViewById(R.id.publishTime);		
		String sTime =  DateUtils.getTimeTomm(lists.get(position).createTime);
		System.out.println(">>>sTime>>>>" + sTime);
		publishTime.setText("" + sTime);
		
		TextView artContent = (TextView) view.findViewById(R.id.artContent);
		artContent.setText(lists.get(position).articleContent);
		
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	/**
	 * Reads cc_time as whole seconds, multiplies by 1000 to get milliseconds and formats the
	 * result as year-month-day in the default time zone; for example, "60" becomes 60000 ms.
	 * Long.valueOf throws NumberFormatException on null or non-numeric input.
	 */
	public static String getStrTime(String cc_time) {

		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000));

		return re_StrTime;

	}

}

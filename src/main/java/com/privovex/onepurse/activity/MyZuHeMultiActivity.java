/*
 * Shows five MyPager pages for one id in a tabbed ViewPager, with type codes 1, 2, 3, 4 and 6 at
 * tab indices 0 to 4. The intent's type picks the starting tab, and that page is loaded right
 * away. Other tabs load when they are selected while their isNotFirst flag is false.
 */
package com.privovex.onepurse.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.fragment.zuhe.MyPager;
import com.privovex.onepurse.fragment.zuhe.MyPagerAdapter;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyZuHeMultiActivity extends FragmentActivity{

	private ImageView iv_back;
	private ViewPager pager;
	private static final String[] TITLE = new String[] { "网贷", "银行理财", "股票",
			"众筹", "基金"};
	private TabPageIndicator indicator;
	private MyPagerAdapter adapter;
	private List<MyPager> pagerList;
	
	// 获取到的当前类型
	private int currentType;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_my_zuhe);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pagerList = new ArrayList<MyPager>();
		// A missing id defaults to 0 and is passed to every page.
		id = getIntent().getIntExtra("id", 0);
		pagerList.add(new MyPager(this, id, 1));
		pagerList.add(new MyPager(this, id, 2));
		pagerList.add(new MyPager(this, id, 3));
		pagerList.add(new MyPager(this, id, 4));
		pagerList.add(new MyPager(this, id, 6));
		
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		
		adapter = new MyPagerAdapter(this, pagerList);
		
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		
		// 显示的item
		currentType = getIntent().getIntExtra("type", 0);
		int index = 0;
		switch (currentType) {
		case 1:
			indicator.setCurrentItem(0);
			index = 0;
			break;
		case 2:
			indicator.setCurrentItem(1);
			index = 1;
			break;
		case 3:
			indicator.setCurrentItem(2);
			index = 2;
			break;
		case 4:
			indicator.setCurrentItem(3);
			index = 3;
			break;
		case 6:
			indicator.setCurrentItem(4);
			index = 4;
			break;
		default:
			break;
		}
		// 加载
		MyPager curPager = pagerList.get(index);
		curPager.pageIndex = 1;
		curPager.pageSize = 10;
		curPager.lists.clear();
		curPager.adapter = null;
		curPager.loadData(curPager.pageIndex, curPager.pageSize);
		// 只对进入后滑动的负责
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int arg0) {
				MyPager pager = pagerList.get(arg0);
				// Pages with isNotFirst set keep their rows; the others get the same reset and
				// load as the starting page.
				if (!pager.isNotFirst) {
					// 加载
					pager.pageIndex = 1;
					pager.pageSize = 10;
					pager.lists.clear();
					pager.adapter = null;
					pager.loadData(pager.pageIndex, pager.pageSize);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

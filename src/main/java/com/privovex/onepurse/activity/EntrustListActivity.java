/*
 * Shows entrust records in one ListView that switches between a finished list and an unfinished
 * list. onCreate fills both lists with fixed EntrustBean entries built in code and shows the
 * finished list first. Tapping txt_finish or txt_nofinish swaps the ListView's adapter and flips
 * the two labels' background and text colours. The back image closes the screen.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.EntrustAdapter;
import com.privovex.onepurse.bean.EntrustBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的委托列表
 */
public class EntrustListActivity extends Activity {
	private ImageView img_entrust_back;//返回键
	
	private TextView txt_weituoNo;//委托编号
	private TextView txt_property_count;//持有资产数量
	private TextView txt_shengyu_money;//待收金额
	private TextView txt_weituo_money;//委托总额
	private TextView txt_pay_state;//委托支付状态
	private TextView txt_weituo_state;//委托状态
	private TextView txt_weituo_date;//委托时间
	private TextView txt_finish_date;//委托结束时间
	private TextView txt_finish;//已完成委托
	private TextView txt_nofinish;//未完成委托
	private ListView list_entrust;
	
	List<EntrustBean> list_FinishEntrust;//已完成委托
	List<EntrustBean> list_noFinishEntrust;//未完成委托
	/**
	 * Each adapter wraps one of the two lists; the first is built in onCreate and the second on
	 * the first tap of txt_nofinish, and both are reused after that.
	 */
	EntrustAdapter entrustAdapter1;
	EntrustAdapter entrustAdapter2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_entrustlist);
		
		//获取委托编号 TextView
		txt_weituoNo=(TextView) findViewById(R.id.txt_weituoNo);
		//获取持有资产数量TextView txt_property_count
		txt_property_count=(TextView) findViewById(R.id.txt_property_count);
		//获取待收金额TextView txt_shengyu_money
		txt_shengyu_money=(TextView) findViewById(R.id.txt_shengyu_money);
		//获取委托总额TextView txt_weituo_money
		txt_weituo_money=(TextView) findViewById(R.id.txt_weituo_money);
		//获取委托支付状态TextView txt_pay_state
		txt_pay_state=(TextView) findViewById(R.id.txt_pay_state);
		//获取委托状态TextView txt_weituo_state
		txt_weituo_state=(TextView) findViewById(R.id.txt_weituo_state);
		//txt_weituo_date
		txt_weituo_date=(TextView) findViewById(R.id.txt_weituo_date);
		//txt_finish_date
		txt_finish_date=(TextView) findViewById(R.id.txt_finish_date);
		//txt_finish
		txt_finish=(TextView) findViewById(R.id.txt_finish);
		//txt_nofinish
		txt_nofinish=(TextView) findViewById(R.id.txt_nofinish);
		//list_entrust
		list_entrust=(ListView) findViewById(R.id.list_entrust);
		
		//img_entrust_back
		img_entrust_back=(ImageView) findViewById(R.id.img_entrust_back);
		
		// Both lists are filled here and never change later, so switching tabs only changes which
		// adapter the ListView holds.
		list_FinishEntrust=new ArrayList<EntrustBean>();
		list_noFinishEntrust=new ArrayList<EntrustBean>();
		list_FinishEntrust.add(new EntrustBean("D5646121618","11","0","424400.0","已付款","已完成","2015/08/22 14:20","2015/08/23 14:20"));
		list_FinishEntrust.add(new EntrustBean("D46546113254","1","20","120000.0","已付款","已完成","2015/08/22 14:20","2015/08/23 14:20"));
		list_FinishEntrust.add(new EntrustBean("D79872541321","2","10","20030.0","已付款","已完成","2015/08/22 14:20","2015/08/23 14:20"));
		list_FinishEntrust.add(new EntrustBean("D78981212152","3","30","6300.0","已付款","已完成","2015/08/22 14:20","2015/08/23 14:20"));
		list_noFinishEntrust.add(new EntrustBean("D5451102541","4","110","20.0","已付款","未完成","2015/08/22 14:20","2015/08/23 14:20"));
		list_noFinishEntrust.add(new EntrustBean("D8451254524","5","220","200.0","已付款","未完成","2015/08/22 14:20","2015/08/23 14:20"));
		// Finished records are shown first, before either label is tapped.
		entrustAdapter1=new EntrustAdapter(EntrustListActivity.this, list_FinishEntrust);
		list_entrust.setAdapter(entrustAdapter1);
		
		//根据用户选择已完成委托还是 未完成委托，显示不同的列表数据
		txt_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// entrustAdapter1 is already set in onCreate, so this normally just re-attaches
				// the existing adapter.
				if(entrustAdapter1==null)
					entrustAdapter1=new EntrustAdapter(EntrustListActivity.this, list_FinishEntrust);
				list_entrust.setAdapter(entrustAdapter1);
				// The active label gets a highlight colour with white text and the other a plain
				// colour with black text; this tab uses the left colour pair, the other tab the
				// right pair.
				txt_finish.setBackgroundResource(R.color.lefthasclick);
				txt_finish.setTextColor(Color.parseColor("#ffffff"));
				txt_nofinish.setBackgroundResource(R.color.leftnoclick);
				txt_nofinish.setTextColor(Color.parseColor("#000000"));
				
			}
		});
		
		txt_nofinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on the first tap and kept, so later taps reuse it instead of rebuilding
				// the adapter.
				if(entrustAdapter2==null)
					entrustAdapter2=new EntrustAdapter(EntrustListActivity.this, list_noFinishEntrust);
				list_entrust.setAdapter(entrustAdapter2);
				txt_finish.setBackgroundResource(R.color.rightnoclick);
				txt_finish.setTextColor(Color.parseColor("#000000"));
				txt_nofinish.setBackgroundResource(R.color.righthasclick);
				txt_nofinish.setTextColor(Color.parseColor("#ffffff"));
				
			}
		});
		
		//返回退出当前Activity
		img_entrust_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes this screen; nothing is passed back to the caller.
				EntrustListActivity.this.finish();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to the analytics agent; paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Shows the tags of one category in a grid, lets the user pick several, and opens the matching
 * product list with those picks. The category type arrives as the "type" intent extra. It sets the
 * title and selects the tags from the application's shared TagBean by matching productType.
 * Selections live in each TagItem's isSelected flag, which is toggled by grid taps or by the
 * select-all button. The next button turns the selections into a comma-separated list of 1-based
 * positions, passes it as the "tag" extra, and then finishes this screen.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.APeertopeerActivity;
import com.privovex.onepurse.BPeertopeerActivity;
import com.privovex.onepurse.CPeertopeerActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.TagsAdapter;
import com.privovex.onepurse.bean.TagBean;
import com.privovex.onepurse.bean.TagItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ThirdTagActivity extends Activity implements View.OnClickListener{
	private int type;
	private GridView gridview;
	private TagsAdapter adapter;
	private List<TagItem> list;
	private TagBean tagBean;
	private List<TagBean.Tag> data;
	private List<TagBean.TagItem> item;
	private MyApplication myApplication;
	private ImageView iv_back;
	private Intent intent;
	private TextView tv_select_all;
	private TextView tv_type;
	private LinearLayout ll_next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tags);
		gridview = (GridView) findViewById(R.id.gridview);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_select_all = (TextView) findViewById(R.id.tv_select_all);
		tv_select_all.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		ll_next.setOnClickListener(this);
		
		intent = getIntent();
		if (intent!=null) {
			// A missing extra gives type 0, which sets no title, and the next button then starts
			// no activity.
			type = intent.getIntExtra("type", 0);
			switch (type) {
			case 1:
				tv_type.setText("网贷");
				break;
			case 2:
				tv_type.setText("银行理财"); 
				break;
			case 3:
				tv_type.setText("股票基金");
				break;
			case 4:
				tv_type.setText("众筹");
				break;
			case 5:
				tv_type.setText("商品");
				break;
			case 6:
				tv_type.setText("生活服务");
				break;
			}
		}
		
		myApplication = (MyApplication) this.getApplication();
		tagBean = myApplication.tagBean;
		data = tagBean.data;
		
		// The whole list is scanned and the last entry whose productType equals type wins. If
		// nothing matches, item stays null and the grid is empty.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).productType==type) {
				item =  data.get(i).tagList;
			}
		}
		
		list = new ArrayList<TagItem>();
		if (item != null) {
			for (TagBean.TagItem t : item) {
				// Every tag starts unselected, so the user must pick at least one before the next
				// button proceeds.
				list.add(new TagItem(t.id, t.description,t.bigGraph,t.smallGraph,t.name,false));
			}
		}
		for (TagItem ti: list) {
			System.out.println(">>>>>>.......qqqqq:"+ti.name);
		}
		adapter = new TagsAdapter(this,list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ImageView iv = (ImageView) view.findViewById(R.id.iv_select);
				// Flips the model flag and then redraws the checkmark in the tapped row's own view
				// instead of refreshing the adapter.
				list.get(position).isSelected = !list.get(position).isSelected;
				if (list.get(position).isSelected) {
					iv.setImageResource(R.drawable.select_yes);
				}else{
					iv.setImageResource(R.drawable.select_no);
				}
			}
			
		});
	}
	/**
	 * Starts false and flips on each select-all press; individual grid taps do not change it.
	 */
	private boolean isSelectAll;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_select_all:
			if (!isSelectAll) {
				tv_select_all.setText("取消");
				for (int i = 0; i < list.size(); i++) {
					// The flag is set for every item, because the next button reads these flags
					// and not the views.
					list.get(i).isSelected = true;
					View vi = gridview.getChildAt(i);
					// items scrolled out of view have no child view
					if (vi == null) {
						continue;
					}
					ImageView iv = (ImageView) vi.findViewById(R.id.iv_select);
					iv.setImageResource(R.drawable.select_yes);
				}
			}else{
				tv_select_all.setText("全选");
				for (int i = 0; i < list.size(); i++) {
					list.get(i).isSelected = false;
					View vi = gridview.getChildAt(i);
					if (vi == null) {
						continue;
					}
					ImageView iv = (ImageView) vi.findViewById(R.id.iv_select);
					iv.setImageResource(R.drawable.select_no);
				}
			}
			isSelectAll = !isSelectAll;
			break;
		case R.id.ll_next:
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected) {
					// Positions rather than tag ids go into the string, counting from 1. For
					// example, selecting items 0 and 2 yields "1,3,".
					sb.append(i+1+",");
				}
			}
			if (sb.length()==0) {
				Toast.makeText(this, "选择不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			// Drops the trailing comma, so "1,3," becomes "1,3". The empty check above guarantees
			// there is at least one character to drop.
			String tag = (String) sb.subSequence(0, sb.length()-1);
			// Types 1, 2, 3 and 6 open APeertopeerActivity, type 4 opens BPeertopeerActivity and
			// type 5 opens CPeertopeerActivity.
			if (type==1 || type == 2 ||type == 3 || type == 6) {
				Intent intent = new Intent(this,APeertopeerActivity.class);
				System.out.println(">>>type:"+type+",tag:"+tag);
				intent.putExtra("type",type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}else if(type==4){
				Intent intent = new Intent(this,BPeertopeerActivity.class);
				System.out.println(">>>type:"+type+",tag:"+tag);
				intent.putExtra("type",type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}else if(type==5){
				Intent intent = new Intent(this,CPeertopeerActivity.class);
				System.out.println(">>>type:"+type+",tag:"+tag);
				intent.putExtra("type",type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			// Runs after every routing branch, including when the type matches none of them, so
			// this tag page is always removed from the back stack.
			finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared fromArticle flag whenever this screen is paused.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

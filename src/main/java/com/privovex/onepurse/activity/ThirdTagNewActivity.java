/*
 * Shows the tags of one category as a list, reusing the activity_tags layout but wiring up only
 * its title, back button and ListView. The "type" extra picks the title. It also picks the tags,
 * by matching productType in the application's TagBean. Those tags are wrapped as unselected
 * TagItems and handed, together with the type, to TagsListAdapter.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.TagsListAdapter;
import com.privovex.onepurse.bean.TagBean;
import com.privovex.onepurse.bean.TagItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ThirdTagNewActivity extends Activity implements View.OnClickListener{
	
	private int type;
	private TextView tv_type;
	private TagsListAdapter adapter;
	private List<TagItem> list;
	private TagBean tagBean;
	private List<TagBean.Tag> data;
	private List<TagBean.TagItem> item;
	private MyApplication myApplication;
	private ImageView iv_back;
	private ListView lv;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tags);
		tv_type = (TextView) findViewById(R.id.tv_type);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		
		intent = getIntent();
		if (intent!=null) {
			// A missing extra gives type 0, which leaves the title unset and matches only a tag
			// group whose productType is 0.
			type = intent.getIntExtra("type", 0);
			switch (type) {
			case 1:
				tv_type.setText("网贷");
				break;
			case 2:
				tv_type.setText("银行理财");
				break;
			case 3:
				tv_type.setText("股票");
				break;
			case 4:
				tv_type.setText("众筹");
				break;
			case 5:
				tv_type.setText("商品");
				break;
			case 6:
				tv_type.setText("基金");
				break;
			
			}
		}
		
		myApplication = (MyApplication) this.getApplication();
		tagBean = myApplication.tagBean;
		data = tagBean.data;
		// The last matching entry wins. If nothing matches, item stays null and the list holds
		// only the trailing entry.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).productType==type) {
				item =  data.get(i).tagList;
			}
		}
		list = new ArrayList<TagItem>();
		
		if (item != null) {
			for (TagBean.TagItem t : item) {
				list.add(new TagItem(t.id, t.description,t.bigGraph,t.smallGraph,t.name,false));
			}
		}
		// extra trailing entry with id -1
		list.add(new TagItem(-1,"","","","",false));
		// The adapter always receives at least one item, because the trailing entry is added even
		// when no tags were found.
		adapter = new TagsListAdapter(this,list,type);
		lv.setAdapter(adapter);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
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

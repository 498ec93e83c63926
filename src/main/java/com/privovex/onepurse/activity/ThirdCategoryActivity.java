/*
 * Shows a menu of six category tiles and, on a tap, opens either a tag page or a product list for
 * that category's numeric type. Each tile handler reads a per-category flag from the "user_info"
 * preferences, which defaults to true. It also checks whether the tag list at a fixed position in
 * the application-wide TagBean is non-empty. Only when both hold does it start ThirdTagNewActivity
 * with just the type. Otherwise it starts APeertopeerActivity, BPeertopeerActivity or
 * CPeertopeerActivity with the type and an empty tag. Pausing clears the application's fromArticle
 * flag, and onResume and onPause report the session to Umeng analytics.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privovex.onepurse.APeertopeerActivity;
import com.privovex.onepurse.BPeertopeerActivity;
import com.privovex.onepurse.CPeertopeerActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.TagBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ThirdCategoryActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back;
	private RelativeLayout rl_wangdai;
	private RelativeLayout rl_yinhanglicai;
	private RelativeLayout rl_gupiao;
	private RelativeLayout rl_jijin;
	private RelativeLayout rl_zhongchou;
	private RelativeLayout rl_shangpin;
	/**
	 * Set at the top of each tile branch and sent as the "type" extra; the tiles use the values 1
	 * to 6.
	 */
	private int type;
	private SharedPreferences sp;
	private TagBean tagBean;
	private List<TagBean.Tag> data;
	private Intent intent;
	private MyApplication myApplication;
	/**
	 * Each of these flags is reassigned from preferences before it is read, so its initial true
	 * value never decides where a tap goes.
	 */
	private boolean isShowTagsPage_wangdai = true;
	private boolean isShowTagsPage_yinhanglicai = true;
	private boolean isShowTagspage_gupiaojijin = true;
	private boolean isShowTagsPage_zhongchou = true;
	private boolean isShowTagsPage_shangpin = true;
	private boolean isShowTagsPage_shenghuofuwu = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		myApplication = (MyApplication) this.getApplication();
		// The application must already hold a loaded tagBean, since a null tagBean here throws
		// NullPointerException during creation.
		tagBean = myApplication.tagBean;
		data = tagBean.data;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_wangdai = (RelativeLayout) findViewById(R.id.rl_wangdai);
		rl_wangdai.setOnClickListener(this);
		rl_yinhanglicai = (RelativeLayout) findViewById(R.id.rl_yinhanglicai);
		rl_yinhanglicai.setOnClickListener(this);
		rl_gupiao = (RelativeLayout) findViewById(R.id.rl_gupiao);
		rl_gupiao.setOnClickListener(this);
		rl_zhongchou = (RelativeLayout) findViewById(R.id.rl_zhongchou);
		rl_zhongchou.setOnClickListener(this);
		rl_shangpin = (RelativeLayout) findViewById(R.id.rl_shangpin);
		rl_shangpin.setOnClickListener(this);
		rl_jijin = (RelativeLayout) findViewById(R.id.rl_jijin);
		rl_jijin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		String tag;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_wangdai:
			type = 1;
			isShowTagsPage_wangdai = sp.getBoolean("isShowTagsPage_wangdai",true);
			if (isShowTagsPage_wangdai) {
				// Type 1 reads index 0 of data, and the other tiles map their types onto indices 1
				// to 5. So data needs at least six entries, or the later tiles throw
				// IndexOutOfBoundsException.
				if(data.get(0).tagList!=null&&data.get(0).tagList.size()>0){
					intent = new Intent(this,ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
					intent = new Intent(this,APeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag","");
					startActivity(intent);
				}
			}else{
				tag = "";
				intent = new Intent(this,APeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_yinhanglicai:
			type = 2;
			isShowTagsPage_yinhanglicai = sp.getBoolean("isShowTagsPage_yinhanglicai",true);
			if (isShowTagsPage_yinhanglicai) {
				if(data.get(1).tagList!=null&&data.get(1).tagList.size()>0){
					intent = new Intent(this,ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
					intent = new Intent(this,APeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag","");
					startActivity(intent);
				}
			}else{
				tag = "";
				intent = new Intent(this,APeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_gupiao:
			type = 3;
			// The stored key is "isShowTagsPage_gupiaojijin", which is not the same spelling as
			// the field it is read into.
			isShowTagspage_gupiaojijin = sp.getBoolean("isShowTagsPage_gupiaojijin",true);
			if (isShowTagspage_gupiaojijin) {
				if(data.get(2).tagList!=null&&data.get(2).tagList.size()>0){
					intent = new Intent(this,ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
					intent = new Intent(this,APeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag","");
					startActivity(intent);
				}
			}else{
				tag = "";
				intent = new Intent(this,APeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_jijin:
			// This tile uses type 6, index 5 and the "isShowTagsPage_shenghuofuwu" preference key.
			type = 6;
			isShowTagsPage_shenghuofuwu = sp.getBoolean("isShowTagsPage_shenghuofuwu",true);
			if (isShowTagsPage_shenghuofuwu) {
				if(data.get(5).tagList!=null&&data.get(5).tagList.size()>0){
					intent = new Intent(this,ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
					intent = new Intent(this,APeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag","");
					startActivity(intent);
				}
			}else{
				tag = "";
				intent = new Intent(this,APeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_zhongchou:
			type = 4;
			isShowTagsPage_zhongchou = sp.getBoolean("isShowTagsPage_zhongchou",true);
			if (isShowTagsPage_zhongchou) {
				if(data.get(3).tagList!=null&&data.get(3).tagList.size()>0){
					intent = new Intent(this,ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
					// Type 4 falls back to BPeertopeerActivity instead of APeertopeerActivity, in
					// both fallback paths.
					intent = new Intent(this,BPeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag","");
					startActivity(intent);
				}
			}else{
				tag = "";
				intent = new Intent(this,BPeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		case R.id.rl_shangpin:
			type = 5;
			isShowTagsPage_shangpin	 = sp.getBoolean("isShowTagsPage_shangpin",true);
			if (isShowTagsPage_shangpin) {
				if(data.get(4).tagList!=null&&data.get(4).tagList.size()>0){
					intent = new Intent(this,ThirdTagNewActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
					// Type 5 falls back to CPeertopeerActivity, in both fallback paths.
					intent = new Intent(this,CPeertopeerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("tag","");
					startActivity(intent);
				}
			}else{
				tag = "";
				intent = new Intent(this,CPeertopeerActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so that Umeng can time how long this screen is shown.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including when this screen starts one of the activities above, so
		// the shared flag is false whenever the user leaves this screen.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}

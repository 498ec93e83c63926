/*
 * Lets the user tick any of six platform categories and passes the chosen ones on as a tag string.
 * onCreate binds each clickable row and its check image, and onClick keeps one boolean per row in
 * step with that image. The select-all button sets or clears all six together. tv_next joins the
 * ticked category numbers 1 to 6, in fixed order, into a comma-separated tag and starts
 * PeertopeerActivity with that tag and the type received from the launching intent.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.PeertopeerActivity;
import com.privovex.onepurse.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 第三方平台标签选择页面
 */
public class CopyOfThirdTagActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back ;
	private TextView tv_select_all;
	private RelativeLayout rl_guojiadui;
	private RelativeLayout rl_shangshi;
	private RelativeLayout rl_top;
	private RelativeLayout rl_qipa;
	private RelativeLayout rl_xinpingtai;
	private RelativeLayout rl_ziying;
	private ImageView iv_guojiadui;
	private ImageView iv_shangshi;
	private ImageView iv_top;
	private ImageView iv_qipa;
	private ImageView iv_xinpingtai;
	private ImageView iv_ziying;
	private TextView tv_next;
	
	/**
	 * One flag per row, each kept equal to its check image (select_yes when true); tv_next reads
	 * only these flags, not the images.
	 */
	private boolean selectedGuojiadui;
	private boolean selectedShangshi;
	private boolean selectedTop;
	private boolean selectedQipa;
	private boolean selectedXinpingtai;
	private boolean selectedZiying;
	
	
	private Intent intent;
	/**
	 * Category type from the launching intent, defaulting to 1 when absent, and forwarded
	 * unchanged to the next screen.
	 */
	private int type;
	//是否已全选
	private Boolean flag = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third_tag);
		
		intent = getIntent();
		type = intent.getIntExtra("type", 1);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_select_all = (TextView) findViewById(R.id.tv_select_all);
		tv_select_all.setOnClickListener(this);
		
		rl_guojiadui = (RelativeLayout) findViewById(R.id.rl_guojiadui);
		rl_guojiadui.setOnClickListener(this);
		rl_shangshi = (RelativeLayout) findViewById(R.id.rl_shangshi);
		rl_shangshi.setOnClickListener(this);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		rl_top.setOnClickListener(this);
		rl_qipa = (RelativeLayout) findViewById(R.id.rl_qipa);
		rl_qipa.setOnClickListener(this);
		rl_xinpingtai = (RelativeLayout) findViewById(R.id.rl_xinpingtai);
		rl_xinpingtai.setOnClickListener(this);
		rl_ziying = (RelativeLayout) findViewById(R.id.rl_ziying);
		rl_ziying.setOnClickListener(this);
		
		// The check images get no listener; taps land on the surrounding rows bound above.
		iv_guojiadui = (ImageView) findViewById(R.id.iv_guojiadui);
		iv_shangshi = (ImageView) findViewById(R.id.iv_shangshi);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		iv_qipa = (ImageView) findViewById(R.id.iv_qipa);
		iv_xinpingtai = (ImageView) findViewById(R.id.iv_xinpingtai);
		iv_ziying = (ImageView) findViewById(R.id.iv_ziying);
		
		
		
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_back:
			finish();
			break;
		//确认提交
		case R.id.tv_next:
			// Numbers follow row order, not tap order, so the tag is always ascending, e.g.
			// ticking the sixth row and then the second gives "2,6,".
			StringBuilder sb=new StringBuilder();
			if(selectedGuojiadui)
				sb.append("1,");
			if(selectedShangshi)
				sb.append("2,");
			if(selectedTop)
				sb.append("3,");
			if(selectedQipa)
				sb.append("4,");
			if(selectedXinpingtai)
				sb.append("5,");
			if(selectedZiying)
				sb.append("6,");
			// Nothing ticked: show a toast and stay on this screen without starting anything.
			if(sb.length()==0){
				Toast.makeText(CopyOfThirdTagActivity.this, "选择不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Drops the trailing comma, e.g. "1,3,6," becomes "1,3,6"; the empty case was stopped
			// above, so length-1 is never negative.
			String tag=(String) sb.subSequence(0, sb.length()-1);
			//去向下一个界面
			Intent intent = new Intent(CopyOfThirdTagActivity.this,
					PeertopeerActivity.class);
			System.out.println(">>>type:"+this.type+",tag:"+tag);
			intent.putExtra("type", this.type);
			intent.putExtra("tag", tag);
			startActivity(intent);
			break;
		//选择全部或者清空
		case R.id.tv_select_all:
			// flag changes only in this case, not on single-row taps, so after ticking every row
			// by hand the button still selects all on its next tap; it simply alternates between
			// setting and clearing all six.
			if(!flag){
				tv_select_all.setText("清空");
				//将界面全部 换成对号 true
				selectedGuojiadui=true;
				iv_guojiadui.setImageResource(R.drawable.select_yes);
				selectedShangshi=true;
				iv_shangshi.setImageResource(R.drawable.select_yes);
				selectedTop=true;
				iv_top.setImageResource(R.drawable.select_yes);
				selectedQipa=true;
				iv_qipa.setImageResource(R.drawable.select_yes);
				selectedXinpingtai=true;
				iv_xinpingtai.setImageResource(R.drawable.select_yes);
				selectedZiying=true;
				iv_ziying.setImageResource(R.drawable.select_yes);
				
				flag=true;
				break;
			}else{
				tv_select_all.setText("全选");
				//将界面全部 换成空 false
				selectedGuojiadui=false;
				iv_guojiadui.setImageResource(R.drawable.select_no);
				selectedShangshi=false;
				iv_shangshi.setImageResource(R.drawable.select_no);
				selectedTop=false;
				iv_top.setImageResource(R.drawable.select_no);
				selectedQipa=false;
				iv_qipa.setImageResource(R.drawable.select_no);
				selectedXinpingtai=false;
				iv_xinpingtai.setImageResource(R.drawable.select_no);
				selectedZiying=false;
				iv_ziying.setImageResource(R.drawable.select_no);
				
				flag=false;
			}
			break;
		// Each row tap flips that row's flag and swaps its image to match; every branch ends with
		// break, so no case falls into the next.
		case R.id.rl_guojiadui:
			if(selectedGuojiadui){
				selectedGuojiadui=false;
				iv_guojiadui.setImageResource(R.drawable.select_no);
				break;
			}else{
				selectedGuojiadui=true;
				iv_guojiadui.setImageResource(R.drawable.select_yes);
				break;
			}
		case R.id.rl_shangshi:
			if(selectedShangshi){
				selectedShangshi=false;
				iv_shangshi.setImageResource(R.drawable.select_no);
				break;
			}else{
				selectedShangshi=true;
				iv_shangshi.setImageResource(R.drawable.select_yes);
				break;
			}
		case R.id.rl_top:
			if(selectedTop){
				selectedTop=false;
				iv_top.setImageResource(R.drawable.select_no);
				break;
			}else{
				selectedTop=true;
				iv_top.setImageResource(R.drawable.select_yes);
				break;
			}
		case R.id.rl_qipa:
			if(selectedQipa){
				selectedQipa=false;
				iv_qipa.setImageResource(R.drawable.select_no);
				break;
			}else{
				selectedQipa=true;
				iv_qipa.setImageResource(R.drawable.select_yes);
				break;
			}
		case R.id.rl_xinpingtai:
			if(selectedXinpingtai){
				selectedXinpingtai=false;
				iv_xinpingtai.setImageResource(R.drawable.select_no);
				break;
			}else{
				selectedXinpingtai=true;
				iv_xinpingtai.setImageResource(R.drawable.select_yes);
				break;
			}
		case R.id.rl_ziying:
			if(selectedZiying){
				selectedZiying=false;
				iv_ziying.setImageResource(R.drawable.select_no);
				break;
			}else{
				selectedZiying=true;
				iv_ziying.setImageResource(R.drawable.select_yes);
				break;
			}

		default:
			break;
		}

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

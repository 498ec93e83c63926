/*
 * Hosts a screen where the user picks one of six product tabs, and the matching fragment is shown
 * in a single frame. onCreate wires the six tab rows and the back icon to onClick, builds one
 * instance of each fragment, and opens the tab given by the "productType" extra. Each check method
 * recolours the rows, records a type code in productType and swaps its fragment into the frame.
 * onClick lets any tab be chosen only when the "from" extra equals "addonebill"; otherwise a tap
 * acts only on the tab whose code is already stored. onPause clears a flag on the application
 * object.
 */
package com.privovex.onepurse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.fragment.JYBGuPiaoFragment;
import com.privovex.onepurse.fragment.JYBJiJinFragment;
import com.privovex.onepurse.fragment.JYBWandDaiFragment;
import com.privovex.onepurse.fragment.JYBXianJinFragment;
import com.privovex.onepurse.fragment.JYBYinHangLiCaiFragment;
import com.privovex.onepurse.fragment.JYBZhongChouFragment;
import com.umeng.analytics.MobclickAgent;

public class AddOneBillNewActivity extends FragmentActivity implements
		OnClickListener {
	private FragmentManager manager;
	private FrameLayout framelayout;
	private ImageView iv_back;
	private JYBGuPiaoFragment jybGPfragment;
	private JYBJiJinFragment jybJJfragment;
	private JYBWandDaiFragment jybWDfragment;
	private JYBXianJinFragment jybXJfragment;
	private JYBYinHangLiCaiFragment jybYHLCfragment;
	private JYBZhongChouFragment jybZCfragment;
	private RelativeLayout rl_gupiao;
	private RelativeLayout rl_jijin;
	private RelativeLayout rl_wangdai;
	private RelativeLayout rl_xianjin;
	private RelativeLayout rl_yinhanglicai;
	private RelativeLayout rl_zhongchou;
	/**
	 * Code string of the tab now shown: "0", "1", "2", "3", "4" or "6". onCreate reads it from the
	 * intent, and every check method overwrites it, so onClick always compares against the latest
	 * selection.
	 */
	private String productType;
	/**
	 * Taken from the "from" extra. Only the exact value "addonebill" lets the user switch to a
	 * different tab.
	 */
	private String from;
	private Intent intent;
	/**
	 * Kept so that onPause can reset its fromArticle field.
	 */
	private MyApplication myApplication; 

	/**
	 * Each check method calls this with its own code right before swapping fragments.
	 */
	public void setproductType(String productType){
		this.productType = productType;
	}
	public String getproductType(){
		return productType;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addonebill_new);
		
		myApplication = (MyApplication) getApplication();
		from = getIntent().getStringExtra("from");
		
		System.out.println(">>>>addd  from    >>>"+from);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_gupiao = (RelativeLayout) findViewById(R.id.rl_gupiao);
		rl_gupiao.setOnClickListener(this);
		rl_yinhanglicai = (RelativeLayout) findViewById(R.id.rl_yinhanglicai);
		rl_yinhanglicai.setOnClickListener(this);
		rl_xianjin = (RelativeLayout) findViewById(R.id.rl_xianjin);
		rl_xianjin.setOnClickListener(this);
		rl_zhongchou = (RelativeLayout) findViewById(R.id.rl_zhongchou);
		rl_zhongchou.setOnClickListener(this);
		rl_wangdai = (RelativeLayout) findViewById(R.id.rl_wangdai);
		rl_wangdai.setOnClickListener(this);
		rl_jijin = (RelativeLayout) findViewById(R.id.rl_jijin);
		rl_jijin.setOnClickListener(this);
		
		manager = getSupportFragmentManager();
		framelayout = (FrameLayout) findViewById(R.id.framelayout);

		// Each fragment is created once and reused, so going back to a tab shows the same instance
		// rather than a new one.
		jybGPfragment = new JYBGuPiaoFragment();
		jybJJfragment = new JYBJiJinFragment();
		jybWDfragment = new JYBWandDaiFragment();
		jybXJfragment = new JYBXianJinFragment();
		jybYHLCfragment = new JYBYinHangLiCaiFragment();
		jybZCfragment = new JYBZhongChouFragment();

		intent = getIntent();
		productType = intent.getStringExtra("productType");
		System.out.println(">>>>prtype>>>>"+productType);
		// When the extra is missing or empty, no check method runs and the frame stays empty.
		// Codes map to tabs as listed. For example, "6" opens checkJiJin, while an unlisted code
		// such as "5" falls to the default and opens checkGuPiao, which then stores "3".
		if (!TextUtils.isEmpty(productType)) {
			switch (Integer.parseInt(productType)) {
			case 0:
				checkXianJin();
				break;
			case 1:
				checkWangDai();
				break;
			case 2:
				checkYinHangLiCai();
				break;
			case 3:
				checkGuPiao();
				break;
			case 4:
				checkZhongChou();
				break;
			case 6:
				checkJiJin();
				break;
			default:
				checkGuPiao();
				break;

			}
		}
	}

	// 基金
	private void checkJiJin() {
		// Every check method follows the same three steps. It gives all six rows the shared
		// background, gives its own row the highlight colour, stores its code, and then shows its
		// fragment.
		rl_gupiao.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_xianjin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_jijin.setBackgroundColor(Color.parseColor("#E0EBF1"));
		setproductType("6");
		// replace removes whatever fragment is in the frame before adding this one, so only one
		// product fragment is ever attached there. The tag names it for lookup through the
		// manager.
		manager.beginTransaction()
				.replace(R.id.framelayout, jybJJfragment, "jijin").commit();
	}

	// 众筹
	private void checkZhongChou() {
		rl_gupiao.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_xianjin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_zhongchou.setBackgroundColor(Color.parseColor("#E0EBF1"));
		rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		setproductType("4");
		manager.beginTransaction()
				.replace(R.id.framelayout, jybZCfragment, "zhongchou")
				.commit();
	}

	// 股票
	private void checkGuPiao() {
		rl_gupiao.setBackgroundColor(Color.parseColor("#E0EBF1"));
		rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_xianjin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		setproductType("3");
		manager.beginTransaction()
				.replace(R.id.framelayout, jybGPfragment, "gupiao").commit();
	}

	// 银行理财
	private void checkYinHangLiCai() {
		rl_gupiao.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_yinhanglicai.setBackgroundColor(Color.parseColor("#E0EBF1"));
		rl_xianjin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		setproductType("2");
		manager.beginTransaction()
				.replace(R.id.framelayout, jybYHLCfragment, "yhlc").commit();
	}

	// 网贷
	private void checkWangDai() {
		rl_gupiao.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_xianjin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_wangdai.setBackgroundColor(Color.parseColor("#E0EBF1"));
		rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		setproductType("1");
		manager.beginTransaction()
				.replace(R.id.framelayout, jybWDfragment, "wangdai").commit();
	}

	// 现金
	private void checkXianJin() {
		rl_gupiao.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_yinhanglicai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_xianjin.setBackgroundColor(Color.parseColor("#E0EBF1"));
		rl_zhongchou.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_wangdai.setBackgroundColor(Color.parseColor("#f4f4f4"));
		rl_jijin.setBackgroundColor(Color.parseColor("#f4f4f4"));
		setproductType("0");
		manager.beginTransaction()
				.replace(R.id.framelayout, jybXJfragment, "xianjin").commit();
	}

	@Override
	public void onClick(View v) {
		// Tabs open their fragment in one of two ways. If "from" equals "addonebill", any tab
		// switches. Otherwise a tab runs its check method only when productType already holds that
		// tab's code, which just redraws the current tab.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_gupiao:
			System.out.println(">>>>addd  from 1   >>>"+from);
			if(from.equals("addonebill")){
				checkGuPiao();
			} else {
				// For example, if the screen was opened with productType "2" and a "from" value
				// other than "addonebill", tapping this row does nothing. Only the rl_yinhanglicai
				// row still responds, so the type chosen by the caller stays fixed.
				if(productType.equals("3")){
					checkGuPiao();
				}
			}
		
			break;
		case R.id.rl_jijin:
			if(from.equals("addonebill")){
				checkJiJin();
			} else {
				if(productType.equals("6")){
					checkJiJin();
				}
			}
			
			break;
		case R.id.rl_yinhanglicai:
			System.out.println(">>>>addd  from 2   >>>"+from);
			if(from.equals("addonebill")){
				checkYinHangLiCai();
			} else {
				if(productType.equals("2")){
					checkYinHangLiCai();
				}
			}
			
			break;
		case R.id.rl_wangdai:
			if(from.equals("addonebill")){
				checkWangDai();
			} else {
				if(productType.equals("1")){
					checkWangDai();
				}
			}
		
			break;
		case R.id.rl_zhongchou:
			if(from.equals("addonebill")){
				checkZhongChou();
			} else {
				if(productType.equals("4")){
					checkZhongChou();
				}
			}
			break;
		case R.id.rl_xianjin:
			if(from.equals("addonebill")){
				checkXianJin();
			} else {
				if(productType.equals("0")){
					checkXianJin();
				}
			}
			
			break;

		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause, so each visit to this screen is
		// reported as an opened and closed session.
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause(){
		super.onPause();
		// The application-wide fromArticle flag is set back to false each time this screen leaves
		// the foreground, not only when it finishes.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
	
}

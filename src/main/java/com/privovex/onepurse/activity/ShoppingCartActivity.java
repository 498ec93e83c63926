/*
 * Shows the signed-in user's shopping cart from the local ShoppingCartDao and lets the user select
 * items, select all, delete the selected ones and see a running total. Each stored ProductInfo is
 * wrapped in a ProductInfoCheck that starts unchecked, and that wrapper list is the one the
 * adapter displays. After every tap on an item, the select-all icon or delete, the total price and
 * count are recomputed from scratch over the checked rows. Delete removes the checked rows from
 * the database and then rebuilds the wrappers from a fresh query instead of editing the list.
 * Umeng analytics is told when the screen resumes and pauses.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ShoppingCartAdapter;
import com.privovex.onepurse.bean.ProductInfo;
import com.privovex.onepurse.bean.ProductInfoCheck;
import com.privovex.onepurse.db.dao.ShoppingCartDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 购物车 */
public class ShoppingCartActivity extends Activity implements View.OnClickListener {

	/** 标题 */
	private TextView tv_title;
	/** 删除 */
	private TextView tv_delete;
	/** 数据列表 */
	private ListView listview;
	private ImageView iv_back;
	/** 总价 */
	private TextView tv_total_price;
	/** 购买 */
	private TextView tv_buy;
	private SharedPreferences sp;
	/**
	 * Saved "token" preference, an empty string when absent; it selects whose cart the DAO reads
	 * and deletes.
	 */
	private String token;
	private ShoppingCartDao shoppingCartDao;
	private List<ProductInfo> productInfoList;
	/**
	 * The same list object given to the adapter; it is refilled in place after deletes, so the
	 * adapter never needs replacing.
	 */
	private List<ProductInfoCheck> productInfoCheckList;
	private ShoppingCartAdapter adapter;
	private ImageView iv_select_all;
	/** 是否全选 */
	private boolean isCelectAll = false;
	/** 总价 */
	private double totalPrice;
	/** 数量 */
	private int totalNum;
	private boolean isBankBind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_cart);
		shoppingCartDao = new ShoppingCartDao(this);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		isBankBind = sp.getBoolean("isBankBind", false);
		productInfoList = shoppingCartDao.queryAll(token);
		productInfoCheckList = new ArrayList<ProductInfoCheck>();
		// Every wrapper starts unchecked, which matches the zero totals the screen starts with.
		for (int i = 0; i < productInfoList.size(); i++) {
			productInfoCheckList.add(new ProductInfoCheck(productInfoList.get(i).token, productInfoList.get(i).productId,
					                       productInfoList.get(i).productName, productInfoList.get(i).productFrom, 
					                       productInfoList.get(i).rate,productInfoList.get(i).num, productInfoList.get(i).price,false));
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_select_all = (ImageView) findViewById(R.id.iv_select_all);
		iv_select_all.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("购物车（"+productInfoList.size()+"）");
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_buy.setOnClickListener(this);
		adapter = new ShoppingCartAdapter(this, productInfoCheckList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Toggles one row, then totals are rebuilt over the whole list rather than
				// adjusted by the tapped row.
				productInfoCheckList.get(position).isCheck = !productInfoCheckList.get(position).isCheck;
				adapter.notifyDataSetChanged();
				totalPrice = 0;
				totalNum = 0;
				for (int i = 0; i < productInfoCheckList.size(); i++) {
					if (productInfoCheckList.get(i).isCheck) {
						totalPrice = totalPrice+productInfoCheckList.get(i).price;
						totalNum = totalNum+1;
					}
				}
				// String.valueOf on a double always prints a decimal point, e.g. 20.0 shows as
				// "20.0".
				tv_total_price.setText("总价：￥"+String.valueOf(totalPrice));
				tv_buy.setText("结算（"+totalNum+"）");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_delete:
			// Each checked row is deleted by token and productId.
			for (int i = 0; i < productInfoCheckList.size(); i++) {
				if(productInfoCheckList.get(i).isCheck){
					shoppingCartDao.delete(token, productInfoCheckList.get(i).productId);
				}
			}
			// Reloading from the database keeps the rows and the title count equal to what is
			// actually stored.
			productInfoList = shoppingCartDao.queryAll(token);
			tv_title.setText("购物车（"+productInfoList.size()+"）");
			productInfoCheckList.clear();
			for (int i = 0; i < productInfoList.size(); i++) {
				productInfoCheckList.add(new ProductInfoCheck(productInfoList.get(i).token, productInfoList.get(i).productId,
						                       productInfoList.get(i).productName, productInfoList.get(i).productFrom, 
						                       productInfoList.get(i).rate,productInfoList.get(i).num, productInfoList.get(i).price,false));
			}
			adapter.notifyDataSetChanged();
			// The rebuilt wrappers are all unchecked, so this pass sets the totals to 0 and 0 and
			// the select-all icon is reset to match.
			totalPrice = 0;
			totalNum = 0;
			for (int i = 0; i < productInfoCheckList.size(); i++) {
				if (productInfoCheckList.get(i).isCheck) {
					totalPrice = totalPrice+productInfoCheckList.get(i).price;
					totalNum = totalNum+1;
				}
			}
			tv_total_price.setText("总价：￥"+String.valueOf(totalPrice));
			tv_buy.setText("结算（"+totalNum+"）");
			isCelectAll = false;
			iv_select_all.setImageResource(R.drawable.select_no);
			break;
		case R.id.iv_select_all:
			// Every row is set to the new select-all state, overriding any selection made one item
			// at a time.
			if (isCelectAll) {
				isCelectAll = false;
				iv_select_all.setImageResource(R.drawable.select_no);
				for (int i = 0; i < productInfoCheckList.size(); i++) {
					productInfoCheckList.get(i).isCheck = false;
				}
			}else{
				isCelectAll = true;
				iv_select_all.setImageResource(R.drawable.select_yes);
				for (int i = 0; i < productInfoCheckList.size(); i++) {
					productInfoCheckList.get(i).isCheck = true;
				}
			}
			adapter.notifyDataSetChanged();
			totalPrice = 0;
			totalNum = 0;
			for (int i = 0; i < productInfoCheckList.size(); i++) {
				if (productInfoCheckList.get(i).isCheck) {
					totalPrice = totalPrice+productInfoCheckList.get(i).price;
					totalNum = totalNum+1;
				}
			}
			tv_total_price.setText("总价：￥"+String.valueOf(totalPrice));
			tv_buy.setText("结算（"+totalNum+"）");
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are reported as a pair so the analytics library can track how long
        // the screen is visible.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
}

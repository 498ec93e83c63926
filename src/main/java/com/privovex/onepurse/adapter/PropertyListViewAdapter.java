/*
 * Lists the asset categories of an account, each row showing a colored dot, the category name and
 * an amount in yuan, and can open InvestRecordActivity for that category. getItem returns the
 * CategoryItem at a position, and getView binds it into a recycled or newly inflated
 * item_property_item row. The dot color comes from a fixed table of thirteen drawables chosen by
 * position. The arrow icon and the click handler depend on the item's amount and filter strings.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.InvestRecordActivity;
import com.privovex.onepurse.bean.AllocationAssets;

import java.util.List;

/**
 * #### 账户资产分配listview 适配器
 * 
 */
public class PropertyListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Public and held by reference, so outside code can change its entries; getCount and getItem
	 * read it on every call.
	 */
	public List<AllocationAssets.CategoryItem> allLists ;
	public PropertyListViewAdapter(Context context, List<AllocationAssets.CategoryItem> alllists) {
		
		this.context = context;
		this.allLists = alllists;
		this.mInflater = LayoutInflater.from(context);
	
	}

	@Override
	public int getCount() {

		return allLists.size();
	}

	@Override
	public Object getItem(int position) {

		return allLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println(">>>size>>>"+allLists.size());
		System.out.println(">>posi>>>"+position);
		// Declared final so the click listener created below can capture this row's item.
		final AllocationAssets.CategoryItem item = (AllocationAssets.CategoryItem) getItem(position);
		System.out.println(">>>itemssssss>>>>"+item.productTypeName);
		viewHolder viewholder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_property_item, null);
			viewholder = new viewHolder();
			viewholder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
			viewholder.img_wallet_jump = (ImageView) convertView.findViewById(R.id.img_wallet_jump);
			viewholder.txt_property_name = (TextView) convertView.findViewById(R.id.txt_property_name);
			viewholder.txt_property_amount = (TextView) convertView.findViewById(R.id.txt_property_amount);
			viewholder.rela_property = (RelativeLayout) convertView.findViewById(R.id.rela_property);
			convertView.setTag(viewholder);
		} else {
			viewholder = (viewHolder) convertView.getTag();
		}
				System.out.println(">>>>>>ssssstype name>>>"+item.productTypeName);
				System.out.println(">>>>>>ssssstype orderNum>>>"+item.orderNum);
		allLists.size();
		int[] colorResId = new int[] { R.drawable.shap_dot_0,
				R.drawable.shap_dot_1,
				R.drawable.shap_dot_2,
				R.drawable.shap_dot_3,
				R.drawable.shap_dot_4,
				R.drawable.shap_dot_5,
				R.drawable.shap_dot_6,
				R.drawable.shap_dot_7,
				R.drawable.shap_dot_8,
				R.drawable.shap_dot_9,
				R.drawable.shap_dot_10,
				R.drawable.shap_dot_11,
				R.drawable.shap_dot_12, };
		// 循环读取的 解决多余13个item 的情况
		int intType = position % (colorResId.length);
		// Position modulo the table length cycles the colors when there are more than thirteen
		// rows; position 15, for example, picks index 2.
		viewholder.img_color.setImageResource(colorResId[intType]);
		viewholder.txt_property_name.setText(item.productTypeName);
		viewholder.txt_property_amount.setText("￥"+item.orderAmount);
		// Reset to visible first because a recycled row may have been hidden for an earlier item;
		// the checks below hide it again when needed.
		viewholder.img_wallet_jump.setVisibility(View.VISIBLE);
		// A zero amount hides the arrow but leaves the click handler as the filter check below
		// decides.
		if(item.orderAmount==0.00){
			viewholder.img_wallet_jump.setVisibility(View.INVISIBLE);
		}
		System.out.println(">>>>>gggg whereFilter>>>"+item.whereFilter);
		System.out.println(">>>>>gggg offWhereFilter>>>"+item.offWhereFilter);
		// With both filters empty there is nothing to look up, so the arrow is hidden and the
		// listener removed. Clearing it matters because a recycled row would otherwise keep the
		// previous item's handler.
		if(TextUtils.isEmpty(item.whereFilter)&&TextUtils.isEmpty(item.offWhereFilter)){
			viewholder.img_wallet_jump.setVisibility(View.INVISIBLE);
			viewholder.rela_property.setOnClickListener(null);
		}else{
			viewholder.rela_property.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The record screen receives both filters and the category name as extras and
					// is started from the adapter's context.
					Intent intent = new Intent(context, InvestRecordActivity.class);
					intent.putExtra("whereFilter", item.whereFilter);
					intent.putExtra("offWhereFilter", item.offWhereFilter);
					intent.putExtra("from1", "property");
					intent.putExtra("productTypeName", item.productTypeName);
					
					intent.putExtra("from1", "fromproperty");
					context.startActivity(intent);
					
				}
			});
		}	
		return convertView;
	}
	/**
	 * Caches a row's child views and is stored as that row's tag.
	 */
	public class viewHolder {
		public ImageView img_color;
		public ImageView img_wallet_jump;
		public TextView txt_property_name;
		private RelativeLayout rela_property;
		public TextView txt_property_amount;
		
	}
}

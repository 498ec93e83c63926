/*
 * Shows one row per asset-allocation entry. Each row has a colored dot chosen by its position, a
 * label chosen by productType, and the total amount prefixed with ￥. Child views are reused
 * through a viewHolder kept in the row's tag. Unlike the product adapters, getItem returns the
 * actual list element and getItemId returns the position.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.AssertAllocationZuHeBean;

import java.util.List;

public class AssertAllocationAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Public, so callers can change the list directly; getCount and getView read it on every call.
	 */
	public List<AssertAllocationZuHeBean.AssertAllocationZuHeItemBean> allLists;
	private LayoutInflater mInflater;

	public AssertAllocationAdapter(Context context,
			List<AssertAllocationZuHeBean.AssertAllocationZuHeItemBean> allLists) {
		super();
		this.context = context;
		this.allLists = allLists;
		mInflater = LayoutInflater.from(context);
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
		
		System.out.println(">>>size>>>" + allLists.size());
		System.out.println(">>posi>>>" + position);

		// Fetched through getItem, so item and allLists.get(position) refer to the same entry.
		AssertAllocationZuHeBean.AssertAllocationZuHeItemBean item = (AssertAllocationZuHeBean.AssertAllocationZuHeItemBean) getItem(position);

		viewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_property_item, null);
			holder = new viewHolder();

			holder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
			holder.txt_property_name = (TextView) convertView.findViewById(R.id.txt_property_name);
			holder.txt_property_amount = (TextView) convertView.findViewById(R.id.txt_property_amount);
			holder.img_wallet_jump = (ImageView) convertView.findViewById(R.id.img_wallet_jump);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		int maxNumInList = allLists.size();
		// Dots are picked directly by position from these 13 drawables, so the list must hold at
		// most 13 entries (positions 0 to 12).
		int[] resIDColor = {R.drawable.shap_dot_0,R.drawable.shap_dot_1,R.drawable.shap_dot_2,
				R.drawable.shap_dot_3,R.drawable.shap_dot_4,R.drawable.shap_dot_5,R.drawable.shap_dot_6,
				R.drawable.shap_dot_7,R.drawable.shap_dot_8,R.drawable.shap_dot_9,R.drawable.shap_dot_10,
				R.drawable.shap_dot_11,R.drawable.shap_dot_12};
		holder.img_color.setImageResource(resIDColor[position]);
		// productType 0 makes img_wallet_jump INVISIBLE, keeping its space, while every other type
		// shows it. Both branches are needed because rows are recycled.
		if(allLists.get(position).productType == 0 ){
			holder.img_wallet_jump.setVisibility(View.INVISIBLE);
		}else{
			holder.img_wallet_jump.setVisibility(View.VISIBLE);
		}
		
		// 产品类型，-1:委托, 0:现金, 1:网贷, 2:银行理财, 3:股票, 4:众筹, 5:商品,6基金
		String check = "";
		
		// A productType outside -1 to 6 matches no case, so check stays empty and the row shows a
		// blank name.
		switch (item.productType) {
		case -1:
			check = "委托";
			break;
		case 0:
			check = "现金";
			break;

		case 1:
			check = "网贷";
			break;
		case 2:
			check = "银行理财";
			break;
		case 3:
			check = "股票";
			break;
		case 4:
			check = "众筹";
			break;
		case 5:
			check = "商品";
			break;
		case 6:
			check = "基金";
			break;
		}
		
		
		holder.txt_property_name.setText(check);
		// showTotalAmount is concatenated after the ￥ sign with no formatting applied here.
		holder.txt_property_amount.setText("￥" + item.showTotalAmount);

		return convertView;
	}

	public class viewHolder {
		public ImageView img_color;
		public TextView txt_property_name;
		public TextView txt_property_amount;
		public ImageView img_wallet_jump;
	}

}

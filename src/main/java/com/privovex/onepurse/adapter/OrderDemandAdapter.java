/*
 * Lists daily income entries, each showing a date label and the income with a "+" in front. The
 * row whose date label is the text for today gets a different income colour from all other rows.
 * Views are reused through a tagged holder that is created the first time a row is inflated.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.OrderDemandBean;

import java.util.List;

public class OrderDemandAdapter extends BaseAdapter {

	private List<OrderDemandBean.SubList> lists;
	private Context context;

	public OrderDemandAdapter(Context context, List<OrderDemandBean.SubList> lists) {
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		OrderDemandBean.SubList subList = (OrderDemandBean.SubList) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_orderdemand, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_item_orderdemand_date = (TextView) convertView
					.findViewById(R.id.txt_item_orderdemand_date);
			viewHolder.txt_item_orderdemand_income = (TextView) convertView
					.findViewById(R.id.txt_item_orderdemand_income);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// dateString must be non-null and is compared with the exact text for today. Because the
		// income colour is set in both branches, a recycled row never keeps the colour of the row
		// it showed before.
		if(subList.dateString.equals("今天")){
			viewHolder.txt_item_orderdemand_date.setText("今天");
			// The income is shown with a leading "+" as it is, e.g. income 1.5 shows "+1.5".
			viewHolder.txt_item_orderdemand_income.setText("+" + subList.income);
			viewHolder.txt_item_orderdemand_income.setTextColor(Color.parseColor("#ff6e71"));
		}else{
			viewHolder.txt_item_orderdemand_date.setText(subList.dateString);
			viewHolder.txt_item_orderdemand_income.setText("+" + subList.income);

			viewHolder.txt_item_orderdemand_income.setTextColor(Color.parseColor("#58c0fc"));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView txt_item_orderdemand_date;
		public TextView txt_item_orderdemand_income;
	}

}

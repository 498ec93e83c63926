/*
 * Binds EntrustBean records to rows of item_entrust, copying eight fields of each bean into text
 * views. Views are recycled through a ViewHolder. Every field is set again on each bind, so no
 * text carries over from a reused row.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.EntrustBean;

import java.util.List;

public class EntrustAdapter extends BaseAdapter{
	/**
	 * Held by reference from the caller; after the list changes, notifyDataSetChanged must be
	 * called for the view to update.
	 */
	List<EntrustBean> list;
	LayoutInflater inflater;
	Context context;
	public EntrustAdapter(Context context,List<EntrustBean> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and caches its eight text views in the tag; a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_entrust, null);
			holder = new ViewHolder();
			holder.txt_weituoNo = (TextView) convertView.findViewById(R.id.txt_weituoNo);
			holder.txt_property_count = (TextView) convertView.findViewById(R.id.txt_property_count);
			holder.txt_shengyu_money = (TextView) convertView.findViewById(R.id.txt_shengyu_money);
			holder.txt_weituo_money = (TextView) convertView.findViewById(R.id.txt_weituo_money);
			holder.txt_pay_state = (TextView) convertView.findViewById(R.id.txt_pay_state);
			holder.txt_weituo_state = (TextView) convertView.findViewById(R.id.txt_weituo_state);
			holder.txt_weituo_date = (TextView) convertView.findViewById(R.id.txt_weituo_date);
			holder.txt_finish_date = (TextView) convertView.findViewById(R.id.txt_finish_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each field goes to its text view as stored, with no formatting or fallback for missing
		// values.
		holder.txt_weituoNo.setText(list.get(position).entrustNo);
		holder.txt_property_count.setText(list.get(position).propertyCount);
		holder.txt_shengyu_money.setText(list.get(position).shengyuMoney);
		holder.txt_weituo_money.setText(list.get(position).entrustMoney);
		holder.txt_pay_state.setText(list.get(position).payState);
		holder.txt_weituo_state.setText(list.get(position).entrustState);
		holder.txt_weituo_date.setText(list.get(position).entrustDate);
		holder.txt_finish_date.setText(list.get(position).finishDate);
		return convertView;
	}
	/**
	 * Declared static, so each holder keeps no reference to the adapter.
	 */
	public static class ViewHolder {
		public TextView txt_weituoNo,txt_property_count,txt_shengyu_money,txt_pay_state;
		public TextView txt_weituo_money,txt_weituo_state,txt_weituo_date,txt_finish_date;
	}

}

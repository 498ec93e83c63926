/*
 * Lists TYJitem entries in rows that show the amount with a 元 suffix, the creation time and the
 * expiry date. The state passed to the constructor applies to every row: 0 gives one text color
 * and the status 可使用, while any other value gives another color and 已过期. A ViewHolder stored as
 * the row's tag saves repeated view lookups when rows are recycled.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.TiYanJinBean;

import java.util.List;

/**
 * 体验金列表。state 0：可用体验金；state 1：已过期体验金（置灰）。
 */
public class TiYanJinAdapter extends BaseAdapter {

	private Context context;
	private List<TiYanJinBean.TYJitem> lists;
	/**
	 * Fixed for the adapter's lifetime, so every row of one adapter shows the same status and
	 * color.
	 */
	private int state;

	public TiYanJinAdapter(Context context, List<TiYanJinBean.TYJitem> lists, int state) {
		this.context = context;
		this.lists = lists;
		this.state = state;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_tiyanjin, null);
			holder = new ViewHolder();
			holder.tv_tiyanjin_amount = (TextView) convertView.findViewById(R.id.tv_tiyanjin_amount);
			holder.tv_tiyanjin_createtime = (TextView) convertView.findViewById(R.id.tv_tiyanjin_createtime);
			holder.tv_tiyanjin_overdate = (TextView) convertView.findViewById(R.id.tv_tiyanjin_overdate);
			holder.tv_tiyanjin_state = (TextView) convertView.findViewById(R.id.tv_tiyanjin_state);
			// The holder is kept on the view so the else branch can reuse these lookups when the
			// row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TiYanJinBean.TYJitem item = lists.get(position);
		holder.tv_tiyanjin_amount.setText(item.unuseamount + "元");
		holder.tv_tiyanjin_createtime.setText("获得时间：" + item.createtime);
		holder.tv_tiyanjin_overdate.setText("过期时间：" + item.overdate);
		// One color is computed per row from state and applied to both the amount and the status
		// text.
		int color = Color.parseColor(state == 0 ? "#ff6e71" : "#ababab");
		holder.tv_tiyanjin_amount.setTextColor(color);
		holder.tv_tiyanjin_state.setTextColor(color);
		holder.tv_tiyanjin_state.setText(state == 0 ? "可使用" : "已过期");
		return convertView;
	}

	static class ViewHolder {
		TextView tv_tiyanjin_amount;
		TextView tv_tiyanjin_createtime;
		TextView tv_tiyanjin_overdate;
		TextView tv_tiyanjin_state;
	}
}

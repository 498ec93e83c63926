/*
 * Binds current-account investment records to rows of amount in yuan, creation time and the
 * server's status text. Rows reuse a tagged ViewHolder, and one SimpleDateFormat field formats
 * every row's createTime.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.HuoQiInvestRecordBean;
import com.privovex.onepurse.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 活期投资记录：每条一行，金额、时间（createTime 毫秒）、状态文字。
 */
public class HuoQiInvestRecordAdapter extends BaseAdapter {

	private Context context;
	private List<HuoQiInvestRecordBean> list;
	/**
	 * This one instance is shared by every getView call, which the list makes on the UI thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public HuoQiInvestRecordAdapter(Context context, List<HuoQiInvestRecordBean> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_huoqi_invest_record, null);
			holder = new ViewHolder();
			holder.tv_huoqi_invest_amount = (TextView) convertView.findViewById(R.id.tv_huoqi_invest_amount);
			holder.tv_huoqi_invest_time = (TextView) convertView.findViewById(R.id.tv_huoqi_invest_time);
			holder.tv_huoqi_invest_status = (TextView) convertView.findViewById(R.id.tv_huoqi_invest_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuoQiInvestRecordBean item = list.get(position);
		holder.tv_huoqi_invest_amount.setText(CommonUtil.getTwoPointDoubleNum(item.amount) + "元");
		// createTime is epoch milliseconds, formatted in the device's default time zone.
		holder.tv_huoqi_invest_time.setText(sdf.format(new Date(item.createTime)));
		// statusDesc is shown as sent; no status codes are mapped here.
		holder.tv_huoqi_invest_status.setText(item.statusDesc);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_huoqi_invest_amount;
		TextView tv_huoqi_invest_time;
		TextView tv_huoqi_invest_status;
	}
}

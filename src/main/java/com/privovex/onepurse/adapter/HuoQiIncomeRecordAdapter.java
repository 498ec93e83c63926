/*
 * Binds daily current-account income records to rows showing the date, the income with a plus
 * sign, and the annualised rate. A ViewHolder stored in each row's tag keeps the three text views,
 * so recycled rows skip the lookups. The list is held by reference, so the owner changes it and
 * then calls notifyDataSetChanged.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.HuoQiIncomeRecordBean;
import com.privovex.onepurse.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 活期收益记录：每天一行，日期、收益、当日年化收益率。
 */
public class HuoQiIncomeRecordAdapter extends BaseAdapter {

	private Context context;
	private List<HuoQiIncomeRecordBean> list;

	public HuoQiIncomeRecordAdapter(Context context, List<HuoQiIncomeRecordBean> list) {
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
			convertView = View.inflate(context, R.layout.item_huoqi_income_record, null);
			holder = new ViewHolder();
			holder.tv_huoqi_income_date = (TextView) convertView.findViewById(R.id.tv_huoqi_income_date);
			holder.tv_huoqi_income_amount = (TextView) convertView.findViewById(R.id.tv_huoqi_income_amount);
			holder.tv_huoqi_income_rate = (TextView) convertView.findViewById(R.id.tv_huoqi_income_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuoQiIncomeRecordBean item = list.get(position);
		// incomeDateStr is the text form of incomeDate (ms); the ms value is used when the text is missing.
		if (TextUtils.isEmpty(item.incomeDateStr)) {
			// The fallback formats incomeDate in the device's default time zone. A new formatter
			// is made for each such row.
			holder.tv_huoqi_income_date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(item.incomeDate)));
		} else {
			holder.tv_huoqi_income_date.setText(item.incomeDateStr);
		}
		// Both numbers go through CommonUtil.getTwoPointDoubleNum. The rate gets only a percent
		// sign appended, with no scaling.
		holder.tv_huoqi_income_amount.setText("+" + CommonUtil.getTwoPointDoubleNum(item.incomeMoney));
		holder.tv_huoqi_income_rate.setText("年化收益率 " + CommonUtil.getTwoPointDoubleNum(item.rate) + "%");
		return convertView;
	}

	/**
	 * The holder is cached in the row's tag on first inflate, and getView relies on every row from
	 * this adapter carrying one.
	 */
	static class ViewHolder {
		TextView tv_huoqi_income_date;
		TextView tv_huoqi_income_amount;
		TextView tv_huoqi_income_rate;
	}
}

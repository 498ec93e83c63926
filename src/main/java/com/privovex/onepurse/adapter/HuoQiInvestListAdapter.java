/*
 * Shows a list of HuoQiInvestListItem entries, each row giving the platform name in square
 * brackets and the product name. It also shows the invested amount and the expected daily income,
 * both formatted by CommonUtil.getTwoPointDoubleNum. The caption under each number carries that
 * item's own unit.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.HuoQiInvestListBean;
import com.privovex.onepurse.utils.CommonUtil;

import java.util.List;

/**
 * 活期项目
 */
public class HuoQiInvestListAdapter extends BaseAdapter {

    private Context context;
    private List<HuoQiInvestListBean.HuoQiInvestListItem> list;

    public HuoQiInvestListAdapter(Context context, List<HuoQiInvestListBean.HuoQiInvestListItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the item itself, so callers can read its fields directly.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The item is fetched before the inflate check, so new and recycled rows bind the same
        // entry.
        HuoQiInvestListBean.HuoQiInvestListItem item = list.get(position);
        if (convertView == null) {
            // The inflated views are found once and cached in the row's tag for later reuse.
            convertView = View.inflate(context, R.layout.item_huoqi_invest_list, null);
            holder = new ViewHolder();

            holder.tv_platform = (TextView) convertView.findViewById(R.id.tv_platform);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_invest_money = (TextView) convertView.findViewById(R.id.tv_invest_money);
            holder.tv_invest_money_show = (TextView) convertView.findViewById(R.id.tv_invest_money_show);
            holder.tv_income_money = (TextView) convertView.findViewById(R.id.tv_income_money);
            holder.tv_income_money_show = (TextView) convertView.findViewById(R.id.tv_income_money_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置数据
        holder.tv_platform.setText("["+item.platFormName+"]");
        holder.tv_name.setText(item.productName);
        holder.tv_invest_money.setText(CommonUtil.getTwoPointDoubleNum(item.amount));
        // The unit for the amount and the income unit are separate fields, so the two captions can
        // show different units.
        holder.tv_invest_money_show.setText("投资金额（" + item.unit + "）");
        holder.tv_income_money.setText(CommonUtil.getTwoPointDoubleNum(item.dayExpectIncome));
        holder.tv_income_money_show.setText("预计每日收益（" + item.incomeUnit + "）");
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_platform;
        public TextView tv_name;
        public TextView tv_invest_money;
        public TextView tv_invest_money_show;
        public TextView tv_income_money;
        public TextView tv_income_money_show;
    }
}

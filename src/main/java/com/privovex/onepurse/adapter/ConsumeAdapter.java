/*
 * Lists fund records under date headers that appear only where a new group starts. When month and
 * year are both 0, rows are grouped by month and the time shows the day plus hours and minutes.
 * Otherwise rows are grouped by day and the time shows hours, minutes and seconds. Each row
 * compares itself only with the element before it, so records must arrive in grouped order.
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
import com.privovex.onepurse.bean.ConsumeItem.FundRecord;
import com.privovex.onepurse.utils.DateUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class ConsumeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<FundRecord> lists;

    /**
     * month and year are only checked for both being 0, which selects the grouping mode.
     */
    private int month;

    private int year;

    public ConsumeAdapter(Context context, List<FundRecord> lists, int month, int year) {
        super();
        mInflater = LayoutInflater.from(context);
        this.lists = lists;
        this.month = month;
        this.year = year;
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
        FundRecord item = (FundRecord) getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_consume, null);
            holder = new ViewHolder();
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txt_operationname = (TextView) convertView.findViewById(R.id.txt_operationname);
            holder.txt_operationtime = (TextView) convertView.findViewById(R.id.txt_operationtime);
            holder.txt_operationamount = (TextView) convertView.findViewById(R.id.txt_operationamount);
            holder.txt_remark = (TextView) convertView.findViewById(R.id.txt_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // consumeTime must be a decimal string of epoch seconds, or parseInt throws.
        int cc_time = Integer.parseInt(item.consumeTime);
        SimpleDateFormat sdf;
        if (month == 0 && year == 0) {
            // Month mode: the header text comes from DateUtils.getYearMonth.
            holder.txt_date.setText(DateUtils.getYearMonth(item.consumeTime));
            sdf = new SimpleDateFormat("dd日 HH:mm");
            // The header shows on the first row and wherever the month field changes, so months 5,
            // 5, 4 give headers on rows 0 and 2.
            if (position == 0) {
                holder.txt_date.setVisibility(View.VISIBLE);
            } else {
                FundRecord item1 = (FundRecord) getItem(position - 1);
                if (item.month == item1.month) {
                    holder.txt_date.setVisibility(View.GONE);
                } else {
                    holder.txt_date.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Day mode: the header shows the month and day, and is shown on the first row or
            // wherever the day field changes from the previous row.
            holder.txt_date.setText(item.month + "月" + item.day + "日");
            sdf = new SimpleDateFormat("HH:mm:ss");
            if (position == 0) {
                holder.txt_date.setVisibility(View.VISIBLE);
            } else {
                FundRecord item1 = (FundRecord) getItem(position - 1);
                if (item.day == item1.day) {
                    holder.txt_date.setVisibility(View.GONE);
                } else {
                    holder.txt_date.setVisibility(View.VISIBLE);
                }
            }
        }
        // Multiplying by 1000L does the math in long and avoids int overflow, so 86400 becomes
        // 86400000 ms; the time is formatted in the device's default time zone.
        holder.txt_operationtime.setText(sdf.format(new Date(cc_time * 1000L)) + "");
        // Positive amounts are green with a plus sign; zero and negative amounts are red, and a
        // negative amount already carries its minus sign.
        if (item.consumeAmount > 0) {
            holder.txt_operationamount.setTextColor(Color.parseColor("#32b77d"));
            holder.txt_operationamount.setText("+" + item.consumeAmount);
        } else {
            holder.txt_operationamount.setTextColor(Color.parseColor("#ff6e71"));
            holder.txt_operationamount.setText(item.consumeAmount + "");
        }
        holder.txt_operationname.setText(item.consumeTypeName);
        holder.txt_remark.setText(item.remark);
        return convertView;
    }

    public final class ViewHolder {

        public TextView txt_date;
        public TextView txt_operationname;
        public TextView txt_operationtime;
        public TextView txt_operationamount;
        public TextView txt_remark;
    }

}

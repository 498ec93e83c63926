/*
 * Shows MonthItem labels and greys out months that are not reached yet, relative to the month and
 * year given to the constructor. When that year is the current year, months whose number exceeds
 * the given month are greyed; for a later year every month is greyed. Recycled rows first get
 * their original colours back, so grey from an earlier bind does not carry over. getItem returns
 * the position rather than the item.
 */
package com.privovex.onepurse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.MonthItem;

import java.util.List;

public class MonthAdapter extends BaseAdapter {
    private Context context;
    private List<MonthItem> lists;
    private LayoutInflater mInflater;
    private int month;
    private int year;

    public MonthAdapter(Context context,List<MonthItem> lists,int month,int year) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
        this.lists=lists;
        this.month=month;
        this.year=year;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The current year is read in the GMT+8 time zone each time a row is bound.
        Time time = new Time("GMT+8");
        time.setToNow();
        int nowyear = time.year;
        int nowmonth = time.month;

        Log.v("MyListViewBase", "getView " + position + " " + convertView);

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_month, null);
            holder = new ViewHolder();
            holder.monthtab = (TextView) convertView.findViewById(R.id.monthtab);
            holder.unit = (TextView) convertView.findViewById(R.id.unit);
            // The layout's own colours are saved once when the view is created so that later binds
            // can restore them.
            holder.monthtabColors = holder.monthtab.getTextColors();
            holder.unitColors = holder.unit.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Restoring the saved colours first is needed because a recycled view may have been greyed
        // for another month.
        holder.monthtab.setTextColor(holder.monthtabColors);
        holder.unit.setTextColor(holder.unitColors);
        if(year==nowyear){//同一年
        	// monthtab must be integer text; with month 5, the label "6" is greyed and "5" keeps
        	// its normal colour.
        	if(Integer.parseInt(lists.get(position).monthtab)>month){
        		holder.monthtab.setTextColor(Color.parseColor("#888888"));
            	holder.unit.setTextColor(Color.parseColor("#888888"));
        	}
        }
        else if(year>nowyear){
        	holder.monthtab.setTextColor(Color.parseColor("#888888"));
        	holder.unit.setTextColor(Color.parseColor("#888888"));

        }

        holder.monthtab.setText(""+lists.get(position).monthtab);

        return convertView;
    }

    public final class ViewHolder {
        public TextView monthtab;
        public TextView unit;
        public ColorStateList monthtabColors;
        public ColorStateList unitColors;
    }
}

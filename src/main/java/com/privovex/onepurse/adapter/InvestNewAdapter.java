/*
 * Binds InvestChildListExt entries into item_invest_licai rows, showing the product title, an
 * optional tag, the rate with a percent sign, the duration and the platform. The title header is
 * shown only on rows whose entry has isFirst set and is hidden on all other rows. The tag is shown
 * only when it is non-empty. A duration of zero or less shows the "活期" label instead of a day
 * count.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.InvestListBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class InvestNewAdapter extends BaseAdapter {
    public List<InvestListBean.InvestChildListExt> lists;
    public Context context;
    public BitmapUtils bitmapUtils;

    /**
     * The list is kept by reference, so changes made by the caller show up after
     * notifyDataSetChanged.
     */
    public InvestNewAdapter(Context context, List<InvestListBean.InvestChildListExt> lists) {
        this.context = context;
        this.lists = lists;
        bitmapUtils = new BitmapUtils(context);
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
        // The entry is read before the inflate check so both branches bind the same item.
        ViewHolder holder = null;
        InvestListBean.InvestChildListExt child = lists.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invest_licai, null);
            holder = new ViewHolder();
            holder.rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            holder.tv_nianhuashouyilv = (TextView) convertView.findViewById(R.id.tv_nianhuashouyilv);
            holder.tv_touziqixian = (TextView) convertView.findViewById(R.id.tv_touziqixian);
            holder.tv_platform = (TextView) convertView.findViewById(R.id.tv_platform);
            holder.iv_end = (ImageView) convertView.findViewById(R.id.iv_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may still show the header from
        // an earlier isFirst item.
        if (lists.get(position).isFirst) {
            holder.rl_title.setVisibility(View.VISIBLE);
            // Setting any click listener makes the header clickable, so taps on it are consumed by
            // the header and do not reach the ListView's item click.
            holder.rl_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.rl_title.setVisibility(View.GONE);
        }
        holder.tv_type_name.setText(child.title);
        // A null or empty tag hides the label; otherwise it is made visible again, since a
        // recycled row may have hidden it.
        if(TextUtils.isEmpty(child.tag)){
            holder.tv_tag.setVisibility(View.GONE);
        }else{
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(child.tag);
        }
        // The rate is formatted by CommonUtil.getNoPointRate and then a "%" is appended to the
        // result.
        holder.tv_nianhuashouyilv.setText(CommonUtil.getNoPointRate(child.rate) + "%");
        // A duration of 0 or -1 shows "活期", while a duration of 30 shows "30天".
        if (child.investDuration <= 0) {
            holder.tv_touziqixian.setText("活期");
        } else {
            holder.tv_touziqixian.setText(child.investDuration + "天");
        }
        holder.tv_platform.setText(child.platFormName);
        return convertView;
    }

    /**
     * Holds the row's views found once on inflate and kept in the row's tag.
     */
    class ViewHolder {
        public RelativeLayout rl_title;
        public TextView tv_type_name;
        public TextView tv_tag;
        public TextView tv_more;
        public TextView tv_nianhuashouyilv;
        public TextView tv_touziqixian;
        public TextView tv_platform;
        public ImageView iv_end;
    }
}

/*
 * Fills a list of coupon rows from CouponBean objects, picking texts, text colors and drawables
 * from each bean's voucherType and, for the whole list, from the useState passed to the
 * constructor. Rows open one at a time. A tap on a row's ll_rule area calls selectItem, which
 * records the tap in the selectItem and sign fields, and notifyDataSetChanged then has the list
 * call getView again, where those two fields decide whether tv_condition is shown. getView is also
 * where a second tap on the open row becomes a collapse: it clears both fields and binds the row
 * once more. Views are recycled through a ViewHolder kept as each row's tag.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.CouponBean;
import com.privovex.onepurse.utils.DateUtils;

import java.util.List;

/**
 * Coupon fields are rewritten only when voucherType is 1, 2 or 3 and useState is 0, 1 or 2. For
 * any other value only tv_condition is updated, so a recycled row keeps the texts and colors of
 * the bean it showed before.
 */
public class CouponAdapter extends BaseAdapter {
	/**
	 * Stored by reference, not copied, so the caller's later changes to the list show after
	 * notifyDataSetChanged. getCount and getView index it directly, so a null list throws on first
	 * use.
	 */
	private List<CouponBean> lists;
    private Context context;
    /**
     * Hex strings passed to Color.parseColor on every bind: touzi for voucherType 1, jiaxi for 3,
     * daijin for 2, and bukeyong for every type when useState is 2.
     */
    private String touzi="#ff6d71";
    private String jiaxi="#feb132";
    private String daijin = "#58c0ff";
    private String bukeyong="#ababab";
    /**
     * Fixed for the adapter's life. 0 and 1 bind alike, 2 gives the bukeyong look, and any other
     * value skips coupon binding entirely.
     */
    private int useState;
    /**
     * Position of the open row, or -1 when none is open. Only one row can be open, because
     * choosing a new position overwrites this value.
     */
    private int selectItem = -1;
    /**
     * Takes the value of selectItem on a second tap on the same row. When the two are equal, the
     * next bind of that row collapses it and sets both back to -1.
     */
    private int sign = -1;
    /**
     * useState sets the color scheme for every row, and the class has no setter for it, so a
     * different state needs a new adapter.
     */
    public CouponAdapter(List<CouponBean> lists, Context context,int useState) {
        this.lists = lists;
        this.context = context;
        this.useState=useState;
    }
    @Override
    public int getCount() {
        return lists.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads beans straight from lists instead.
        return null;
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// The bean is read before any view work, so a position past the end of the list throws
    	// IndexOutOfBoundsException here.
    	CouponBean bean = lists.get(position);
        ViewHolder holder;
        // Only a freshly inflated row does the twelve findViewById lookups; a recycled convertView
        // brings its holder back through getTag.
        if (convertView==null){
        	convertView=View.inflate(context, R.layout.item_list_view_coupons, null);
            holder=new ViewHolder();
            holder.tv_coupon_center=(TextView) convertView.findViewById(R.id.tv_coupon_center);
            holder.tv_coupon_left=(TextView) convertView.findViewById(R.id.tv_coupon_left);
            holder.tv_coupon_right=(TextView) convertView.findViewById(R.id.tv_coupon_right);
            holder.tv_coupon_below=(TextView) convertView.findViewById(R.id.tv_coupon_below);
            holder.tv_coupon_type=(TextView) convertView.findViewById(R.id.tv_coupon_type);
            holder.tv_coupon_validate=(TextView) convertView.findViewById(R.id.tv_coupon_validate);
            holder.ll_rule=(LinearLayout) convertView.findViewById(R.id.ll_rule);
            holder.tv_coupon_rule=(TextView) convertView.findViewById(R.id.tv_coupon_rule);
            holder.iv_down=(ImageView) convertView.findViewById(R.id.iv_down);
            holder.view_bottom=convertView.findViewById(R.id.view_bottom);
            holder.tv_condition=(TextView) convertView.findViewById(R.id.tv_condition);
            holder.line=convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, even while hidden, so opening a row only has to change visibility.
        // The recursive collapse call sets it again to the same text.
        holder.tv_condition.setText(bean.userRule);
        // A new listener is attached on every bind so that a recycled row reports the position it
        // shows now, not the one it had when first inflated.
        holder.ll_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectItem(position);
				// Makes the list bind its visible rows again, and that is where the new selectItem
				// and sign values take effect.
				notifyDataSetChanged();
			}
		});
        // Three cases meet here. selectItem != position gives a collapsed row. Equal with sign
        // different gives an open row. All three equal gives the collapse. For example, tapping
        // row 2 sets selectItem to 2 and opens it; tapping it again sets sign to 2 and collapses
        // it; tapping row 5 while row 2 is open moves selectItem to 5, and row 2 falls to the
        // collapsed branch.
        if (selectItem==position){
        	// Collapse path. Resetting both to -1 means a third tap on the row expands it again.
        	// This path then binds the row again as a collapsed row, so its texts and colors
        	// come from this position's bean.
        	if (selectItem==sign){
        		sign=-1;
        		selectItem=-1;
        		if (holder.tv_condition.getVisibility()==View.VISIBLE){
        			holder.tv_condition.setVisibility(View.GONE);
        		}
        		// selectItem is now -1, which no position equals, so the inner call goes straight
        		// to the collapsed branch and the recursion is one level deep. Its returned view
        		// is what this call returns.
        		return getView(position, convertView, parent);
        	}else{
        		// Open row. The coupon fields below are bound exactly as in the collapsed branch;
        		// only tv_condition visibility differs, so any change to a binding must be made in
        		// both branches.
        		if (holder.tv_condition.getVisibility() == View.GONE) {
					holder.tv_condition.setVisibility(View.VISIBLE);
				}
        		// useState 0 and 1 show the coupon in its type color, 2 greys it out
        		if (useState==0||useState==1){
        			// voucherType 1 shows a currency amount. All seven texts, the arrow image, the
        			// bottom strip and the divider take the touzi color and drawables.
        			if (bean.voucherType == 1) {
        				holder.tv_coupon_center.setTextColor(Color.parseColor(touzi));
        				holder.tv_coupon_left.setTextColor(Color.parseColor(touzi));
        				holder.tv_coupon_right.setTextColor(Color.parseColor(touzi));
        				holder.tv_coupon_below.setTextColor(Color.parseColor(touzi));
        				holder.tv_coupon_type.setTextColor(Color.parseColor(touzi));
        				holder.tv_coupon_validate.setTextColor(Color.parseColor(touzi));
        				holder.tv_coupon_rule.setTextColor(Color.parseColor(touzi));
        				holder.tv_coupon_left.setText("￥");
        				// Amounts of 10000 or more are divided by 10000 and shown with 万. For
        				// example "25000" gives 2.5, and "10000" gives 1.0, because a double is
        				// turned into text with its decimal part. A null or non-numeric amount
        				// throws at this parse.
        				if (Double.parseDouble(bean.amount) >= 10000) {
        					double money = Double.parseDouble(bean.amount) / 10000;
        					holder.tv_coupon_center.setText(money + "");
        					holder.tv_coupon_right.setText("万");
        				} else {
        					// Below 10000 the original string is shown unchanged with 元, so
        					// "50.00" keeps both decimals.
        					holder.tv_coupon_center.setText(bean.amount);
        					holder.tv_coupon_right.setText("元");
        				}
        				// A satisfying of 0 shows 不限金额; any other value is placed between 满 and
        				// 使用, so 100 gives 满100使用.
        				if (bean.satisfying == 0) {
        					holder.tv_coupon_below.setText("不限金额");
        				} else {
        					holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        				}
        				holder.tv_coupon_type.setText(bean.voucherTypeName);
        				// endDate is turned into a string and passed to DateUtils.getOnlyDate,
        				// whose result is shown as is.
        				holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        				holder.iv_down.setImageResource(R.drawable.down_touzi);
        				holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_touzi);
        				holder.line.setBackgroundResource(R.drawable.line_touzi);
        			} else if (bean.voucherType == 3) {
        				// voucherType 3 shows the amount string unscaled between + and %, so "1.5"
        				// reads +1.5%. It skips the 10000 test used by the other two types.
        				holder.tv_coupon_center.setTextColor(Color.parseColor(jiaxi));
        				holder.tv_coupon_center.setText(bean.amount);
        				holder.tv_coupon_left.setTextColor(Color.parseColor(jiaxi));
        				holder.tv_coupon_left.setText("+");
        				holder.tv_coupon_right.setTextColor(Color.parseColor(jiaxi));
        				holder.tv_coupon_right.setText("%");
        				holder.tv_coupon_below.setTextColor(Color.parseColor(jiaxi));
        				if (bean.satisfying == 0) {
        					holder.tv_coupon_below.setText("不限金额");
        				} else {
        					holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        				}
        				holder.tv_coupon_type.setTextColor(Color.parseColor(jiaxi));
        				holder.tv_coupon_type.setText(bean.voucherTypeName);
        				holder.tv_coupon_validate.setTextColor(Color.parseColor(jiaxi));
        				holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        				holder.tv_coupon_rule.setTextColor(Color.parseColor(jiaxi));
        				holder.iv_down.setImageResource(R.drawable.down_jiaxi);
        				holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_jiaxi);
        				holder.line.setBackgroundResource(R.drawable.line_jiaxi);
        			} else if (bean.voucherType == 2) {
        				// voucherType 2 uses the same 万/元 scaling as type 1, but with daijin
        				// colors and drawables.
        				holder.tv_coupon_left.setTextColor(Color.parseColor(daijin));
        				holder.tv_coupon_left.setText("￥");
        				if (Double.parseDouble(bean.amount) >= 10000) {
        					double money = Double.parseDouble(bean.amount) / 10000;
        					holder.tv_coupon_center.setText(money + "");
        					holder.tv_coupon_right.setText("万");
        				} else {
        					holder.tv_coupon_center.setText(bean.amount);
        					holder.tv_coupon_right.setText("元");
        				}
        				holder.tv_coupon_center.setTextColor(Color.parseColor(daijin));
        				holder.tv_coupon_right.setTextColor(Color.parseColor(daijin));
        				holder.tv_coupon_below.setTextColor(Color.parseColor(daijin));
        				if (bean.satisfying == 0) {
        					holder.tv_coupon_below.setText("不限金额");
        				} else {
        					holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        				}
        				holder.tv_coupon_type.setTextColor(Color.parseColor(daijin));
        				holder.tv_coupon_type.setText(bean.voucherTypeName);
        				holder.tv_coupon_validate.setTextColor(Color.parseColor(daijin));
        				holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        				holder.tv_coupon_rule.setTextColor(Color.parseColor(daijin));
        				holder.iv_down.setImageResource(R.drawable.down_daijin);
        				holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_daijin);
        				holder.line.setBackgroundResource(R.drawable.line_daijin);
        			}
        		}else if (useState==2){
        			if (bean.voucherType == 1) {
        				holder.tv_coupon_center.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_left.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_right.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_below.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_type.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_validate.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_left.setText("￥");
        				if (Double.parseDouble(bean.amount) >= 10000) {
        					double money = Double.parseDouble(bean.amount) / 10000;
        					holder.tv_coupon_center.setText(money + "");
        					holder.tv_coupon_right.setText("万");
        				} else {
        					holder.tv_coupon_center.setText(bean.amount);
        					holder.tv_coupon_right.setText("元");
        				}
        				if (bean.satisfying == 0) {
        					holder.tv_coupon_below.setText("不限金额");
        				} else {
        					holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        				}
        				holder.tv_coupon_type.setText(bean.voucherTypeName);
        				holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        				holder.tv_coupon_rule.setTextColor(Color.parseColor(bukeyong));
        				// Type 1 uses the same down_end, coupon_bottom_bukeyong and line_end
        				// drawables as types 2 and 3 in this state.
        				holder.iv_down.setImageResource(R.drawable.down_end);
        				holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_bukeyong);
        				holder.line.setBackgroundResource(R.drawable.line_end);
        			} else if (bean.voucherType == 3) {
        				holder.tv_coupon_center.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_center.setText(bean.amount);
        				holder.tv_coupon_left.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_left.setText("+");
        				holder.tv_coupon_right.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_right.setText("%");
        				holder.tv_coupon_below.setTextColor(Color.parseColor(bukeyong));
        				if (bean.satisfying == 0) {
        					holder.tv_coupon_below.setText("不限金额");
        				} else {
        					holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        				}
        				holder.tv_coupon_type.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_type.setText(bean.voucherTypeName);
        				holder.tv_coupon_validate.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        				holder.tv_coupon_rule.setTextColor(Color.parseColor(bukeyong));
        				holder.iv_down.setImageResource(R.drawable.down_end);
        				holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_bukeyong);
        				holder.line.setBackgroundResource(R.drawable.line_end);
        			} else if (bean.voucherType == 2) {
        				holder.tv_coupon_left.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_left.setText("￥");
        				if (Double.parseDouble(bean.amount) >= 10000) {
        					double money = Double.parseDouble(bean.amount) / 10000;
        					holder.tv_coupon_center.setText(money + "");
        					holder.tv_coupon_right.setText("万");
        				} else {
        					holder.tv_coupon_center.setText(bean.amount);
        					holder.tv_coupon_right.setText("元");
        				}
        				holder.tv_coupon_center.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_right.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_below.setTextColor(Color.parseColor(bukeyong));
        				if (bean.satisfying == 0) {
        					holder.tv_coupon_below.setText("不限金额");
        				} else {
        					holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        				}
        				holder.tv_coupon_type.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_type.setText(bean.voucherTypeName);
        				holder.tv_coupon_validate.setTextColor(Color.parseColor(bukeyong));
        				holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        				holder.tv_coupon_rule.setTextColor(Color.parseColor(bukeyong));
        				holder.iv_down.setImageResource(R.drawable.down_end);
        				holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_bukeyong);
        				holder.line.setBackgroundResource(R.drawable.line_end);
        			}
        		}
				}
        	
        }else{
        	// Collapsed rows, including the inner call made by a collapse. Hiding tv_condition
        	// here also covers a recycled view that was open for another position.
        	if (holder.tv_condition.getVisibility() == View.VISIBLE) {
				holder.tv_condition.setVisibility(View.GONE);
			}
        	// Same per-type bindings as the open branch, repeated for collapsed rows.
        	if (useState==0||useState==1){
        		if (bean.voucherType == 1) {
        			holder.tv_coupon_center.setTextColor(Color.parseColor(touzi));
        			holder.tv_coupon_left.setTextColor(Color.parseColor(touzi));
        			holder.tv_coupon_right.setTextColor(Color.parseColor(touzi));
        			holder.tv_coupon_below.setTextColor(Color.parseColor(touzi));
        			holder.tv_coupon_type.setTextColor(Color.parseColor(touzi));
        			holder.tv_coupon_validate.setTextColor(Color.parseColor(touzi));
        			holder.tv_coupon_rule.setTextColor(Color.parseColor(touzi));
        			holder.tv_coupon_left.setText("￥");
        			if (Double.parseDouble(bean.amount) >= 10000) {
        				double money = Double.parseDouble(bean.amount) / 10000;
        				holder.tv_coupon_center.setText(money + "");
        				holder.tv_coupon_right.setText("万");
        			} else {
        				holder.tv_coupon_center.setText(bean.amount);
        				holder.tv_coupon_right.setText("元");
        			}
        			if (bean.satisfying == 0) {
        				holder.tv_coupon_below.setText("不限金额");
        			} else {
        				holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        			}
        			holder.tv_coupon_type.setText(bean.voucherTypeName);
        			holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        			holder.iv_down.setImageResource(R.drawable.down_touzi);
        			holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_touzi);
        			holder.line.setBackgroundResource(R.drawable.line_touzi);
        		} else if (bean.voucherType == 3) {
        			holder.tv_coupon_center.setTextColor(Color.parseColor(jiaxi));
        			holder.tv_coupon_center.setText(bean.amount);
        			holder.tv_coupon_left.setTextColor(Color.parseColor(jiaxi));
        			holder.tv_coupon_left.setText("+");
        			holder.tv_coupon_right.setTextColor(Color.parseColor(jiaxi));
        			holder.tv_coupon_right.setText("%");
        			holder.tv_coupon_below.setTextColor(Color.parseColor(jiaxi));
        			if (bean.satisfying == 0) {
        				holder.tv_coupon_below.setText("不限金额");
        			} else {
        				holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        			}
        			holder.tv_coupon_type.setTextColor(Color.parseColor(jiaxi));
        			holder.tv_coupon_type.setText(bean.voucherTypeName);
        			holder.tv_coupon_validate.setTextColor(Color.parseColor(jiaxi));
        			holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        			holder.tv_coupon_rule.setTextColor(Color.parseColor(jiaxi));
        			holder.iv_down.setImageResource(R.drawable.down_jiaxi);
        			holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_jiaxi);
        			holder.line.setBackgroundResource(R.drawable.line_jiaxi);
        		} else if (bean.voucherType == 2) {
        			holder.tv_coupon_left.setTextColor(Color.parseColor(daijin));
        			holder.tv_coupon_left.setText("￥");
        			if (Double.parseDouble(bean.amount) >= 10000) {
        				double money = Double.parseDouble(bean.amount) / 10000;
        				holder.tv_coupon_center.setText(money + "");
        				holder.tv_coupon_right.setText("万");
        			} else {
        				holder.tv_coupon_center.setText(bean.amount);
        				holder.tv_coupon_right.setText("元");
        			}
        			holder.tv_coupon_center.setTextColor(Color.parseColor(daijin));
        			holder.tv_coupon_right.setTextColor(Color.parseColor(daijin));
        			holder.tv_coupon_below.setTextColor(Color.parseColor(daijin));
        			if (bean.satisfying == 0) {
        				holder.tv_coupon_below.setText("不限金额");
        			} else {
        				holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
        			}
        			holder.tv_coupon_type.setTextColor(Color.parseColor(daijin));
        			holder.tv_coupon_type.setText(bean.voucherTypeName);
        			holder.tv_coupon_validate.setTextColor(Color.parseColor(daijin));
        			holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
        			holder.tv_coupon_rule.setTextColor(Color.parseColor(daijin));
        			holder.iv_down.setImageResource(R.drawable.down_daijin);
        			holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_daijin);
        			holder.line.setBackgroundResource(R.drawable.line_daijin);
        		}
			}else if (useState==2){
				if (bean.voucherType == 1) {
					holder.tv_coupon_center.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_left.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_right.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_below.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_type.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_validate.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_left.setText("￥");
					if (Double.parseDouble(bean.amount) >= 10000) {
						double money = Double.parseDouble(bean.amount) / 10000;
						holder.tv_coupon_center.setText(money + "");
						holder.tv_coupon_right.setText("万");
					} else {
						holder.tv_coupon_center.setText(bean.amount);
						holder.tv_coupon_right.setText("元");
					}
					if (bean.satisfying == 0) {
						holder.tv_coupon_below.setText("不限金额");
					} else {
						holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
					}
					holder.tv_coupon_type.setText(bean.voucherTypeName);
					holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
					holder.tv_coupon_rule.setTextColor(Color.parseColor(bukeyong));
					holder.iv_down.setImageResource(R.drawable.down_end);
					holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_bukeyong);
					holder.line.setBackgroundResource(R.drawable.line_end);
				} else if (bean.voucherType == 3) {
					holder.tv_coupon_center.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_center.setText(bean.amount);
					holder.tv_coupon_left.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_left.setText("+");
					holder.tv_coupon_right.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_right.setText("%");
					holder.tv_coupon_below.setTextColor(Color.parseColor(bukeyong));
					if (bean.satisfying == 0) {
						holder.tv_coupon_below.setText("不限金额");
					} else {
						holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
					}
					holder.tv_coupon_type.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_type.setText(bean.voucherTypeName);
					holder.tv_coupon_validate.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
					holder.tv_coupon_rule.setTextColor(Color.parseColor(bukeyong));
					holder.iv_down.setImageResource(R.drawable.down_end);
					holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_bukeyong);
					holder.line.setBackgroundResource(R.drawable.line_end);
				} else if (bean.voucherType == 2) {
					holder.tv_coupon_left.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_left.setText("￥");
					if (Double.parseDouble(bean.amount) >= 10000) {
						double money = Double.parseDouble(bean.amount) / 10000;
						holder.tv_coupon_center.setText(money + "");
						holder.tv_coupon_right.setText("万");
					} else {
						holder.tv_coupon_center.setText(bean.amount);
						holder.tv_coupon_right.setText("元");
					}
					holder.tv_coupon_center.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_right.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_below.setTextColor(Color.parseColor(bukeyong));
					if (bean.satisfying == 0) {
						holder.tv_coupon_below.setText("不限金额");
					} else {
						holder.tv_coupon_below.setText("满" + bean.satisfying + "使用");
					}
					holder.tv_coupon_type.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_type.setText(bean.voucherTypeName);
					holder.tv_coupon_validate.setTextColor(Color.parseColor(bukeyong));
					holder.tv_coupon_validate.setText(DateUtils.getOnlyDate(String.valueOf(bean.endDate)));
					holder.tv_coupon_rule.setTextColor(Color.parseColor(bukeyong));
					holder.iv_down.setImageResource(R.drawable.down_end);
					holder.view_bottom.setBackgroundResource(R.drawable.coupon_bottom_bukeyong);
					holder.line.setBackgroundResource(R.drawable.line_end);
				}
			}
        }
        // For a recycled view, the same view and holder come back with fields rewritten for this
        // bean.
        return convertView;
    }
	
    // A second click on the already selected item marks it for collapsing
    public void selectItem(int position) {
        // Only records the tap. Nothing is shown or hidden until getView binds the affected
        // positions.
        if (selectItem == position) {
            // sign goes back to -1 only inside getView, when it binds this position with
            // selectItem equal to sign.
            sign = position;
        } else {
            // The new position replaces the old one, which closes on its next bind because
            // selectItem no longer equals it. sign is left unchanged here.
            selectItem = position;
        }
    }
    
    /**
     * Caches a row's child views so a recycled row skips findViewById. Its fields are private, but
     * the adapter reads them directly because this is an inner class.
     */
    class ViewHolder{
        private TextView tv_coupon_center,tv_coupon_left,tv_coupon_right,tv_coupon_below,tv_coupon_type,tv_coupon_validate,
		tv_coupon_rule,tv_condition;
        private LinearLayout ll_rule;
        private ImageView iv_down;
        private View view_bottom,line;
    }
}

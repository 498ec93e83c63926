/*
 * Binds a list of ProductInfoCheck entries to shopping cart rows, showing name, rate, source, a
 * price prefixed with the yuan sign, and a check mark picked from isCheck. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, so each binding only sets values and does not
 * repeat the findViewById lookups.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.ProductInfoCheck;

import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
	private Context context;
	private List<ProductInfoCheck> lists;

	public ShoppingCartAdapter(Context context, List<ProductInfoCheck> lists) {
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list entry, so callers that need the bean
		// must index lists themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in the tag, so only a freshly inflated row
		// needs the lookups and setTag.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.item_view_shopping_cart, null);
			holder = new ViewHolder();
			holder.iv_is_check = (ImageView) view.findViewById(R.id.iv_is_check);
			holder.productName = (TextView) view.findViewById(R.id.productName);
			holder.tv_percent = (TextView) view.findViewById(R.id.tv_percent);
			holder.productPlatform = (TextView) view.findViewById(R.id.productPlatform);
			holder.price = (TextView) view.findViewById(R.id.price);
			view.setTag(holder);
		}
		holder.productName.setText(lists.get(position).productName);
		holder.tv_percent.setText(lists.get(position).rate);
		holder.productPlatform.setText(lists.get(position).productFrom);
		holder.price.setText("￥"+lists.get(position).price);
		// Both branches set an image because a recycled row would otherwise keep showing the
		// previous entry's mark.
		if(lists.get(position).isCheck){
			holder.iv_is_check.setImageResource(R.drawable.select_yes);
		}else{
			holder.iv_is_check.setImageResource(R.drawable.select_no);
		} 
		return view;
	}

	static class ViewHolder {
		ImageView iv_is_check;
		TextView productName;
		TextView tv_percent;
		TextView productPlatform;
		TextView price; 
	}
}

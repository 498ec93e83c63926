/*
 * Binds crowdfunding products from a PeertopeerItem list to rows of item_activity_per_2, reusing
 * each row's views through a ViewHolder in the row's tag. Each bind shows the name, the target
 * amount, the amount raised and a progress percentage derived from investTotal and investSurplus.
 * It then builds the row's tag grid from the TagBean.Tag matching the product category and loads
 * the logo through the adapter's single BitmapUtils instance. Tapping the row area opens
 * ProductDetailZhongChouActivity only when the adapter was created with type 4. The item, it and
 * adapter fields are rewritten on every bind and hold only the last row's values.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.bean.PeertopeerItem;
import com.privovex.onepurse.bean.TagBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产配置-----listview,根据众筹产品，展示listview---产品列表
 */
public class BPeertopeerAdapter extends BaseAdapter {  
	private Context context;
	private LayoutInflater mInflater;
	private List<PeertopeerItem> lists;
	/**
	 * Created once in the constructor from the given Context and shared by every row's logo load.
	 */
	private BitmapUtils bitmapUtils; 
	/**
	 * Read only by the row click handler, where 4 is the one value that opens the detail screen.
	 */
	private int type;
	private List<TagBean.Tag> data;
	private SamllTagsGridViewAdapter adapter;
	private List<TagBean.TagItem> item;
	private List<TagBean.TagItem> it;
	public BPeertopeerAdapter(Context context, List<PeertopeerItem> lists,int type,List<TagBean.Tag> data) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.lists = lists;
		bitmapUtils = new BitmapUtils(context);
		this.type = type;
		this.data = data;
	}     
	
	@Override
	public int getCount() {
		// lists must be non-null; its size is the row count.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		ViewHolder holder = null;
		// New rows inflate with a null parent and look up all views once; recycled rows take the
		// saved ViewHolder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_activity_per_2,null);
			holder = new ViewHolder();
			holder.iv = (ImageView)convertView.findViewById(R.id.iv);
			holder.iv_end = (ImageView)convertView.findViewById(R.id.iv_end);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_mubiaojine = (TextView)convertView.findViewById(R.id.tv_mubiaojine);
			holder.tv_yichoujine = (TextView)convertView.findViewById(R.id.tv_yichoujine);
			holder.gv_tags = (MyGridView)convertView.findViewById(R.id.gv_tags);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.progress); 
			holder.txtprogress = (TextView) convertView.findViewById(R.id.txtprogress);
			holder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();  
		}
		
		holder.tv_name.setText(lists.get(position).productName);
		// Target and raised amounts go through Html.fromHtml, with the figure in a colored font
		// tag between fixed text. The raised figure is investTotal minus investSurplus.
		holder.tv_mubiaojine.setText(Html.fromHtml("目标金额<font color=#FD7363>"+CommonUtil.getNoZeroString(lists.get(position).investTotal)+"</font>元"));
		holder.tv_yichoujine.setText(Html.fromHtml("已筹<font color=#FD7363>"+CommonUtil.getNoZeroString((lists.get(position).investTotal-lists.get(position).investSurplus))+"</font>元"));
		double m = 0.0;
		// The percentage is computed only when investTotal is non-zero, which avoids dividing by
		// zero, and investSurplus does not exceed it; otherwise it stays 0. Example: a total of
		// 10000 and a surplus of 2500 give (7500 / 10000) * 100 = 75.
		if (lists.get(position).investTotal != 0.0 && !(lists.get(position).investTotal < lists.get(position).investSurplus)) {
			 m = ((lists.get(position).investTotal - lists.get(position).investSurplus) / lists.get(position).investTotal)*100;
		}
		// The int cast truncates, so 66.7 becomes 66 for both the bar and the label.
		holder.progress.setProgress((int) (m));
		holder.txtprogress.setText(((int)m)+"%");
		// Both branches set iv_end, so a recycled row never keeps an earlier row's end marker.
		// endState 1 shows it, and any other value makes it INVISIBLE.
		if (lists.get(position).endState == 1) {
			holder.iv_end.setVisibility(View.VISIBLE);
		}else {
			holder.iv_end.setVisibility(View.INVISIBLE);
		}

		// The loop keeps the tagList of the last Tag whose productType equals the category. With
		// no match, the grid is shown with an empty list.
		if (data != null) {
			it = new ArrayList<TagBean.TagItem>();
			item = new ArrayList<TagBean.TagItem>();
			for (int i = 0; i < data.size(); i++) {
				if ( data.get(i).productType == Integer.valueOf(lists.get(position).productCategory)) {
					System.out.println(">>>>>>>>>>.........qqqqq+"+ lists.get(position).productCategory);
					item = data.get(i).tagList;
					for (TagBean.TagItem tagItem : item) {
					}
				} 
			}
			it.clear();
			// Only positions 0 to 5 are checked, against flags tag1 to tag6, and an entry is kept
			// only when its flag equals 1. For example, tag2 = 1 alone keeps just entry 1.
			for (int j = 0; j < item.size(); j++) {
					if (j == 0 ) {
						if ( 1 == (lists.get(position).tag1)) {
							it.add(item.get(j));
						}
					}else if (j == 1 ) {
						if ( 1 == (lists.get(position).tag2)) {
							it.add(item.get(j));
						}
					}else if (j == 2 ) {
						if ( 1 == (lists.get(position).tag3)) {
							it.add(item.get(j));
						}
					}else if (j == 3 ) {
						if ( 1 == (lists.get(position).tag4)) {
							it.add(item.get(j));
						}
					}else if (j == 4 ) {
						if ( 1 == (lists.get(position).tag5)) {
							it.add(item.get(j));
						}
					}else if (j == 5 ) {
						if ( 1 == (lists.get(position).tag6)) {
							it.add(item.get(j));
						}
					}
			}
			// Each bind gets its own SamllTagsGridViewAdapter built from this row's filtered list.
			adapter = new SamllTagsGridViewAdapter(context,it);
			holder.gv_tags.setVisibility(View.VISIBLE);
			holder.gv_tags.setAdapter(adapter);
		}else {
			holder.gv_tags.setVisibility(View.GONE);
		}
		
		// The logo is loaded from the productLogo value into holder.iv by BitmapUtils.
		bitmapUtils.display(holder.iv, lists.get(position).productLogo);
		// A new listener is set on every bind, so the recycled row targets its current position.
		// It reads id and category from lists at click time and passes them as Integer extras
		// productId and categery.
		holder.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With any type other than 4, a tap on the row has no effect.
				if (type == 4) {
					Intent intent = new Intent(context, ProductDetailZhongChouActivity.class);
					intent.putExtra("productId", Integer.valueOf(lists.get(position).id));
					intent.putExtra("categery", Integer.valueOf(lists.get(position).productCategory));
					context.startActivity(intent);
					
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the views of one inflated row for reuse across binds.
	 */
	public final class ViewHolder {
		public ImageView iv;
		public TextView tv_name;
		public TextView tv_mubiaojine;
		public TextView tv_yichoujine;
		public ProgressBar progress;
		public TextView txtprogress; 
		public ImageView iv_end;
		public MyGridView gv_tags;
		public RelativeLayout rl;
	}	
}

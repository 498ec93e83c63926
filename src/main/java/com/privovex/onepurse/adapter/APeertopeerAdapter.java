/*
 * Binds a list of PeertopeerItem products to rows of the item_activity_per_1 layout for a
 * ListView. Each row's child views are cached in a ViewHolder stored as the row's tag, so recycled
 * rows skip the lookups. Each getView call fills the product text fields and toggles the end and
 * experience markers. It then builds that row's tag grid from the TagBean.Tag whose productType
 * matches the product's category, and wires the tv_lijitouzi button to open
 * ProductDetailNewActivity. Rows are reached only by position into lists, since getItem and
 * getItemId return fixed null and 0. The item, it and adapter fields are rewritten on every
 * getView call, so they hold only the last bound row's values.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.bean.PeertopeerItem;
import com.privovex.onepurse.bean.TagBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产配置---根据金融产品种类类型，展示listView---产品列表
 */
public class APeertopeerAdapter extends BaseAdapter {  
	private Context context;
	private LayoutInflater mInflater;
	private List<PeertopeerItem> lists;
	private int type;
	/**
	 * Tag definitions grouped by product type; when null, every row hides its tag grid instead of
	 * building one.
	 */
	private List<TagBean.Tag> data;
	private SamllTagsGridViewAdapter adapter;
	private List<TagBean.TagItem> item;
	private List<TagBean.TagItem> it;
	
	public APeertopeerAdapter(Context context, List<PeertopeerItem> lists,int type,List<TagBean.Tag> data) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.lists = lists;
		this.type = type; 
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// The row count follows lists directly, so lists must be non-null, and a change to it
		// shows only after notifyDataSetChanged.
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
		// A new row is inflated with a null parent and its views are looked up once; a recycled
		// row reuses the ViewHolder saved in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_activity_per_1,null);
			holder = new ViewHolder();  
            holder.tv_product_name = (TextView)convertView.findViewById(R.id.tv_product_name);
            holder.tv_product_plat_name = (TextView)convertView.findViewById(R.id.tv_product_plat_name);
            holder.tv_qitoujine = (TextView)convertView.findViewById(R.id.tv_qitoujine);
            holder.tv_nianhuashouyilv = (TextView)convertView.findViewById(R.id.tv_nianhuashouyilv);
            holder.tv_touziqixian = (TextView)convertView.findViewById(R.id.tv_touziqixian);
            holder.tv_lijitouzi = (TextView)convertView.findViewById(R.id.tv_lijitouzi);
            holder.iv_end = (ImageView)convertView.findViewById(R.id.iv_end);
            holder.gv_tags = (MyGridView)convertView.findViewById(R.id.gv_tags);
            holder.iv_tiyanbiao = (ImageView)convertView.findViewById(R.id.iv_tiyanbiao);
            holder.rl_platform = (RelativeLayout)convertView.findViewById(R.id.rl_platform);
			convertView.setTag(holder);
		}else {  
			holder = (ViewHolder)convertView.getTag();  
		}
		
		// Both branches set both views because rows are recycled. An experience product
		// (isExperience 1) shows iv_tiyanbiao and makes rl_platform INVISIBLE, which keeps its
		// space in the layout, while any other value restores the platform area.
		if (lists.get(position).isExperience == 1) {
			holder.iv_tiyanbiao.setVisibility(View.VISIBLE);
			holder.rl_platform.setVisibility(View.INVISIBLE);
		}else {
			holder.iv_tiyanbiao.setVisibility(View.GONE);
			holder.rl_platform.setVisibility(View.VISIBLE);
		}
		
		holder.tv_product_name.setText(lists.get(position).productName);   
		holder.tv_product_plat_name.setText(lists.get(position).platFormName);
		// The minimum amount goes through Html.fromHtml as a large black number, followed by the
		// unit text outside the font tag.
		holder.tv_qitoujine.setText(Html.fromHtml("<big><font color=#000000>"+CommonUtil.getNoZeroString(lists.get(position).investMinMoney)+"</font></big>元"));
		String s = "";
		// Equal rates print as one formatted value plus %, while different rates print both
		// values, each with %, joined by a hyphen.
		if (lists.get(position).minRate == lists.get(position).maxRate) {
			 s = CommonUtil.getNoZeroString(lists.get(position).minRate) + "%";
		}else {
			s = CommonUtil.getNoZeroString(lists.get(position).minRate)+"%" + "-"+CommonUtil.getNoZeroString(lists.get(position).maxRate)+"%";
		}
		holder.tv_nianhuashouyilv.setText(s);
		// Any duration below 1 shows the fixed 活期 label instead of a number; 1 or more shows the
		// formatted number followed by 天.
		if (lists.get(position).investDuration < 1) {
			holder.tv_touziqixian.setText(Html.fromHtml("<big><font color=#000000>活期</font></big>"));
		}else {
			holder.tv_touziqixian.setText(Html.fromHtml("<big><font color=#000000>"+CommonUtil.getNoZeroString(lists.get(position).investDuration)+"</font></big>天"));
		}
		// A new listener is attached on every bind, so a recycled button always opens the product
		// at this row's position. It reads category and id from lists at click time and passes
		// both as Integer extras named categery and productId.
		holder.tv_lijitouzi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailNewActivity.class);
				intent.putExtra("categery", Integer.valueOf(lists.get(position).productCategory));
				intent.putExtra("productId", Integer.valueOf(lists.get(position).id));
				context.startActivity(intent);
			}
		});
		// endState 1 shows iv_end and labels the button 查看详情; any other value hides the marker and
		// uses 立即投资. Both are reset on each bind for recycled rows.
		if (lists.get(position).endState == 1) {
			holder.iv_end.setVisibility(View.VISIBLE);
			holder.tv_lijitouzi.setText("查看详情");
		}else {
			holder.iv_end.setVisibility(View.INVISIBLE);
			holder.tv_lijitouzi.setText("立即投资");
		}
		holder.iv_end.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	             
			}
		});
		 
		// The loop takes the tagList of the Tag whose productType equals the product's category
		// and does not stop at a match, so with duplicates the last matching Tag wins. With no
		// match, item stays the fresh empty list and the grid is shown empty.
		if (data != null) {
			it = new ArrayList<TagBean.TagItem>();
			item = new ArrayList<TagBean.TagItem>();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).productType == Integer.valueOf(lists.get(position).productCategory)) {
					item = data.get(i).tagList;
				}
			}
			it.clear();
			// Positions 0 to 6 of tagList pair with flags tag1 to tag7, and an entry is kept only
			// when its flag is exactly 1; entries past index 6 are never shown. Example: a
			// five-entry tagList with tag1 = 1 and tag3 = 1 keeps entries 0 and 2.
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
				}else if (j == 6 ) {
					if ( 1 == (lists.get(position).tag7)) {
						it.add(item.get(j));
					}
				}
			}
			// A fresh SamllTagsGridViewAdapter is built for every bind from this row's filtered
			// list; the field keeps only the latest one.
			adapter = new SamllTagsGridViewAdapter(context,it);
			holder.gv_tags.setVisibility(View.VISIBLE);
			holder.gv_tags.setAdapter(adapter);
		}else {
			holder.gv_tags.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row, so later binds of that row reuse them.
	 */
	public final class ViewHolder {
       public TextView tv_product_name;
       public TextView tv_product_plat_name;
       public TextView tv_qitoujine;
       public TextView tv_nianhuashouyilv;
       public TextView tv_touziqixian;
       public TextView tv_lijitouzi;
       public ImageView iv_end;
       public MyGridView gv_tags;
       public ImageView iv_tiyanbiao;
       public RelativeLayout rl_platform;
    }
}

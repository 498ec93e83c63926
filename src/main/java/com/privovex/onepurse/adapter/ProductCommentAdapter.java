/*
 * Binds ProductComment entries to item_comment rows, showing the poster's name, the comment text,
 * an avatar and how long ago the comment was posted. Rows are reused through a tag-held
 * ViewHolder. The stored comment time is turned into a relative label by comparing it with the
 * current time in seconds. Avatars load through xUtils BitmapUtils when the icon address begins
 * with http; any other value shows the bundled default icon.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.ProductComment;
import com.privovex.onepurse.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ProductCommentAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	List<ProductComment> list;//评论列表
	private String backDate;//发评论的时间
	private long systDate;//系统当前时间
	/**
	 * These difference fields are overwritten on every getView call and carry nothing from one row
	 * to the next.
	 */
	private long dif;//系统时间与发评论时间的差值
	long day  ; //差的天数
	long hour ;//差的小时数
	long min ;//差的分钟数
	long seconds ;//差的秒数
	public ProductCommentAdapter(Context context , List<ProductComment> list){
		this.context=context;
		this.list=list;
		this.inflater= LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView==null){
			convertView =inflater.inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.txt_answerName=(TextView) convertView.findViewById(R.id.txt_answerName);
			holder.txt_answerTime=(TextView)convertView.findViewById(R.id.txt_answerTime);
			holder.txt_answerComment=(TextView)convertView.findViewById(R.id.txt_answerComment);
			holder.img_answerface=(CircleImageView)convertView.findViewById(R.id.img_answerface);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		systDate=(int) (System.currentTimeMillis()/1000);
		backDate=list.get(position).commentTime;//发评论的时间
		// commentTime must hold whole seconds since the epoch as decimal digits, because
		// Integer.parseInt throws on anything else; the difference is therefore in seconds.
		dif = systDate-Integer.parseInt(backDate);
		 day = dif/(60*60*24) ; //差的天数
		 hour = dif/3600 ;//差的小时数
		 min = dif/60 ;//差的分钟数
		 seconds = dif ;//差的秒数
		// Only the largest nonzero unit is shown. A difference of 7300 seconds gives day 0 and
		// hour 2, so the label reads 2 hours ago. A difference of zero or less, such as a time
		// ahead of the clock, falls through to the just-now text.
		if(day>0){
			backDate=day+"天前";
		}else if(hour>0){
			backDate=hour+"小时前";
		}else if(min>0){
			backDate=min+"分钟前";
		}else if(seconds>0){
			backDate=seconds+"秒前";
		}else{
			backDate="刚刚";
		}
		holder.txt_answerName.setText(list.get(position).webName);
		holder.txt_answerTime.setText(backDate);
		holder.txt_answerComment.setText(list.get(position).commentContent);
		BitmapUtils bu = new BitmapUtils(context);
		// isEmpty guards null and empty icons before startsWith is called. The else branch resets
		// the image so a recycled row never keeps another user's avatar.
		if (!TextUtils.isEmpty(list.get(position).userIcon) && list.get(position).userIcon.startsWith("http")) {
			bu.display(holder.img_answerface, list.get(position).userIcon);
		} else {
			holder.img_answerface.setImageResource(R.drawable.default_user_icon);
		}	
		return convertView;
	}
	
	public static class ViewHolder{
		public TextView txt_answerName;
		public TextView txt_answerTime;
		public TextView txt_praiseCount;
		public TextView txt_answerccount;
		public TextView txt_answerComment;
		public CircleImageView img_answerface;
	}
}

/*
 * Binds GoodFriendsBean entries into item_goodfriends rows, showing each friend's name and loading
 * their avatar into a circular image view. Tapping the cancel label only shows a short toast
 * message.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.GoodFriendsBean;
import com.privovex.onepurse.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class GoodFriendsAdapter extends BaseAdapter {
	Context context;
	List<GoodFriendsBean> list;
	LayoutInflater inflater;

	public GoodFriendsAdapter(Context context, List<GoodFriendsBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their views cached in a ViewHolder tag; recycled rows reuse
		// the cached views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_goodfriends, null);
			holder = new ViewHolder();
			holder.txt_friengName = (TextView) convertView
					.findViewById(R.id.txt_friengName);
			holder.txt_cancle_attention = (TextView) convertView
					.findViewById(R.id.txt_cancle_attention);
			holder.img_icon = (CircleImageView) convertView
					.findViewById(R.id.img_answerface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt_friengName.setText(list.get(position).firend_Name);
		// A BitmapUtils is created on each bind, and friend_Icon is passed to it without the empty
		// or "http" check used elsewhere.
		BitmapUtils bu = new BitmapUtils(context);
		bu.display(holder.img_icon, list.get(position).friend_Icon);
		
		// The listener is replaced on every bind; since it uses only context, it acts the same for
		// every row.
		holder.txt_cancle_attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "取消关注操作", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView txt_friengName;
		public CircleImageView img_icon;
		public TextView txt_cancle_attention;
	}
}

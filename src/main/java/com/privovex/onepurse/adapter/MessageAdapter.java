/*
 * Binds message beans to rows of title, content and push time, and makes each row open the detail
 * screen for its message. Rows reuse a tagged ViewHolder. The click listener is replaced on every
 * bind, so a recycled row opens the message now at its position.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.MsgDetailActivity;
import com.privovex.onepurse.bean.MsgBean;
import com.privovex.onepurse.utils.DateUtils;

import java.util.List;

/**
 * 消息列表：标题、摘要、推送时间；点击一行打开该消息详情。
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<MsgBean> lists;

	public MessageAdapter(Context context, List<MsgBean> lists) {
		this.context = context;
		this.lists = lists;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message, null);
			holder = new ViewHolder();
			holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
			holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
			holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgBean item = lists.get(position);
		holder.tv_message_title.setText(item.title);
		holder.tv_message_content.setText(item.content);
		// pushTime is turned into display text by DateUtils.getTimeTomm.
		holder.tv_message_time.setText(DateUtils.getTimeTomm(item.pushTime));
		// The listener covers the whole row, not just one text view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MsgDetailActivity reads getIntExtra("msgId"); the bean carries the id as text.
				Intent intent = new Intent(context, MsgDetailActivity.class);
				// The item is read again from the shared list at click time, so if the list has
				// changed since the bind, the message now at that position is opened.
				intent.putExtra("msgId", Integer.parseInt(lists.get(position).iD));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_message_title;
		TextView tv_message_content;
		TextView tv_message_time;
	}
}

/*
 * Binds each PeertopeerItem in the given list to a row inflated from item_view_peer_to_peer,
 * filling text labels and a round progress bar. getView inflates a row only when no recycled view
 * is offered. It caches the row's child views in a ViewHolder kept as the view's tag, so later
 * binds skip findViewById. The list is held by reference, so changes made to it show up once the
 * adapter is notified.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.PeertopeerItem;
import com.privovex.onepurse.view.RoundProgressBar;

import java.util.List;

public class PeertopeerAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<PeertopeerItem> lists ;
	private Context context;

	public PeertopeerAdapter(Context context , List<PeertopeerItem> lists){
		this.context = context ;
		this.mInflater = LayoutInflater.from(context);
		this.lists=lists;
	}
	@Override
	public int getCount() {
		// Row count is read straight from the shared list on each call, so it follows any change
		// to that list.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// children are cached; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_view_peer_to_peer,null);
			holder = new ViewHolder();
			holder.productID=(TextView)convertView.findViewById(R.id.productID);
			holder.productName=(TextView)convertView.findViewById(R.id.productName);
			holder.productPlatform=(TextView)convertView.findViewById(R.id.productPlatform);
			holder.productRate=(TextView)convertView.findViewById(R.id.productRate);
			holder.peopleNum=(TextView)convertView.findViewById(R.id.peopleNum);
			holder.deadLine=(TextView)convertView.findViewById(R.id.deadLine);
			holder.salesAmount=(TextView)convertView.findViewById(R.id.salesAmount);
			holder.progress=(RoundProgressBar)convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int temp;
		holder.productID.setText(""+lists.get(position).id);//projectID
		holder.productName.setText(""+lists.get(position).productName);//name
		// platform name
		System.out.println(">>>>>>平台名称>>>>>>platformNmae;:"+lists.get(position).platFormName);
		holder.productPlatform.setText(lists.get(position).platFormName);
		holder.productRate.setText(lists.get(position).rate+"%");//Rate 总利率
		holder.peopleNum.setText(lists.get(position).investPeopleNumber+"人已投");//peopleNumber已投的人数
		holder.deadLine.setText(lists.get(position).investDuration+"天期限");//investDeadline
		holder.salesAmount.setText(lists.get(position).investMinMoney+"起购");//minAmount 最小投额
		//总额-剩余 investTotal  -Surplus
		if(lists.get(position).investTotal<=0){
			temp=0 ;
		}else{
			temp=(int)((lists.get(position).investTotal-lists.get(position).investSurplus)*100/lists.get(position).investTotal);
			if(temp<=0){
				temp=0;
			}
		} 
		holder.progress.setProgress(temp);
		return convertView;
	}
	/**
	 * Holds the child views of one inflated row so a recycled row can be rebound without searching
	 * its view tree again.
	 */
	public final class ViewHolder {
		public TextView productID;
		public TextView productName;
		public TextView productPlatform;
		public TextView productRate;
		public TextView peopleNum;
		public TextView deadLine;
		public TextView salesAmount;
		public RoundProgressBar progress;
	}
}

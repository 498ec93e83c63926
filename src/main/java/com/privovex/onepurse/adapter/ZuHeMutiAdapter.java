/*
 * Fills list rows from ZuheMutiBean items and decides where each row's follow button leads.
 * getView reuses rows through ViewHolder and picks the rate caption and the two amount columns
 * from productType. It then wires the button in one of three ways. A productID of 0 opens
 * LazyModeActivity. An ended product (endState 1) shows a confirm popup built by
 * createPopupWindowDialog, which leads to a detail screen. Otherwise, login, bank-card and
 * pay-password flags from the "user_info" preferences are checked in that order before
 * PurchaseOthersActivity opens.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.BindBankActivity;
import com.privovex.onepurse.activity.LazyModeActivity;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.activity.PayPasswordFindBackActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.activity.PurchaseOthersActivity;
import com.privovex.onepurse.bean.ZuheMutiBean;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ZuHeMutiAdapter extends BaseAdapter {
	/**
	 * Held by reference as passed in; getCount, getView and the popup's confirm handler all read
	 * it live, so changes the caller makes later are seen.
	 */
	private List<ZuheMutiBean>lists;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Most recent popup made by createPopupWindowDialog; the caller must build it before calling
	 * showAtLocation, and both popup buttons dismiss whatever this field holds when tapped.
	 */
	private PopupWindow popupwindow_dialog;
	private SharedPreferences sp;
	/**
	 * Re-read from sp on every purchase tap rather than cached, so a login that happens after the
	 * list is built is seen.
	 */
	private boolean isLogin;

	public ZuHeMutiAdapter(Context context, List<ZuheMutiBean> lists) {
		
		this.lists = lists;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		sp=context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the bean; code needing the bean
		// indexes lists with it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listeners below can capture this row's bean and position.
		final ZuheMutiBean bean = lists.get(position);
		View view;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.zuhe_item_wangdai, null);
			holder = new ViewHolder();
			holder.tv_platform_name = (TextView) view.findViewById(R.id.tv_platform_name);
			holder.tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);

			holder.tv_nianhua = (TextView) view.findViewById(R.id.tv_nianhua);
			holder.tv_nianhua_below = (TextView) view.findViewById(R.id.tv_nianhua_below);
			holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
			holder.tv_money_below = (TextView) view.findViewById(R.id.tv_money_below);
			holder.tv_total = (TextView) view.findViewById(R.id.tv_total);
			holder.tv_total_below = (TextView) view.findViewById(R.id.tv_total_below);
			holder.tv_enter = (TextView) view.findViewById(R.id.tv_enter);
			holder.iv_show = (ImageView) view.findViewById(R.id.iv_show);
			
			view.setTag(holder);
		}
		holder.tv_platform_name.setText("[ "+bean.platFormName+" ]");
		
		
		holder.tv_nianhua.setText(String.valueOf(bean.rate));
		// Stays null for product types no branch matches; setText(null) then empties the caption,
		// so a recycled row keeps no old text.
		Spanned show=null;
		if(bean.productType==1||bean.productType==2){
			// A duration of zero or less gets the open-ended "活期" suffix; 30, for example, gives
			// "%年化收益率/30天", with the "%" coloured #57BFFF.
			if(bean.investDuration<=0){
				 show = Html.fromHtml("<font color='#57BFFF'>%</font>年化收益率/活期");
			}else{
				 show = Html.fromHtml("<font color='#57BFFF'>%</font>年化收益率/"+bean.investDuration+"天");
			}
			holder.tv_product_name.setText(bean.productName);
			// "######0.00" keeps at least one integer digit, exactly two decimals and no grouping,
			// e.g. 1234.5 becomes "1234.50" and 0.456 becomes "0.46".
			holder.tv_money.setText(new DecimalFormat("######0.00").format(bean.amount));
			holder.tv_money_below.setText("投资额（"+bean.amountUnit+"）");
			holder.tv_total.setText(new DecimalFormat("######0.00").format(bean.nowAmount));
			holder.tv_total_below.setText("待收本息（"+bean.nowAmountUnit+"）");
		}else if(bean.productType==3||bean.productType==6){
			show = Html.fromHtml("<font color='#57BFFF'>%</font>盈亏率");
			holder.tv_product_name.setText(bean.productName+"("+bean.productCode+")");
			holder.tv_money.setText(new DecimalFormat("######0.00").format(bean.amount));
			holder.tv_money_below.setText("买入市值（"+bean.amountUnit+"）");
			holder.tv_total.setText(new DecimalFormat("######0.00").format(bean.nowAmount));
			holder.tv_total_below.setText("当前市值（"+bean.nowAmountUnit+"）");
		}
		else if(bean.productType==4){
			show = Html.fromHtml("<font color='#57BFFF'>%</font>盈亏率");
			holder.tv_product_name.setText(bean.productName);
			holder.tv_money.setText(new DecimalFormat("######0.00").format(bean.amount));
			holder.tv_money_below.setText("投资金额（"+bean.amountUnit+"）");
			holder.tv_total.setText(new DecimalFormat("######0.00").format(bean.nowPrice));
			holder.tv_total_below.setText("当前估值（"+bean.nowAmountUnit+"）");
		}
		else{
			holder.tv_product_name.setText(bean.productName);
			holder.tv_money.setText("");
			holder.tv_money_below.setText("");
			holder.tv_total.setText("");
			holder.tv_total_below.setText("");
		}
		holder.tv_nianhua_below.setText(show);
		// Both branches set the same button text but a different icon, and each assigns a fresh
		// listener that replaces the one from the row's earlier use.
		if (bean.productID == 0) {
			holder.tv_enter.setText("我要跟单");
			holder.iv_show.setImageResource(R.drawable.iv_zuhe_icon_jiyibi);
			holder.tv_enter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,LazyModeActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			holder.tv_enter.setText("我要跟单");
			holder.iv_show.setImageResource(R.drawable.iv_zuhe_icon_default);
			holder.tv_enter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An ended product cannot be bought, so the tap offers its detail screen
					// through a popup instead.
					if(bean.endState==(1)){//已结束
						createPopupWindowDialog(position);
						// createPopupWindowDialog must run first because it assigns the
						// popup_dialog field that is shown here.
						popupwindow_dialog.showAtLocation(v, Gravity.CENTER, 0, 0);
					}else{//未结束 携带productId信息给商品购买界面
						// The checks run in a fixed order: a logged-out user is sent to login
						// before bank card or pay password are checked. A flag counts as set only
						// when stored as "1"; a missing value defaults to "0".
						isLogin = sp.getBoolean("isLogin", false);
						if (isLogin) {
							String hasBankCard = sp.getString("hasBankCard", "0");
							if ("1".equals(hasBankCard)) {
								String hasPayPwd = sp.getString("hasPayPwd", "0");
								if ("1".equals(hasPayPwd)) {
									System.out.println(">>> productId>>>>>" + bean.productID);
									Intent intent = new Intent(context, PurchaseOthersActivity.class);
									intent.putExtra("productId", bean.productID);
									context.startActivity(intent);
									
								} else {
									Toast.makeText(context, "请先设置支付密码", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(context, PayPasswordFindBackActivity.class);
									context.startActivity(intent);
								}

							} else {
								Toast.makeText(context, "请先绑定银行卡", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context, BindBankActivity.class);
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}
				}
			});
		}
		return view;
	}

	class ViewHolder {
		public TextView tv_platform_name;
		public TextView tv_product_name;
		public TextView tv_nianhua;
		public TextView tv_nianhua_below;
		public TextView tv_money;
		public TextView tv_money_below;
		public TextView tv_total;
		public TextView tv_total_below;
		public TextView tv_enter;
		public ImageView iv_show;
	}
	/**
	 * Builds a new full-screen confirm popup on every call and stores it in popupwindow_dialog;
	 * the caller shows it. Cancel only dismisses the popup, while confirm opens a detail screen
	 * for the item at position.
	 */
	protected void createPopupWindowDialog(final int position) {
		View view=View.inflate(context, R.layout.pop_dialogsure, null);
		popupwindow_dialog=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupwindow_dialog.setAnimationStyle(R.style.mypopwindow_anim_style);
		TextView txt_changtishi= (TextView) view.findViewById(R.id.txt_changtishi);
		txt_changtishi.setText("该产品已结束，无法进行投资，是否查看详情？");
		TextView tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		TextView tv_dialog_sure = (TextView) view.findViewById(R.id.tv_dialog_sure);
		tv_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭dialog
				popupwindow_dialog.dismiss();
			}
		});
		tv_dialog_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到产品详情界面
				int category = lists.get(position).productType;
				// Type 5 and type 4 each have their own detail activity, and every other type goes
				// to ProductDetailNewActivity; all three receive the same "productId" and
				// "categery" extras.
				if (5 == category) {
					Intent intent = new Intent(context, ProductDetailShangPinActivity.class);
					intent.putExtra("productId", lists.get(position).productID);
					intent.putExtra("categery", lists.get(position).productType);
					context.startActivity(intent);

				} else if (4 == category) {
					Intent intent = new Intent(context, ProductDetailZhongChouActivity.class);
					intent.putExtra("productId", lists.get(position).productID);
					intent.putExtra("categery", lists.get(position).productType);
					context.startActivity(intent);
				} else {
					// 跳转到新版产品详情界面
					Intent intent = new Intent(context, ProductDetailNewActivity.class);
					intent.putExtra("productId", lists.get(position).productID);
					intent.putExtra("categery", lists.get(position).productType);
					context.startActivity(intent);
				}
				// Dismissed only after startActivity, whichever branch ran.
				popupwindow_dialog.dismiss();
			}
		});
		
	}
}

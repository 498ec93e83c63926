/*
 * Backs a list of feed rows, each showing another user's purchase, and lets the reader follow that
 * purchase. Rows use one of three layouts picked from SquareViewBean.productType: finance products
 * (1, 2, 3, 6), goods (5), and crowdfunding (4 and the fixed -1 entry). getItemViewType maps each
 * type to one of three recycle slots, so a recycled view always has the holder class that getView
 * expects. getView fills the row and attaches click handlers that open user records, product
 * details or a purchase screen. Purchase clicks first pass the login, bank-card and
 * payment-password flags in the "user_info" preferences, via followOrder or the inline copy for
 * type -1.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.BindBankActivity;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.activity.PayPasswordFindBackActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.activity.PurchaseEntrustActivity;
import com.privovex.onepurse.activity.PurchaseOthersActivity;
import com.privovex.onepurse.activity.PurchaseShangPinActivity;
import com.privovex.onepurse.activity.ShowRecordActivity;
import com.privovex.onepurse.activity.ShowRecordMysteriousActivity;
import com.privovex.onepurse.bean.SquareViewBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.MyyImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SquareViewAdapter extends BaseAdapter {
	/**
	 * The context is used for inflating, toasts and every startActivity call, and the list is read
	 * live by row click handlers.
	 */
	public Context context;
	public List<SquareViewBean> lists;
	/**
	 * One BitmapUtils instance loads every URL image shown by this adapter: avatars, logos and
	 * goods pictures.
	 */
	public BitmapUtils bitmapUtils;

	public SquareViewAdapter(Context context, List<SquareViewBean> lists) {
		this.context = context;
		this.lists = lists;
		bitmapUtils=new BitmapUtils(context);		
	}

	@Override
	public int getCount() {
		// The list must be non-null, and its size is the row count the ListView asks for.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an item if the list is reordered.
		return position;
	}
	/**
	 * Both fields are shared by getView, the click handlers and followOrder. Each path reloads
	 * them from "user_info" before reading, so a stale value from an earlier row is never used.
	 */
	private boolean isLogin;
	private SharedPreferences sp;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1=null;
		ViewHolder2 holder2=null;
		ViewHolder3 holder3=null;
		// The preferences are read again for every row, so a login that happens while the list is
		// shown is seen on the next bind.
		sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		isLogin=sp.getBoolean("isLogin", false);
		System.out.println(">>>position oooo>>>>"+position);
		final SquareViewBean bean = (SquareViewBean) getItem(position);
		// The amount and minimum investment are formatted once, before choosing the layout. All
		// three layouts use the price, and only the finance layout uses the minimum.
		double  dou_price=bean.newsContent.amount;
		String str_price=CommonUtil.getNoZeroString(dou_price);
		double  dou_qitoujine=bean.newsContent.investMinMoney;
		String str_qitoujine=CommonUtil.getNoZeroString(dou_qitoujine);

		// A new row is inflated only when nothing is recycled. The holder caches its child views
		// in the tag, so later binds skip findViewById.
		if (convertView==null) {
			// A productType in none of these three groups gets no layout here, so no holder is
			// created for it.
			if (bean.productType==1||bean.productType==2||bean.productType==3||bean.productType==6) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_guangchang_1, null);
				holder1=new ViewHolder1();
				holder1.iv_icon=(MyyImageView) convertView.findViewById(R.id.iv_icon);
				holder1.tv_nickName=(TextView) convertView.findViewById(R.id.tv_nickName);
				holder1.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
				holder1.tv_productName=(TextView) convertView.findViewById(R.id.tv_productName);
				holder1.iv_show=(ImageView) convertView.findViewById(R.id.iv_show);
				holder1.tv_nianhuashouyilv=(TextView) convertView.findViewById(R.id.tv_nianhuashouyilv);
				holder1.tv_qitoujine=(TextView) convertView.findViewById(R.id.tv_qitoujine);
				holder1.tv_touziqixian=(TextView) convertView.findViewById(R.id.tv_touziqixian);
				holder1.tv_shijian=(TextView) convertView.findViewById(R.id.tv_shijian);
				holder1.txt_guangchang1_follows = (TextView) convertView.findViewById(R.id.txt_guangchang1_follows);
				holder1.rela_guangchang1 = (RelativeLayout) convertView.findViewById(R.id.rela_guangchang1);
				holder1.iv_endstate=(ImageView) convertView.findViewById(R.id.iv_endstate);
				convertView.setTag(holder1);
			}else if (bean.productType==5) {                       //商品
				convertView=LayoutInflater.from(context).inflate(R.layout.item_guangchang_2, null);
				holder2=new ViewHolder2();
				holder2.iv_icon=(MyyImageView) convertView.findViewById(R.id.iv_icon);
				holder2.tv_nickName=(TextView) convertView.findViewById(R.id.tv_nickName);
				holder2.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
				holder2.tv_productName=(TextView) convertView.findViewById(R.id.tv_productName);
				holder2.tv_shijian=(TextView) convertView.findViewById(R.id.tv_shijian);
				holder2.iv_show1=(ImageView) convertView.findViewById(R.id.iv_show1);
				holder2.iv_show2=(ImageView) convertView.findViewById(R.id.iv_show2);
				holder2.iv_show3=(ImageView) convertView.findViewById(R.id.iv_show3);
				holder2.txt_guangchang2_follows = (TextView) convertView.findViewById(R.id.txt_guangchang2_follows);
				holder2.rela_guangchang2 = (RelativeLayout) convertView.findViewById(R.id.rela_guangchang2);
				holder2.iv_endstate=(ImageView) convertView.findViewById(R.id.iv_endstate);
				convertView.setTag(holder2);
			}else if (bean.productType==-1||bean.productType==4) {               			//众筹
				convertView=LayoutInflater.from(context).inflate(R.layout.item_guangchang_3, null);
				holder3=new ViewHolder3();
				holder3.iv_icon=(MyyImageView) convertView.findViewById(R.id.iv_icon);
				holder3.tv_nickName=(TextView) convertView.findViewById(R.id.tv_nickName);
				holder3.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
				holder3.tv_productName=(TextView) convertView.findViewById(R.id.tv_productName);
				holder3.iv_show=(ImageView) convertView.findViewById(R.id.iv_show);
				holder3.tv_shijian=(TextView) convertView.findViewById(R.id.tv_shijian);
				holder3.tv_summery=(TextView) convertView.findViewById(R.id.tv_summery);
				holder3.txt_guangchang3_follows=(TextView) convertView.findViewById(R.id.txt_guangchang3_follows);
				holder3.rela_guangchang3=(RelativeLayout) convertView.findViewById(R.id.rela_guangchang3);
				holder3.iv_endstate=(ImageView) convertView.findViewById(R.id.iv_endstate);
				convertView.setTag(holder3);
			}
		}
		else{ //convertView有值（即不等于null）
			// The ListView passes back only a view from the same recycle slot that getItemViewType
			// gave this position, so casting the tag to the group's holder matches the layout
			// inflated for that slot.
			if (bean.productType==1||bean.productType==2||bean.productType==3||bean.productType==6) {
				holder1=(ViewHolder1) convertView.getTag();
			}else if (bean.productType==5) {                       //商品
				holder2=(ViewHolder2) convertView.getTag();
			}else if (bean.productType==-1||bean.productType==4) {               			//众筹
				holder3=(ViewHolder3) convertView.getTag();
			}
		}
		if (bean.productType==1||bean.productType==2||bean.productType==3||bean.productType==6) {
			// Avatar choice: isShowOrder == 1 always shows the mysterious drawable, and the real
			// icon is never loaded. Otherwise a non-empty icon starting with "http" is fetched.
			// Null, empty or other values fall back to the default avatar.
			if (bean.isShowOrder == 1) {
				holder1.iv_icon.setImageResource(R.drawable.mysterious);
			}else if(!TextUtils.isEmpty(bean.icon) && bean.icon.startsWith("http")){
				bitmapUtils.display(holder1.iv_icon, bean.icon);
			}else{
				holder1.iv_icon.setImageResource(R.drawable.default_user_icon);
			}
			// Avatar and nickname clicks both open the poster's record screen, with the same
			// userid and from="guangchang" extras. Hidden posters get the mysterious variant.
			holder1.iv_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bean.isShowOrder == 1){
						Intent intent = new Intent(context,ShowRecordMysteriousActivity.class);
						intent.putExtra("userid", bean.userID);
						intent.putExtra("from", "guangchang");
						context.startActivity(intent);//显示他人投资记录界面
					}else{
						Intent intent = new Intent(context,ShowRecordActivity.class);
						intent.putExtra("userid", bean.userID);
						intent.putExtra("from", "guangchang");
						context.startActivity(intent);//显示他人投资记录界面
					}
				}
			});
			holder1.tv_nickName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bean.isShowOrder == 1){
						Intent intent = new Intent(context,ShowRecordMysteriousActivity.class);
						intent.putExtra("userid", bean.userID);
						intent.putExtra("from", "guangchang");
						context.startActivity(intent);//显示他人投资记录界面
					}else{
						Intent intent = new Intent(context,ShowRecordActivity.class);
						intent.putExtra("userid", bean.userID);
						intent.putExtra("from", "guangchang");
						context.startActivity(intent);//显示他人投资记录界面
					}
				}
			});
			holder1.tv_nickName.setText(bean.webName);
			// The price text is HTML, so only the amount is colored. It reads "花<amount>元购买了"
			// before the product name.
			holder1.tv_price.setText(Html.fromHtml("花<font color=#FD7363>"
					+ str_price
					+ "</font>元购买了"));
			holder1.tv_productName.setText(bean.newsContent.productName);
			bitmapUtils.display(holder1.iv_show, bean.newsContent.logoUrl);
			// The rate shows a single value when minRate is not below maxRate. For example min 6
			// and max 6 shows only 6%, while min 5 and max 8 shows the two formatted values joined
			// as "5%-8%".
			if(bean.newsContent.minRate>bean.newsContent.maxRate || bean.newsContent.minRate==bean.newsContent.maxRate){
				holder1.tv_nianhuashouyilv.setText(Html.fromHtml("年化收益率：<font color=#FD7363>"
						+ CommonUtil.getNoZeroString(bean.newsContent.maxRate)
						+ "%"
						+ "</font>"));
			}else {
				holder1.tv_nianhuashouyilv.setText(Html.fromHtml("年化收益率：<font color=#FD7363>"
						+ CommonUtil.getNoZeroString(bean.newsContent.minRate)
						+ "%-"
						+ CommonUtil.getNoZeroString(bean.newsContent.maxRate)
						+ "%"
						+ "</font>"));
			}
			holder1.tv_qitoujine.setText(Html.fromHtml("起投金额：<font color=#FD7363>"
					+ str_qitoujine
					+ "</font>元"));
			// A zero or negative investDuration shows the demand label 活期 and no day count. For
			// example 0 shows 活期, and 30 shows 30 followed by 天.
			if (bean.newsContent.investDuration<=0) {
				holder1.tv_touziqixian.setText(Html.fromHtml("投资期限：<font color=#FD7363>活期</font>"));
			}else
			{holder1.tv_touziqixian.setText(Html.fromHtml("投资期限：<font color=#FD7363>"
					+ CommonUtil.getNoZeroString(bean.newsContent.investDuration)
					+ "</font>天"));
			}
			// endState is compared as a string and must be non-null here. "0" shows the follow
			// button and hides the ended badge, and every other value does the reverse. Both views
			// are set on each branch because the row may be recycled with the opposite state.
			if (bean.endState.equals("0")) {        //进行中
				holder1.txt_guangchang1_follows.setVisibility(View.VISIBLE);
				holder1.iv_endstate.setVisibility(View.GONE);
			}else{ //已结束
				holder1.txt_guangchang1_follows.setVisibility(View.GONE);
				holder1.iv_endstate.setVisibility(View.VISIBLE);
			}
			holder1.rela_guangchang1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Product ids -1 and 0 mark items without a detail page, so the click is
					// ignored. The item is read from the list when the click happens, not when the
					// row is bound.
					if (lists.get(position).newsContent.productID==-1
							||lists.get(position).newsContent.productID==0) {
						//无效的商品ID，不响应
					}else {
						
						Intent intent=new Intent(context,ProductDetailNewActivity.class);
						intent.putExtra("productId", lists.get(position).newsContent.productID);
						intent.putExtra("categery",lists.get(position).productType);
						System.out.println(">>>pidooo>>>"+lists.get(position).newsContent.productID);
						context.startActivity(intent);
					}
					
				}
			});
			// createTime is turned into display text by DateUtils.convertTimeToFormat.
			holder1.tv_shijian.setText(DateUtils.convertTimeToFormat(bean.createTime));
			//关注  立刻购买
			holder1.txt_guangchang1_follows.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.println(">>>>>>>>>>........isisisisilogin1:");
					// Finance rows buy through PurchaseOthersActivity, after the checks in
					// followOrder pass.
					followOrder(bean,PurchaseOthersActivity.class);
				}
			});
		}else 
			if (bean.productType==5) { //商品
				if (bean.isShowOrder == 1) {
					holder2.iv_icon.setImageResource(R.drawable.mysterious);
				}else if(!TextUtils.isEmpty(bean.icon) && bean.icon.startsWith("http")){
					bitmapUtils.display(holder2.iv_icon, bean.icon);
				}else{
					holder2.iv_icon.setImageResource(R.drawable.default_user_icon);
				}
				if (bean.endState.equals("0")) {        //进行中
					holder2.txt_guangchang2_follows.setVisibility(View.VISIBLE);
					holder2.iv_endstate.setVisibility(View.GONE);
				}else{ //已结束
					holder2.txt_guangchang2_follows.setVisibility(View.GONE);
					holder2.iv_endstate.setVisibility(View.VISIBLE);
				}
				
				holder2.iv_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.isShowOrder == 1){
							Intent intent = new Intent(context,ShowRecordMysteriousActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}else{
							Intent intent = new Intent(context,ShowRecordActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}
					}
				});
				holder2.tv_nickName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.isShowOrder == 1){
							Intent intent = new Intent(context,ShowRecordMysteriousActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}else{
							Intent intent = new Intent(context,ShowRecordActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}
					}
				});
				holder2.tv_nickName.setText(bean.webName);
				holder2.tv_price.setText(Html.fromHtml("花<font color=#FD7363>"
						+ str_price
						+ "</font>元购买了"));
				holder2.tv_productName.setText(bean.newsContent.productName);
				holder2.rela_guangchang2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Goods rows open the goods detail screen without checking the id, unlike
						// finance rows. The extra key "categery" is spelled as the receiving
						// screens read it.
						Intent intent=new Intent(context,ProductDetailShangPinActivity.class);
						intent.putExtra("productId", lists.get(position).newsContent.productID);
						intent.putExtra("categery",lists.get(position).productType);
						System.out.println(">>>pidooo>>>"+lists.get(position).newsContent.productID);
						context.startActivity(intent);
					}
				});
				// All three thumbnails are cleared first. A recycled row may still hold pictures
				// from an earlier item that had more images than this one.
				holder2.iv_show1.setImageDrawable(null);
				holder2.iv_show2.setImageDrawable(null);
				holder2.iv_show3.setImageDrawable(null);
				// Only a non-null, non-empty image list is drawn, filling slots in order. For
				// example two URLs fill show1 and show2 and leave show3 blank, and five URLs fill
				// only the first three slots.
				if (bean.newsContent.productImage!=null
						&&bean.newsContent.productImage.size()>0
						&&(bean.newsContent.productImage.size())!=0) {
					if (bean.newsContent.productImage.size()==1) {
						bitmapUtils.display(holder2.iv_show1, bean.newsContent.productImage.get(0));
					}else if(bean.newsContent.productImage.size()==2){
						bitmapUtils.display(holder2.iv_show1, bean.newsContent.productImage.get(0));
						bitmapUtils.display(holder2.iv_show2, bean.newsContent.productImage.get(1));
					}  else if(bean.newsContent.productImage.size()==3){
						bitmapUtils.display(holder2.iv_show1, bean.newsContent.productImage.get(0));
						bitmapUtils.display(holder2.iv_show2, bean.newsContent.productImage.get(1));
						bitmapUtils.display(holder2.iv_show3, bean.newsContent.productImage.get(2));
					}  else{ //多于三张时只显示前三张
					bitmapUtils.display(holder2.iv_show1, bean.newsContent.productImage.get(0));
					bitmapUtils.display(holder2.iv_show2, bean.newsContent.productImage.get(1));
					bitmapUtils.display(holder2.iv_show3, bean.newsContent.productImage.get(2));
				}
			}
			holder2.tv_shijian.setText(DateUtils.convertTimeToFormat(bean.createTime));
			//关注  立刻购买
			holder2.txt_guangchang2_follows.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					System.out.println(">>>>>>>>>>........isisisisilogin2:");
					// Goods rows buy through PurchaseShangPinActivity, after the checks in
					// followOrder pass.
					followOrder(bean,PurchaseShangPinActivity.class);
				}
			});
		}else 
			if (bean.productType==-1||bean.productType==4) {//众筹
				if (bean.isShowOrder == 1) {
					holder3.iv_icon.setImageResource(R.drawable.mysterious);
				}else if(!TextUtils.isEmpty(bean.icon) && bean.icon.startsWith("http")){
					bitmapUtils.display(holder3.iv_icon, bean.icon);
				}else{
					holder3.iv_icon.setImageResource(R.drawable.default_user_icon);
				}
				holder3.iv_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.isShowOrder == 1){
							Intent intent = new Intent(context,ShowRecordMysteriousActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}else{
							Intent intent = new Intent(context,ShowRecordActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}
					}
				});
				holder3.tv_nickName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.isShowOrder == 1){
							Intent intent = new Intent(context,ShowRecordMysteriousActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}else{
							Intent intent = new Intent(context,ShowRecordActivity.class);
							intent.putExtra("userid", bean.userID);
							intent.putExtra("from", "guangchang");
							context.startActivity(intent);//显示他人投资记录界面
						}
					}
				});
				holder3.tv_nickName.setText(bean.webName);
				holder3.tv_price.setText(Html.fromHtml("花<font color=#FD7363>"
						+ str_price
						+ "</font>元购买了"));
				holder3.tv_productName.setText(bean.newsContent.productName);
				// Type -1 is a fixed entry rather than a bought product. It always looks active,
				// uses local text and icon, and skips endState, the logo URL and the detail page.
				if (bean.productType==-1) {
					holder3.iv_endstate.setVisibility(View.GONE);
					holder3.txt_guangchang3_follows.setVisibility(View.VISIBLE);
					// The summary line here is fixed text about a voice-button errand feature. It
					// is not taken from the bean.
					holder3.tv_summery.setText("按下语音按钮即可享用我们全球首创的金融跑腿功能。");
					holder3.iv_show.setImageResource(R.drawable.my_icon);
					// A no-op listener still replaces any detail-page listener left on a recycled
					// row of the same slot.
					holder3.rela_guangchang3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							//DO NOTHING
						}
					});
					holder3.txt_guangchang3_follows.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							System.out.println(">>>>>>>>>>........isisisisilogin3:");
							// This mirrors followOrder's three gates, but on success it opens
							// PurchaseEntrustActivity. That screen gets webName, productOrderID
							// and from="guangchang" instead of a productId.
							isLogin = sp.getBoolean("isLogin", false);
							if (!isLogin) {
								Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);
							} else {
								// Missing preference keys default to "0", so a user with no stored
								// flags is sent to bind a card before the payment-password check.
								String hasBankCard = sp.getString("hasBankCard",
										"0");
								if ("1".equals(hasBankCard)) {
									String hasPayPwd = sp.getString(
											"hasPayPwd", "0");
									if ("1".equals(hasPayPwd)) {
										Intent intent = new Intent(context,
												PurchaseEntrustActivity.class);
										intent.putExtra("webName",
												bean.webName);
										intent.putExtra("productOrderID",
												bean.productOrderID);
										intent.putExtra("from", "guangchang");
										context.startActivity(intent);
									} else {
										Toast.makeText(context, "请先设置支付密码",
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(context,
												PayPasswordFindBackActivity.class);
										context.startActivity(intent);
									}
								} else {
									Toast.makeText(context, "请先绑定银行卡",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(context,
											BindBankActivity.class);
									context.startActivity(intent);
								}
							}
						}
					});
				}else {
					// Type 4 crowdfunding rows use the same active or ended toggle as the other
					// layouts, with their own follow button and badge.
					if (bean.endState.equals("0")) {        //正在众筹
						holder3.txt_guangchang3_follows.setVisibility(View.VISIBLE);
						holder3.iv_endstate.setVisibility(View.GONE);
					}else{ //众筹结束
						holder3.txt_guangchang3_follows.setVisibility(View.GONE);
						holder3.iv_endstate.setVisibility(View.VISIBLE);
					}

					// 众筹
					holder3.tv_summery.setText(bean.newsContent.produtNote);
					// The logo and note both come from newsContent. The row click opens the
					// crowdfunding detail screen for the id read when the click happens.
					bitmapUtils.display(holder3.iv_show, bean.newsContent.logoUrl);
					holder3.rela_guangchang3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(context,ProductDetailZhongChouActivity.class);
							intent.putExtra("productId", lists.get(position).newsContent.productID);
							intent.putExtra("categery",lists.get(position).productType);
							System.out.println(">>>pidooo>>>"+lists.get(position).newsContent.productID);
							context.startActivity(intent);
						}
					});
					//关注  立刻购买
					holder3.txt_guangchang3_follows.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Crowdfunding follows use the same purchase screen as finance rows,
							// through followOrder.
							followOrder(bean,PurchaseOthersActivity.class);
						}
					});
				} //end of    if (bean.productType==-1)
				// The time line is set for both type 4 and type -1 rows.
				holder3.tv_shijian.setText(DateUtils.convertTimeToFormat(bean.createTime));
			}
		return convertView;
	}	

	//关注  立刻购买
	public <T> void followOrder( SquareViewBean bean,Class<T> t) {
		// Gates a purchase in order: logged in, then hasBankCard "1", then hasPayPwd "1". The
		// first failed check shows a toast and opens login, bank binding or payment-password
		// setup, and stops. Only when all three pass does it start the given activity class. The
		// type parameter only carries that class, so any Activity class can be passed.
		sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		isLogin = sp.getBoolean("isLogin", false);
		System.out.println(">>>>>>>>>>........isisisisilogin:"+isLogin);
		if (!isLogin) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,
					LoginActivity.class);
			context.startActivity(intent);
		} else {
			String hasBankCard = sp.getString("hasBankCard",
					"0");
			if ("1".equals(hasBankCard)) {
				String hasPayPwd = sp.getString(
						"hasPayPwd", "0");
				if ("1".equals(hasPayPwd)) {
					System.out.println(">>> productId>>>>>" + bean.newsContent.productID);
					// The target screen receives only the productId extra, and productId alone
					// identifies what is being bought.
					Intent intent = new Intent(context, t);
					intent.putExtra("productId", bean.newsContent.productID);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "请先设置支付密码",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							PayPasswordFindBackActivity.class);
					context.startActivity(intent);
				}
			} else {
				Toast.makeText(context, "请先绑定银行卡",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context,
						BindBankActivity.class);
				context.startActivity(intent);
			}
		}
		
	}

	/**
	 * Finance row holder: avatar, purchase line, product logo, rate, minimum investment, term,
	 * time, follow button, row container and ended badge.
	 */
	public class ViewHolder1{
		MyyImageView  iv_icon;
		TextView tv_nickName;
		TextView tv_price;
		TextView tv_productName;
		ImageView iv_show;
		TextView tv_nianhuashouyilv;
		TextView tv_qitoujine;
		TextView tv_touziqixian;
		TextView tv_shijian;
		TextView txt_guangchang1_follows;
		RelativeLayout  rela_guangchang1;
        ImageView       iv_endstate;
	}
	/**
	 * Goods row holder, with three thumbnail slots in place of the single logo and the finance
	 * fields.
	 */
	public class ViewHolder2{
		MyyImageView  iv_icon;
		TextView tv_nickName;
		TextView tv_price;
		TextView tv_productName;
		ImageView iv_show1;
		ImageView iv_show2;
		ImageView iv_show3;
		TextView tv_shijian;
		TextView txt_guangchang2_follows;
		RelativeLayout  rela_guangchang2;
        ImageView       iv_endstate;
	}
	/**
	 * Crowdfunding row holder: a summary text and a logo, and no rate or term fields.
	 */
	public class ViewHolder3{
		MyyImageView  iv_icon;
		TextView tv_nickName;
		TextView tv_price;
		TextView tv_productName;
		ImageView iv_show;
		TextView tv_summery;
		TextView tv_shijian;
		TextView txt_guangchang3_follows;
		RelativeLayout  rela_guangchang3;
        ImageView       iv_endstate;
	}

	// 三种条目布局，各有一个ViewHolder
	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports one view type, so this gives three, one per layout. Every value
		// getItemViewType returns must stay below this count.
		return (super.getViewTypeCount() + 2);
	}

	@Override
	public int getItemViewType(int position) {
		 SquareViewBean bean=(SquareViewBean) getItem(position);
		 int type=bean.productType;
	     // BaseAdapter's getItemViewType returns 0, so types 1, 2, 3 and 6 map to 0, type 5 to 1,
	     // and types 4 and -1 to 2. Any other type also falls to 0. For example type 4 gives 0 + 2
	     // = 2, the crowdfunding slot.
	     return type==1?super.getItemViewType(position):type==2?super.getItemViewType(position):
	    	 type==3?super.getItemViewType(position):type==4?super.getItemViewType(position)+2:
	    		 type==5?super.getItemViewType(position)+1:type==6?super.getItemViewType(position):
	    			 type==-1?super.getItemViewType(position)+2:super.getItemViewType(position);
	}


}

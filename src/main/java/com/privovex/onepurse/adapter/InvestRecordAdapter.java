/*
 * Builds one list row per investItem for an investment-record screen. It picks which images,
 * progress bars and buttons are visible from the item's productId, productType and orderStatus
 * strings. getView binds each row and installs tap handlers: the product name and the row open
 * detail activities, and iv_voice downloads an audio file and toggles its playback. txt_shuhui
 * opens a popup whose confirm button sends a signed GET request, and iv_delete_jiyibi sends
 * another signed request. Both requests read the token from the "user_info" preferences and the
 * source from MyApplication. On a reply whose "success" is 1 they change the shared list and call
 * notifyDataSetChanged so the rows redraw.
 */
package com.privovex.onepurse.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.InvestRecordActivity;
import com.privovex.onepurse.activity.OrderDetailCheDanActivity;
import com.privovex.onepurse.activity.OrderDetailDemandActivity;
import com.privovex.onepurse.activity.OrderDetailRegularActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.bean.investItem;
import com.privovex.onepurse.fragment.ProgressInvestFragment;
import com.privovex.onepurse.utils.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InvestRecordAdapter extends BaseAdapter{
	
	/**
	 * This is the caller's list itself, not a copy. The delete and confirm handlers change it in
	 * place, and every count and row read goes through it.
	 */
	private List<investItem> lists;//存储investItem数据
	private LayoutInflater mInflater;//转化布局
	/**
	 * Rebuilt on each txt_shuhui tap that finds no popup showing, so it holds the most recently
	 * created popup across all rows.
	 */
	private PopupWindow popupwindow;
	
	/**
	 * Views of the most recent popup; createPopupWindowView reassigns them each time it runs.
	 */
	TextView txt_pop_title;
	TextView txt_benjin;
	TextView txt_shouyi;
	TextView txt_benxi;
	TextView txt_shuhui_cancel;
	TextView txt_shuhui_sure;
	private String versionName;
	
	ProgressInvestFragment fragment;
	InvestRecordActivity activity;
	
	String source;
	/**
	 * Overwritten in several places. getView stores the URL-encoded token, while the request
	 * handlers first load the raw value for signing and then encode it again for the URL.
	 */
	String token;
	private Context context;
	SharedPreferences sp;
	private MyApplication myApplication;
	/**
	 * One player for the whole adapter; a new playback replaces it and the completion listener
	 * clears it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Static, so playback state is shared by every row and by every instance of this adapter. A
	 * tap on any row while it is true stops the current player instead of starting another.
	 */
	private static boolean playState = false;//语音播放录音状态
	
	
	/**
	 * The activity argument is cast to InvestRecordActivity, so passing any other Activity throws
	 * ClassCastException here.
	 */
	public InvestRecordAdapter(Activity activity,Context context,List<investItem> lists,String versionName){
		this.context=context;
		this.activity=(InvestRecordActivity) activity;
		this.versionName=versionName;
		mInflater=LayoutInflater.from(context);
		this.lists=lists;
		
		// The request handlers read the login token from these preferences under the key "token".
		sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are reused through viewHolder, so each branch below must set the visibility of every
	 * view it relies on. The three visibility blocks run one after another, and later blocks
	 * overwrite what earlier ones set.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
		// A row is inflated only when there is no view to reuse; otherwise the holder stored in
		// its tag supplies the views.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_invest_all, null);
			holder=new viewHolder();
			
			holder.line_1=(LinearLayout)convertView.findViewById(R.id.line_1);
			holder.line_2=(LinearLayout)convertView.findViewById(R.id.line_2);
			holder.line_3=(LinearLayout)convertView.findViewById(R.id.line_3);
			holder.iv_jindutiao1=(ImageView)convertView.findViewById(R.id.iv_jindutiao1);
			holder.iv_jindutiao2=(ImageView)convertView.findViewById(R.id.iv_jindutiao2);
			holder.iv_jindutiao3=(ImageView)convertView.findViewById(R.id.iv_jindutiao3);
			holder.iv_voice=(ImageView)convertView.findViewById(R.id.iv_voice);
			holder.iv_pimg=(ImageView)convertView.findViewById(R.id.iv_pimg);
			holder.iv_toDetail=(ImageView)convertView.findViewById(R.id.iv_toDetail);
			holder.iv_delete_jiyibi=(ImageView)convertView.findViewById(R.id.iv_delete_jiyibi);
			holder.iv_undone=(ImageView)convertView.findViewById(R.id.iv_undone);
			holder.productName=(TextView)convertView.findViewById(R.id.productName);
			holder.orderAmount=(TextView)convertView.findViewById(R.id.orderAmount);
			holder.incomeAmount=(TextView)convertView.findViewById(R.id.incomeAmount);
			holder.orderDate=(TextView)convertView.findViewById(R.id.orderDate);
			holder.incomeDate=(TextView)convertView.findViewById(R.id.incomeDate);
			holder.txt_shuhui=(TextView)convertView.findViewById(R.id.txt_shuhui);
			holder.txt_jiyibi=(TextView)convertView.findViewById(R.id.txt_jiyibi);
			holder.rela_3=(RelativeLayout)convertView.findViewById(R.id.rela_3);
			holder.txtshouyi=(TextView)convertView.findViewById(R.id.txtshouyi);
			holder.txtshouyiDate=(TextView)convertView.findViewById(R.id.txtshouyiDate);
			holder.view_jiange=(View)convertView.findViewById(R.id.view_jiange);
			convertView.setTag(holder);
		}else{
			holder=(viewHolder) convertView.getTag();
		}
		// orderDate and incomeDate hold whole seconds as decimal text. A non-numeric value makes
		// parseLong throw, and the row cannot be drawn.
		long cc_time=Long.parseLong(lists.get(position).orderDate);
		long ii_time=Long.parseLong(lists.get(position).incomeDate);
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
		
		// Multiplying by 1000 turns seconds into the milliseconds Date expects, e.g. 1500000000
		// becomes 1500000000000. Formatting uses the device's default time zone.
		holder.orderDate.setText(""+sdf.format(new Date(cc_time*1000)));		
		holder.incomeDate.setText(""+sdf1.format(new Date(ii_time*1000)));
		holder.productName.setText(lists.get(position).productName);
		
		// Reset on every bind; if encoding fails, the token stays empty.
		token="";
		try {
			token=URLEncoder.encode(sp.getString("token", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// source is read from the application object on each bind and is later sent, and signed,
		// by both requests.
		myApplication=(MyApplication) context.getApplicationContext();
		source=myApplication.source;
		
		//点击查看产品详情
		 holder.productName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = null;
				// Ids "-1" and "0" have no product page, so taps on their names do nothing.
				if(!"-1".equals(lists.get(position).productId) && !"0".equals(lists.get(position).productId)){
				// productType picks the page: 1, 2, 3 and 6 open ProductDetailNewActivity, 5 opens
				// ProductDetailShangPinActivity and 4 opens ProductDetailZhongChouActivity. A
				// non-numeric type throws NumberFormatException.
				switch (Integer.parseInt(lists.get(position).productType)) {
				case 1: 
				case 2: 
				case 3: 
				case 6:
					intent = new Intent(context,ProductDetailNewActivity.class);
					break;
				case 5:
					intent = new Intent(context,ProductDetailShangPinActivity.class);
					break;
				case 4:
					intent = new Intent(context,ProductDetailZhongChouActivity.class);
					break;
				default:
					break;
				}
				// Both extras are sent as ints, so productId and productType must be numeric
				// strings.
				intent.putExtra("productId", Integer.parseInt(lists.get(position).productId));
				intent.putExtra("categery", Integer.valueOf(lists.get(position).productType));
				System.out.println(">>>pidooo>>>"+lists.get(position).productId);
				
				context.startActivity(intent);
				}
			}
		});
		
		//点击查看订单详情：已撤单、活期、定期各有其详情页（记一笔、委托和商品订单没有）
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				investItem item = lists.get(position);
				if ("0".equals(item.productId) || "-1".equals(item.productId) || "5".equals(item.productType)) {
					return;
				}
				// Parsed before the page is chosen because it is both the selector and an extra;
				// an orderStatus of "4" takes priority over the duration.
				int duration = Integer.parseInt(item.orderDuration);
				// Example: status "2" with duration "0" opens OrderDetailDemandActivity, and
				// duration "90" opens OrderDetailRegularActivity. Status "4" with any duration
				// opens OrderDetailCheDanActivity.
				Intent intent = new Intent(context, "4".equals(item.orderStatus) ? OrderDetailCheDanActivity.class
						: duration <= 0 ? OrderDetailDemandActivity.class : OrderDetailRegularActivity.class);
				intent.putExtra("productOrderID", Integer.parseInt(item.orderId));
				intent.putExtra("orderDuration", duration);
				context.startActivity(intent);
			}
		});
		
		/**投资方式图片设置**/
		switch (Integer.parseInt(lists.get(position).productType)) {
		case 1:
			holder.iv_pimg.setImageResource(R.drawable.add_one_wangdai_select);
			break;
		case 2:
			holder.iv_pimg.setImageResource(R.drawable.add_one_yinhanglicai_select);
			break;
		case 3:
			holder.iv_pimg.setImageResource(R.drawable.add_one_gupiaojijin_select);
			break;
		case 4:
			holder.iv_pimg.setImageResource(R.drawable.add_one_zhongchou_select);
			break;
		case 5:
			holder.iv_pimg.setImageResource(R.drawable.add_one_shangpin_select);
			break;
		case 6:
			holder.iv_pimg.setImageResource(R.drawable.add_one_shenghuofuwu_select);
			break;
		}
		
		/*** 语音电话(语音类) 订单状态设置***/
		if(lists.get(position).productId.equals("0")){
			holder.iv_toDetail.setVisibility(View.GONE);
			holder.txt_jiyibi.setVisibility(View.VISIBLE);//您投资的xxxx没有产品id直接显示id记一笔（记一笔）
			holder.iv_delete_jiyibi.setVisibility(View.VISIBLE);
			holder.line_3.setVisibility(View.GONE);
			holder.line_2.setVisibility(View.GONE);
			holder.line_1.setVisibility(View.GONE);
			holder.rela_3.setVisibility(View.GONE);
		}else{
			// Status "3" shows the income panel with the amount and the income date. For ordinary
			// products the next block hides it again, so it stays visible only for productId "-1"
			// or through the status switch at the end.
			if(lists.get(position).orderStatus.equals("3")){
				holder.rela_3.setVisibility(View.VISIBLE);
				holder.txtshouyi.setText("￥"+Double.parseDouble(lists.get(position).incomeAmount));
				holder.txtshouyiDate.setText(""+sdf1.format(new Date(ii_time*1000)));
			}else{
				holder.rela_3.setVisibility(View.GONE);
			}
			if(lists.get(position).orderStatus.equals("4")){
				holder.iv_voice.setVisibility(View.GONE);
				holder.iv_undone.setVisibility(View.VISIBLE);
			}else{
				holder.iv_voice.setVisibility(View.VISIBLE);
				holder.iv_undone.setVisibility(View.GONE);
			}
		
			// These hide views that the productId "0" branch may have shown on a recycled row.
			holder.txt_jiyibi.setVisibility(View.GONE);
			holder.iv_delete_jiyibi.setVisibility(View.GONE);
			holder.line_3.setVisibility(View.GONE);
			holder.line_2.setVisibility(View.GONE);
			holder.line_1.setVisibility(View.GONE);
		}
		
		
		/*****记一笔图片以及状态设置******/		
		if(lists.get(position).productId.equals("-1")){//记一笔
			System.out.println(">>>>>status>>>"+lists.get(position).orderStatus);
			if(lists.get(position).orderStatus.equals("3")){
				holder.rela_3.setVisibility(View.VISIBLE);
				holder.txtshouyi.setText("￥"+Double.parseDouble(lists.get(position).incomeAmount));
				holder.txtshouyiDate.setText(""+sdf1.format(new Date(ii_time*1000)));
			}else{
				holder.rela_3.setVisibility(View.GONE);
			}
			if(lists.get(position).orderStatus.equals("4")){
				holder.iv_voice.setVisibility(View.GONE);
				holder.iv_undone.setVisibility(View.VISIBLE);
			}else{
				holder.iv_voice.setVisibility(View.VISIBLE);
				holder.iv_undone.setVisibility(View.GONE);
			}
			holder.iv_toDetail.setVisibility(View.GONE);
			holder.line_3.setVisibility(View.GONE);
			holder.line_2.setVisibility(View.GONE);
			holder.line_1.setVisibility(View.GONE);
			holder.iv_pimg.setVisibility(View.INVISIBLE);
		}else{
			holder.rela_3.setVisibility(View.GONE);
			holder.iv_voice.setVisibility(View.GONE);
			holder.line_3.setVisibility(View.GONE);
			holder.line_2.setVisibility(View.GONE);
			holder.line_1.setVisibility(View.GONE);
			holder.iv_pimg.setVisibility(View.VISIBLE);
		}
				
		// Only real product orders get the detail arrow. Types "1" and "2" also get a progress bar
		// chosen by orderStatus, while other types keep all three bar rows hidden.
		if(!lists.get(position).productId.equals("0")&&!lists.get(position).productId.equals("-1")){
			holder.iv_toDetail.setVisibility(View.VISIBLE);
			
			/******根据订单状态设置进度显示******/
			if(lists.get(position).productType.equals("1")||lists.get(position).productType.equals("2")){
				switch (Integer.parseInt(lists.get(position).orderStatus)) {
				case 1:
				case 2: //购买成功
					holder.iv_undone.setVisibility(View.GONE);
					holder.line_3.setVisibility(View.VISIBLE);
					holder.iv_jindutiao3.setImageResource(R.drawable.buy_success_duan);
					break;
				case 3: //显示收益
					holder.iv_undone.setVisibility(View.GONE);
					holder.rela_3.setVisibility(View.VISIBLE);
					holder.txtshouyi.setText("￥"+Double.parseDouble(lists.get(position).incomeAmount));
					holder.txtshouyiDate.setText(""+sdf1.format(new Date(ii_time*1000)));
					break;
				case 4: //未完成
					holder.iv_undone.setVisibility(View.VISIBLE);
					break;
				case 5: //计息中
					holder.iv_undone.setVisibility(View.GONE);
					// A duration of zero or less shows the first bar row with an enabled
					// txt_shuhui. A positive duration, such as 30, shows the second bar row with
					// no button.
					if(Integer.parseInt(lists.get(position).orderDuration)<=0){
						holder.line_1.setVisibility(View.VISIBLE);
						holder.iv_jindutiao1.setImageResource(R.drawable.buy_jixi);
						holder.txt_shuhui.setVisibility(View.VISIBLE);
						holder.txt_shuhui.setText("赎回");
						holder.txt_shuhui.setEnabled(true);
						holder.txt_shuhui.setBackgroundResource(R.drawable.shape_gc_yhlc);
					}else{
						holder.line_2.setVisibility(View.VISIBLE);
						holder.iv_jindutiao2.setImageResource(R.drawable.buy_jixihzong_duan);
					}
					break;
				case 6: //赎回中
					holder.iv_undone.setVisibility(View.GONE);
					holder.line_1.setVisibility(View.VISIBLE);
					holder.iv_jindutiao1.setImageResource(R.drawable.buy_shuhuizhong);
					holder.txt_shuhui.setVisibility(View.VISIBLE);
					holder.txt_shuhui.setText("赎回中");
					// Disabled so no second request can be started on an order already in status
					// 6. Status 6 is also what a successful confirm in the popup sets locally.
					holder.txt_shuhui.setEnabled(false);
					holder.txt_shuhui.setBackgroundResource(R.drawable.shape_touzi_huise);
					break;
				}
			}
		}
		
		/**语音设置*/
		holder.iv_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The argument is the connection timeout in milliseconds, 16 seconds.
				HttpUtils http=new HttpUtils(16000);
				String url=lists.get(position).filePath;
				System.out.println(">>>>>filpath>>>>"+url);
				
				final File file=new File(Environment.getExternalStorageDirectory(),"my1/entrust.mp3");
				// Creates the file, or empties an existing one, before the download, so the resume
				// option finds no earlier bytes. If the my1 directory does not exist, the
				// exception is only printed and the download is still attempted.
				try {
					new FileOutputStream(file).close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				System.out.println(">>>>>file>>>>"+file);
				
        		// The file is downloaded again on every tap, including a tap meant to stop
        		// playback. Stopping therefore waits for the download to succeed, and a failed
        		// download only shows a toast.
        		http.download(
        				url,
        				file.toString(),
                        true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                        true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                        new RequestCallBack<File>() {

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                            	// The branch depends on the static flag, not on which row was
                            	// tapped.
                            	if(!playState){//没有播放
									holder.iv_voice.setImageResource(R.drawable.voice_click);
									
									// If setDataSource or prepare throws, playState stays false
									// and the icon keeps voice_click.
									mediaPlayer=new MediaPlayer();
									try {
										mediaPlayer.setDataSource(responseInfo.result.getPath());
										mediaPlayer.prepare();
										mediaPlayer.start();
										playState=true;
										
										/****语音播放监听****/
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												// Releases the finished player, and clears the field
												// only if it still points at that player. Resetting
												// the flag lets the next tap start playback again.
												mp.release();
												if(mediaPlayer==mp){
													mediaPlayer=null;
												}
												if(playState){
													playState=false;
													holder.iv_voice.setImageResource(R.drawable.voice);
												}
											}
										});
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}else{//播放中
									holder.iv_voice.setImageResource(R.drawable.voice);
									if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
										mediaPlayer.stop();
										playState=false;
									}else{
										playState=false;
									}
									if(mediaPlayer!=null){
										mediaPlayer.release();
										mediaPlayer=null;
									}
								}
                            }
                            @Override
                            public void onFailure(HttpException error, String msg) {
                            	// Any download failure, whatever the cause, shows the same short
                            	// toast and leaves playState unchanged.
                            	Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                            }
                    });
			}
		});
		
		//赎回订单
		holder.txt_shuhui.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Tapping while a popup is showing closes it. Otherwise a fresh popup is built for
				// this position and centred on the tapped view.
				if ((popupwindow != null) && popupwindow.isShowing()) {   
	                popupwindow.dismiss();    
	            } else {   
	            	createPopupWindowView();
	            	popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);  
	            }   
			}
			private void createPopupWindowView() {   
		        View customView = View.inflate(context, R.layout.pop_window_shuhui,null);
		        // MATCH_PARENT in both directions makes the popup cover the whole window.
		        popupwindow = new PopupWindow(customView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);   
				txt_pop_title=(TextView)customView.findViewById(R.id.txt_pop_title);
		        txt_benjin=(TextView)customView.findViewById(R.id.txt_benjin);
		        txt_shouyi=(TextView)customView.findViewById(R.id.txt_shouyi);
		        txt_benxi=(TextView)customView.findViewById(R.id.txt_benxi);
		        txt_shuhui_cancel=(TextView)customView.findViewById(R.id.txt_shuhui_cancel);
		        txt_shuhui_sure=(TextView)customView.findViewById(R.id.txt_shuhui_sure);
		        
		        //设置赎回信息
		    	double dou_benjin = Double.parseDouble(lists.get(position).orderAmount);
		    	double dou_rate = Double.parseDouble(lists.get(position).incomeRate);
		    	int integ_tianshu = Integer.parseInt(lists.get(position).orderDuration);
		    	txt_pop_title.setText("您投资的"+lists.get(position).productName+"收益率"+dou_rate+"%");
		    	txt_benjin.setText("￥"+dou_benjin);
		    	
		    	/******计算时间差******/
		    	Long t1=System.currentTimeMillis()/1000;
				long t2=Long.parseLong(lists.get(position).valueDate);
				System.out.println(">>>>>>ttttttt1>>>>"+t1);
				System.out.println(">>>>>>ttttttt2>>>>"+t2);
				
				Long gg=(t1-t2)/86400;
				String ii_days=Long.toString(gg);		
		    	
		    	
		    	double dou_shouyi = Double.parseDouble(lists.get(position).incomeAmount);
		    	// Example: orderAmount "1000" and incomeAmount "12.5" give 1012.5, shown as
		    	// ￥1012.5.
		    	double dou_benxi = dou_benjin + dou_shouyi;
		    	txt_shouyi.setText("￥"+String.valueOf(dou_shouyi));
		    	txt_benxi.setText("￥"+String.valueOf(dou_benxi));
		    	
		    	txt_shuhui_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						popupwindow.dismiss();
					}
				});
		    	
		    	txt_shuhui_sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The raw token from preferences goes into the signed map and is encoded
						// only afterwards for the URL, so the signature covers the unencoded
						// value.
						token = sp.getString("token", "");
						HttpUtils httpUtils = new HttpUtils(16000);
						// Cache expiry 0 and zero retries make each tap send one fresh request,
						// which is not resent on failure.
						httpUtils.configCurrentHttpCacheExpiry(0);
						httpUtils.configDefaultHttpCacheExpiry(0);
						httpUtils.configRequestRetryCount(0);
						long timeSpan=System.currentTimeMillis()/1000;
				
						// The same timeSpan goes into both the signed map and the URL. id, token,
						// source and version also appear in both, so the MD5 is computed over the
						// values sent as query parameters.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", lists.get(position).orderId);
						map.put("token", token);
						map.put("source", source);
						map.put("version", versionName);
						map.put("timespan", String.valueOf(timeSpan));
						String sn = "";
						String md5 = "";
						try {
							sn = CommonUtil.getSnString(map);
							md5 = CommonUtil.Md5(sn);
						} catch (NoSuchAlgorithmException e2) {
							e2.printStackTrace();
						}
						
						try {
							token = URLEncoder.encode(token, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						String url = "https://api.purse-app.example/api/ransomProductOrder?id="
								+lists.get(position).orderId
								+"&source=" + source
								+ "&token=" + token
								+"&version="+versionName
								+"&timespan="+timeSpan
								+"&MD5="+md5;
						// 只打印接口地址，不输出token
						System.out.println(">>>>>>url>>>>>"+url.substring(0, url.indexOf('?')));
						// Only a body whose "success" is the integer 1 changes anything. Empty
						// bodies, other values, parse errors and network failures leave the list
						// as it is.
						httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String result=responseInfo.result;
										System.out.println(">>>>>res"+result);
										if(!TextUtils.isEmpty(result)){
											Gson gson=new Gson();
											try {
												JSONObject json=new JSONObject(result);
												int success=json.getInt("success");
												if(success==1){
													Toast.makeText(context, "赎回成功", Toast.LENGTH_SHORT).show();
													// Setting status "6" locally makes the next bind
													// draw the in-progress bar with a disabled button,
													// without reloading the list.
													lists.get(position).orderStatus = "6";
													notifyDataSetChanged();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									@Override
									public void onFailure(HttpException arg0,String arg1) {
									}
								});
						// Dismissed right after sending, before any reply arrives.
						popupwindow.dismiss();
					}
				});
		    	
		    	
		    	
		    	// Set before showAtLocation, because a PopupWindow's focusability takes effect
		    	// when it is shown.
		    	popupwindow.setFocusable(true);   
	        }
		});
		
		holder.iv_delete_jiyibi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Captured at tap time so the success handler passes this object to remove, rather
				// than a position that may point at another row by the time the reply arrives.
				final investItem item = lists.get(position);
				token = sp.getString("token", "");
				HttpUtils httpUtils = new HttpUtils(16000);
				httpUtils.configCurrentHttpCacheExpiry(0);
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configRequestRetryCount(0);
				long timeSpan=System.currentTimeMillis()/1000;
				// Besides the common fields, this request also signs productType and amount, and
				// both appear in the URL as well.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("id", lists.get(position).orderId);
				map.put("productType", lists.get(position).productType);
				map.put("amount", lists.get(position).orderAmount);
				map.put("source", source);
				map.put("version", versionName);
				map.put("timespan", String.valueOf(timeSpan));
				String sn = "";
				String md5 = "";
				try {
					sn = CommonUtil.getSnString(map);
					md5 = CommonUtil.Md5(sn);
				} catch (NoSuchAlgorithmException e2) {
					e2.printStackTrace();
				}
				
				try {
					token = URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String url = "https://api.purse-app.example/api/deleteOfflineBill?id="
						+lists.get(position).orderId
						+"&source=" + source
						+ "&token=" + token
						+"&productType="+lists.get(position).productType
						+"&amount="+lists.get(position).orderAmount
						+"&version="+versionName
						+"&timespan="+timeSpan
						+"&MD5="+md5;
				// 只打印接口地址，不输出token
				System.out.println(">>>>>>url jiyibi>>>>>"+url.substring(0, url.indexOf('?')));
				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result=responseInfo.result;
								System.out.println(">>>>>resjiybi"+result);
								if(!TextUtils.isEmpty(result)){
									Gson gson=new Gson();
									try {
										JSONObject json=new JSONObject(result);
										int success=json.getInt("success");
										if(success==1){
											Toast.makeText(context, "删除记一笔成功", Toast.LENGTH_SHORT).show();
											// The entry tapped is removed from the caller's list
											// and the remaining rows shift up by one.
											lists.remove(item);
											notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
							}
						});
				}
		});
		
		// Amounts are shown through Double's string form, so "1000" appears as ￥1000.0;
		// non-numeric text throws here.
		holder.orderAmount.setText("￥"+Double.parseDouble(lists.get(position).orderAmount));
		holder.incomeAmount.setText("￥"+Double.parseDouble(lists.get(position).incomeAmount));
		
		return convertView;
	}
	
	/**
	 * Holds the row's views, found once at inflation and stored as the row view's tag.
	 */
	final class viewHolder{
		ImageView iv_voice;
		ImageView iv_pimg;
		ImageView iv_toDetail;
		ImageView iv_delete_jiyibi;
		ImageView iv_undone;
		TextView productName;
		TextView orderAmount;
		TextView incomeAmount;
		TextView orderDate;
		TextView incomeDate;
		TextView txt_shuhui;
		TextView txt_jiyibi;
		
		RelativeLayout rela_3;
		TextView txtshouyi;
		TextView txtshouyiDate;
		View view_jiange;
		
		LinearLayout line_1;
		LinearLayout line_2;
		LinearLayout line_3;
		
		ImageView iv_jindutiao1;
		ImageView iv_jindutiao2;
		ImageView iv_jindutiao3;
		
	}
	

}

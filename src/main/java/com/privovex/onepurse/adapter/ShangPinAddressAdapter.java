/*
 * Shows a user's shipping addresses for ShangPinAddressActivity and handles picking one, deleting
 * one and marking one as the default. getView binds each ShangPinAddressBean and attaches three
 * click handlers. Tapping the address returns it to the activity as a result and closes the
 * activity. Tapping the default area asks the server to make that address the default, and the
 * delete icon asks the server to remove it. Both server calls read the saved token, sign their
 * parameters with an MD5 digest, send a GET through xUtils HttpUtils and share one progress
 * dialog. The context must be a ShangPinAddressActivity, since the handlers cast it to that type.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ShangPinAddressActivity;
import com.privovex.onepurse.bean.ShangPinAddressBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShangPinAddressAdapter extends BaseAdapter {
	private List<ShangPinAddressBean> lists;
	private Context context;
	/**
	 * The user_info preferences are opened once, and the token is read from them at request time.
	 */
	private SharedPreferences sp;
	/**
	 * One dialog is shared by both requests, and it is not cancelled by touches outside it, so it
	 * stays up until the reply or the failure arrives.
	 */
	private MyProgressDialog progressDialog;
	private int productId;
	private String versionName;
	private String token;
	private String source;
	private MyApplication myApplication;
	public ShangPinAddressAdapter(Context context,
			List<ShangPinAddressBean> lists, int productId) {
		this.context = context;
		this.lists = lists;
		this.sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		this.progressDialog = new MyProgressDialog(context);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.productId = productId;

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
		final ShangPinAddressBean item = (ShangPinAddressBean) getItem(position);
		
		// The application-wide source and version name are read on each bind and reach the request
		// methods through the click handlers.
		myApplication = (MyApplication) context.getApplicationContext();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		System.out.println(">>>> item>>>>>>>>>"+item.contactName);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shangpin_address, null);
			holder = new ViewHolder();
			holder.txt_address1 = (TextView) convertView
					.findViewById(R.id.txt_address1);
			
			holder.txt_address2 = (TextView) convertView
					.findViewById(R.id.txt_address2);
			holder.txt_default = (TextView) convertView
					.findViewById(R.id.txt_default);
			holder.img_select = (ImageView) convertView
					.findViewById(R.id.img_select);
			holder.iv_address_delete = (ImageView) convertView
					.findViewById(R.id.iv_address_delete);
			holder.rela_address = (RelativeLayout) convertView
					.findViewById(R.id.rela_address);
			holder.line_default = (LinearLayout) convertView
					.findViewById(R.id.line_default);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// isClick puts the row in edit mode: the delete icon appears and the address and default
		// areas are disabled, so taps there neither select nor change the address. Otherwise the
		// reverse holds.
		if(item.isClick){
			holder.iv_address_delete.setVisibility(View.VISIBLE);
			holder.rela_address.setEnabled(false);
			holder.line_default.setEnabled(false);
		}else{
			holder.iv_address_delete.setVisibility(View.GONE);
			holder.rela_address.setEnabled(true);
			holder.line_default.setEnabled(true);
		}
		// Listeners are set again on every bind so a recycled row acts on the item at its current
		// position.
		holder.iv_address_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAddressItem(token, source, position, versionName, item.iD) ;
			}
		});
		// 是否默认选择
		if (item.isDefault==1) {
			holder.txt_default.setVisibility(View.VISIBLE);
			holder.img_select.setImageResource(R.drawable.tag_yes);
		} else {
			holder.txt_default.setVisibility(View.GONE);
			holder.img_select.setImageResource(R.drawable.tag_no);
		}
		holder.txt_address1.setText(item.contactName + "   " + item.phoneNo);
		holder.txt_address2.setText(item.province + item.city + item.town
				+ item.address);
		// 点击地址
		holder.rela_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen address fields travel as extras with result code 5347 to the activity
				// that started this one for a result.
				Intent intent = new Intent();
				intent.putExtra("contactName", item.contactName);
				intent.putExtra("phoneNo", item.phoneNo);
				intent.putExtra("province", item.province);
				intent.putExtra("city", item.city);
				intent.putExtra("town", item.town);
				intent.putExtra("address", item.address);
				intent.putExtra("iD", item.iD);
				((ShangPinAddressActivity) context).setResult(5347, intent);
				((ShangPinAddressActivity) context).finish();
			}
		});
		// 更新默认地址
		holder.line_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-default address triggers a request, so tapping the current default
				// does nothing.
				if (item.isDefault!=1) {
					updateUserAddressDefault(token,source, versionName, item.iD);
				}
			}
		});
		return convertView;
	}

	protected void updateUserAddressDefault(String token2, String source,
			String versionName, String iD) {
		// The token sent comes from the user_info preferences, with an empty string when none is
		// saved.
		String token =sp.getString("token", "");
		// Uses a timeout of 16000 ms, and the zero cache expiry and zero retries make each tap a
		// single fresh request.
		HttpUtils httputils = new HttpUtils(16000);
		httputils.configCurrentHttpCacheExpiry(0);
		httputils.configDefaultHttpCacheExpiry(0);
		httputils.configRequestRetryCount(0);
		// Unix time in seconds, included both in the signed map and in the query string.
		long timeSpan = System.currentTimeMillis()/1000 ;
		HashMap <String, String> map = new HashMap <String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("id", iD);
		map.put("timespan", timeSpan + "");
		// The signing string is built from the raw parameters and hashed with MD5. If MD5 is
		// unavailable, the digest stays empty and the request is still sent.
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Encoding happens after signing, so the digest covers the raw token while only the query
		// carries the encoded form. The other values go into the URL as they are.
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = "https://api.wallet.example/api/updateUserAddressDefault?token="
				+ token
				+ "&source="
				+ source
				+ "&version="
				+ versionName
				+ "&id="
				+ iD
				+ "&timespan="
				+ timeSpan
				+ "&MD5=" + md5;
		// log only the endpoint so the token is not written out
		System.out.println(">>>>>>updateUserAddressDefault address url>>>>>>"+url.substring(0, url.indexOf('?')));
		// The dialog opens at start and closes on both failure and success; a failure shows
		// nothing else.
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = arg0.result;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result); 
						// A success field of 1 makes the activity reload its list through
						// shuxinData. A missing field or malformed JSON lands in the catch and
						// shows a parse-error toast.
						if(1==jsonObject.getInt("success")){
							((ShangPinAddressActivity) context).shuxinData();
						}
					} catch (Exception e) {
						Toast.makeText(context, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	protected void deleteAddressItem(String token2, String source, final int position, String versionName,
			String iD) {
		// Uses the same token, signing and URL layout as the default update, aimed at the delete
		// endpoint.
		String token =sp.getString("token", "");
		HttpUtils httputils = new HttpUtils(16000);
		httputils.configCurrentHttpCacheExpiry(0);
		httputils.configDefaultHttpCacheExpiry(0);
		httputils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis()/1000 ;
		HashMap <String, String> map = new HashMap <String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("id", iD);
		map.put("timespan", timeSpan + "");
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://api.wallet.example/api/deleteUserAddress?token=" + token
				+ "&source="
				+ source
				+ "&version="
				+ versionName
				+ "&id="
				+ iD
				+ "&timespan="
				+ timeSpan
				+ "&MD5=" + md5;
		// log only the endpoint so the token is not written out
		System.out.println(">>>>>>delete address url>>>>>>"+url.substring(0, url.indexOf('?')));
		// The item is captured before the request and later removed as an object rather than by
		// index, so a shift in positions before the reply does not change which entry is dropped.
		final ShangPinAddressBean item = lists.get(position);
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = arg0.result;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result); 
						if(1==jsonObject.getInt("success")){
							// On success the entry is dropped and the adapter is refreshed locally
							// without fetching again; an emptied list also shows the no-address
							// toast.
							lists.remove(item);
							ShangPinAddressAdapter.this.notifyDataSetChanged();
							if (lists.size() <= 0) {
								Toast.makeText(context,
										"没有收获地址", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(context, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Child views of one address row, kept in the row's tag.
	 */
	public class ViewHolder {
		public TextView txt_address1;
		public ImageView iv_address_delete;
		public TextView txt_address2;
		public TextView txt_default;
		public ImageView img_select;
		private RelativeLayout rela_address;
		private LinearLayout line_default;
	}
}

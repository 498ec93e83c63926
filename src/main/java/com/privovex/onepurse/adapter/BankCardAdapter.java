/*
 * Lists a user's bank cards, with a final row that opens BindBankActivity to add a card, and lets
 * a non-default card be made the default over HTTP. getView picks one of two layouts by position,
 * and the last list element is always treated as the add-card slot, so its own card data is never
 * shown. Tapping the set-as-default label calls setDefaultBankCard. That method signs the request,
 * sends it with a progress dialog showing, and on success asks the hosting BankCardManagerActivity
 * to reload through shuaxin, so the Activity passed in must be that activity for the success path
 * to work.
 */
package com.privovex.onepurse.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.BankCardManagerActivity;
import com.privovex.onepurse.activity.BindBankActivity;
import com.privovex.onepurse.bean.BankCardBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference from the caller; its last element occupies the add-card row.
     */
    private List<BankCardBean> list;
    private Activity activity;
    /**
     * One dialog is reused for every request, so repeated taps show it once instead of stacking
     * dialogs.
     */
    private MyProgressDialog progressDialog;
    /**
     * Holds the stored login token that goes into each request.
     */
    private SharedPreferences sp;
    private MyApplication myApplication;

    /**
     * BaseAdapter reports one view type by default, so this yields two: type 0 for card rows and
     * type 1 for the add-card row.
     */
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    // The last row is the "add card" entry and uses its own layout.
    public int getItemViewType(int position) {
        // With three elements, positions 0 and 1 get type 0 and position 2 gets type 1.
        if (position == list.size() - 1) {

            return super.getItemViewType(position) + 1;
        }
        return super.getItemViewType(position);

    }

    public BankCardAdapter(Activity activity, List<BankCardBean> list) {
        this.activity = activity;
        this.list = list;
        progressDialog = new MyProgressDialog(activity);
        // The dialog can't be dismissed by tapping outside, so it stays up until the request
        // callback dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        sp = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        myApplication = (MyApplication) activity.getApplication();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        // A recycled convertView comes from a row of the same view type, so its tag can be cast to
        // the holder that matches this position's layout.
        if (convertView == null) {
            if (position != (list.size() - 1)) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_bank_card_1, null);
                holder1 = new ViewHolder1();
                holder1.tv_card_no = (TextView) convertView.findViewById(R.id.tv_card_no);
                holder1.tv_card_name = (TextView) convertView.findViewById(R.id.tv_card_name);
                holder1.tv_card_default = (TextView) convertView.findViewById(R.id.tv_card_default);
                convertView.setTag(holder1);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_bank_card_2, null);
                holder2 = new ViewHolder2();
                holder2.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                convertView.setTag(holder2);
            }
        } else {
            if (position != (list.size() - 1)) {
                holder1 = (ViewHolder1) convertView.getTag();
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
        }
        if (position != (list.size() - 1)) {
            // Card rows show the bank name with a debit-card suffix and only the last four
            // characters of the number, so "...1234" shows "1234"; a number shorter than four
            // characters makes substring throw.
            holder1.tv_card_name.setText(list.get(position).bankName + "借记卡");
            String cardNo = list.get(position).cardNumber;
            holder1.tv_card_no.setText(cardNo.substring(cardNo.length() - 4, cardNo.length()));
            // An isDefaultCard of 1 marks the default card; its label gets a no-op listener, which
            // also replaces any listener left on a recycled non-default row.
            if (1 == list.get(position).isDefaultCard) {
                holder1.tv_card_default.setText("默认银行卡");
                holder1.tv_card_default.setBackgroundResource(R.drawable.card_default);
                holder1.tv_card_default.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder1.tv_card_default.setText("设置为默认");
                holder1.tv_card_default.setBackgroundResource(R.drawable.card_default_no);
                holder1.tv_card_default.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set again on every bind, so the captured position always
                        // matches the card currently shown in this row.
                        setDefaultBankCard(list.get(position).iD);
                    }
                });
            }
        } else {
            // The add-card row only launches the binding screen; this list is not refreshed here.
            holder2.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(activity, BindBankActivity.class);
                    activity.startActivity(intent1);
                }
            });
        }
        return convertView;
    }

    /**
     * Takes the iD of the chosen card and sends it with the token, source, version and a
     * timestamp, signed with an MD5.
     */
    public void setDefaultBankCard(final int userBankCardID) {
        HttpUtils httpUtils = new HttpUtils();
        // Zero cache expiry and zero retries mean the call is never answered from cache and is not
        // repeated on failure.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);
        // An empty token is sent if none is stored.
        String token = sp.getString("token", "");
        String source = "YOUR_SOURCE_ID";
        String version = myApplication.getVersionName();
        long current_timeMills = System.currentTimeMillis();
        // The timestamp is in seconds, for example 12345678 ms becomes 12345.
        long timestamps = current_timeMills / 1000;
        HashMap<String, String> params = new HashMap<>();
        params.put("userBankCardID", String.valueOf(userBankCardID));
        params.put("token", token);
        params.put("source", source);
        params.put("version", version);
        params.put("timespan", String.valueOf(timestamps));
        // The MD5 stays empty if the digest algorithm is unavailable, and the request is still
        // sent.
        String md5 = "";
        try {
            String snString = CommonUtil.getSnString(params);
            md5 = CommonUtil.Md5(snString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The signature is computed over the raw token, so the token is URL-encoded only
        // afterwards, for the query string.
        try {
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api.wallet.example/api/setDefaultBankCard" + "?userBankCardID=" + userBankCardID + "&token=" + token
                + "&source=" + source + "&version=" + version + "&timespan=" + timestamps + "&MD5=" + md5;
        // The encoded token is masked before the URL is logged.
        Log.i("设置当前银行卡为默认url：", url.replace("&token=" + token + "&", "&token=***&"));
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the dialog is closed and nothing is shown to the user.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String json = responseInfo.result;
                Log.i("设置当前银行卡为默认result：", json);
                try {
                    JSONObject jb = new JSONObject(json);
                    // A "success" of 0 shows the server message in a toast, and 1 refreshes the
                    // list through the host activity; any other value, or malformed JSON, leaves
                    // the screen unchanged.
                    int success = jb.getInt("success");
                    if (success == 0) {
                        String message = jb.getString("message");
                        Toast.makeText(activity, "错误信息:" + message, Toast.LENGTH_SHORT).show();
                    } else if (1 == success) {
                        ((BankCardManagerActivity) activity).shuaxin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches the three text views of a card row; ViewHolder2 caches the add-card container.
     */
    public class ViewHolder1 {
        TextView tv_card_default;
        TextView tv_card_name;
        TextView tv_card_no;
    }

    public class ViewHolder2 {
        RelativeLayout rl;
    }
}

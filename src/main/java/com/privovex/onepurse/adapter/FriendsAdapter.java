/*
 * Shows the user's followed friends as list rows with avatar, nickname, total invested amount and
 * number of investments. Each row's nickname and avatar open a record screen chosen by the
 * friend's isShowOrder flag, passing followID as "userid". The cancel label sends a signed GET
 * request to deleteFollowUser built from the stored token, source, version and a seconds
 * timestamp. When the reply's "success" is 1, the friend is removed from the list given to the
 * constructor (the same list object, not a copy) and the rows are redrawn.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ShowRecordActivity;
import com.privovex.onepurse.activity.ShowRecordMysteriousActivity;
import com.privovex.onepurse.bean.Friends;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyyImageView;
import com.lidroid.xutils.BitmapUtils;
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

public class FriendsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Friends> lists;
    private BitmapUtils bitmapUtils;
    private Context context;
    /**
     * Shared by every cancel request; the constructor sets its timeout to 16000, turns off caching
     * and turns off retries.
     */
    private HttpUtils httpUtils;
    /**
     * Read again on each cancel tap, so a token saved after the adapter is built is still used.
     */
    private SharedPreferences sp;
    private String versionName;
    /**
     * Goes into both the signed parameter map and the URL; the two values must match for the
     * signature to agree.
     */
    private String source = "SOURCE_ID_PLACEHOLDER";

    public FriendsAdapter(Context context, final List<Friends> lists, String versionName) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.lists = lists;
        bitmapUtils = new BitmapUtils(context);
        httpUtils = new HttpUtils(16000);
        // Zero cache expiry and zero retries mean each cancel tap reaches the server once, and a
        // failed call goes straight to onFailure.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);
        this.versionName = versionName;
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the Friends entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        // A recycled row keeps its views in the tag, so findViewById runs only when a row is first
        // inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_good_friends, null);
            holder = new viewHolder();
            holder.iv_icon = (MyyImageView)convertView.findViewById(R.id.iv_icon);
            holder.tv_cancel = (TextView)convertView.findViewById(R.id.tv_cancel);
            holder.tv_nickName = (TextView)convertView.findViewById(R.id.tv_nickName);
            holder.tv_totalNum = (TextView)convertView.findViewById(R.id.tv_totalNum);
            holder.tv_totalInvest = (TextView)convertView.findViewById(R.id.tv_totalInvest);
            convertView.setTag(holder);
        }else{
            holder = (viewHolder) convertView.getTag();
        }
        // An icon is loaded only when it is non-empty and starts with "http"; an empty value or a
        // value such as "a.png" falls back to the default drawable, which also clears an avatar
        // left on a recycled row.
        if (!TextUtils.isEmpty(lists.get(position).icon) && lists.get(position).icon.startsWith("http")) {
            bitmapUtils.display(holder.iv_icon, lists.get(position).icon);
        }else{
            holder.iv_icon.setImageResource(R.drawable.default_user_icon);
        }
        holder.tv_nickName.setText(lists.get(position).webName);
        // The amount passes through CommonUtil.getNoZeroString and is wrapped in a red font tag
        // that Html.fromHtml turns into styled text.
        holder.tv_totalInvest.setText(Html.fromHtml("总投资金额：<font color='red'>￥"+CommonUtil.getNoZeroString(lists.get(position).totalAmount)+"</font>"));
        holder.tv_totalNum.setText("投资笔数："+lists.get(position).sumTotal+"笔");

        // Listeners are set again on every bind so a recycled row acts on its current position
        // rather than the one it was first built for.
        holder.tv_nickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an isShowOrder of 1 opens ShowRecordMysteriousActivity; any other value
                // opens ShowRecordActivity with the same two extras.
                if (lists.get(position).isShowOrder == 1) {
                    Intent intent = new Intent(context, ShowRecordMysteriousActivity.class);
                    intent.putExtra("userid", lists.get(position).followID);
                    intent.putExtra("from", "haoyou");
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, ShowRecordActivity.class);
                    intent.putExtra("userid", lists.get(position).followID);
                    intent.putExtra("from", "haoyou");
                    context.startActivity(intent);
                }
            }
        });

        // Uses the same routing as the nickname tap, so both targets lead to the same screen.
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lists.get(position).isShowOrder == 1) {
                    Intent intent = new Intent(context, ShowRecordMysteriousActivity.class);
                    intent.putExtra("userid", lists.get(position).followID);
                    intent.putExtra("from", "haoyou");
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, ShowRecordActivity.class);
                    intent.putExtra("userid", lists.get(position).followID);
                    intent.putExtra("from", "haoyou");
                    context.startActivity(intent);
                }
            }
        });

        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Friends object is captured now so onSuccess removes this exact entry even if
                // positions shift before the reply arrives.
                final Friends friend = lists.get(position);
                String token = sp.getString("token", "");
                // The timestamp is in whole seconds, and the same value is signed and sent.
                long timeSpan = System.currentTimeMillis() / 1000;
                String MD5 = "";
                // Holds the same five parameters that go into the query string;
                // CommonUtil.getSnString builds the string from them and CommonUtil.Md5 hashes it
                // into the MD5 parameter.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("token", token);
                hashMap.put("id", String.valueOf(lists.get(position).followID));
                hashMap.put("source", source);
                hashMap.put("version", versionName);
                hashMap.put("timespan", String.valueOf(timeSpan));
                try {
                    String sn = CommonUtil.getSnString(hashMap);
                    MD5 = CommonUtil.Md5(sn);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                try {
                    // Encoding happens after signing, so the hash covers the raw token while the
                    // URL carries the encoded form.
                    token = URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url = "https://api.example/api/deleteFollowUser?"
                        + "token=" + token + "&source=" + source + "&id=" + lists.get(position).followID
                        + "&version=" + versionName + "&timespan=" + timeSpan + "&MD5="
                        + MD5;
                System.out.println(">>>>>quxiaoguanzhu haoyou>>>>>id=" + lists.get(position).followID);
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(context, "取消关注失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        String result = res.result;
                        try {
                            JSONObject jb = new JSONObject(result);
                            // A "success" of 0 shows the server's message, 1 removes the row, and
                            // any other value does nothing; a missing key or a body that is not
                            // JSON throws JSONException, which is only printed.
                            int success = jb.getInt("success");
                            if (success == 0) {
                                String message = jb.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            } else if (success == 1) {
                                // Removing from the list alone does not redraw the rows;
                                // notifyDataSetChanged makes the ListView rebuild them.
                                lists.remove(friend);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Caches the five row views in the row's tag so recycled rows skip the lookups.
     */
    final class viewHolder{
        MyyImageView iv_icon;
        TextView tv_cancel;
        TextView tv_nickName;
        TextView tv_totalNum;
        TextView tv_totalInvest;
    }
}

/*
 * Lists the comments for one item identified by the "zuheId" extra, page by page, and lets a
 * logged-in user post a new one. getCommentList sends a signed GET for one page and appends the
 * parsed ProductComment entries to listComment. The first non-empty result creates the adapter,
 * and later results only notify it. Pulling down resets pageIndex to 1, clears the list and drops
 * the adapter; pulling up requests the next page. Posting goes through a popup whose submit button
 * calls addComment, and a successful post resets paging and reloads from page 1. All requests use
 * commentType "2" and an MD5 signature over their parameters.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ProductCommentAdapter;
import com.privovex.onepurse.bean.ProductComment;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZuHeCommentActivity extends Activity implements OnClickListener {

    private SharedPreferences sp;
    /**
     * Read once in onCreate and read again when the write icon is tapped, so a login made after
     * this screen opened is still seen.
     */
    private boolean isLogin;
    private PullToRefreshListView ptrlv;
    private ImageView imgGoBack;
    private ImageView img_write;
    private Intent intent;
    /**
     * Defaults to 0 when the launching intent has no "zuheId" extra.
     */
    private int zuheId;
    /**
     * Holds only the page parsed by the latest response; listComment is the running total that the
     * adapter displays.
     */
    List<ProductComment> listAddItem;
    List<ProductComment> listComment;
    ProductCommentAdapter commentAdapter;
    MyApplication myApplication;
    /**
     * 1-based page number sent to the server; it goes up on each pull-up and is reset to 1 on
     * pull-down and after a successful post.
     */
    int pageIndex = 1;
    int pageSize = 10;
    private PopupWindow popupwindow;
    private EditText edit_write;
    private String token;
    private String source;
    private String versionName;
    /**
     * Counts how many responses were shown by notifying an existing adapter rather than creating a
     * new one.
     */
    int i = 0;
    private String productName;
    private MyProgressDialog progressDialog;
    private TextView tv_net_wrong;
    private Button bt_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comments);
        progressDialog = new MyProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
        bt_again = (Button) findViewById(R.id.bt_again);
        bt_again.setOnClickListener(this);
        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        isLogin = sp.getBoolean("isLogin", false);
        imgGoBack = (ImageView) findViewById(R.id.img_goback);
        imgGoBack.setOnClickListener(this);
        img_write = (ImageView) findViewById(R.id.img_write);
        img_write.setOnClickListener(this);
        intent = getIntent();
        zuheId = intent.getIntExtra("zuheId", 0);
        productName = intent.getStringExtra("pName");
        System.out.println(">>>pName123>>>>>>>" + productName);
        listComment = new ArrayList<ProductComment>();
        myApplication = (MyApplication) getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        token = sp.getString("token", "");
        ptrlv = (PullToRefreshListView) findViewById(R.id.list_comentContent);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
        ptrlv.setMode(Mode.BOTH);
        ptrlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Sets the "last updated" label to the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(
                        ZuHeCommentActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageIndex = 1;
                // Clearing and notifying before the request empties the visible list right away;
                // nulling the adapter makes the next success build a fresh one over the same
                // listComment.
                listComment.clear();
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                commentAdapter = null;
                getCommentList(zuheId, source, versionName, pageIndex, pageSize);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The next page's results are appended to listComment, so earlier pages stay
                // visible, e.g. with pageSize 10 the second pull-up asks for items 21 to 30.
                pageIndex++;
                getCommentList(zuheId, source, versionName, pageIndex, pageSize);

            }

        });
        // Initial load of page 1 when the screen opens.
        getCommentList(zuheId, source, versionName, pageIndex, pageSize);
    }

    private void getCommentList(int zuheId, String source, String versionName,
                                int pageIndex, int pageSize) {
        // 16000 ms timeout, no caching and no retries, so each page request hits the network once.
        HttpUtils httpUtils = new HttpUtils(16000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);
        long timespan = System.currentTimeMillis() / 1000;
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("productId", String.valueOf(zuheId));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("commentType", "2");
        map.put("source", source);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timespan));
        String MD5 = "";
        try {
            // The full parameter map, including commentType and timespan, is signed through
            // CommonUtil.getSnString and CommonUtil.Md5; the query string must carry the same
            // values or the MD5 will not match them. If NoSuchAlgorithmException is thrown, MD5
            // stays empty.
            String snString = CommonUtil.getSnString(map);
            MD5 = CommonUtil.Md5(snString);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        String url = "https://api4app.privovex.com/api/getCommentList?productId="
                + zuheId
                + "&source="
                + source
                + "&pageIndex="
                + pageIndex
                + "&pageSize="
                + pageSize
                + "&version="
                + versionName
                + "&commentType=2&timespan=" + timespan + "&MD5=" + MD5;
        System.out.println(">>>>>>url1>>>>>" + url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On failure the list is hidden and the error text and retry button are
                        // shown; onRefreshComplete ends the pull animation whichever way the
                        // request went.
                        ptrlv.setVisibility(View.GONE);
                        tv_net_wrong.setVisibility(View.VISIBLE);
                        bt_again.setVisibility(View.VISIBLE);
                        ptrlv.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any successful response, even an empty one, swaps the error views back
                        // for the list.
                        ptrlv.setVisibility(View.VISIBLE);
                        tv_net_wrong.setVisibility(View.GONE);
                        bt_again.setVisibility(View.GONE);
                        String result = arg0.result;
                        System.out.println(">>>>>>>result123>>>>" + result);
                        if (TextUtils.isEmpty(result)) {
                            ptrlv.onRefreshComplete();
                            return;
                        }
                        Gson gson = new Gson();
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // "data" must be a JSON array; if it is missing or has another type,
                            // the cast or lookup throws and the catch shows the parse-error toast.
                            JSONArray ja = (JSONArray) jObject.get("data");
                            listAddItem = new ArrayList<ProductComment>();
                            listAddItem = gson
                                    .fromJson(
                                            ja.toString(),
                                            new TypeToken<List<ProductComment>>() {
                                            }.getType());
                            System.out.print(">>>>ccccc>>>>>>"
                                    + listAddItem.size());
                            listComment.addAll(listAddItem);
                            // An empty result adds nothing, and no adapter is created or notified,
                            // so a first empty page leaves the list without an adapter.
                            if (listComment.size() > 0) {
                                // A null adapter means this is the first page or a reset has
                                // happened, so a new adapter is bound; otherwise the existing one
                                // is told that listComment grew.
                                if (commentAdapter == null) {
                                    commentAdapter = new ProductCommentAdapter(
                                            ZuHeCommentActivity.this,
                                            listComment);
                                    ptrlv.setAdapter(commentAdapter);
                                } else {
                                    i++;
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                            ptrlv.onRefreshComplete();

                        } catch (Exception e) {
                            e.printStackTrace();
                            ptrlv.onRefreshComplete();
                            Toast.makeText(
                                    ZuHeCommentActivity.this,
                                    "json 解析出错", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        // The list and both error views are hidden while each request runs, with
                        // only the progress dialog showing.
                        ptrlv.setVisibility(View.GONE);
                        tv_net_wrong.setVisibility(View.GONE);
                        bt_again.setVisibility(View.GONE);
                    }

                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_goback:// 返回
                finish();
                break;
            case R.id.img_write:// 写评论
                // Login state is re-read from preferences at tap time; without a login the user is
                // sent to LoginActivity instead of getting the popup.
                isLogin = sp.getBoolean("isLogin", false);
                if (!isLogin) {
                    Toast.makeText(ZuHeCommentActivity.this, "请先登录",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ZuHeCommentActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    // A second tap on the write icon closes an open popup; otherwise a new popup
                    // is built each time, so the text field starts empty.
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        return;
                    } else {
                        createPopupWindowView();
                        popupwindow.showAsDropDown(v, 0, 5);
                    }
                }

                break;
            case R.id.txt_cancel_submit:// 取消按钮,关闭该对话框
                popupwindow.dismiss();
                break;
            case R.id.txt_submit_comment:// 提交评论
                // addComment reads edit_write before the popup is dismissed on the next line.
                addComment(zuheId, source, versionName, token);
                popupwindow.dismiss();
                break;
            case R.id.bt_again:// 重新加载
                // Retries with the current pageIndex, so after a failed pull-up it asks for that
                // same later page again.
                getCommentList(zuheId, source, versionName, pageIndex, pageSize);
                break;

        }
    }

    private void addComment(int zuheId, String source2, String versionName2,
                            String token2) {
        // The token is read from preferences here; the passed-in source2, versionName2 and token2
        // are not consulted, and the fields source and versionName are used instead.
        String token = sp.getString("token", "");
        String commentContent = edit_write.getText().toString();
        // Blank text sends nothing and only shows the "empty comment" toast.
        if (!TextUtils.isEmpty(commentContent)) {

            HttpUtils httpUtils = new HttpUtils(16000);
            httpUtils.configCurrentHttpCacheExpiry(0);
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.configRequestRetryCount(0);
            long timespan = System.currentTimeMillis() / 1000;
            HashMap<String, String> map = new HashMap<String, String>();
            // The signed map holds the same seven values that are then sent as the POST body, with
            // MD5 added as an eighth.
            map.put("productId", String.valueOf(zuheId));
            map.put("commentContent", commentContent);
            map.put("token", token);
            map.put("commentType", "2");
            map.put("source", source);
            map.put("version", versionName);
            map.put("timespan", String.valueOf(timespan));
            String MD5 = "";
            try {
                String snString = CommonUtil.getSnString(map);
                MD5 = CommonUtil.Md5(snString);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            try {
                // Only the local variable is encoded; the body takes the token from the map, which
                // is the same raw value that was signed.
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            RequestParams rp = new RequestParams();
            rp.addBodyParameter("productId", String.valueOf(zuheId));
            rp.addBodyParameter("source", source);
            rp.addBodyParameter("token", map.get("token"));
            rp.addBodyParameter("commentContent", commentContent);
            rp.addBodyParameter("version", versionName);
            rp.addBodyParameter("commentType", "2");
            rp.addBodyParameter("timespan", String.valueOf(timespan));
            rp.addBodyParameter("MD5", MD5);

            String url = "https://api4app.privovex.com/api/addComment?zuheId="
                    + zuheId + "&source=" + source
                    + "&commentContent=" + commentContent + "&version="
                    + versionName + "&commentType=0";
            System.out.println("sssssssssssssssssssssssss:" + url);
            // Parameters travel as a POST form body to the addComment endpoint.
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://api4app.privovex.com/api/addComment", rp,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(">>>>>>>>" + error.toString()
                                    + ">>>>>>");
                            System.out.println(">>>>>>>>" + msg + ">>>>>>");
                            Toast.makeText(ZuHeCommentActivity.this,
                                    "服务器返回数据失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            String result = arg0.result;
                            System.out.println(">>>>>>....result dddd："
                                    + result);
                            if (TextUtils.isEmpty(result)) {
                                return;
                            }
                            Gson gson = new Gson();
                            try {
                                JSONObject jb = new JSONObject(result);
                                // Any success value other than 1 shows the server's message and
                                // leaves the list untouched.
                                if (jb.getInt("success") != 1) {
                                    Toast.makeText(ZuHeCommentActivity.this,
                                            jb.getString("message"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(
                                        ZuHeCommentActivity.this,
                                        "添加评论成功", Toast.LENGTH_SHORT).show();
                                // After a successful post, paging restarts at page 1 and the list
                                // is rebuilt with a new adapter, so the new comment appears in
                                // server order.
                                pageIndex = 1;
                                listComment.clear();
                                commentAdapter = null;
                                getCommentList(zuheId, source, versionName,
                                        pageIndex, pageSize);
                            } catch (Exception e) {
                                Toast.makeText(
                                        ZuHeCommentActivity.this,
                                        "json 解析出错", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    });
        } else {
            Toast.makeText(ZuHeCommentActivity.this, "评论为空",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Views from the most recent popup, reassigned whenever createPopupWindowView builds a new
     * one.
     */
    TextView txt_cancel_submit;
    TextView txt_submint_comment;

    private void createPopupWindowView() {

        View customView = View
                .inflate(this, R.layout.pop_write_comment, null);
        // The popup fills the screen; its submit and cancel views send clicks to this activity's
        // onClick, which tells them apart by view id.
        popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        txt_submint_comment = (TextView) customView
                .findViewById(R.id.txt_submit_comment);
        txt_submint_comment.setOnClickListener(this);
        txt_cancel_submit = (TextView) customView
                .findViewById(R.id.txt_cancel_submit);
        txt_cancel_submit.setOnClickListener(this);
        edit_write = (EditText) customView
                .findViewById(R.id.edit_commnet_content);
        // Focusable is needed so the comment EditText inside the popup can receive keyboard input.
        popupwindow.setFocusable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the application-wide fromArticle flag whenever this screen leaves the foreground.
        myApplication.fromArticle = false;

        MobclickAgent.onPause(this);
    }

}

/*
 * Shows a paged article list in a pull-to-refresh list, loaded by signed GET requests in
 * getDataFromNet. That method's callback appends each page to the shared lists field and creates
 * the adapter on the first non-empty page. Pulling down or pressing bt_again resets pageIndex to 1
 * and clears lists before reloading, while pulling up advances pageIndex only while hasMore is
 * true. Tapping an item opens TakeLookDetailActivity with request code 998 and stores
 * clickPosition. onResume uses clickPosition with the application's praiseMap and fromArticle flag
 * to update that row's like state and count.
 */
package com.privovex.onepurse.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.TakeLookDetailActivity;
import com.privovex.onepurse.adapter.TakeLookListAdapter;
import com.privovex.onepurse.bean.TakeLookBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第四个Fragment,文章列表
 */
public class ForthFragment extends BaseFragment implements View.OnClickListener{

    /**
     * One-based page number sent to the server; both refresh listeners and the retry button change
     * it before calling getDataFromNet.
     */
    private int pageIndex = 1;
    private int pageSize=10;
    private MyApplication myApplication;
    private String source;
    private SharedPreferences sp_parise;
    private String versionName;
    private TakeLookListAdapter adapter;
    /**
     * The adapter is built on this same list object, and later pages are added to it followed by
     * notifyDataSetChanged, so it is cleared and filled in place rather than replaced.
     */
    private List<TakeLookBean> lists;
    private TextView tv_net_wrong;
    private Button bt_again;
    View view;
    private PullToRefreshListView ptrlv;
    private MyProgressDialog progressDialog;
    /**
     * Index into lists of the last tapped item, -1 until a tap; onResume skips its update while it
     * is -1.
     */
    private int clickPosition = -1;
    /**
     * Cleared when a page comes back empty and set again only by a pull-down refresh.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myApplication = (MyApplication)getActivity().getApplication();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        // Per-article like state lives in this preferences file, keyed by the article id as a
        // string (read in onResume).
        sp_parise = getActivity().getSharedPreferences("parise_article",getActivity().MODE_PRIVATE);
        progressDialog = new MyProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        view = View.inflate(getActivity(), R.layout.fragment_takelook_list, null);
        tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
        bt_again = (Button) view.findViewById(R.id.bt_again);
        bt_again.setOnClickListener(this);
        ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), TakeLookDetailActivity.class);
                // The click position is offset by one from lists, e.g. position 1 reads
                // lists.get(0); the same offset index is kept in clickPosition for onResume.
                intent.putExtra("articleId", lists.get(position-1).iD);
                clickPosition = position-1;
                startActivityForResult(intent, 998);
            }
        });
        ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView> () {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                hasMore = true;
                pageIndex = 1;
                // Clearing first matters because onSuccess appends whenever the adapter already
                // exists, so without it page 1 would be added after the old rows.
                lists.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getDataFromNet(pageIndex, pageSize, versionName, source);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // After an empty page hasMore is false, so pageIndex stays put and the pull-up
                // sends the current page number again.
                if(hasMore){
                    pageIndex++;
                }
                getDataFromNet(pageIndex, pageSize, versionName, source);
            }
        });

        // Created after the listeners are registered but before the first request, so it exists
        // when any callback fires.
        lists = new ArrayList<TakeLookBean>();
        getDataFromNet(pageIndex, pageSize, versionName, source);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        myApplication = (MyApplication)getActivity().getApplication();
        // Acts only when returning from an article, when praiseMap has entries and when an item
        // has been tapped.
        if(myApplication.fromArticle && myApplication.praiseMap.size()>0 && clickPosition!=-1){
            // The null check comes first because a missing id yields a null Boolean that would
            // throw when unboxed; when it is true, flag is re-read from sp_parise (default false)
            // and praiseCount goes up by one, e.g. 5 becomes 6.
            if(null!=myApplication.praiseMap.get(lists.get(clickPosition).iD) && myApplication.praiseMap.get(lists.get(clickPosition).iD)){
                lists.get(clickPosition).flag = sp_parise.getBoolean(String.valueOf(lists.get(clickPosition).iD), false);
                lists.get(clickPosition).praiseCount++;
                adapter.notifyDataSetChanged();
            }
            myApplication.fromArticle = false; // counted once: a later resume must not add the like again
        }
    }

    /**
     * 加载文章列表
     */
    private void getDataFromNet(int pageIndex,int pageSize,String version,String source ) {
        // Connection timeout of 16000 ms, with caching and retries turned off, so each pull
        // fetches fresh data exactly once.
        HttpUtils httpUtils = new HttpUtils(16000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(0);

        // Unix time in seconds, placed both in the signed map and in the URL so the MD5 parameter
        // covers the values actually sent.
        long timeSpan = System.currentTimeMillis()/1000;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("source", source);
        map.put("version", version);
        map.put("timespan", String.valueOf(timeSpan));
        // If Md5 throws NoSuchAlgorithmException, md5 stays empty and the request still goes out
        // with an empty MD5 parameter.
        String md5 = "";
        try {
            String sn = CommonUtil.getSnString(map);
            md5 = CommonUtil.Md5(sn);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        // The query repeats the five values that were put in the map, followed by their signature.
        String url = "https://api4app.example/api/getArticleListPage?" +
                "pageIndex="+pageIndex+"&pageSize="+pageSize+"" +
                "&source="+source+"&version="+version+"&timespan="+timeSpan+"&MD5="+md5;

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismisses the dialog that onStart showed and undoes any error layout left by an
                // earlier failure.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                tv_net_wrong.setVisibility(View.GONE);
                bt_again.setVisibility(View.GONE);
                ptrlv.setVisibility(View.VISIBLE);

                String result = responseInfo.result;
                if(!TextUtils.isEmpty(result)){
                    // Gson解析服务器返回的json数据
                    Gson gson = new Gson();
                    try {
                        JSONObject jb = new JSONObject(result);
                        final int success=jb.getInt("success");
                        // success 0 means a server-side error: its message is toasted and lists is
                        // left unchanged.
                        if(success==0){
                            Toast.makeText(getActivity(), jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
                        }else{
                            JSONArray ja=(JSONArray) jb.get("data");
                            List<TakeLookBean> temp = gson.fromJson(ja.toString(), new TypeToken<List<TakeLookBean>>() {
                            }.getType());

                            // An empty data array marks the end of the list: hasMore is cleared,
                            // the refresh indicator stops and lists stays as it was.
                            if(temp.size()==0){
                                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                                hasMore = false;
                                ptrlv.onRefreshComplete();
                                return;
                            }
                            // The first non-empty response builds the adapter on lists; later ones
                            // append, so a second page of 10 grows a 10-item list to 20.
                            if (adapter == null) {
                                Log.i("url", "adapter == null");
                                lists.clear();
                                lists.addAll(temp);
                                adapter = new TakeLookListAdapter(getActivity(), lists);
                                ptrlv.setAdapter(adapter);
                            } else {
                                Log.i("url", "adapter != null");
                                lists.addAll(temp);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        ptrlv.onRefreshComplete();
                    } catch (Exception e) {
                        // Any parse problem, including a missing success or data key, shows this
                        // toast and still stops the refresh indicator.
                        Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
                        ptrlv.onRefreshComplete();
                    }
                } else {
                    // An empty body only stops the refresh indicator, leaving the list as it was.
                    ptrlv.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // On failure the list is swapped for the error text and the retry button.
                tv_net_wrong.setVisibility(View.VISIBLE);
                bt_again.setVisibility(View.VISIBLE);
                ptrlv.setVisibility(View.GONE);
                ptrlv.onRefreshComplete();

            }

            @Override
            public void onStart() {
                super.onStart();
                // Runs before the request is sent; it shows the dialog and makes the list visible
                // again if a previous failure hid it.
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
                tv_net_wrong.setVisibility(View.GONE);
                bt_again.setVisibility(View.GONE);
                ptrlv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_again:
                // Reloads from page 1 like a pull-down, but unlike pull-down it leaves hasMore at
                // its current value.
                pageIndex = 1;
                lists.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getDataFromNet(pageIndex, pageSize, versionName, source);
                break;

            default:
                break;
        }

    }
}

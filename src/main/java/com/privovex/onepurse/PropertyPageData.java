/*
 * Builds one page of an asset-allocation view: a pie chart with a title and total, a list of asset
 * types and a row of page dots, plus a button that names and saves a combination. The constructor
 * reads the stored preferences and inflates the views, initData then fetches one page by index and
 * search type with a signed GET request, and onSuccess parses the JSON "data" object into
 * AllocationAssets and posts it to the handler, which fills the adapter, dots, title, total and
 * chart. addZuHe sends a second signed request and, on success, finishes or replaces the hosting
 * activity according to the from value. Both requests share one progress dialog and read the token
 * from the same SharedPreferences file. The views must exist before a response arrives, which the
 * constructor ensures by calling initView.
 */
package com.privovex.onepurse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.google.gson.Gson;
import com.privovex.onepurse.activity.MyZuHeEntryActivity;
import com.privovex.onepurse.activity.PropertyActivity;
import com.privovex.onepurse.adapter.PropertyListViewAdapter;
import com.privovex.onepurse.bean.AllocationAssets;
import com.privovex.onepurse.bean.AssetItem;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.CustomDialog;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the pie chart's selection listener in the handler; the selection callbacks only
 * write to the log.
 */
public class PropertyPageData implements OnChartValueSelectedListener {

    /**
     * One-based index of this page; reConfigDots highlights the dot whose position equals it.
     */
    public int page;

    private TextView tv_shengchengzuhe;

    private TextView txt_title;
    private TextView txt_value;

    private PieChart mChart;

    private ListView listview;

    private PropertyListViewAdapter listview_adaper;

    /**
     * Chart rows rebuilt from bean.list on each handler message; it holds at most 13 items because
     * only list positions 0 to 12 are copied.
     */
    private List<AssetItem> lists;


    public HttpUtils httpUtils;

    private LinearLayout ll_dots;
    /**
     * Latest parsed response, written in onSuccess and again in the handler from the message
     * object.
     */
    private AllocationAssets bean;

    private View headView;

    /**
     * Created at field initialization with no Looper argument, so handleMessage runs on the looper
     * of the thread that constructs this object; onSuccess posts the parsed AllocationAssets here
     * and every view update happens in this method.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            bean = (AllocationAssets) msg.obj;
            // Relies on PropertyActivity.instance being set before any response arrives.
            PropertyActivity.instance.setPageTitle(bean.pageTitle);

            lists = new ArrayList<AssetItem>();

            // Restores the raw stored token, replacing the URL-encoded value initData left in this
            // field; the dialog's positive button passes this field to addZuHe.
            token = sp.getString("token", "");
            //渠道
            myApplication = (MyApplication) activity
                    .getApplicationContext();
            source = myApplication.source;
            //当前应用版本
            versionName = myApplication.getVersionName();

            // The list adapter receives bean.list itself, while the chart uses the converted copy
            // built in the loop below.
            listview_adaper = new PropertyListViewAdapter(activity, bean.list);

            reConfigDots(page);

            listview.setAdapter(listview_adaper);

            String total = bean.investTotal;
            System.out.println(">>>>>total>>>>" + total);

            // Percent mode makes each slice show its share of the sum, so the multiplier applied
            // in setData does not change what is displayed.
            mChart.setUsePercentValues(true);
            mChart.setDescription("");
            mChart.setDrawSliceText(false);
            mChart.setDrawHoleEnabled(true);
            mChart.setHoleColorTransparent(true);

            // The hole takes 58 percent of the radius; the orange ring around it reaches 68 when
            // investTotal parses to zero and 61 otherwise, so an empty portfolio shows a wider
            // band. investTotal must be a numeric string, since parseDouble throws on anything
            // else.
            mChart.setHoleRadius(58f);

            if (Double.parseDouble(bean.investTotal) == 0) {
                mChart.setTransparentCircleRadius(58 + 10);
            } else {
                mChart.setTransparentCircleRadius(58 + 3);
            }
            mChart.setTransparentCircleColor(Color.parseColor("#FFA044"));
            mChart.setTransparentCircleAlpha(150);

            mChart.setDrawCenterText(true);

            mChart.setRotationAngle(0);
            // disable rotation of the chart by touch
            mChart.setRotationEnabled(false);

            mChart.setDragDecelerationFrictionCoef(0.95f);

            mChart.setOnChartValueSelectedListener(PropertyPageData.this);
            Legend l = mChart.getLegend();
            l.setXEntrySpace(0);

            lists.clear();

            System.out.println(">>>>allocationAssets.list.size>>>>>"
                    + bean.list.size());

            int[] dotArray = new int[]{
                    R.drawable.shap_dot_0,
                    R.drawable.shap_dot_1,
                    R.drawable.shap_dot_2,
                    R.drawable.shap_dot_3,
                    R.drawable.shap_dot_4,
                    R.drawable.shap_dot_5,
                    R.drawable.shap_dot_6,
                    R.drawable.shap_dot_7,
                    R.drawable.shap_dot_8,
                    R.drawable.shap_dot_9,
                    R.drawable.shap_dot_10,
                    R.drawable.shap_dot_11,
                    R.drawable.shap_dot_12,
            };

            int length = bean.list.size();

            // Position i gets the matching TypeDotColor, so a slice and its list dot share a
            // colour. orderAmount is cast to int, e.g. 1250.75 becomes 1250, and items at position
            // 13 or later fall to default and are left out of the chart.
            for (int i = 0; i < length; i++) {
                //小圆点的处理
                switch (i) {
                    case 0:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_0.getValue()));

                        break;
                    case 1:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_1.getValue()));

                        break;
                    case 2:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_2.getValue()));

                        break;
                    case 3:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_3.getValue()));

                        break;
                    case 4:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_4.getValue()));

                        break;
                    case 5:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_5.getValue()));

                        break;
                    case 6:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_6.getValue()));

                        break;
                    case 7:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_7.getValue()));

                        break;
                    case 8:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_8.getValue()));

                        break;
                    case 9:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_9.getValue()));

                        break;
                    case 10:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_10.getValue()));

                        break;
                    case 11:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_11.getValue()));

                        break;
                    case 12:
                        lists.add(new AssetItem(bean.list.get(i).productTypeName, (int) bean.list.get(i).orderAmount, TypeDotColor.col_12.getValue()));

                        break;
                    default:
                        break;
                }
            }

            txt_title.setText(bean.title);
            txt_value.setText(total);

            // 100 is the multiplier applied to every amount in setData.
            setData(lists, 100f);

            // Animates the slices along the Y axis for 1500 ms after the data is set.
            mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        }
    };

    /**
     * Thirteen fixed colours, col_0 to col_12, addressed by list position; the handler reads one
     * per item.
     */
    public enum TypeDotColor {
        col_0(Color.rgb(255, 160, 68)),
        col_1(Color.rgb(206, 229, 115)),
        col_2(Color.rgb(119, 207, 255)),
        col_3(Color.rgb(98, 94, 255)),
        col_4(Color.rgb(53, 209, 228)),
        col_5(Color.rgb(203, 125, 235)),
        col_6(Color.rgb(56, 191, 122)),
        col_7(Color.rgb(253, 141, 53)),
        col_8(Color.rgb(186, 95, 224)),
        col_9(Color.rgb(251, 70, 87)),
        col_10(Color.rgb(48, 200, 221)),
        col_11(Color.rgb(78, 63, 254)),
        col_12(Color.rgb(39, 165, 254));

        private final int dotColor;

        TypeDotColor(int dotColor) {
            this.dotColor = dotColor;
        }

        public int getValue() {
            return dotColor;
        }
    }

    public View view;
    public Activity activity;
    /**
     * Caller tag read after a combination is created: "zuhe_entry" and "second_wallet" choose the
     * navigation, and any other value leaves the screen open.
     */
    private String from;
    /**
     * One dialog shared by both requests; each callback checks isShowing before show or dismiss,
     * so overlapping requests never show it twice.
     */
    private MyProgressDialog progressDialog;

    private SharedPreferences sp;
    public String pageTitle;
    /**
     * Total number of pages and also the number of dots drawn; zero draws none.
     */
    public int dimensionCount;
    private String token;
    private String versionName;
    private String source;
    private MyApplication myApplication;

    /**
     * Reads the user_info preferences and the application's source and version, then builds the
     * view tree, so initData can be called as soon as this returns.
     */
    public PropertyPageData(Activity activity, int page, int dimensionCount, String from) {
        super();
        this.activity = activity;
        this.page = page;
        this.dimensionCount = dimensionCount;
        this.from = from;

        sp = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        myApplication = (MyApplication) activity
                .getApplicationContext();
        source = myApplication.source;
        versionName = myApplication.getVersionName();
        progressDialog = new MyProgressDialog(activity);

        // Touches outside the progress dialog do not close it; it stays until a request callback
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        view = initView();
    }

    /**
     * Inflates the page layout and a separate header holding the chart, title, total and dot row,
     * keeping each view in a field for the handler.
     */
    private View initView() {
        view = View.inflate(activity, R.layout.item_proterty, null);

        listview = (ListView) view.findViewById(R.id.listview_property);

        tv_shengchengzuhe = (TextView) view.findViewById(R.id.tv_shengchengzuhe);

        // Opens a name prompt; the positive button reads the typed name from CustomDialog and
        // sends it to addZuHe, and both buttons dismiss the prompt.
        tv_shengchengzuhe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
                customBuilder.setMessage("组合名称：")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("完    成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomDialog d = (CustomDialog) dialog;
                        String zuHeName = d.getZuHeName();
                        addZuHe(token, versionName, source, zuHeName);
                        dialog.dismiss();
                    }
                });

                CustomDialog dialog = customBuilder.create();
                dialog.show();


            }
        });

        headView = View.inflate(activity, R.layout.head_property_item, null);
        mChart = (PieChart) headView.findViewById(R.id.chart1);

        txt_title = (TextView) headView.findViewById(R.id.txt_title);
        txt_value = (TextView) headView.findViewById(R.id.txt_value);

        ll_dots = (LinearLayout) headView.findViewById(R.id.ll_dots);

        // The header is added here, before the handler calls setAdapter, which is the order
        // ListView requires on older Android versions.
        listview.addHeaderView(headView);


        return view;
    }

    public View getRootView() {
        return view;
    }


    /**
     * 根据维度的个数创建小圆点
     *
     * @param page
     */
    private void reConfigDots(int page) {

        // Clearing first stops dots piling up when a page loads more than once. Dots are numbered
        // from 1, e.g. dimensionCount 3 and page 2 gives empty, filled, empty; each is 10 dp
        // square with 4 dp side margins converted by CommonUtil.dip2px.
        ll_dots.removeAllViews();
        if (dimensionCount != 0) {
            for (int i = 1; i <= dimensionCount; i++) {
                ImageView imageview = new ImageView(activity);
                if (i == page) {
                    imageview.setBackgroundResource(R.drawable.point_blue);
                } else {
                    imageview.setBackgroundResource(R.drawable.point_kong);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtil.dip2px(activity, 10), CommonUtil.dip2px(activity, 10));
                lp.setMargins(CommonUtil.dip2px(activity, 4), 0, CommonUtil.dip2px(activity, 4), 0);
                imageview.setLayoutParams(lp);
                ll_dots.addView(imageview);
            }
        }

    }


    /**
     * 根据页数和类型读取数据
     *
     * @param cutPage    当前页数
     * @param searchType
     */
    public void initData(final int cutPage, int searchType) {

        // Reads the stored token fresh for each request.
        token = sp.getString("token", "");
        // 16 * 1000 is a 16 second timeout in milliseconds.
        HttpUtils httpUtils = new HttpUtils(16 * 1000);
        // 禁用缓存
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        // 失败后不重试
        httpUtils.configRequestRetryCount(0);

        // Whole seconds since the epoch, e.g. 12345678 ms becomes 12345; the same value goes into
        // the signature and into the URL.
        long timeSpan = System.currentTimeMillis() / 1000;

        // The signed parameters are the same ones sent in the query string, apart from MD5 itself;
        // getSnString builds the string that Md5 hashes.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageIndex", String.valueOf(cutPage));
        map.put("searchType", String.valueOf(searchType));
        map.put("source", source);
        map.put("token", token);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timeSpan));
        String MD5 = "";

        try {
            // If no MD5 algorithm is available, MD5 stays empty and the request is still sent.
            String signString = CommonUtil.getSnString(map);

            MD5 = CommonUtil.Md5(signString);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        try {
            // Encoding comes after signing, so the hash covers the raw token while the URL carries
            // the encoded one; this field keeps the encoded value until the handler reloads it.
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api.wallet-service.example/api/getPurseDimensionByPage?source=" + source + "&token=" + token + "&version="
                + versionName + "&pageIndex=" + cutPage + "&searchType=" + searchType + "&timespan="
                + timeSpan + "&MD5=" + MD5;
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    // Shows the shared progress dialog when the request starts unless it is
                    // already visible.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @SuppressWarnings("static-access")
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any network failure or timeout ends with this generic server-error
                        // toast; nothing else on the page changes.
                        Toast.makeText(activity, "服务器异常", Toast.LENGTH_SHORT).show();
                    }

                    // An empty body is ignored; otherwise only success equal to 1 passes the data
                    // on, and any other status leaves the page unchanged without a message.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        String contentJson = responseInfo.result;

                        if (!TextUtils.isEmpty(contentJson)) {
                            Gson gson = new Gson();
                            try {
                                JSONObject jb = new JSONObject(contentJson);
                                // getInt throws if success is missing or not numeric, which lands
                                // in the catch below and shows the parse-error toast.
                                int status = jb.getInt("success");
                                if (status == 1) {

                                    JSONObject ja = jb.getJSONObject("data");

                                    // Gson maps the data object onto AllocationAssets, and the
                                    // bean then travels to the handler in msg.obj.
                                    bean = gson.fromJson(ja.toString(), AllocationAssets.class);

                                    System.out.println(">>>>>bean>>>>" + bean);
                                    Message msg = Message.obtain();
                                    msg.obj = bean;
                                    handler.sendMessage(msg);

                                }

                            } catch (Exception e) {

                                // Any exception during parsing or dispatch, not only
                                // JSONException, ends here.
                                Toast.makeText(activity, "json 解析出错", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }

                });
    }

    /**
     * Turns the items into a single-set PieData: entry i is amount times range at x index i, label
     * i is ptype and colour i is the item's colour. Because the chart shows percentages the scale
     * cancels out, e.g. amounts 300 and 100 become 30000 and 10000 and still show as 75% and 25%.
     */
    private void setData(List<AssetItem> lists, float range) {
        Log.e("ok", "count:" + lists.size() + "   range:" + range);

        float mult = range;

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < lists.size(); i++) {
            System.out.println(">>>>>>>>>>>>你好：" + lists.get(i).amount * mult);
            yVals1.add(new Entry((float) (lists.get(i).amount * mult), i));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < lists.size(); i++) {
            xVals.add(lists.get(i).ptype + "");
            System.out.println();
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        // Sets a gap of 3 between slices and an outward shift of 3 for a selected slice.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(3f);


        ArrayList<Integer> colors = new ArrayList<Integer>();

        // One colour per item, as the entry list keeps every item, so each slice matches its dot.
        for (AssetItem item : lists) {
            colors.add(item.color);
        }

        dataSet.setColors(colors);

        // instantiate pie data object now
        PieData data = new PieData(xVals, dataSet);
        // Value labels are switched off by the loop below, so this formatter only takes effect if
        // they are turned back on.
        data.setValueFormatter(new PercentFormatter());
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // The two calls together leave value drawing off for every data set, whatever its earlier
        // state.
        for (DataSet<?> set : mChart.getData().getDataSets()) {
            set.setDrawValues(!set.isDrawValuesEnabled());
            set.setDrawValues(false);
        }

        // invalidate redraws the chart with the new data.
        mChart.invalidate();
    }

    /**
     * A selected slice is only logged, and a null entry logs nothing.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        if (e != null) {
            Log.i("VAL SELECTED",  "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()  + ", DataSet index: " + dataSetIndex);
        }
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    /**
     * Signs the raw name, stored token, source, version and timestamp, sends them as a GET request
     * and, on success, leaves or swaps the screen according to from.
     */
    public void addZuHe(String token, String version, String source, final String zuHeName) {

        // Kept in the public httpUtils field and built without a timeout argument, unlike the 16
        // seconds in initData.
        httpUtils = new HttpUtils();
        // 禁用缓存
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        // 失败后不重试
        httpUtils.configRequestRetryCount(0);

        String token_value = sp.getString("token", "");

        String combinationName = null;
        try {
            // The URL gets the UTF-8 encoded name while the signature map uses the raw one, e.g. a
            // name containing a space is signed with the space and sent with a plus sign.
            combinationName = URLEncoder.encode(zuHeName, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        long timeSpan = System.currentTimeMillis() / 1000;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("combinationName", zuHeName);
        map.put("token", token_value);
        map.put("source", source);
        map.put("version", versionName);
        map.put("timespan", String.valueOf(timeSpan));
        String MD5 = "";

        try {
            String signString = CommonUtil.getSnString(map);

            MD5 = CommonUtil.Md5(signString);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        try {
            // Encoded after signing, as in initData, so the hash covers the raw stored token.
            token_value = URLEncoder.encode(token_value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://api.wallet-service.example/api/addCombination?token=" + token_value + "&source=" + source + "&version="
                + versionName + "&combinationName=" + combinationName + "&timespan=" + timeSpan + "&MD5=" + MD5;

        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    // A failure only closes the progress dialog; no message is shown.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    // success equal to 0 shows the server's message; any other value counts as
                    // created.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        String result = responseInfo.result;
                        try {
                            JSONObject jb = new JSONObject(result);
                            int success = jb.getInt("success");
                            if (success == 0) {
                                String message = jb.getString("message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            } else {
                                // "zuhe_entry" returns by finishing this activity, "second_wallet"
                                // opens MyZuHeEntryActivity and then finishes, and any other value
                                // keeps the screen.
                                if (from.equals("zuhe_entry")) {
                                    activity.finish();
                                } else if (from.equals("second_wallet")) {
                                    Intent intent = new Intent(activity, MyZuHeEntryActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }

                            }

                        } catch (JSONException e) {
                            // A body that is not JSON or lacks success or message is only printed
                            // to the log.
                            e.printStackTrace();
                        }
                    }

                    // Shows the shared progress dialog unless a request has already shown it.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }

                    }

                });
    }
}

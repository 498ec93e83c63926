/*
 * Binds article beans to list rows that show title, author, date, summary and comment and praise
 * counts, and lets the user open an article's comments or praise it. Whether an article is praised
 * is stored in a private SharedPreferences file keyed by the article id. getView copies that value
 * into the bean's flag on every bind. A successful praise request writes it back, raises the count
 * and calls notifyDataSetChanged so the row redraws. The pendingPraise set is shared by all rows
 * and holds ids with a request in flight, so repeated taps send at most one request per article
 * until it answers.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductCommentActivity;
import com.privovex.onepurse.bean.TakeLookBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.json.JSONObject;

/***
 * 
 * 看一看列表适配器
 * 
 */
public class TakeLookListAdapter extends BaseAdapter {


	private Context context;
	private List<TakeLookBean> lists;
	private String source;


	/**
	 * Both this and source come from the application object and go into the signed query of every
	 * praise request.
	 */
	private String versionName;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Ids of articles whose praise request is in flight, added before sending and removed in both
	 * callbacks.
	 */
	private final Set<String> pendingPraise = new HashSet<String>();

	/**
	 * The list is kept by reference, so whoever changes it must call notifyDataSetChanged before
	 * the list reads it again.
	 */
	public TakeLookListAdapter(Context context, List<TakeLookBean> lists) {
		this.context = context;
		this.lists = lists;
		// One editor is made here and reused for every commit in the praise callback.
		sp = context.getSharedPreferences("parise_article", Context.MODE_PRIVATE);
		edit = sp.edit();

		MyApplication myApplication=(MyApplication) context.getApplicationContext();
		 source = myApplication.source;
		 versionName = myApplication.getVersionName();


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
		ViewHolder holder;
		final TakeLookBean bean = lists.get(position);

		if (convertView == null) {
			// Views are inflated only when the list has no recycled row, and the holder rides in
			// the tag so findViewById runs once per row.
			convertView = View.inflate(context, R.layout.item_takelook_list, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_short_show = (TextView) convertView.findViewById(R.id.tv_short_show);
			holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num);
			holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
			holder.ll_praise = (LinearLayout) convertView.findViewById(R.id.ll_praise);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_title.setText(bean.title);
		holder.tv_type.setText("文章");
		holder.tv_title.setText(bean.title);
		holder.tv_author.setText(bean.author);
		// The date is shown as month name, year and day, each taken from showTime turned into a
		// string.
		holder.tv_date.setText(DateUtils.getEnglish(DateUtils.getMonth(String.valueOf(bean.showTime)))+"."+DateUtils.getYear(String.valueOf(bean.showTime))+"."+DateUtils.getDay(String.valueOf(bean.showTime)));
		holder.tv_short_show.setText(bean.articleDesc);
		holder.tv_comment_num.setText(""+bean.commentCount);
		holder.tv_praise_num.setText(""+bean.praiseCount);

		// The flag is refreshed from SharedPreferences on every bind, defaulting to false, so the
		// praise icon survives restarts and recycled rows.
		lists.get(position).flag = sp.getBoolean(String.valueOf(lists.get(position).iD), false);
		if (lists.get(position).flag) {
			holder.iv_praise.setImageResource(R.drawable.article_praise_yes);
		} else {
			holder.iv_praise.setImageResource(R.drawable.article_praise_no);
		}

		//查看评论
		holder.ll_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The article id goes in the productId extra, and commentType 1 is passed along
				// with it.
				Intent intent = new Intent(context,
						ProductCommentActivity.class);
				intent.putExtra("productId", bean.iD);
				intent.putExtra("commentType", 1);
				context.startActivity(intent);
			}
		});

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		// 点击赞的监听
		holder.ll_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bean is read again through position when tapped, so the id, flag and count
				// belong to the row's current item.
				final String praiseKey = String.valueOf(lists.get(position).iD);
				// Set.add returns false when the id is already pending, so this test blocks both
				// praised articles and a second tap while a request is running.
				if (!lists.get(position).flag && pendingPraise.add(praiseKey)) {
					// The request uses a 16000 ms timeout, no cache expiry so every praise reaches
					// the network, and no retries so one tap sends one GET.
					HttpUtils http_edit = new HttpUtils(16000);
					http_edit.configCurrentHttpCacheExpiry(0);
					http_edit.configDefaultHttpCacheExpiry(0);
					http_edit.configRequestRetryCount(0);

					// The timestamp is in seconds, and the same value goes into both the signed
					// map and the URL.
					long timeSpan = System.currentTimeMillis() / 1000;// 以秒为单位的时间戳
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("articleId",String.valueOf(lists.get(position).iD));
					map.put("source", source);
					map.put("version", versionName);
					map.put("timespan", String.valueOf(timeSpan));

					String str_md5 = "";
					String sn;
					try {
						// The MD5 parameter is a digest of the string built from these four
						// entries, so the map and the query must carry the same values.
						sn = CommonUtil.getSnString(map);
						str_md5 = CommonUtil.Md5(sn);
					} catch (NoSuchAlgorithmException e1) {
						e1.printStackTrace();
					}

					String url = "https://api.example/api/articlePraise?source=" + source + "&articleId="
							+ lists.get(position).iD + "&version=" + versionName + "&timespan=" + timeSpan + "&MD5="
							+ str_md5;
					System.out.println(">>>>>>>>>uuuu>>>>>" + url);

					// 发送请求
					http_edit.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The id is freed first, so even a bad reply lets a later tap try
							// again.
							pendingPraise.remove(praiseKey);
							String result = responseInfo.result;
							System.out.println(">>>>rrrr>>>>>" + result);

							if (!TextUtils.isEmpty(result)) {
								Gson gson = new Gson();
								try {
								JSONObject jb = new JSONObject(result);
								
									String success = jb.getString("success");
									// The success field is compared as the string "1". Only then
									// is the id written to preferences, the local count raised by
									// one and the flag set, and the redraw shows the filled icon.
									if ("1".equals(success)) {
										
										edit.putBoolean(String.valueOf(lists.get(position).iD), true).commit();
										lists.get(position).praiseCount =  lists.get(position).praiseCount+1;
										lists.get(position).flag = true;
										notifyDataSetChanged();
									} 
								else {
										// Any other success value shows the server's message
										// field.
										Toast.makeText(context, jb.getString("message"), Toast.LENGTH_SHORT).show();
								}
								}
								catch (Exception e) {
									// A reply that is not JSON, or lacks success or message, ends
									// here with a toast. An empty reply does nothing.
									Toast.makeText(context, "json解析出錯", Toast.LENGTH_SHORT).show();
								}
							}
						

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							pendingPraise.remove(praiseKey);
							Toast.makeText(context, "点赞失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		});

		return convertView;
	}


/**
 * Holds the child views of one inflated row so rebinding a recycled row skips the lookups.
 */
class ViewHolder{
	private TextView tv_title;
	private TextView tv_type;
	private TextView tv_author;
	private TextView tv_date;
	private TextView tv_short_show;
	private TextView tv_comment_num;
	private TextView tv_praise_num;
	private ImageView iv_praise;
	private LinearLayout ll_praise;
	private LinearLayout ll_comment;
}
 
}

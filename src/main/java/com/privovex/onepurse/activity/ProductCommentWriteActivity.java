/*
 * Lets a user write a comment on a product and submit it by HTTP POST. productId and commentType
 * come from the launching intent, and the token comes from the "user_info" preferences. Submitting
 * reads the text, signs the parameters through CommonUtil and posts them along with the signature.
 * A response with success equal to 1 shows a toast and finishes the screen; any other success
 * value shows the server's message and keeps the screen open for another try. The back arrow and
 * cancel both close the screen without sending anything.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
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
import java.util.HashMap;

import org.json.JSONObject;

public class ProductCommentWriteActivity extends Activity implements View.OnClickListener {

	private ImageView img_goback;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	private String source;
	private String versionName;
	private SharedPreferences sp;
	private String token;
	private int productId;
	private TextView txt_submit_comment;
	private TextView txt_cancel_submit;
	private EditText edit_write;
	private int commentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_write_comment);

		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false); // 设置进度条外不可点击

		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");

		Intent intent = getIntent();
		productId = intent.getIntExtra("productId", 0);
		// Both extras default to 0 when the intent lacks them.
		commentType = intent.getIntExtra("commentType", 0);
		
		img_goback = (ImageView) findViewById(R.id.img_goback);
		img_goback.setOnClickListener(this);
		
		edit_write = (EditText) findViewById(R.id.edit_commnet_content);

		txt_submit_comment = (TextView) findViewById(R.id.txt_submit_comment);
		txt_submit_comment.setOnClickListener(this);

		txt_cancel_submit = (TextView) findViewById(R.id.txt_cancel_submit);
		txt_cancel_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_submit_comment: // 提交评论
			addComment(productId, source, versionName, token, commentType);
			break;
		// Falls through, so the back arrow and cancel both just finish.
		case R.id.img_goback:
		case R.id.txt_cancel_submit: // 取消评论
			finish();
			break;
		}
	}

	/**
	 * 添加评论
	 */
	private void addComment(int productId ,String source, String versionName, String token, int commentType) {
		// Reads the token from preferences again at submit time instead of using the copy taken in
		// onCreate.
		String tokens = sp.getString("token", "");
		String strComment = edit_write.getText().toString();
		// Only an empty string is rejected with a toast; text made only of spaces is still sent.
		if (!TextUtils.isEmpty(strComment)) {
			HttpUtils httpUtils = new HttpUtils(16 * 1000); // 超时
			httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存为0，不缓存数据
			httpUtils.configDefaultHttpCacheExpiry(0); // 设置默认为0
			httpUtils.configRequestRetryCount(0); // 请求失败后的重试次数
			long timeSpan = System.currentTimeMillis() / 1000l;

			// The signed map holds the token exactly as stored; URL-encoding of the token happens
			// only after the signature is computed.
			HashMap<String, String> map = new HashMap<>();
			map.put("productId", String.valueOf(productId));
			map.put("commentType", String.valueOf(commentType));
			map.put("token", tokens);
			map.put("commentContent", strComment);
			map.put("source", source);
			map.put("version", versionName);
			map.put("timespan", String.valueOf(timeSpan));

			String MD5 = "";
			// If the hash algorithm is unavailable, MD5 stays empty and the post still goes out.
			try {
				String requestString = CommonUtil.getSnString(map);
				MD5 = CommonUtil.Md5(requestString);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			try {
				// If UTF-8 encoding fails, tokens keeps its raw value.
				tokens = URLEncoder.encode(tokens, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The body uses the same names and values as the signed map, except for the encoded
			// token, plus MD5.
			RequestParams params = new RequestParams();
			params.addBodyParameter("productId", String.valueOf(productId));
			params.addBodyParameter("source", source);
			params.addBodyParameter("token", tokens);
			params.addBodyParameter("commentContent", strComment);
			params.addBodyParameter("version", versionName);
			params.addBodyParameter("commentType", String.valueOf(commentType));
			params.addBodyParameter("timespan", String.valueOf(timeSpan));
			params.addBodyParameter("MD5", MD5);

			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.comment-service.example/api/addComment", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							Toast.makeText(ProductCommentWriteActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result)) {
								Gson gson = new Gson();
								try {
									JSONObject jb = new JSONObject(result);
									// A missing "success" or "message" key throws and falls into
									// the toast below. For example, {"success":0,"message":"..."}
									// shows that message and leaves the text in place for editing.
									if (jb.getInt("success") != 1) {
										Toast.makeText(ProductCommentWriteActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
										return;
									}
									Toast.makeText(ProductCommentWriteActivity.this, "添加评论成功", Toast.LENGTH_SHORT).show();
									// Finishing returns to the comment list, whose onResume
									// reloads from page 1.
									ProductCommentWriteActivity.this.finish();
								} catch (Exception e) {
									Toast.makeText(ProductCommentWriteActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							// Shown when the request starts and dismissed in both the success and
							// failure callbacks.
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
					});
		} else {
			Toast.makeText(this, "评论为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for analytics session tracking.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}

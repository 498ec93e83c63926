/*
 * Lets the user edit a profile (nickname, gender, age range and avatar photo) and send it to the
 * server. onCreate fills the nickname, avatar and gender highlight from the "user_info"
 * SharedPreferences. The rl_done button posts the token, source, gender, nickname and version to
 * updateProfile, and closes the screen when the reply's "success" is "1". The avatar is handled in
 * steps chained through onActivityResult: a camera capture into icon.jpg (request 1), a crop
 * (request 3), then the cropped bitmap is written back to that file and sent by upLoadIconFile.
 * The age range picked from the popup is only shown in txt_age and is never sent.
 */
package com.privovex.onepurse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.AgeAdapter;
import com.privovex.onepurse.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册成功后填写个人资料
 */
public class CopyOfRegisterSuccessActivity extends Activity implements View.OnClickListener {
	private static final String tag = "purse";
	private ImageView iv_back, img_boy, img_dropdown, img_girl;
	private CircleImageView img_camera;
	private RelativeLayout rl_boy, rl_girl, rl_done;
	MyApplication myApplication;
	private EditText et_web_name;
	private TextView tv_nick, txt_boy, txt_girl, txt_age;

	/**
	 * Holds 1 or 2 and is sent as the "gender" parameter. It starts at 1, becomes 2 in onCreate
	 * only when the stored gender is "2", and is then changed by the rl_boy and rl_girl taps.
	 */
	private int sex = 1;// 性别
	/**
	 * Read from preferences with "" as the default, so with nothing stored neither highlight
	 * branch in onCreate runs and sex stays 1.
	 */
	private String gender;//判断是男还是女
	private String webName;// 昵称
	private String phone;// 电话号码
	private String source;
	/**
	 * Read once in onCreate and used by the profile post. upLoadIconFile reads the token from
	 * preferences again instead of using this field.
	 */
	private String token;// 令牌
	private String versionName;

	private Intent intent;

	private Bitmap cameraBitmap;
	private BitmapUtils bitmapUtils;

	/**
	 * Set only when the camera is tapped while external storage is mounted. The crop lookup, the
	 * bitmap write and the upload all use it, so they rely on that tap having happened in this
	 * instance.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_success);
		bitmapUtils = new BitmapUtils(this);
		intent = getIntent();
		phone = intent.getStringExtra("phone");

		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		webName = sp.getString("webName", "");
		gender = sp.getString("gender", "");
		
		
		Log.i(tag, "修改资料");
		myApplication = (MyApplication) this.getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		et_web_name = (EditText) findViewById(R.id.et_web_name);
		et_web_name.setText(webName);
		
		tv_nick = (TextView) findViewById(R.id.txt_reg_success);
		tv_nick.setText("恭喜你，注册成功");
		// The "registration succeeded" line is shown only when the starting intent carries a
		// "phone" extra. Otherwise it is made INVISIBLE, so it still takes up its space in the
		// layout.
		if(phone==null){
			tv_nick.setVisibility(View.INVISIBLE);		
		}else{
			tv_nick.setVisibility(View.VISIBLE);
		}
			
		
		img_camera = (CircleImageView) findViewById(R.id.img_camera);
	
		//获取图片
		String icon = sp.getString("icon", "");
		Log.i(tag, "头像：icon："+icon);
		// An avatar is requested through bitmapUtils only when a non-empty "icon" value is stored.
		// Otherwise the view keeps its layout image.
		if (!TextUtils.isEmpty(icon)) {
			Log.i(tag, "yew.......s");
			bitmapUtils.display(img_camera, icon);
		}
		img_camera.setOnClickListener(this);

		rl_girl = (RelativeLayout) findViewById(R.id.rl_girl);
		rl_girl.setOnClickListener(this);
		rl_boy = (RelativeLayout) findViewById(R.id.rl_boy);
		rl_boy.setOnClickListener(this);
		
		img_girl = (ImageView) findViewById(R.id.img_girl);
		img_boy = (ImageView) findViewById(R.id.img_boy);
		
		txt_girl=(TextView) findViewById(R.id.txt_girl);
		txt_boy=(TextView) findViewById(R.id.txt_boy);
		
		txt_age = (TextView) findViewById(R.id.txt_age);

		img_dropdown = (ImageView) findViewById(R.id.img_dropdown);
		img_dropdown.setOnClickListener(this);
		
		rl_done = (RelativeLayout) findViewById(R.id.rl_done);
		rl_done.setOnClickListener(this);
		
		System.out.println(">>>>>>aaaaa>>>>>>>"+gender);
		
		// Only "1" and "2" change the rows. With "2", sex is also set to 2, so saving without
		// touching the rows keeps the stored gender. Any other value leaves the layout defaults
		// and sex at 1.
		if(gender.equals("1")){
			rl_boy.setBackgroundResource(R.color.rl_chicebg);
			img_boy.setImageResource(R.drawable.checked_boy);
			txt_boy.setTextColor(Color.parseColor(("#47B3FF")));
			
			rl_girl.setBackgroundResource(R.color.rl_nochicebg);
			img_girl.setImageResource(R.drawable.check_girl);
			txt_girl.setTextColor(Color.parseColor(("#A1A1A1")));
		}
		if(gender.equals("2")){
			sex = 2;
			rl_boy.setBackgroundResource(R.color.rl_nochicebg);
			img_boy.setImageResource(R.drawable.check_boy);
			txt_boy.setTextColor(Color.parseColor(("#A1A1A1")));
			
			rl_girl.setBackgroundResource(R.color.rl_chicebg);
			img_girl.setImageResource(R.drawable.checked_firl);
			txt_girl.setTextColor(Color.parseColor(("#47B3FF")));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// 返回
			CopyOfRegisterSuccessActivity.this.finish();
			break;
		case R.id.img_camera:
			// 相机
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				mCurrentPhotoFile = new File(Environment
						.getExternalStorageDirectory(), "icon.jpg");
				// Any earlier icon.jpg is removed first, so the file left after capture comes from
				// this shot.
				if (mCurrentPhotoFile.exists()) {
					mCurrentPhotoFile.delete();
				}
				Log.i(tag, mCurrentPhotoFile.getAbsolutePath());
			} else {
				Toast.makeText(this, "sd卡不可用", Toast.LENGTH_SHORT).show();
				break;
			}
			// EXTRA_OUTPUT makes the camera write the full photo to icon.jpg. Request code 1 sends
			// the result to the first branch of onActivityResult.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, 1);
			break;
		        
		case R.id.rl_girl:
			sex = 2;
			rl_boy.setBackgroundResource(R.color.rl_nochicebg);
			img_boy.setImageResource(R.drawable.check_boy);
			txt_boy.setTextColor(Color.parseColor(("#A1A1A1")));
			
			rl_girl.setBackgroundResource(R.color.rl_chicebg);
			img_girl.setImageResource(R.drawable.checked_firl);
			txt_girl.setTextColor(Color.parseColor(("#47B3FF")));
			break;
		case R.id.rl_boy:
			sex = 1;
			rl_boy.setBackgroundResource(R.color.rl_chicebg);
			img_boy.setImageResource(R.drawable.checked_boy);
			txt_boy.setTextColor(Color.parseColor(("#47B3FF")));
			
			rl_girl.setBackgroundResource(R.color.rl_nochicebg);
			img_girl.setImageResource(R.drawable.check_girl);
			txt_girl.setTextColor(Color.parseColor(("#A1A1A1")));
			break;
		case R.id.img_dropdown: 

			/**
			 * 模拟POP弹窗
			 */
			showPopupWindow(v);

			break;
		case R.id.rl_done:

			// The nickname is trimmed before sending. An empty field is still sent as an empty
			// webName.
			String edit_text = et_web_name.getText().toString().trim();
			Log.i(tag, "修改昵称，性别:URL：http://t.wallet-app.example/api/updateProfile?source=" + source	+ "&gender=" + sex + "&webName=" + edit_text);
			// Uses a 16000 ms timeout with caching off and no retries, so each tap sends exactly
			// one fresh request.
			HttpUtils httpUtils = new HttpUtils(16000);
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.configRequestRetryCount(0);
			String url = "https://api4app.wallet-app.example/api/updateProfile";
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("source", source);
			params.addBodyParameter("gender", String.valueOf(sex));
			params.addBodyParameter("webName", edit_text);
			params.addBodyParameter("version", versionName);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(CopyOfRegisterSuccessActivity.this, "服务器异常",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					Log.i(tag, "修改昵称，性别 返回数据：" + result);
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						// getString throws JSONException when "success" or "message" is missing.
						// That is caught and printed with no toast. Only "1" closes the screen;
						// any other value shows the server's message.
						String success = jb.getString("success");
						String message = jb.getString("message");
						if (success.equals("1")) {
							Toast.makeText(CopyOfRegisterSuccessActivity.this,"操作成功", Toast.LENGTH_SHORT).show();
							CopyOfRegisterSuccessActivity.this.finish();
						} else {
							Toast.makeText(CopyOfRegisterSuccessActivity.this,message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			break;
		}
	}

	// 显示年龄popWindow
	private void showPopupWindow(View v) {

		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_age, null);
		ListView lv = (ListView) contentView.findViewById(R.id.lv);
		// Holds the fixed range labels that the list shows. A tapped row's position indexes this
		// same list.
		final List<String> lists = new ArrayList<String>();
		lists.add("18-24");
		lists.add("24-30");
		lists.add("30-36");
		lists.add("36-42");
		lists.add("42-48");
		lists.add("48-54");
		lists.add("54-60");
		lists.add("60-66");
		lists.add("72-78");
		lists.add("78-84");
		AgeAdapter adapter = new AgeAdapter(CopyOfRegisterSuccessActivity.this,lists);
		lv.setAdapter(adapter);

		// Builds a 120 by 300 pixel focusable popup, so it takes input focus while it is open.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				120, 300, true);

		popupWindow.setTouchable(true);

		// Returning false lets every touch go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

				// Shows the chosen label as a toast and in txt_age with "岁" added, so the row at
				// position 0 gives "18-24岁". The popup then closes.
				Toast.makeText(CopyOfRegisterSuccessActivity.this, lists.get(arg2),Toast.LENGTH_SHORT).show();
				txt_age.setText(lists.get(arg2)+"岁");
				popupWindow.dismiss();
			}
		});

		// A background drawable is set so the focusable popup can be closed by touching outside it
		// or pressing back.
		BitmapDrawable draw = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(draw);

		// Anchored below txt_age rather than below the tapped dropdown icon v.
		popupWindow.showAsDropDown(txt_age);

	}

	/**
	 * 截图结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A cancelled or failed capture ends the flow here and no crop is requested.
			if (resultCode != RESULT_OK) {
				break;
			}
			Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = getContentResolver();
			Uri fileUri = Uri.fromFile(mCurrentPhotoFile);
			// Asks the media scanner to index the new photo. The 3000 ms sleep blocks this thread
			// to give the scanner time before MediaStore is queried.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,fileUri));
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Looks up external images whose display name is icon.jpg. If several rows match,
			// moveToLast takes the last one and column 0 is read as its id. If nothing matches,
			// uri stays null and the crop intent gets no data URI.
			Cursor cursor = cr.query(imgUri, null, "_display_name='"+ 
					mCurrentPhotoFile.getName() + "'", null, null);
			Uri uri = null;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToLast();
				long id = cursor.getLong(0);
				uri = ContentUris.withAppendedId(imgUri, id);
			}

			// The crop asks for 300 by 300 output. With return-data true, the cropped bitmap comes
			// back in the "data" extra, which case 3 reads.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
			break;
		case 3:
			// This branch checks only that data is non-null, not resultCode. The cropped bitmap
			// replaces icon.jpg as a quality-100 JPEG, and the upload starts after the write
			// whether or not the write threw.
			if (data != null) {
				cameraBitmap = (Bitmap) data.getExtras().get("data");
				img_camera.setImageBitmap(cameraBitmap);
				try (FileOutputStream out = new FileOutputStream(mCurrentPhotoFile)) {
					cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
				}
				upLoadIconFile();
			}
			break;

		}
		// super is called after handling, for every request code including ones not matched here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 给相片命名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// Builds a name of "IMG_", then the current time in the pattern yyyyMMdd_HHmmss, then
		// ".jpg".
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 上传头像
	 */
	public void upLoadIconFile() {

		// Uses a 60 second timeout, no cache and no retries for the avatar post.
		HttpUtils httpUtils = new HttpUtils(60 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		// Token and source are URL-encoded as UTF-8 before being added as body parameters next to
		// the icon file.
		String token = sp.getString("token", ""), source = this.source;
		try {
			token = URLEncoder.encode(token, "UTF-8");
			source = URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.addBodyParameter("token", token);
		params.addBodyParameter("source", source);
		params.addBodyParameter("iconFile", mCurrentPhotoFile);
		params.addBodyParameter("version", versionName);
		Log.i(tag, "上传头像：URL:http://t.wallet-app.example/api/updateIconFile?source=" + source + "&iconFile=" + mCurrentPhotoFile);

		httpUtils.send(HttpRequest.HttpMethod.POST,	"https://api4app.wallet-app.example/api/updateIconFile", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CopyOfRegisterSuccessActivity.this, "服务器异常",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.i(tag, "上传头像返回数据：" + result);
				try {
					JSONObject jb = new JSONObject(result);
					String message = jb.getString("message");
					String success = jb.getString("success");		
					// "1" shows a success toast and "0" shows the server's message. Any other
					// value shows nothing, and a missing key is caught as JSONException.
					if ("1".equals(success)) {
						Toast.makeText(CopyOfRegisterSuccessActivity.this,"上传头像成功", Toast.LENGTH_SHORT).show();
					} else if ("0".equals(success)) {
						Toast.makeText(CopyOfRegisterSuccessActivity.this,	message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});			}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so each visit to this screen is recorded as one
		// session.
		MobclickAgent.onResume(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}
}

/*
 * Lets a user set up or edit their profile after registering: nickname, gender, an age range and
 * an avatar. onCreate pre-fills the form from the "user_info" preferences (token, webName, gender,
 * icon), and onClick dispatches every tap through one switch on view IDs. The Done button posts a
 * signed form to updateProfile and, on success, writes webName and gender back to preferences and
 * finishes. The avatar path is a chain of activity results: uploadHeadPhoto starts the camera
 * (request 0) or gallery (1), both feed startPhotoZoom's crop (2), and setPicToView shows the
 * bitmap, saves it through saveMyBitmap and then calls upLoadIconFile, which reads the imageFile
 * that save just set.
 */
package com.privovex.onepurse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.AgeAdapter;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every clickable view, so each new button needs both a
 * setOnClickListener call and a case in onClick.
 */
public class RegisterSuccessActivity extends Activity implements
		OnClickListener {
	private static final String tag = "purse";
	private ImageView iv_back;
	private EditText et_web_name;
	private TextView tv_nick;
	private CircleImageView img_camera;
	private RelativeLayout rl_boy, rl_girl, rl_done;
	private ImageView img_dropdown;
	private TextView txt_age;
	private ImageView img_girl, img_boy;
	private TextView txt_girl, txt_boy;

	private Intent intent;
	private BitmapUtils bitmapUtils;
	private String phone;
	private SharedPreferences sp;
	private String webName;
	private String gender;
	/**
	 * Gender code sent to the server: the click handlers set 1 for the boy row and 2 for the girl
	 * row. It stays 1 when the stored gender is neither "1" nor "2", for example an empty string,
	 * even though neither row is highlighted then.
	 */
	private int sex = 1;
	private String token;
	private String source;
	private String from;
	private String versionName;
	MyApplication myApplication;
	private Bitmap cameraBitmap;
	/**
	 * Camera output target on external storage; it is only created when storage is mounted, and
	 * the camera option is gated on isSDCardAvailble so it is never used while null.
	 */
	private File mCurrentPhotoFile;
	private boolean isSDCardAvailble;
	/**
	 * Written by saveMyBitmap and read by upLoadIconFile, so the save must run before each upload.
	 */
	File imageFile;
	private String strOfFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_success);
		// Removes any icon.jpg left from an earlier capture so the camera writes a fresh file that
		// the later MediaStore lookup by name can find.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			isSDCardAvailble = true;
			
			mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory(), "icon.jpg");
			if(mCurrentPhotoFile.exists()){
				mCurrentPhotoFile.delete();
			}
			System.out.println(">>>>>>"+mCurrentPhotoFile.getAbsolutePath());
		}
		bitmapUtils = new BitmapUtils(RegisterSuccessActivity.this);
		intent = getIntent();
		phone = intent.getStringExtra("phone");
		// All three reads default to "", so the gender.equals checks below cannot hit a null.
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		webName = sp.getString("webName", "");
		gender = sp.getString("gender", "");
		Log.i(tag, "修改资料");
		// 获取source
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_web_name = (EditText) findViewById(R.id.et_web_name);
		et_web_name.setText(webName);
		tv_nick = (TextView) findViewById(R.id.txt_reg_success);
		tv_nick.setText("恭喜你，注册成功");
		from = getIntent().getStringExtra("from");
		// The back arrow is shown only when the caller passed from="edit_menu"; any other value,
		// or none, hides it.
		if (!TextUtils.isEmpty(from) && from.equals("edit_menu")) {
			iv_back.setVisibility(View.VISIBLE);
		} else {
			iv_back.setVisibility(View.GONE);
		}
		// The congratulation text stays in the layout but is invisible when no "phone" extra was
		// passed.
		if (phone == null) {
			tv_nick.setVisibility(View.INVISIBLE);
		} else {
			tv_nick.setVisibility(View.VISIBLE);
		}
		img_camera = (CircleImageView) findViewById(R.id.img_camera);
		String icon = sp.getString("icon", "");
		Log.i(tag, "头像：icon：" + icon);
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
		txt_girl = (TextView) findViewById(R.id.txt_girl);
		txt_boy = (TextView) findViewById(R.id.txt_boy);
		txt_age = (TextView) findViewById(R.id.txt_age);
		img_dropdown = (ImageView) findViewById(R.id.img_dropdown);
		img_dropdown.setOnClickListener(this);
		rl_done = (RelativeLayout) findViewById(R.id.rl_done);
		rl_done.setOnClickListener(this);
		// Pre-selects the stored gender. "1" only restyles the rows because sex already defaults
		// to 1, while "2" must also set sex.
		if (gender.equals("1")) {
			rl_boy.setBackgroundResource(R.color.rl_chicebg);
			img_boy.setImageResource(R.drawable.checked_boy);
			txt_boy.setTextColor(Color.parseColor("#47B3FF"));
			rl_girl.setBackgroundResource(R.color.rl_nochicebg);
			img_girl.setImageResource(R.drawable.check_girl);
			txt_girl.setTextColor(Color.parseColor("#A1A1A1"));
		}
		if (gender.equals("2")) {
			sex = 2;
			rl_boy.setBackgroundResource(R.color.rl_nochicebg);
			img_boy.setImageResource(R.drawable.check_boy);
			txt_boy.setTextColor(Color.parseColor("#A1A1A1"));
			rl_girl.setBackgroundResource(R.color.rl_chicebg);
			img_girl.setImageResource(R.drawable.checked_firl);
			txt_girl.setTextColor(Color.parseColor("#47B3FF"));
		}

		// The matching start call is in the iv_back branch of onClick.
		MainActivity.instance.stopXuanFuService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_back:
			finish();
			MainActivity.instance.startXuanFuService();
			break;
		// 头像设置
		case R.id.img_camera:
			uploadHeadPhoto();
			break;
		// 女生按钮
		case R.id.rl_girl:
			// Sets the code and swaps both rows' background, icon and text colour, so exactly one
			// row looks selected; the boy case below mirrors this.
			sex = 2;
			rl_boy.setBackgroundResource(R.color.rl_nochicebg);
			img_boy.setImageResource(R.drawable.check_boy);
			txt_boy.setTextColor(Color.parseColor("#A1A1A1"));
			rl_girl.setBackgroundResource(R.color.rl_chicebg);
			img_girl.setImageResource(R.drawable.checked_firl);
			txt_girl.setTextColor(Color.parseColor("#47B3FF"));
			break;
		// 男生按钮
		case R.id.rl_boy:
			sex = 1;
			rl_boy.setBackgroundResource(R.color.rl_chicebg);
			img_boy.setImageResource(R.drawable.checked_boy);
			txt_boy.setTextColor(Color.parseColor("#47B3FF"));
			rl_girl.setBackgroundResource(R.color.rl_nochicebg);
			img_girl.setImageResource(R.drawable.check_girl);
			txt_girl.setTextColor(Color.parseColor("#A1A1A1"));
			break;
		// 年龄下拉选择
		case R.id.img_dropdown:
			showPopupWindow(v);
			break;
		// 完成按钮
		case R.id.rl_done:
			// Trimmed nickname; it is final because the success callback saves this same value to
			// preferences.
			final String edit_text = et_web_name.getText().toString().trim();
			Log.i(tag,
					"修改昵称，性别:URL：http://test.example/api/updateProfile?source="
							+ source + "&gender=" + sex
							+ "&webName=" + edit_text);
			// 16000 ms timeout. Cache expiry 0 makes each request reach the server, and retry
			// count 0 sends a failure straight to onFailure.
			HttpUtils httpUtils = new HttpUtils(16000);
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.configRequestRetryCount(0);
			// Seconds since the epoch. The same value goes into both the signature map and the
			// body, so the two must stay in step.
			long timespan = System.currentTimeMillis() / 1000;
			// Holds the same six fields as the request body. The MD5 parameter is the hash of
			// CommonUtil.getSnString over this map, so a field added to one side must be added to
			// both.
			HashMap<String, String> codeMap = new HashMap<String, String>();
			codeMap.put("token", token);
			codeMap.put("gender", sex + "");
			codeMap.put("source", source);
			codeMap.put("version", versionName);
			codeMap.put("webName", edit_text);
			codeMap.put("timespan", timespan + "");
			String MD5 = "";
			// If MD5 is unavailable the exception is only printed, and the request is still sent
			// with an empty MD5 value.
			try {
				String sn = CommonUtil.getSnString(codeMap);
				MD5 = CommonUtil.Md5(sn);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			String url = "https://api.example/api/updateProfile";
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("source", source);
			params.addBodyParameter("gender", sex + "");
			params.addBodyParameter("webName", edit_text);
			params.addBodyParameter("version", versionName);
			params.addBodyParameter("timespan", timespan + "");
			params.addBodyParameter("MD5", MD5);

			httpUtils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						public void onFailure(HttpException error, String msg) {
							Toast.makeText(RegisterSuccessActivity.this,
									"服务器异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							Log.i(tag, "修改昵称，性别 返回数据：" + result);
							System.out.println(">>>>>>>>>............result:"
									+ result);
							JSONObject jb;
							try {
								jb = new JSONObject(result);
								// getString throws JSONException when a key is missing; that case
								// is caught below and only printed, with no toast.
								String success = jb.getString("success");
								String message = jb.getString("message");
								if (success.equals("1")) {
									Toast.makeText(
											RegisterSuccessActivity.this,
											"操作成功", Toast.LENGTH_SHORT).show();
									// Persists the accepted values so the next visit pre-fills
									// them; commit writes synchronously before the activity
									// finishes.
									sp = getSharedPreferences("user_info",
											Context.MODE_PRIVATE);
									Editor edit = sp.edit();
									edit.putString("webName", edit_text);
									edit.putString("gender", sex + "");
									edit.commit();
									RegisterSuccessActivity.this.finish();
								} else {
									Toast.makeText(
											RegisterSuccessActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		default:
			break;
		}
	}

	// 选择年龄
	private void showPopupWindow(View v) {
		View view = LayoutInflater.from(RegisterSuccessActivity.this).inflate(
				R.layout.pop_window_age, null);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		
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

		AgeAdapter adapter = new AgeAdapter(RegisterSuccessActivity.this, lists);
		lv.setAdapter(adapter);
		// 160 by 300 pixels; the last argument makes the popup focusable so the list receives
		// clicks.
		final PopupWindow popupWindow = new PopupWindow(view, 160, 300, true);
		popupWindow.setTouchable(true);
		// Returning false lets every touch go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				 return false;
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(RegisterSuccessActivity.this,
						lists.get(position), Toast.LENGTH_SHORT).show();
				txt_age.setText(lists.get(position) + "岁");
				popupWindow.dismiss();
			}
		});
		// An empty but non-null background is set because PopupWindow needs one to dismiss on
		// outside touches and the back key on older platform versions.
		BitmapDrawable draw = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(draw);
		popupWindow.showAsDropDown(txt_age);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes: 0 camera capture, 1 gallery pick, 2 crop result.
		switch (requestCode) {
		// 拍照上传
		case 0:
			// A cancelled capture ends here with no crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			Uri orginalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = this.getContentResolver();
			// Asks the media scanner to index icon.jpg, then waits 3000 ms so the MediaStore row
			// can exist before the query below.
			Uri fileUri = Uri.fromFile(mCurrentPhotoFile); 
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,fileUri));
			//给sdcard扫描的时间
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Matches rows whose display name equals the capture's file name, moves to the last
			// match and reads column 0 as its ID. With no match, uri stays null and is still
			// passed to the crop.
			Cursor cursor = cr.query(orginalUri, null, "_display_name='"+mCurrentPhotoFile.getName()+"'", null, null);
			Uri uri = null;
		    if(cursor != null&&cursor.getCount()>0){
		        cursor.moveToLast();
		        long id = cursor.getLong(0);
		        uri = ContentUris.withAppendedId(orginalUri, id);
		    }
			startPhotoZoom(uri);
			break;

		// 图库上传
		case 1:
			// This early return also skips the super call at the end.
			if (data == null || data.getData() == null) {
				return;
			}
			startPhotoZoom(data.getData());
			break;
		// 处理结果
		case 2:
			// A crop result without data is ignored, so the avatar stays unchanged.
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // 去除默认的人脸识别
		startActivityForResult(intent, 2);
	}

	/**
	 * Does nothing if the crop returned no extras. Otherwise it shows the bitmap at once, and
	 * upLoadIconFile runs even if the save threw, because that exception is caught and only
	 * printed.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(this.getResources(), photo);
			img_camera.setImageDrawable(drawable);

			try {
				saveMyBitmap("temp",photo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			upLoadIconFile();
		}
	}

	// 将图片保存到文件
	public void saveMyBitmap(String bitName,Bitmap mBitmap) {
		imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), bitName + ".jpg");
		if(imageFile.exists()){
			imageFile.delete();
		}
		try {
			imageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(">>>>>>>>>>>>>..........个人资料....:path....."+imageFile.getAbsolutePath());
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 上传个人头像
	public void upLoadIconFile() {
		HttpUtils httpUtils = new HttpUtils(60000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		// Re-reads the token from preferences; the local variables shadow the fields of the same
		// names.
		String token = sp.getString("token", ""), source = this.source;
		try {
			token = URLEncoder.encode(token, "UTF-8");
			source = URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.addBodyParameter("token", token);
		params.addBodyParameter("source", source);
		params.addBodyParameter("iconFile", imageFile);
		params.addBodyParameter("version", versionName);
		String url = "https://api.example/api/updateIconFile";
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegisterSuccessActivity.this, "服务器异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i(tag, "上传头像返回数据：" + result);

						JSONObject jb;
						try {
							jb = new JSONObject(result);
							String message = jb.getString("message");
							String success = jb.getString("success");
							if ("1".equals(success)) {
								Toast.makeText(RegisterSuccessActivity.this,
										"上传头像成功", Toast.LENGTH_SHORT).show();
							} else if ("0".equals(success)) {
								Toast.makeText(RegisterSuccessActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent's onResume here is paired with its onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared fromArticle flag every time this screen leaves the foreground.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 上传头像
	private void uploadHeadPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传头像");
		String[] items = new String[] { "拍照上传", "本地上传" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				switch (which) {
				case 0:
					// 拍照上传
					Toast.makeText(RegisterSuccessActivity.this, "拍照上传",
							Toast.LENGTH_SHORT).show();
					// 判断sd卡是否可用
					if (!isSDCardAvailble) {
						Toast.makeText(RegisterSuccessActivity.this, "sd卡不可用",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
						startActivityForResult(intent, 0);
					}

					break;
				case 1:
					// 图库上传
					Toast.makeText(RegisterSuccessActivity.this, "图库上传",
							Toast.LENGTH_SHORT).show();

					// 调用图库
					Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
					pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(pickIntent, 1);

					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/*
	 * 功能：文件转换成Base64字符串 参数：File 返回值：String Base64字符串
	 */
	@SuppressLint("NewApi")
	public String encodeBase64File(File file) throws Exception {
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
}

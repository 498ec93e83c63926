/*
 * Shows a customer-service contact profile built from Intent extras and lets the user phone that
 * number after confirming. onCreate reads the name, phone, signature, nickname and avatar extras
 * once and fills the views, while onClick handles the back button and the call button.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

/**
 * 客服信息页面
 * 
 */
public class IMkefuInfoActivity extends Activity implements View.OnClickListener {
	private ImageView img_imback;// 返回按钮
	private TextView txt_xuayan;// 个性签名
	private TextView txt_kefuname;// 客服昵称
	private TextView txt_kefuphone;// 客服电话
	private ImageView img_kefuphone;// 联系电话按钮

	/**
	 * Copied from the launching Intent's extras; a missing extra leaves the field null.
	 */
	private String xuanyan;
	private String headuserimage;
	private String kefuname;
	private String phoneno;
	private String userNickname;
	private CircleImageView img_headimage;// 客服头像
	private ImageView img_bgimage;// 背景模糊图
	private Intent intent;
	private BitmapUtils bitmapUtils;

	/**
	 * Rebuilt on each tap of the phone button.
	 */
	private AlertDialog.Builder callDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_im_kefuinfo);
		bitmapUtils = new BitmapUtils(this);

		txt_kefuname = (TextView) findViewById(R.id.txt_kefuname);
		txt_kefuphone = (TextView) findViewById(R.id.txt_kefuphone);
		txt_xuayan = (TextView) findViewById(R.id.txt_xuanyan);
		img_kefuphone = (ImageView) findViewById(R.id.img_kefuphone);
		img_kefuphone.setOnClickListener(this);
		img_imback = (ImageView) findViewById(R.id.img_imback);
		img_imback.setOnClickListener(this);
		img_headimage = (CircleImageView) findViewById(R.id.img_headimage);
		img_bgimage = (ImageView) findViewById(R.id.img_bgimage);

		intent = getIntent();
		if (intent != null) {
			kefuname = intent.getStringExtra("kefuname");
			phoneno = intent.getStringExtra("phoneno");
			xuanyan = intent.getStringExtra("xuanyan");
			userNickname = intent.getStringExtra("userNickname");
		}

		System.out.println(">>>>>>>>intent.headuserimage>>>>>>"
					+ intent.getStringExtra("headuserimage"));
		// An empty avatar extra, or the value '调度员', puts the bundled icon in both the round
		// avatar and the background. Any other value is prefixed with 'http:', so a value starting
		// with // becomes a full http: address, and BitmapUtils loads it into both views.
		if (!TextUtils.isEmpty(intent.getStringExtra("headuserimage"))) {
			if (intent.getStringExtra("headuserimage").equals("调度员")) {
				img_headimage.setImageResource(R.drawable.my_icon);
				img_bgimage.setImageResource(R.drawable.my_icon);
			} else {
				headuserimage = "http:" + intent.getStringExtra("headuserimage");
				bitmapUtils.display(img_headimage,
						headuserimage);

				bitmapUtils.display(img_bgimage,
						headuserimage);
			}
		} else {
			img_headimage.setImageResource(R.drawable.my_icon);
			img_bgimage.setImageResource(R.drawable.my_icon);
		}
		// Falls back to the fixed name '一个钱包客服' when no nickname was passed.
		txt_kefuname
				.setText(TextUtils.isEmpty(userNickname) ? "一个钱包客服"
						: userNickname);
		txt_kefuphone.setText("联系电话：" + phoneno);
		txt_xuayan.setText(xuanyan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_imback:
			this.finish();
			break;
		case R.id.img_kefuphone:

			// The confirm dialog cannot be dismissed by back or outside taps. Only '确认' starts
			// ACTION_CALL with a tel: URI for phoneno, which Android allows only with the
			// CALL_PHONE permission; '取消' just closes the dialog.
			callDialog = new AlertDialog.Builder(this);
			callDialog
					.setTitle("联系电话:" + phoneno)
					.setMessage("确定拨打？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:" + phoneno));
									IMkefuInfoActivity.this
											.startActivity(intent);

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).setCancelable(false).create().show();

			break;
		default:
			break;
		}
	}
}

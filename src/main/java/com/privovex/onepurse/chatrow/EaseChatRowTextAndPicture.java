/*
 * Shows a chat message as a product card: the text body is set on its view but hidden, and the
 * card is filled from the JSON attribute "msgtype", object "track". onSetUpView sets the name and
 * image, then shows either investment figures or a note, depending on the numeric productCategory.
 * handleTextMessage then shows the send state of outgoing messages, or sends a read receipt for
 * incoming ones. onBubbleClick reads productId and productCategory from the same attribute and
 * opens a detail activity chosen by category. parseIntOrDefault turns a missing or non-numeric
 * category into -1, which matches no case in either switch.
 */
package com.privovex.onepurse.chatrow;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.ProductDetailGuPiaoActivity;
import com.privovex.onepurse.activity.ProductDetailJiJinActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONException;

public class EaseChatRowTextAndPicture extends EaseChatRow {
	private TextView contentView;
	private TextView txt_product_name;
	private TextView txt_qitoujine;
	private TextView txt_rate;
	private TextView txt_duration;
	private TextView txt_product_note;
	private ImageView img_product_img;
	/**
	 * Replaced with a new instance on every call to onSetUpView.
	 */
	private BitmapUtils bitmapUtils;

	public EaseChatRowTextAndPicture(Context context, EMMessage message, int position,
									 BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		// Received messages use the received layout and sent ones the send layout; both must
		// contain every id looked up in onFindViewById, because findViewById returns null for a
		// missing id and the later setText calls would then throw.
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message : R.layout.ease_row_send_message1, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
		txt_product_name = (TextView) findViewById(R.id.txt_product_name);
		txt_qitoujine = (TextView) findViewById(R.id.txt_qitoujine);
		txt_rate = (TextView) findViewById(R.id.txt_rate);
		txt_duration = (TextView) findViewById(R.id.txt_duration);
		txt_product_note = (TextView)findViewById(R.id.txt_product_note);
		img_product_img = (ImageView)findViewById(R.id.img_product_img);
	}
	
	@Override
	public void onSetUpView() {
		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		// Emoji codes in the body become image spans; the text is set and then hidden, so only the
		// product card is visible.
		Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
		// 设置内容
		contentView.setText(span, TextView.BufferType.SPANNABLE);
		contentView.setVisibility(View.GONE);

		String productCategory = null;
		String name = null;
		String imgurl = null;
		String qitoujine = null;
		String rate = null;
		String duration = null;
		String productNote = null;

		try {
			// All fields are read in one try block, so the first missing key stops the rest: if
			// "img_url" is absent, name is set but imgurl, qitoujine, rate, duration and
			// productNote stay null. If "msgtype" itself is missing, every field stays null.
			productCategory = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("productCategory");
			name = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("desc");
			imgurl = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("img_url");
			qitoujine = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("investMinMoney");
			rate = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("rate");
			duration = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("investDuration");
			productNote = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("productNote");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}

		txt_product_name.setText(name);
		// A new loader is built on each setup; display fetches imgurl into the image view.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(img_product_img, imgurl);

		// Categories 1, 2, 3 and 6 show the three figures and hide the note, so rate "7.5"
		// displays as "年化收益率: 7.5%". Categories 4 and 5 show only productNote. A null or
		// non-numeric category gives -1 and matches no case, so the views keep whatever visibility
		// the layout or an earlier binding left.
		switch(parseIntOrDefault(productCategory, -1)){

			case 1:
			case 2:
			case 3:
			case 6:
				txt_qitoujine.setText("起投金额: "+qitoujine);
				txt_rate.setText("年化收益率: "+rate+"%");
				txt_duration.setText("投资期限: "+duration);
				txt_qitoujine.setVisibility(View.VISIBLE);
				txt_rate.setVisibility(View.VISIBLE);
				txt_duration.setVisibility(View.VISIBLE);
				txt_product_note.setVisibility(View.GONE);
				break;

			case 4:
			case 5:
				txt_product_note.setText(productNote);
				txt_qitoujine.setVisibility(View.GONE);
				txt_rate.setVisibility(View.GONE);
				txt_duration.setVisibility(View.GONE);
				txt_product_note.setVisibility(View.VISIBLE);
				break;


		}


		// 处理文字
		handleTextMessage();
	}

	/**
	 * 处理文字
	 */
	protected void handleTextMessage() {
		// Only INPROGRESS shows the progress bar; FAIL and CREATE both show the status icon, and
		// SUCCESS hides both.
		if (message.direct() == EMMessage.Direct.SEND) {
			// 设置消息状态发送回调
			setMessageSendCallback();
			// 消息的状态
			switch (message.status()) {
				case SUCCESS: // 发送成功
					progressBar.setVisibility(View.GONE);
					statusView.setVisibility(View.GONE);
					break;
				case FAIL: // 发送失败
					progressBar.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS: // 发送中
					progressBar.setVisibility(View.VISIBLE);
					statusView.setVisibility(View.GONE);
					break;
				case CREATE: // 创建消息
					progressBar.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				default:
					break;

			}
		} else {
			// 未回执的单聊消息
			if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
				// 发送消息已读回执
				try {
					// Only single-chat messages that are not yet acked get a receipt, so group
					// messages are never acked here. A failure is only printed, and the row still
					// renders.
					EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onUpdateView() {
		// Refreshes the whole list, not just this row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		// The empty defaults remain if the attribute is missing; "" gives category -1, so no
		// activity opens.
		String productId="";
		String productCategory ="";

		try{
			productId = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("productId");
			productCategory = message.getJSONObjectAttribute("msgtype").getJSONObject("track").getString("productCategory");
		}catch(JSONException e){
			e.printStackTrace();
		}catch(HyphenateException e){
			e.printStackTrace();
		}

		System.out.println(">>>>gggg productid>>>>>"+productId);
		System.out.println(">>>>>>>>>productCategory>>>>>"+productCategory);

		int category = parseIntOrDefault(productCategory, -1);
		Intent intent = null;
		// 1 and 2 open ProductDetailNewActivity, 3 GuPiao, 4 ZhongChou, 5 ShangPin and 6 JiJin;
		// any other value leaves intent null.
		switch (category){
			case 1:
			case 2:
				intent = new Intent(context, ProductDetailNewActivity.class);
				break;

			case 3:
				intent = new Intent(context, ProductDetailGuPiaoActivity.class);
				break;

			case 4:
				intent = new Intent(context, ProductDetailZhongChouActivity.class);
				break;

			case 5:
				intent = new Intent(context, ProductDetailShangPinActivity.class);
				break;
			case 6:
				intent = new Intent(context, ProductDetailJiJinActivity.class);
			default:
				break;
		}
		if (intent == null) {
			return;
		}
		int id;
		try {
			// productId must be a decimal int; a value such as "A12" returns here without starting
			// anything.
			id = Integer.parseInt(productId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		intent.putExtra("productId",id);
		// The extras are named "productId" and "categery" exactly, and both carry int values;
		// whatever reads the intent must use these spellings.
		intent.putExtra("categery",category);
		context.startActivity(intent);
	}

	/**
	 * Returns fallback for null, empty, non-numeric or out-of-int-range input; for example "6"
	 * gives 6 and "6.0" gives -1.
	 */
	private static int parseIntOrDefault(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}

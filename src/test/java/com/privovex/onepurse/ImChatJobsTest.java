/*
 * Checks the customer-service chat against the stub server and the IM client: the IM account the
 * app takes at start, text and product cards sent to the agent, the agent's replies, the floating
 * bubble with its unread count, and the guest account. loggedIn writes the login prefs before
 * startApp, fromAgent pushes a message into the IM client as if from the agent stored in the
 * IMInfo prefs, and bubble then tap build the floating service from its last start intent and open
 * the chat through it. The prefs, the IM client's current user and the queued service intents
 * carry state from one step to the next.
 */
package com.privovex.onepurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.privovex.onepurse.activity.IMkefuInfoActivity;
import com.privovex.onepurse.activity.ImChatActivity;
import com.privovex.onepurse.activity.MyCollectActivity;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.chatrow.EaseChatRowTextAndPicture;
import com.privovex.onepurse.service.SuspenService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.User;

/** Customer-service chat: the IM account, the chat with its product card, the floating bubble. */
public class ImChatJobsTest extends AppTestBase {
	private User user;

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A later start of the app (the first one shows the tips) by a user logged in, prefs as LoginActivity writes them. */
	private void loggedIn() {
		user = server.state.userByPhone("13900000001");
		// The token comes from the stub server, so calls the app makes with it are taken as this
		// user's.
		prefs("user_info").edit().putBoolean("isLogin", true).putString("token", server.state.newToken(user))
				.putString("phone", user.phone).commit();
		// Without this flag the main screen shows its first-start tips.
		prefs("config_main").edit().putBoolean("isNotFirstMain", true).commit();
	}

	/** A message from the user's agent as the IM service pushes it: text, with the agent's name and picture. */
	private void fromAgent(String text) throws Exception {
		// The agent id is read from the prefs the app fills in at start, so the app must have
		// taken the IM account first; with none stored no agent matches and nothing is pushed.
		String id = prefs("IMInfo").getString("imusername", "");
		for (com.google.gson.JsonObject a : server.state.agents)
			if (a.get("imusername").getAsString().equals(id)) {
				EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
				m.setFrom(id);
				m.addBody(new EMTextMessageBody(text));
				// The weichat attribute carries the agent's nickname and, as avatar, the server
				// URL of the agent's head image with its first five characters dropped; the chat
				// shows these as the sender's name and picture.
				m.setAttribute("weichat", new JSONObject().put("agent", new JSONObject().put("userNickname", a.get("nickname").getAsString())
						.put("avatar", server.state.url(a.get("headimage").getAsString()).substring(5))));
				EMClient.getInstance().chatManager().receiveMessage(m);
			}
	}

	/** The floating bubble that the screen started last, created as Android would. */
	private SuspenService bubble(Activity from) {
		Intent last = null;
		// Drains the queue of started services and keeps the last; if none was started, last stays
		// null and the check below throws.
		for (Intent i; (i = shadowOf(from).getNextStartedService()) != null;) last = i;
		assertEquals(SuspenService.class.getName(), last.getComponent().getClassName());
		// Robolectric only records a started service, so the service is built from that intent and
		// created here, which gives it its float layout.
		return Robolectric.buildService(SuspenService.class, last).create().get();
	}

	/** Taps the bubble, which opens the chat. */
	private ImChatActivity tap(SuspenService bubble, MainActivity main) {
		bubble.mFloatLayout.findViewById(R.id.fraglayout_xuanfu).performClick();
		settle();
		return next(main, ImChatActivity.class);
	}

	private ImChatActivity openChat(MainActivity main) {
		return tap(bubble(main), main);
	}

	/** The first view of the class (showing the text, if given) in the tree. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls, String text) {
		// Searches depth first, a view before its children in order; with text given, a match is
		// cast to TextView, so cls must then be a TextView type.
		if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (t != null) return t;
			}
		return null;
	}

	@Test
	public void imAccountFetchedAtStartAndUnreadCountKept() throws Exception {
		loggedIn();
		startApp();
		SharedPreferences im = prefs("IMInfo");
		assertTrue(im.getBoolean("isloginIM", false));
		assertEquals(user.imUser, im.getString("username", ""));
		assertEquals(user.imUser, EMClient.getInstance().getCurrentUser());
		// The agent's id, name and phone are stored in IMInfo, and the unread count starts at 0.
		assertEquals("manager02", im.getString("imusername", ""));
		assertEquals("客户经理李想", im.getString("nickname", ""));
		assertEquals("13912345602", im.getString("phoneno", ""));
		assertEquals(0, im.getInt("unmsgcount", -1));

		fromAgent("您好");
		fromAgent("新品上线了");
		// The second start counts the two messages received meanwhile as unread.
		startApp();
		assertEquals(2, im.getInt("unmsgcount", -1));
	}

	@Test
	public void chatSendsTextAndAFavouriteAsProductCard() throws Exception {
		loggedIn();
		// Product 3 becomes a favourite, so the collect screen has a row re_col_1 to pick.
		user.collections.add("3");
		MainActivity main = startApp();
		ImChatActivity chat = openChat(main);
		View root = chat.getWindow().getDecorView();
		assertTrue(text(chat).contains("客户经理"));

		find(root, EditText.class, null).setText("想了解一下稳盈系列");
		find(root, TextView.class, "发送").performClick();
		settle();
		assertTrue(text(chat).contains("想了解一下稳盈系列"));
		EMConversation c = EMClient.getInstance().chatManager().getConversation("manager02", EMConversation.EMConversationType.Chat, false);
		// The first message of the conversation with manager02 is the one just sent; its weichat
		// attribute names the agent it goes to.
		EMMessage sent = c.getAllMessages().get(0);
		assertEquals("manager02", sent.getJSONObjectAttribute("weichat").getString("agentUsername"));

		fromAgent("您好，我是您的客户经理");
		settle();
		assertTrue(text(chat).contains("您好，我是您的客户经理"));
		EaseUser agent = EaseUI.getInstance().getUserProfileProvider().getUser("manager02");
		assertEquals("客户经理李想", agent.getNick());
		// The profile keeps the full URL of the head image, whatever form the message carried.
		assertEquals(server.state.url("agent/3.png"), agent.getAvatar());

		find(root, TextView.class, "+").performClick();
		find(root, TextView.class, "收藏").performClick();
		MyCollectActivity collect = next(chat, MyCollectActivity.class);
		ListView list = find(collect.getWindow().getDecorView(), ListView.class, null);
		// The list loads from the server, so the row is waited for before tapping it.
		until(() -> list.findViewById(R.id.re_col_1) != null);
		list.findViewById(R.id.re_col_1).performClick();
		TextView sure = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_dialog_sure);
		sure.performClick();
		until(collect::isFinishing);
		// Hands the collect screen's result code and intent to the chat as its activity result,
		// which turns the picked favourite into a card.
		shadowOf(chat).receiveResult(collect.getIntent(), shadowOf(collect).getResultCode(), shadowOf(collect).getResultIntent());
		settle();
		String card = text(find(root, EaseChatRowTextAndPicture.class, null));
		// The card lists name, minimum amount, rate and term of product 3, and tapping it opens
		// that product's detail.
		assertTrue(card, card.contains("稳盈月月升201\n起投金额: 100\n年化收益率: 7.5%\n投资期限: 30天"));
		find(root, EaseChatRowTextAndPicture.class, null).performClick();
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(ProductDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("productId", 0));

		((ViewGroup) find(root, EaseTitleBar.class, null)).getChildAt(2).performClick();
		IMkefuInfoActivity info = next(chat, IMkefuInfoActivity.class);
		assertTrue(text(info).contains("客户经理李想\n联系电话：13912345602\n用心服务每一位投资人"));
		info.findViewById(R.id.img_kefuphone).performClick();
		// Confirming the dialog starts a call to the agent's phone number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345602", call.getDataString());
	}

	@Test
	public void bubbleShowsUnreadCountAndOpensTheChat() throws Exception {
		loggedIn();
		startApp();
		// The first start logs in to IM so the agent id is stored; the three messages then show as
		// an unread count of 3 on the next start.
		for (String t : new String[] { "您好", "本周有新产品", "收益已到账" }) fromAgent(t);
		MainActivity main = startApp();
		SuspenService bubble = bubble(main);
		// isAttachedToWindow shows the float layout was added to a window when the service was
		// created.
		assertTrue(bubble.mFloatLayout.isAttachedToWindow());
		assertEquals("3", text(bubble.mFloatLayout.findViewById(R.id.txt_msg_count)).trim());

		ImChatActivity chat = tap(bubble, main);
		// Opening the chat stops the bubble service.
		assertEquals(SuspenService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(text(chat).contains("本周有新产品\n"));
		find(chat.getWindow().getDecorView(), TextView.class, "返回").performClick();
		assertTrue(chat.isFinishing());
		// Leaving the chat starts the bubble again; bubble asserts that a SuspenService start is
		// queued.
		bubble(main);
	}

	/** Logged out, the chat is with customer service under an account for this device; an expired login gets none. */
	@Test
	public void imAccountForGuestsAndExpiredLogins() {
		prefs("config_main").edit().putBoolean("isNotFirstMain", true).commit();
		MainActivity main = startApp();
		// With no login the app takes no IM account at start; opening the chat logs in as guest
		// followed by the machine id.
		assertEquals(null, EMClient.getInstance().getCurrentUser());
		ImChatActivity chat = openChat(main);
		String machine = ((MyApplication) RuntimeEnvironment.getApplication()).getMachineID();
		assertEquals("guest" + machine, EMClient.getInstance().getCurrentUser());
		View root = chat.getWindow().getDecorView();
		assertTrue(text(chat).contains("私人客服"));
		// Guests get no favourites button, and the title bar's third child, which opens the agent
		// info for a logged-in user, is hidden.
		assertEquals(null, find(root, TextView.class, "收藏"));
		assertEquals(View.GONE, ((ViewGroup) find(root, EaseTitleBar.class, null)).getChildAt(2).getVisibility());

		EMClient.getInstance().logout(true, null);
		prefs("IMInfo").edit().clear().commit();
		// With IM logged out, IMInfo cleared and a token the server does not know, a fresh start
		// still starts the bubble but takes no IM account.
		prefs("user_info").edit().putBoolean("isLogin", true).putString("token", "expired").commit();
		bubble(startApp());
		assertEquals(null, EMClient.getInstance().getCurrentUser());
		assertFalse(prefs("IMInfo").getBoolean("isloginIM", false));
	}

	/** The card shows amount, rate and term for investments (活期 when there is no term), the note (else the name) for the rest. */
	@Test
	public void productCardFields() throws Exception {
		loggedIn();
		ImChatActivity chat = openChat(startApp());
		View root = chat.getWindow().getDecorView();
		find(root, TextView.class, "收藏").performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		// Each row holds product id, name, category, minimum amount, rate, term in days and note,
		// all passed as string extras.
		String[][] picked = { { "29", "汇通货币A", "6", "1", "3.8", "0", "T+0赎回" }, { "20", "智能手环众筹", "4", "99", "0", "120", "支持99元得手环" },
				{ "25", "智能保温杯", "5", "129", "0", "0", "" } };
		for (String[] p : picked) {
			Intent data = new Intent().putExtra("productId", p[0]).putExtra("productName", p[1]).putExtra("productCategory", p[2])
					.putExtra("investMinMoney", p[3]).putExtra("rate", p[4]).putExtra("investDuration", p[5]).putExtra("productNote", p[6])
					.putExtra("imgurl", server.state.url("product/" + p[0] + "/1.png"));
			// Each result is a separate pick, so three cards are added in this order.
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, data);
		}
		settle();
		ListView list = find(root, ListView.class, null);
		// A term of 0 shows as 活期; the second card shows its note, and the third, with an empty
		// note, shows the name in its place.
		assertEquals("汇通货币A\n起投金额: 1\n年化收益率: 3.8%\n投资期限: 活期\n", text(list.getChildAt(0)));
		assertEquals("智能手环众筹\n支持99元得手环\n", text(list.getChildAt(1)));
		assertEquals("智能保温杯\n智能保温杯\n", text(list.getChildAt(2)));
		list.getChildAt(2).performClick();
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(ProductDetailShangPinActivity.class.getName(), detail.getComponent().getClassName());
		// The card for product 25 opens the goods detail, with the id read from the string extra
		// as an int.
		assertEquals(25, detail.getIntExtra("productId", 0));
	}
}

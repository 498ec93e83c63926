// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The app itself: version check, IM account, notices (消息), feedback. */
public class MessageApi extends Api {
	public MessageApi(State st) {
		super(st);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getVersionInfo", this::getVersionInfo);
		m.put("getEasemobInfo", this::getEasemobInfo);
		m.put("noticelist", this::noticelist);
		m.put("getNoticeInfo", this::getNoticeInfo);
		m.put("addFeedBack", this::addFeedBack);
	}

	JsonObject getVersionInfo(Req r) {
		return ok(obj("minVersion", String.valueOf(st.minVersion), "maxVersion", String.valueOf(st.maxVersion),
				"maxVersionName", st.maxVersionName, "description", st.description, "apkUrl", st.url(st.apkPath)));
	}

	/**
	 * The IM account to log in with and the agent to talk to: a logged-in user gets an account manager (agents 1..n by
	 * user id), a guest known by machineID gets agent 0 (customer service). headimage is the user's own picture (the app
	 * shows it on the user's messages); the agent's comes with the agent's messages.
	 */
	JsonObject getEasemobInfo(Req r) {
		User u = user(r);
		String machine = r.get("machineID");
		if (u == null && machine.isEmpty()) return fail(r.get("token").isEmpty() ? "缺少设备标识" : NOT_LOGGED_IN);
		JsonObject a = st.agents.get(u == null || st.agents.size() < 2 ? 0 : 1 + (u.id - 1) % (st.agents.size() - 1));
		return ok(obj("username", u != null ? u.imUser : "guest" + machine, "password", u != null ? u.imPwd : State.md5("im" + machine).substring(0, 12),
				"nickname", a.get("nickname").getAsString(), "xuanyan", a.get("xuanyan").getAsString(), "imusername", a.get("imusername").getAsString(),
				"impassword", a.get("impassword").getAsString(), "phoneno", a.get("phoneno").getAsString(), "kefuemail", a.get("kefuemail").getAsString(),
				"headimage", u != null ? st.url(u.icon) : ""));
	}

	static JsonObject notice(State.Notice n) {
		return obj("iD", String.valueOf(n.id), "title", n.title, "content", n.content, "pushTime", String.valueOf(n.pushTime));
	}

	/** Newest first, pageIndex from 1; data is always an array. */
	JsonObject noticelist(Req r) {
		int page = Math.max(1, r.getInt("pageIndex", 1)), size = Math.max(1, r.getInt("pageSize", 10));
		List<State.Notice> list = new ArrayList<State.Notice>(st.notices);
		list.sort((x, y) -> x.pushTime != y.pushTime ? Long.compare(y.pushTime, x.pushTime) : y.id - x.id);
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) a.add(notice(list.get(i)));
		return ok(a);
	}

	JsonObject getNoticeInfo(Req r) {
		int id = r.getInt("id", -1);
		for (State.Notice n : st.notices)
			if (n.id == id) return ok(notice(n));
		return fail("消息不存在");
	}

	JsonObject addFeedBack(Req r) {
		String content = r.get("content"), contact = r.get("contact");
		if (content.isEmpty()) return fail("请输入反馈内容");
		if (contact.isEmpty()) return fail("请输入联系方式");
		if (content.length() > 500) return fail("反馈内容不能超过500字");
		User u = st.userByToken(Req.decode(r.get("token")));
		State.Feedback f = new State.Feedback();
		f.userId = u == null ? 0 : u.id;
		f.content = content;
		f.contact = contact;
		f.time = State.now();
		st.feedbacks.add(f);
		return ok("提交反馈成功", null);
	}
}

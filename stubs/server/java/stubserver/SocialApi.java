// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The social tab: the square (every user's purchases made in the app), the users one follows, a user's public record.
 * A user may hide the record (seed key social.hidden): the square then marks the row isShowOrder 1 and the record
 * itself is refused; only its count is given.
 */
public class SocialApi extends Api {
	/** Follows (follower → followed, in the order made) and the users whose records are hidden. */
	public static class Data {
		public final Map<Integer, LinkedHashSet<Integer>> follows = new HashMap<Integer, LinkedHashSet<Integer>>();
		public final Set<Integer> hidden = new HashSet<Integer>();

		public Data(State st) {
			JsonObject s = st.seed.getAsJsonObject("social");
			for (JsonElement e : s.getAsJsonArray("hidden")) {
				User u = st.userByPhone(e.getAsString());
				if (u != null) hidden.add(u.id);
			}
			for (JsonElement e : s.getAsJsonArray("follows")) {
				User a = st.userByPhone(e.getAsJsonArray().get(0).getAsString()), b = st.userByPhone(e.getAsJsonArray().get(1).getAsString());
				if (a != null && b != null) following(a.id).add(b.id);
			}
		}

		public LinkedHashSet<Integer> following(int userId) {
			LinkedHashSet<Integer> s = follows.get(userId);
			if (s == null) follows.put(userId, s = new LinkedHashSet<Integer>());
			return s;
		}
	}

	public SocialApi(State st) {
		super(st);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getSquareViewList", this::square);
		m.put("getFollowUserList", this::friends);
		m.put("getFollowUserInfo", this::info);
		m.put("getFollowInvestList", this::records);
		m.put("addFollowUser", this::follow);
		m.put("deleteFollowUser", this::unfollow);
	}

	Data data() {
		return st.part(Data.class);
	}

	/** Whether the user's investment records are hidden from others. */
	public static boolean hidden(State st, User u) {
		return st.part(Data.class).hidden.contains(u.id);
	}

	/** The user's purchases made in the app (no 记一笔), newest first. */
	static List<Order> bought(User u) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : u.orders)
			if (!o.offline && o.productType != 0) l.add(o);
		l.sort((a, b) -> Long.compare(b.time, a.time));
		return l;
	}

	/** What was paid: a 活期 holding's first buy, otherwise the order's amount (goods: price × number). */
	static double paid(Order o) {
		return o.current && !o.recs.isEmpty() ? o.recs.get(0).amount : o.goods() ? State.round2(o.price * o.num) : o.amount;
	}

	/** SquareViewBean rows of all users' purchases, newest first, paged. */
	JsonObject square(Req r) {
		Catalog cat = st.part(Catalog.class);
		List<Object[]> l = new ArrayList<Object[]>();
		for (User u : st.users)
			for (Order o : bought(u)) l.add(new Object[] { u, o });
		l.sort((x, y) -> Long.compare(((Order) y[1]).time, ((Order) x[1]).time));
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Object[] x : AssetApi.page(l, r)) {
			User u = (User) x[0];
			Order o = (Order) x[1];
			Catalog.Product p = cat.product(o.productId);
			JsonArray pics = new JsonArray();
			if (p != null) for (int i = 1; i <= 3; i++) pics.add(st.url("product/" + p.id + "/" + i + ".png"));
			JsonObject c = obj("productID", p == null ? -1 : p.id, "productName", o.productName, "produtNote", p == null ? o.remark : p.note,
					"logoUrl", p == null ? "" : st.url("product/" + p.id + "/logo.png"), "productImage", pics, "amount", paid(o),
					"minRate", p == null ? 0 : p.rate, "maxRate", p == null ? 0 : p.maxRate, "investMinMoney", p == null ? 0 : p.minMoney,
					"investDuration", p == null ? 0 : p.duration);
			a.add(obj("newsType", 1, "userID", u.id, "webName", u.webName, "icon", st.url(u.icon), "productOrderID", String.valueOf(o.id),
					"productType", o.productType, "endState", p == null ? (o.ended ? "1" : "0") : p.ended(now) ? "1" : "0", "createTime", o.time,
					"isShowOrder", hidden(st, u) ? 1 : 0, "newsContent", c));
		}
		return ok(a);
	}

	/** Friends: the users the token's user follows (latest first); followID is the followed user's id, as the rows open it. */
	JsonObject friends(Req r) {
		User me = user(r);
		if (me == null) return fail(NOT_LOGGED_IN);
		List<Integer> ids = new ArrayList<Integer>(data().following(me.id));
		Collections.reverse(ids);
		JsonArray a = new JsonArray();
		for (Integer id : AssetApi.page(ids, r)) {
			User u = st.userById(id);
			double sum = 0;
			List<Order> l = bought(u);
			for (Order o : l) sum += paid(o);
			a.add(obj("id", u.id, "followID", u.id, "webName", u.webName, "icon", st.url(u.icon), "totalAmount", State.round2(sum),
					"sumTotal", l.size(), "isShowOrder", hidden(st, u) ? 1 : 0));
		}
		return ok(a);
	}

	User target(Req r, String key) {
		return st.userById(r.getInt(key, -1));
	}

	/** followid: icon, webName, investCount, attention (1 when the token's user follows them). */
	JsonObject info(Req r) {
		User u = target(r, "followid"), me = user(r);
		if (u == null) return fail("用户不存在");
		return ok(obj("id", u.id, "icon", st.url(u.icon), "webName", u.webName, "investCount", bought(u).size(),
				"attention", me != null && data().following(me.id).contains(u.id) ? 1 : 0, "isShowOrder", hidden(st, u) ? 1 : 0));
	}

	/** userid: InvestRecord rows of the user's purchases, newest first, paged; refused when the user hides them. */
	JsonObject records(Req r) {
		User u = target(r, "userid"), me = user(r);
		if (u == null) return fail("用户不存在");
		if (hidden(st, u) && (me == null || me.id != u.id)) return fail("该用户未公开投资记录");
		Catalog cat = st.part(Catalog.class);
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Order o : AssetApi.page(bought(u), r)) {
			Catalog.Product p = cat.product(o.productId);
			JsonArray pics = new JsonArray();
			if (p != null)
				for (int i = 1; i <= 3; i++) pics.add(obj("iD", i, "productID", p.id, "imageUrl", st.url("product/" + p.id + "/" + i + ".png")));
			a.add(obj("orderId", o.id, "userid", u.id, "webName", u.webName, "productId", p == null ? -1 : p.id, "productName", o.productName,
					"productType", o.productType, "amount", paid(o), "minRate", p == null ? 0 : p.rate, "maxRate", p == null ? 0 : p.maxRate,
					"investMinMoney", p == null ? 0 : p.minMoney, "investDuration", String.valueOf(p == null ? 0 : p.duration),
					"endState", p == null ? (o.ended ? "1" : "0") : p.ended(now) ? "1" : "0", "icon", p == null ? "" : st.url("product/" + p.id + "/logo.png"),
					"productSummery", p == null ? o.remark : p.note, "imageUrl", pics, "buyTime", o.time, "createTime", o.time));
		}
		return ok(a);
	}

	JsonObject follow(Req r) {
		User me = user(r);
		if (me == null) return fail(NOT_LOGGED_IN);
		User u = target(r, "followID");
		if (u == null) return fail("用户不存在");
		if (u.id == me.id) return fail("不能关注自己");
		if (!data().following(me.id).add(u.id)) return fail("已关注该用户");
		return ok("关注成功", null);
	}

	JsonObject unfollow(Req r) {
		User me = user(r);
		if (me == null) return fail(NOT_LOGGED_IN);
		if (!data().following(me.id).remove(r.getInt("id", -1))) return fail("未关注该用户");
		return ok("成功取消关注", null);
	}
}

// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The product side of the state (st.part(Catalog.class)): platforms, products, tags, filters, banners, comments,
 * delivery addresses, experience money, and the orders that purchases make. Seeded from seed.json; pictures are
 * solid-colour PNGs made here and served under /files/. Handlers call it holding the State lock; so should tests.
 */
public class Catalog {
	public static class Platform {
		public int id, color, images;
		public String name, desc, risk, safe;
	}

	public static class Product {
		public int id, category, platformId, duration, people, isExperience;
		public String name, note = "";
		public double rate, maxRate, minMoney, unit = 1, total, sold, price, fee;
		public long endDate;
		public int[] tags = new int[0];

		public double surplus() {
			return State.round2(total - sold);
		}

		public boolean ended(long now) {
			return surplus() <= 0 || endDate <= now;
		}

		/** 活期: no term, not goods. */
		public boolean current() {
			return duration == 0 && category != 5;
		}

		public int progress() {
			return total <= 0 ? 0 : (int) Math.min(100, sold * 100 / total);
		}

		public boolean hasTag(int n) {
			for (int t : tags)
				if (t == n) return true;
			return false;
		}
	}

	public static class Comment {
		public int id, type, targetId, userId; // type 0 product, 1 article, 2 combination
		public String content;
		public long time;
	}

	public static class Address {
		public int id, userId;
		public String contactName, phoneNo, province, city, town, address;
		public boolean isDefault;
	}

	/** Experience money (体验金) granted to a user; unused is what is left of amount. */
	public static class Grant {
		public double amount, unused;
		public long createTime, overTime;
	}

	final State st;
	public final Map<Integer, Platform> platforms = new LinkedHashMap<Integer, Platform>();
	public final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	/** productType → tags as {name, description}; a product's tags are 1-based positions in its type's list. */
	public final Map<Integer, List<String[]>> tags = new TreeMap<Integer, List<String[]>>();
	public final List<Object[]> rateFilters = new ArrayList<Object[]>(), durationFilters = new ArrayList<Object[]>(); // {label, min, max}
	public final JsonArray banners = new JsonArray(), recommend;
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Address> addresses = new ArrayList<Address>();
	public final Map<Integer, List<Grant>> grants = new HashMap<Integer, List<Grant>>();
	private final JsonObject gifts;

	public Catalog(State st) {
		this.st = st;
		JsonObject s = st.seed;
		for (JsonElement e : s.getAsJsonArray("platforms")) {
			JsonObject o = e.getAsJsonObject();
			Platform p = new Platform();
			p.id = o.get("id").getAsInt();
			p.name = o.get("name").getAsString();
			p.desc = o.get("desc").getAsString();
			p.risk = o.get("risk").getAsString();
			p.safe = o.get("safe").getAsString();
			p.color = color(o.get("color").getAsString());
			p.images = o.get("images").getAsInt();
			platforms.put(p.id, p);
			st.files.put("platform/" + p.id + "/logo.png", State.png(48, 48, p.color));
			for (int i = 1; i <= p.images; i++) st.files.put("platform/" + p.id + "/" + i + ".png", State.png(80, 50, shade(p.color, i)));
			page("platform/" + p.id + ".html", p.name, p.desc);
		}
		for (JsonElement e : s.getAsJsonArray("productTags")) {
			JsonObject o = e.getAsJsonObject();
			int type = o.get("productType").getAsInt();
			List<String[]> l = new ArrayList<String[]>();
			for (JsonElement t : o.getAsJsonArray("tags")) {
				l.add(new String[] { t.getAsJsonArray().get(0).getAsString(), t.getAsJsonArray().get(1).getAsString() });
				int n = l.size(), c = 0x3F51B5 + type * 0x1F2F13 + n * 0x0A1407 & 0xFFFFFF;
				st.files.put("tag/" + type + "/" + n + ".png", State.png(48, 30, c));
				st.files.put("tag/" + type + "/" + n + "s.png", State.png(16, 16, c));
			}
			tags.put(type, l);
		}
		long now = State.now();
		for (JsonElement e : s.getAsJsonArray("products")) {
			JsonObject o = e.getAsJsonObject();
			Product p = new Product();
			p.id = o.get("id").getAsInt();
			p.category = o.get("cat").getAsInt();
			p.name = o.get("name").getAsString();
			p.platformId = o.get("pf").getAsInt();
			p.rate = o.get("rate").getAsDouble();
			p.maxRate = o.has("maxRate") ? o.get("maxRate").getAsDouble() : p.rate;
			p.duration = o.get("days").getAsInt();
			p.minMoney = o.get("min").getAsDouble();
			p.total = o.get("total").getAsDouble();
			p.sold = o.get("sold").getAsDouble();
			p.people = o.get("people").getAsInt();
			p.endDate = Order.dayStart(now) + o.get("left").getAsInt() * Order.DAY;
			if (o.has("price")) p.price = o.get("price").getAsDouble();
			if (o.has("fee")) p.fee = o.get("fee").getAsDouble();
			if (o.has("exp")) p.isExperience = o.get("exp").getAsInt();
			if (o.has("note")) p.note = o.get("note").getAsString();
			JsonArray t = o.getAsJsonArray("tags");
			p.tags = new int[t.size()];
			for (int i = 0; i < t.size(); i++) p.tags[i] = t.get(i).getAsInt();
			products.put(p.id, p);
			int c = shade(platforms.get(p.platformId).color, p.id % 4);
			st.files.put("product/" + p.id + "/logo.png", State.png(64, 48, c));
			for (int i = 1; i <= 3; i++) st.files.put("product/" + p.id + "/" + i + ".png", State.png(80, 60, shade(c, i)));
			page("product/" + p.id + ".html", p.name, p.note);
		}
		JsonObject f = s.getAsJsonObject("productFilters");
		for (JsonElement e : f.getAsJsonArray("rate")) rateFilters.add(filter(e.getAsJsonArray()));
		for (JsonElement e : f.getAsJsonArray("duration")) durationFilters.add(filter(e.getAsJsonArray()));
		int n = 0;
		for (JsonElement e : s.getAsJsonArray("banners")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.addProperty("img", "banner/" + (++n) + ".png");
			st.files.put("banner/" + n + ".png", State.png(75, 40, color(b.get("color").getAsString())));
			if (b.has("page")) {
				page("banner/" + n + ".html", b.get("title").getAsString(), b.get("page").getAsString());
				b.addProperty("redirectUrl", "banner/" + n + ".html");
			}
			banners.add(b);
		}
		recommend = s.getAsJsonArray("recommend");
		gifts = s.getAsJsonObject("welcomeGifts");
		for (User u : new ArrayList<User>(st.users)) welcome(u);
		st.onNewUser.add(this::welcome);
		for (JsonElement e : s.getAsJsonArray("seedGifts")) {
			JsonObject o = e.getAsJsonObject();
			User u = st.userByPhone(o.get("phone").getAsString());
			if (u != null) grant(u, o.getAsJsonArray("vouchers"), o.getAsJsonArray("experience"));
		}
		for (JsonElement e : s.getAsJsonArray("addresses")) {
			JsonObject o = e.getAsJsonObject();
			User u = st.userByPhone(o.get("phone").getAsString());
			if (u != null) addAddress(u, o.get("contactName").getAsString(), o.get("phoneNo").getAsString(), o.get("province").getAsString(),
					o.get("city").getAsString(), o.get("town").getAsString(), o.get("address").getAsString());
		}
		for (JsonElement e : s.getAsJsonArray("comments")) {
			JsonObject o = e.getAsJsonObject();
			User u = st.userByPhone(o.get("phone").getAsString());
			if (u != null) addComment(u, o.get("type").getAsInt(), o.get("id").getAsInt(), o.get("content").getAsString()).time = now
					- o.get("daysAgo").getAsInt() * Order.DAY;
		}
		// Earlier purchases of the seed users: their money already left the balance, so only the bill is written.
		for (JsonElement e : s.getAsJsonArray("seedHoldings")) {
			JsonObject o = e.getAsJsonObject();
			User u = st.userByPhone(o.get("phone").getAsString());
			Product p = products.get(o.get("productId").getAsInt());
			if (u == null || p == null) continue;
			long t = now - o.get("daysAgo").getAsInt() * Order.DAY;
			double amount = o.get("amount").getAsDouble();
			int num = p.category == 5 ? (int) Math.max(1, amount / p.price) : 1;
			place(u, p, amount, num, t);
			st.addBill(u, 1, -amount, "购买" + p.name).time = t;
			settle(u, now, false);
		}
	}

	private static Object[] filter(JsonArray a) {
		return new Object[] { a.get(0).getAsString(), a.get(1).getAsDouble(), a.get(2).getAsDouble() };
	}

	static int color(String hex) {
		return Integer.parseInt(hex.substring(1), 16);
	}

	/** The colour made lighter step by step (0: itself). */
	static int shade(int rgb, int step) {
		int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		for (int i = 0; i < step; i++) {
			r += (255 - r) / 4;
			g += (255 - g) / 4;
			b += (255 - b) / 4;
		}
		return r << 16 | g << 8 | b;
	}

	private void page(String path, String title, String text) {
		st.files.put(path, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	public Product product(String id) {
		try {
			return products.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Platform platform(Product p) {
		return platforms.get(p.platformId);
	}

	public static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	// ---- comments, addresses ----

	public Comment addComment(User u, int type, int targetId, String content) {
		Comment c = new Comment();
		c.id = st.nextId("comment");
		c.type = type;
		c.targetId = targetId;
		c.userId = u.id;
		c.content = content;
		c.time = State.now();
		comments.add(c);
		return c;
	}

	/** Comments on one product (type 0), article (1) or combination (2), newest first. */
	public List<Comment> comments(int type, int targetId) {
		List<Comment> l = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--)
			if (comments.get(i).type == type && comments.get(i).targetId == targetId) l.add(comments.get(i));
		l.sort((a, b) -> Long.compare(b.time, a.time));
		return l;
	}

	public Address addAddress(User u, String name, String phone, String province, String city, String town, String address) {
		Address a = new Address();
		a.id = st.nextId("address");
		a.userId = u.id;
		a.contactName = name;
		a.phoneNo = phone;
		a.province = province;
		a.city = city;
		a.town = town;
		a.address = address;
		a.isDefault = addresses(u).isEmpty();
		addresses.add(a);
		return a;
	}

	public List<Address> addresses(User u) {
		List<Address> l = new ArrayList<Address>();
		for (Address a : addresses)
			if (a.userId == u.id) l.add(a);
		return l;
	}

	public Address address(User u, int id) {
		for (Address a : addresses)
			if (a.userId == u.id && a.id == id) return a;
		return null;
	}

	public Address defaultAddress(User u) {
		for (Address a : addresses(u))
			if (a.isDefault) return a;
		return null;
	}

	// ---- vouchers and experience money ----

	/** The gifts every new user gets (also given to the seed users at start). */
	public void welcome(User u) {
		grant(u, gifts.getAsJsonArray("vouchers"), gifts.getAsJsonArray("experience"));
	}

	/** vouchers: [type, amount, satisfying, days valid (negative: expired), rule]; experience: [amount, days valid]. */
	public void grant(User u, JsonArray vouchers, JsonArray experience) {
		long now = State.now();
		for (JsonElement e : vouchers) {
			JsonArray a = e.getAsJsonArray();
			addVoucher(u, a.get(0).getAsInt(), a.get(1).getAsDouble(), a.get(2).getAsDouble(), now + a.get(3).getAsLong() * Order.DAY,
					a.get(4).getAsString());
		}
		for (JsonElement e : experience) {
			long days = e.getAsJsonArray().get(1).getAsLong();
			addGrant(u, e.getAsJsonArray().get(0).getAsDouble(), days < 0 ? now + (days - 7) * Order.DAY : now, now + days * Order.DAY);
		}
	}

	/** Experience money granted at createTime, usable until overTime (epoch seconds). */
	public Grant addGrant(User u, double amount, long createTime, long overTime) {
		Grant g = new Grant();
		g.amount = g.unused = amount;
		g.createTime = createTime;
		g.overTime = overTime;
		grants(u).add(g);
		ojg(u, State.now());
		return g;
	}

	public Voucher addVoucher(User u, int type, double amount, double satisfying, long endDate, String rule) {
		Voucher v = new Voucher();
		v.id = st.nextId("voucher");
		v.voucherType = type;
		v.voucherTypeName = Voucher.typeName(type);
		v.amount = amount;
		v.satisfying = satisfying;
		v.endDate = endDate;
		v.userRule = rule;
		u.vouchers.add(v);
		return v;
	}

	public static Voucher voucher(User u, int id) {
		for (Voucher v : u.vouchers)
			if (v.id == id) return v;
		return null;
	}

	public List<Grant> grants(User u) {
		List<Grant> l = grants.get(u.id);
		if (l == null) grants.put(u.id, l = new ArrayList<Grant>());
		return l;
	}

	/** Experience money usable now; also kept in u.ojgAmount. */
	public double ojg(User u, long now) {
		double s = 0;
		for (Grant g : grants(u))
			if (g.overTime > now) s += g.unused;
		return u.ojgAmount = State.round2(s);
	}

	/** Takes amount from the grants that expire first. The caller checks ojg first. */
	public void useOjg(User u, double amount, long now) {
		List<Grant> l = new ArrayList<Grant>(grants(u));
		l.sort((a, b) -> Long.compare(a.overTime, b.overTime));
		for (Grant g : l) {
			if (amount <= 0) break;
			if (g.overTime <= now) continue;
			double take = Math.min(g.unused, amount);
			g.unused = State.round2(g.unused - take);
			amount = State.round2(amount - take);
		}
		ojg(u, now);
	}

	// ---- orders ----

	/**
	 * Records a purchase made at time t (money is moved by the caller): a new order, or for a 活期 product one more buy in
	 * the user's open holding of it. The product's sold amount and buyers grow.
	 */
	public Order place(User u, Product p, double amount, int num, long t) {
		Order o = null;
		if (p.current())
			for (Order x : u.orders)
				if (x.current && !x.ended && x.productId.equals(String.valueOf(p.id))) o = x;
		boolean fresh = o == null;
		if (fresh) {
			o = new Order();
			o.id = st.nextId("order");
			o.orderNo = "OP" + date(t, "yyyyMMdd") + String.format("%06d", o.id);
			o.productId = String.valueOf(p.id);
			o.productName = p.name;
			o.productType = p.category;
			o.platformId = p.platformId;
			o.platformName = platform(p).name;
			o.rate = p.rate;
			o.maxRate = p.maxRate;
			o.duration = p.duration;
			o.isExperience = p.isExperience;
			o.current = p.current();
			o.time = t;
			o.num = num;
			o.price = p.price;
			if (!o.current && !o.goods()) {
				o.valueDate = Order.dayStart(t) + Order.DAY;
				o.expiryDate = o.valueDate + p.duration * Order.DAY;
			}
			if (o.goods()) {
				o.status = 3;
				o.ended = true;
				o.endTime = t;
			}
			u.orders.add(o);
		}
		if (o.current) {
			Order.Rec r = new Order.Rec();
			r.id = st.nextId("rec");
			r.time = t;
			r.amount = r.principal = amount;
			o.recs.add(r);
		} else {
			o.amount = amount;
		}
		p.sold = State.round2(p.sold + (o.goods() ? num : amount));
		p.people++;
		o.accrue(t);
		if (!o.current && !o.goods()) o.expectIncome = State.round2(amount * (o.rate + o.raiseRate) / 100 * o.duration / 365);
		return o;
	}

	/**
	 * Brings the user's orders up to now; a regular order past its expiry ends (status 3) and, when pay is set, its
	 * principal (not for experience money) and income go to the balance, billed at the expiry time.
	 */
	public void settle(User u, long now, boolean pay) {
		for (Order o : u.orders) {
			o.accrue(now);
			if (o.ended || o.current || o.offline || o.productType <= 0 || o.goods() || now < o.expiryDate) continue;
			o.ended = true;
			o.status = 3;
			o.endTime = o.expiryDate;
			if (!pay) continue;
			if (o.isExperience != 1) st.move(u, 1, o.amount, "到期回款：" + o.productName).time = o.expiryDate;
			if (o.income > 0) st.move(u, 2, o.income, "到期收益：" + o.productName).time = o.expiryDate;
		}
		ojg(u, now);
	}

	/** The user's order by id, or null. */
	public static Order order(User u, int id) {
		for (Order o : u.orders)
			if (o.id == id) return o;
		return null;
	}

	/** Any user's order by id (entrust orders are looked up without a token): {user, order} or null. */
	public Object[] anyOrder(int id) {
		for (User u : st.users)
			for (Order o : u.orders)
				if (o.id == id) return new Object[] { u, o };
		return null;
	}
}

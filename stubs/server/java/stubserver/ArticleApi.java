// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The home tab's daily picks (益鸽, one product a day) and the 看一看 articles, with their praise. Seeded from the seed
 * keys articles and dailyPicks; comments on both are Catalog's (type 0 product, 1 article).
 */
public class ArticleApi extends Api {
	public static class Article {
		public int id, praise;
		public String title, author, desc, content;
		public long showTime;
		public final Set<String> praisedBy = new HashSet<String>();
	}

	public static class Pick {
		public int productId;
		public String word, summary;
		public long showDate;
	}

	/** The articles (newest first) and picks (newest first), and the picks' praise by product. */
	public static class Data {
		public final List<Article> articles = new ArrayList<Article>();
		public final List<Pick> picks = new ArrayList<Pick>();
		public final Map<Integer, Integer> pickPraise = new HashMap<Integer, Integer>();
		public final Set<String> pickPraisedBy = new HashSet<String>();

		public Data(State st) {
			long today = Order.dayStart(State.now());
			for (JsonElement e : st.seed.getAsJsonArray("articles")) {
				JsonObject o = e.getAsJsonObject();
				Article a = new Article();
				a.id = st.nextId("article");
				a.title = o.get("title").getAsString();
				a.author = o.get("author").getAsString();
				a.desc = o.get("desc").getAsString();
				a.content = o.get("content").getAsString();
				a.praise = o.get("praise").getAsInt();
				a.showTime = today - o.get("daysAgo").getAsInt() * Order.DAY + 9 * 3600;
				articles.add(a);
			}
			articles.sort((x, y) -> Long.compare(y.showTime, x.showTime));
			for (JsonElement e : st.seed.getAsJsonArray("dailyPicks")) {
				JsonObject o = e.getAsJsonObject();
				Pick p = new Pick();
				p.productId = o.get("productId").getAsInt();
				p.word = o.get("word").getAsString();
				p.summary = o.get("summary").getAsString();
				p.showDate = today - o.get("daysAgo").getAsInt() * Order.DAY;
				picks.add(p);
				pickPraise.put(p.productId, o.get("praise").getAsInt());
			}
			picks.sort((x, y) -> Long.compare(y.showDate, x.showDate));
		}

		public Article article(int id) {
			for (Article a : articles)
				if (a.id == id) return a;
			return null;
		}
	}

	public ArticleApi(State st) {
		super(st);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getArticleListPage", this::list);
		m.put("getArticleDetailView", this::detail);
		m.put("articlePraise", this::articlePraise);
		m.put("getYiGeList", this::picks);
		m.put("praise", this::praise);
	}

	Data data() {
		return st.part(Data.class);
	}

	/** Who praises: the token's user or the machineID when sent ("" when neither: the app keeps its own flag then). */
	String who(Req r) {
		User u = user(r);
		return u != null ? "u" + u.id : r.get("machineID").isEmpty() ? "" : "m" + r.get("machineID");
	}

	/** TakeLookBean; the list gives the summary as articleDesc, the detail the whole text. */
	JsonObject bean(Article a, boolean full, String who) {
		return obj("iD", a.id, "title", a.title, "author", a.author, "showTime", a.showTime, "praiseCount", a.praise,
				"commentCount", st.part(Catalog.class).comments(1, a.id).size(), "articleDesc", full ? a.content : a.desc,
				"flag", !who.isEmpty() && a.praisedBy.contains(who));
	}

	JsonObject list(Req r) {
		JsonArray a = new JsonArray();
		String who = who(r);
		for (Article x : AssetApi.page(data().articles, r)) a.add(bean(x, false, who));
		return ok(a);
	}

	JsonObject detail(Req r) {
		Article a = data().article(r.getInt("articleId", -1));
		return a == null ? fail("文章不存在") : ok(bean(a, true, who(r)));
	}

	/** A like counts once per user or machine when the request names one. */
	JsonObject articlePraise(Req r) {
		Article a = data().article(r.getInt("articleId", -1));
		if (a == null) return fail("文章不存在");
		String who = who(r);
		if (!who.isEmpty() && !a.praisedBy.add(who)) return fail("已经点过赞了");
		a.praise++;
		return ok("点赞成功", obj("praiseCount", a.praise));
	}

	/** YiGeBean per pick shown up to today, newest first; for crowdfunding rate is the percentage raised. */
	JsonObject picks(Req r) {
		Catalog cat = st.part(Catalog.class);
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Pick p : data().picks) {
			Catalog.Product x = cat.products.get(p.productId);
			if (x == null || p.showDate > now) continue;
			a.add(obj("productID", String.valueOf(x.id), "productName", x.name, "productShortName", x.name, "productCode", "",
					"productLogo", st.url("product/" + x.id + "/logo.png"), "productCategory", String.valueOf(x.category),
					"price", BillApi.num(x.price), "savingName", cat.platform(x).name, "productSummery", p.summary, "productWord", p.word,
					"rate", BillApi.num(x.category == 4 ? State.round2(x.sold * 100 / x.total) : x.rate), "investMinMoney", BillApi.num(x.minMoney), "investDuration", String.valueOf(x.duration),
					"investSurplus", x.surplus(), "investTotal", x.total, "showDate", String.valueOf(p.showDate),
					"praiseCount", String.valueOf(data().pickPraise.get(x.id)), "commentCount", String.valueOf(cat.comments(0, x.id).size()),
					"flag", false, "isExperience", x.isExperience));
		}
		return ok(a);
	}

	/** Praise of a daily pick (productId); once per user or machine when the request names one. */
	JsonObject praise(Req r) {
		int id = r.getInt("productId", -1);
		Integer n = data().pickPraise.get(id);
		if (n == null) return fail("该产品不在每日精选中");
		String who = who(r);
		if (!who.isEmpty() && !data().pickPraisedBy.add(who + "/" + id)) return fail("已经点过赞了");
		data().pickPraise.put(id, n + 1);
		return ok("点赞成功", obj("praiseCount", n + 1));
	}
}

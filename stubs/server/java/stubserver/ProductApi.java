// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Products: the products tab, lists with tags, filters and search, details, platforms, favourites, comments. */
public class ProductApi extends Api {
	final Catalog cat;

	public ProductApi(State st) {
		super(st);
		cat = st.part(Catalog.class);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("productInvestActivity", this::banners);
		m.put("productInvestRecommend", this::recommend);
		m.put("tagFilter", this::tagFilter);
		m.put("filtrateProduct", r -> list(r, false));
		m.put("searchProduct", r -> list(r, true));
		m.put("getProductSearchFilterNew", this::filters);
		m.put("getProductDetailWithCollection", this::detail);
		m.put("getNewProductInfo", this::moreInfo);
		m.put("getProductInfoWithImg", this::images);
		m.put("getPlatFormImgListAndLogo", this::platform);
		m.put("getSquareViewListByPlatFormId", this::square);
		m.put("addUserCollection", this::addCollection);
		m.put("deleteUserCollection", this::deleteCollection);
		m.put("getCollectionListByUserID", this::collections);
		m.put("getUnloginCollectionList", this::unloginCollections);
		m.put("getCommentList", this::comments);
		m.put("addComment", this::addComment);
	}

	/** 7.50 → "7.5", 100.00 → "100" */
	static String num(double d) {
		return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
	}

	static <T> List<T> page(List<T> l, Req r) {
		int page = Math.max(1, r.getInt("pageIndex", 1)), size = Math.max(1, r.getInt("pageSize", 10));
		return l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
	}

	String logo(Catalog.Product p) {
		return st.url("product/" + p.id + "/logo.png");
	}

	JsonArray pictures(Catalog.Product p) {
		JsonArray a = new JsonArray();
		for (int i = 1; i <= 3; i++) a.add(st.url("product/" + p.id + "/" + i + ".png"));
		return a;
	}

	/** A row of the product lists (PeertopeerItem). */
	JsonObject item(Catalog.Product p) {
		JsonObject o = obj("id", p.id, "productCategory", String.valueOf(p.category), "productName", p.name, "platFormName", cat.platform(p).name,
				"productFrom", cat.platform(p).name, "productLogo", logo(p), "price", p.price, "rate", p.rate, "minRate", p.rate, "maxRate", p.maxRate,
				"investTotal", p.total, "investSurplus", p.surplus(), "investPeopleNumber", p.people, "investMinMoney", p.minMoney,
				"isExperience", p.isExperience, "endState", p.ended(State.now()) ? 1 : 0, "investDuration", p.duration, "productEndDate", p.endDate);
		for (int i = 1; i <= 7; i++) o.addProperty("tag" + i, p.hasTag(i) ? 1 : 0);
		return o;
	}

	JsonObject banners(Req r) {
		JsonArray a = new JsonArray();
		for (JsonElement e : cat.banners) {
			JsonObject b = e.getAsJsonObject();
			a.add(obj("imgUrl", st.url(b.get("img").getAsString()), "isWriteToken", b.has("isWriteToken") ? b.get("isWriteToken").getAsInt() : 0,
					"redirectType", b.get("redirectType").getAsInt(), "redirectUrl", b.get("redirectType").getAsInt() == 1
							? st.url(b.get("redirectUrl").getAsString()) : b.get("redirectUrl").getAsString()));
		}
		return ok(a);
	}

	/** Groups of the best-paying open products of a category; for crowdfunding rate is the progress in %. */
	JsonObject recommend(Req r) {
		long now = State.now();
		JsonArray a = new JsonArray();
		for (JsonElement e : cat.recommend) {
			JsonObject g = e.getAsJsonObject();
			int c = g.get("category").getAsInt();
			List<Catalog.Product> l = new ArrayList<Catalog.Product>();
			for (Catalog.Product p : cat.products.values())
				if (p.category == c && p.isExperience == 0 && !p.ended(now)) l.add(p);
			l.sort((x, y) -> Double.compare(y.rate, x.rate));
			JsonArray kids = new JsonArray();
			for (Catalog.Product p : l.subList(0, Math.min(l.size(), g.get("count").getAsInt())))
				kids.add(obj("productID", p.id, "productName", p.name, "productCategory", p.category, "productLogo", logo(p),
						"platFormName", cat.platform(p).name, "platFormLogo", st.url("platform/" + p.platformId + "/logo.png"),
						"rate", c == 4 ? p.progress() : p.rate, "investDuration", p.duration, "endState", 0));
			a.add(obj("title", g.get("title").getAsString(), "tag", g.get("tag").getAsString(), "selectCondition", "category=" + c,
					"productCategory", c, "childList", kids));
		}
		return ok(a);
	}

	/** The tags of types 1..6 in type order (the callers index data[type-1]); a tag's id is its 1-based position. */
	JsonObject tagFilter(Req r) {
		JsonArray a = new JsonArray();
		for (int type = 1; type <= 6; type++) {
			JsonArray l = new JsonArray();
			List<String[]> tags = cat.tags.containsKey(type) ? cat.tags.get(type) : new ArrayList<String[]>();
			for (int i = 0; i < tags.size(); i++)
				l.add(obj("id", i + 1, "name", tags.get(i)[0], "description", tags.get(i)[1], "bigGraph", st.url("tag/" + type + "/" + (i + 1) + ".png"),
						"smallGraph", st.url("tag/" + type + "/" + (i + 1) + "s.png")));
			a.add(obj("productType", type, "tagList", l));
		}
		return ok(a);
	}

	JsonObject filters(Req r) {
		JsonObject rate = new JsonObject(), dur = new JsonObject(), pf = new JsonObject();
		rate.addProperty("0", "不限");
		dur.addProperty("0", "不限");
		pf.addProperty("0", "不限");
		for (int i = 0; i < cat.rateFilters.size(); i++) rate.addProperty(String.valueOf(i + 1), (String) cat.rateFilters.get(i)[0]);
		for (int i = 0; i < cat.durationFilters.size(); i++) dur.addProperty(String.valueOf(i + 1), (String) cat.durationFilters.get(i)[0]);
		for (Catalog.Platform p : cat.platforms.values()) pf.addProperty(String.valueOf(p.id), p.name);
		return ok(obj("rateFilter", rate, "durationFilter", dur, "platformFilter", pf));
	}

	private static boolean in(List<Object[]> filters, int key, double v, boolean upperOpen) {
		if (key < 1 || key > filters.size()) return true;
		double min = (Double) filters.get(key - 1)[1], max = (Double) filters.get(key - 1)[2];
		return v >= min && (upperOpen ? v < max : v <= max);
	}

	/**
	 * filtrateProduct / searchProduct: products of the category (0: all) carrying any of the tags in tagList ("1,3";
	 * empty: any), then the filters (rate, duration, platform: 0 = any) or the keyword (in the name or the platform's
	 * name; empty matches all), open ones first, paged.
	 */
	JsonObject list(Req r, boolean search) {
		int type = r.getInt("category", 0), rate = r.getInt("rate", 0), dur = r.getInt("duration", 0), pf = r.getInt("platform", 0);
		List<Integer> tags = new ArrayList<Integer>();
		for (String t : r.get("tagList").split(","))
			if (t.trim().matches("\\d+")) tags.add(Integer.parseInt(t.trim()));
		String key = r.get("keyword").toLowerCase();
		long now = State.now();
		List<Catalog.Product> l = new ArrayList<Catalog.Product>();
		for (Catalog.Product p : cat.products.values()) {
			if (type != 0 && p.category != type) continue;
			boolean tagged = tags.isEmpty();
			for (int t : tags) tagged |= p.hasTag(t);
			if (!tagged) continue;
			if (search) {
				if (!p.name.toLowerCase().contains(key) && !cat.platform(p).name.toLowerCase().contains(key)) continue;
			} else if (!in(cat.rateFilters, rate, p.rate, true) || !in(cat.durationFilters, dur, p.duration, false) || pf != 0 && p.platformId != pf) {
				continue;
			}
			l.add(p);
		}
		l.sort((x, y) -> x.ended(now) != y.ended(now) ? (x.ended(now) ? 1 : -1) : x.id - y.id);
		JsonArray a = new JsonArray();
		for (Catalog.Product p : page(l, r)) a.add(item(p));
		return ok(a);
	}

	JsonObject detail(Req r) {
		Catalog.Product p = cat.product(r.get("productId"));
		if (p == null) return fail("产品不存在");
		User u = user(r);
		Catalog.Platform pf = cat.platform(p);
		JsonObject o = obj("productId", String.valueOf(p.id), "productName", p.name, "productCode", String.format("P%05d", p.id),
				"productCategory", String.valueOf(p.category), "platFormId", pf.id, "platFormName", pf.name,
				"platFormImage", st.url("platform/" + pf.id + "/logo.png"), "productLogo", logo(p), "productImageArray", pictures(p),
				"investTotal", num(p.total), "investSurplus", num(p.surplus()), "investMinMoney", num(p.minMoney), "investUnit", num(p.unit),
				"investPeopleNumber", String.valueOf(p.people), "investSchedule", String.valueOf(p.progress()), "rate", num(p.rate),
				"minRate", num(p.rate), "maxRate", num(p.maxRate), "investDuration", String.valueOf(p.duration),
				"productEndDate", String.valueOf(p.endDate), "endState", p.ended(State.now()) ? 1 : 0, "price", p.price, "productExpressFee", p.fee,
				"productNote", p.note, "productRiskAssessment", pf.risk, "productSafe", pf.safe, "isExperience", p.isExperience,
				"isCollection", u != null && u.collections.contains(String.valueOf(p.id)) ? 1 : 0,
				"commentCount", cat.comments(0, p.id).size(), "productShowUrl", st.url("product/" + p.id + ".html"),
				"productUrl", st.url("platform/" + pf.id + ".html"));
		for (int i = 1; i <= 7; i++) o.addProperty("tag" + i, p.hasTag(i) ? "1" : "0");
		return ok(o);
	}

	JsonObject moreInfo(Req r) {
		Catalog.Product p = cat.product(r.get("productId"));
		if (p == null) return fail("产品不存在");
		Catalog.Platform pf = cat.platform(p);
		return ok(obj("ProductId", p.id, "ProductName", p.name, "ProductCategory", p.category, "ProductNote", p.note,
				"ProductRiskAssessment", pf.risk, "ProductSafe", pf.safe));
	}

	JsonObject images(Req r) {
		Catalog.Product p = cat.product(r.get("productId"));
		if (p == null) return fail("产品不存在");
		JsonArray a = new JsonArray();
		for (int i = 1; i <= 3; i++) a.add(obj("id", p.id * 10 + i, "productID", String.valueOf(p.id), "imageUrl", st.url("product/" + p.id + "/" + i + ".png")));
		return ok(a);
	}

	JsonObject platform(Req r) {
		Catalog.Platform pf = cat.platforms.get(r.getInt("platFormId", 0));
		if (pf == null) return fail("平台不存在");
		JsonArray a = new JsonArray();
		for (int i = 1; i <= pf.images; i++) a.add(obj("id", pf.id * 10 + i, "platFormId", pf.id, "imageUrl", st.url("platform/" + pf.id + "/" + i + ".png")));
		return ok(obj("id", pf.id, "platFormName", pf.name, "platFormDesc", pf.desc, "platFormLogoUrl", st.url("platform/" + pf.id + "/logo.png"),
				"imgList", a));
	}

	/** The platform's square: every user's purchases of its products, newest first, paged. */
	JsonObject square(Req r) {
		int pfId = r.getInt("platFormId", 0);
		if (!cat.platforms.containsKey(pfId)) return fail("平台不存在");
		List<Object[]> l = new ArrayList<Object[]>();
		for (User u : st.users)
			for (Order o : u.orders)
				if (o.platformId == pfId && !o.offline && o.productType > 0) l.add(new Object[] { u, o });
		l.sort((x, y) -> Long.compare(((Order) y[1]).time, ((Order) x[1]).time));
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Object[] x : page(l, r)) {
			User u = (User) x[0];
			Order o = (Order) x[1];
			Catalog.Product p = cat.product(o.productId);
			JsonObject c = obj("productID", p.id, "productName", p.name, "produtNote", p.note, "logoUrl", logo(p), "productImage", pictures(p),
					"amount", o.current && !o.recs.isEmpty() ? o.recs.get(0).amount : o.amount, "minRate", p.rate, "maxRate", p.maxRate,
					"investMinMoney", p.minMoney, "investDuration", p.duration);
			a.add(obj("newsType", 1, "userID", u.id, "webName", u.webName, "icon", st.url(u.icon), "productOrderID", String.valueOf(o.id),
					"productType", o.productType, "endState", p.ended(now) ? "1" : "0", "createTime", o.time, "isShowOrder", 0, "newsContent", c));
		}
		return ok(a);
	}

	// ---- favourites ----

	JsonObject collectItem(Catalog.Product p) {
		return obj("iD", String.valueOf(p.id), "productName", p.name, "platFormName", cat.platform(p).name, "productCategory", p.category,
				"rate", num(p.rate), "investDuration", String.valueOf(p.duration), "investTotal", p.total, "investSurplus", p.surplus(),
				"investMinMoney", p.minMoney, "price", p.price);
	}

	/** productIDList "3,12": each existing product not yet collected is added (the upload of the logged-out list too). */
	JsonObject addCollection(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		int n = 0;
		for (String id : r.get("productIDList").split(",")) {
			Catalog.Product p = cat.product(id);
			if (p == null) continue;
			n++;
			if (!u.collections.contains(String.valueOf(p.id))) u.collections.add(String.valueOf(p.id));
		}
		return n == 0 ? fail("产品不存在") : ok("收藏成功", null);
	}

	JsonObject deleteCollection(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		if (!u.collections.remove(r.get("productID"))) return fail("未收藏该产品");
		return ok("已取消收藏", null);
	}

	JsonObject collections(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		List<Catalog.Product> l = new ArrayList<Catalog.Product>();
		for (int i = u.collections.size() - 1; i >= 0; i--)
			if (cat.product(u.collections.get(i)) != null) l.add(cat.product(u.collections.get(i)));
		JsonArray a = new JsonArray();
		for (Catalog.Product p : page(l, r)) a.add(collectItem(p));
		return ok(a);
	}

	JsonObject unloginCollections(Req r) {
		JsonArray a = new JsonArray();
		List<String> seen = new ArrayList<String>();
		for (String id : r.get("productIDList").split(",")) {
			Catalog.Product p = cat.product(id);
			if (p != null && !seen.contains(id.trim())) {
				seen.add(id.trim());
				a.add(collectItem(p));
			}
		}
		return ok(a);
	}

	// ---- comments ----

	/** commentType 0 product, 1 article, 2 combination; productId is the id of that thing. Newest first, paged. */
	JsonObject comments(Req r) {
		JsonArray a = new JsonArray();
		for (Catalog.Comment c : page(cat.comments(r.getInt("commentType", 0), r.getInt("productId", 0)), r)) {
			User u = st.userById(c.userId);
			a.add(obj("id", String.valueOf(c.id), "productId", String.valueOf(c.targetId), "userId", String.valueOf(c.userId), "webName", u.webName,
					"userIcon", st.url(u.icon), "commentTime", String.valueOf(c.time), "commentContent", c.content));
		}
		return ok(a);
	}

	JsonObject addComment(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		int type = r.getInt("commentType", -1), id = r.getInt("productId", 0);
		String text = r.get("commentContent");
		if (type < 0 || type > 2 || id <= 0) return fail("评论对象不存在");
		if (type == 0 && cat.products.get(id) == null) return fail("产品不存在");
		if (text.isEmpty()) return fail("评论内容不能为空");
		if (text.length() > 500) return fail("评论不能超过500字");
		cat.addComment(u, type, id, text);
		return ok("评论成功", null);
	}
}

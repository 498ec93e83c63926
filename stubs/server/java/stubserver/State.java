// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's whole state, in memory, seeded from seed.json. Handlers run one at a time, synchronized on this object;
 * tests that change state while the app runs should synchronize on it too.
 */
public class State {
	public static class Notice {
		public int id;
		public String title, content;
		public long pushTime; // epoch seconds
	}

	public static class Feedback {
		public int userId;
		public String content, contact;
		public long time;
	}

	private static class Code {
		String code;
		long expires;
	}

	public final JsonObject seed;
	public final List<User> users = new ArrayList<User>();
	public final Map<String, Integer> tokens = new HashMap<String, Integer>();
	public final Map<String, String> banks = new LinkedHashMap<String, String>(); // bank code -> name
	public final List<JsonObject> agents = new ArrayList<JsonObject>(); // IM customer service; [0] serves guests
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>(); // served under /files/<path>
	/** Called for each user added after start (Catalog gives the welcome vouchers and experience money). */
	public final List<java.util.function.Consumer<User>> onNewUser = new ArrayList<java.util.function.Consumer<User>>();
	public final Map<String, JsonObject> pending = new HashMap<String, JsonObject>(); // e.g. card binding by phoneToken
	public int minVersion, maxVersion;
	public String maxVersionName, description, apkPath;
	/** false: a request without MD5 is let through (some callers send none); a wrong MD5 is always refused. */
	public boolean signRequired;
	/** http://127.0.0.1:port, set by Server.start. */
	public String baseUrl = "http://127.0.0.1";

	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();
	private final SecureRandom random = new SecureRandom();

	public State() {
		this(loadSeed());
	}

	public State(JsonObject seed) {
		this.seed = seed;
		JsonObject v = seed.getAsJsonObject("version");
		setVersion(v.get("minVersion").getAsInt(), v.get("maxVersion").getAsInt(), v.get("maxVersionName").getAsString(),
				v.get("description").getAsString());
		for (JsonElement e : seed.getAsJsonArray("banks"))
			banks.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("name").getAsString());
		int n = 0;
		for (JsonElement e : seed.getAsJsonArray("imAgents")) {
			JsonObject a = e.getAsJsonObject();
			String path = "agent/" + (++n) + ".png";
			files.put(path, png(48, 48, Integer.parseInt(a.get("color").getAsString().substring(1), 16)));
			a.addProperty("headimage", path);
			agents.add(a);
		}
		for (JsonElement e : seed.getAsJsonArray("notices")) {
			JsonObject o = e.getAsJsonObject();
			addNotice(o.get("title").getAsString(), o.get("content").getAsString()).pushTime = o.get("pushTime").getAsLong();
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = addUser(o.get("phone").getAsString(), o.get("pwd").getAsString());
			if (o.has("payPwd")) u.payPwd = o.get("payPwd").getAsString();
			if (o.has("webName")) u.webName = o.get("webName").getAsString();
			if (o.has("gender")) u.gender = o.get("gender").getAsString();
			if (o.has("realName")) u.realName = o.get("realName").getAsString();
			if (o.has("idNo")) u.idNo = o.get("idNo").getAsString();
			if (o.has("cards"))
				for (JsonElement c : o.getAsJsonArray("cards"))
					addCard(u, c.getAsJsonObject().get("bankCode").getAsString(), c.getAsJsonObject().get("cardNumber").getAsString(), u.phone);
			if (o.has("balance")) {
				move(u, 3, o.get("balance").getAsDouble(), "开户充值");
			}
		}
	}

	/** -Dstubserver.seed=path, else seed.json on the class path, else stubs/server/seed.json under the working directory. */
	static JsonObject loadSeed() {
		try {
			String p = System.getProperty("stubserver.seed");
			if (p != null) return parse(Files.newInputStream(new File(p).toPath()));
			InputStream in = State.class.getResourceAsStream("/seed.json");
			if (in != null) return parse(in);
			return parse(Files.newInputStream(new File("stubs/server/seed.json").toPath()));
		} catch (Exception e) {
			throw new RuntimeException("seed.json not found or unreadable", e);
		}
	}

	private static JsonObject parse(InputStream in) throws Exception {
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	/** One state object per class, made on first use with a (State) constructor: for other domains' data. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T part(Class<T> c) {
		Object o = parts.get(c);
		if (o == null) {
			try {
				o = c.getConstructor(State.class).newInstance(this);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			parts.put(c, o);
		}
		return (T) o;
	}

	public synchronized int nextId(String kind) {
		Integer i = ids.get(kind);
		i = i == null ? 1 : i + 1;
		ids.put(kind, i);
		return i;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- users and tokens ----

	public synchronized User addUser(String phone, String pwd) {
		User u = new User();
		u.id = nextId("user");
		u.phone = phone;
		u.pwd = pwd;
		u.webName = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
		u.imUser = "op" + u.id;
		u.imPwd = randomHex(6);
		users.add(u);
		for (java.util.function.Consumer<User> c : onNewUser) c.accept(u);
		return u;
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users)
			if (u.phone.equals(phone)) return u;
		return null;
	}

	public synchronized User userById(int id) {
		for (User u : users)
			if (u.id == id) return u;
		return null;
	}

	/** The user that the token was issued to, or null. */
	public synchronized User userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : userById(id);
	}

	/** A new token for the user (as login and register give); earlier tokens stay valid. */
	public synchronized String newToken(User u) {
		String t = randomHex(16);
		tokens.put(t, u.id);
		return t;
	}

	public synchronized boolean checkPayPwd(User u, String payPwd) {
		return u.payPwd != null && u.payPwd.equals(payPwd);
	}

	/** Moves money: the balance changes by amount (signed, + in, − out) and a bill line records it. The caller checks the balance first. */
	public synchronized User.Bill move(User u, int typeId, double amount, String remark) {
		u.balance = round2(u.balance + amount);
		return addBill(u, typeId, amount, remark);
	}

	/** Records a bill line only (typeId 1 投资, 2 收益, 3 充值, 4 提现); the balance is left as it is. */
	public synchronized User.Bill addBill(User u, int typeId, double amount, String remark) {
		User.Bill b = new User.Bill();
		b.typeId = typeId;
		b.typeName = typeId == 1 ? "投资" : typeId == 2 ? "收益" : typeId == 3 ? "充值" : typeId == 4 ? "提现" : "其他";
		b.amount = round2(amount);
		b.remark = remark;
		b.time = now();
		u.bills.add(b);
		return b;
	}

	public synchronized User.Card addCard(User u, String bankCode, String cardNumber, String mobile) {
		User.Card c = new User.Card();
		c.id = nextId("card");
		c.bankCode = bankCode;
		c.bankName = banks.containsKey(bankCode) ? banks.get(bankCode) : bankCode;
		c.cardNumber = cardNumber;
		c.mobile = mobile;
		c.isDefault = u.cards.isEmpty();
		u.cards.add(c);
		return c;
	}

	// ---- SMS codes: nothing is sent; each code is printed and kept here ----

	/** Issues a 6-digit code for phone and purpose (register, findPwd, payPwd, bindBank), valid 10 minutes. */
	public synchronized String issueCode(String phone, String purpose) {
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.expires = System.currentTimeMillis() + 10 * 60 * 1000;
		codes.put(purpose + "|" + phone, c);
		lastCodes.put(phone, c.code);
		System.out.println("[stubserver] SMS " + purpose + " to " + phone + ": " + c.code);
		return c.code;
	}

	/** True if code is the live one for phone and purpose; consume removes it. */
	public synchronized boolean checkCode(String phone, String purpose, String code, boolean consume) {
		Code c = codes.get(purpose + "|" + phone);
		if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code)) return false;
		if (consume) codes.remove(purpose + "|" + phone);
		return true;
	}

	/** The last code issued to this phone (any purpose), or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	// ---- version, notices, files ----

	/** The version the server offers; the APK served at apkPath is rebuilt for the name. */
	public synchronized void setVersion(int min, int max, String name, String desc) {
		minVersion = min;
		maxVersion = max;
		maxVersionName = name;
		description = desc;
		apkPath = "apk/onepurse-" + name + ".apk";
		files.put(apkPath, zip("version.txt", name + " (" + max + ")\n"));
	}

	public synchronized Notice addNotice(String title, String content) {
		Notice n = new Notice();
		n.id = nextId("notice");
		n.title = title;
		n.content = content;
		n.pushTime = now();
		notices.add(n);
		return n;
	}

	/** Full URL of a path kept in files (a full URL is returned as it is; "" stays ""). */
	public String url(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : baseUrl + "/files/" + path;
	}

	// ---- helpers ----

	public static double round2(double d) {
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** "1234.50" */
	public static String money(double d) {
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	/** A solid-colour PNG. */
	public static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	static byte[] zip(String name, String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(out)) {
				z.putNextEntry(new ZipEntry(name));
				z.write(text.getBytes(StandardCharsets.UTF_8));
			}
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}

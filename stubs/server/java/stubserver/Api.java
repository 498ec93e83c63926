// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Base of one domain's endpoints. A subclass puts its handlers into the map under the endpoint name (the part of the
 * URL after /api/) and is listed in Server.apis. Handlers answer {"success":1|0,"code":1|0,"message":..,"data":..}.
 */
public abstract class Api {
	public interface Handler {
		JsonObject handle(Req r) throws Exception;
	}

	protected static final Gson GSON = new Gson();
	protected final State st;

	protected Api(State st) {
		this.st = st;
	}

	public abstract void register(Map<String, Handler> m);

	/** success 1; data: a JsonElement, String, Number, Boolean, or any object Gson turns into JSON; null leaves it out. */
	public static JsonObject ok(Object data) {
		JsonObject o = reply(1, "操作成功");
		if (data != null) o.add("data", json(data));
		return o;
	}

	public static JsonObject ok(String message, Object data) {
		JsonObject o = ok(data);
		o.addProperty("message", message);
		return o;
	}

	public static JsonObject fail(String message) {
		return reply(0, message);
	}

	private static JsonObject reply(int success, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("code", success); // WithDrawActivity and the product lists read "code" too
		o.addProperty("message", message);
		return o;
	}

	public static JsonElement json(Object v) {
		return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
	}

	/** obj("a", 1, "b", "x", ...): a JsonObject from key/value pairs; null values become "". */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], json(kv[i + 1] == null ? "" : kv[i + 1]));
		return o;
	}

	/** The user of the request's token, or null. */
	protected User user(Req r) {
		return st.userByToken(r.get("token"));
	}

	protected static final String NOT_LOGGED_IN = "登录已失效，请重新登录";
}

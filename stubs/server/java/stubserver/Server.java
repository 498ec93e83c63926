// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers http://host:port/api/<endpoint> (query and form or multipart body) and serves /files/<path> from State.files.
 * In tests: Server s = new Server(); int port = s.start(0); ... s.state ...; s.stop();
 */
public class Server {
	/** The domain classes whose endpoints are served; a new domain adds its line here. */
	static Api[] apis(State s) {
		return new Api[] { new AccountApi(s), new WalletApi(s), new MessageApi(s),
				new ProductApi(s), new TradeApi(s), new OrderApi(s),
				new AssetApi(s), new BillApi(s), new ArticleApi(s), new SocialApi(s) };
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	public final State state;
	public final Map<String, Api.Handler> handlers = new HashMap<String, Api.Handler>();
	private HttpServer http;
	private ExecutorService pool;

	public Server() {
		this(new State());
	}

	public Server(State state) {
		this.state = state;
		for (Api a : apis(state)) a.register(handlers);
	}

	/** Starts on the port (0: a free one) and returns the port. */
	public int start(int port) throws java.io.IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/api/", this::api);
		http.createContext("/files/", this::file);
		http.createContext("/", ex -> send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		int p = http.getAddress().getPort();
		state.baseUrl = "http://127.0.0.1:" + p;
		return p;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	/** MD5 of the sorted "k=v&k=v" over every parameter but MD5, as CommonUtil.getSnString and Md5 make it. */
	public static String sign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getKey().equals("MD5")) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return State.md5(sb.toString());
	}

	private void api(HttpExchange ex) throws java.io.IOException {
		int status = 200;
		JsonObject res;
		String endpoint = ex.getRequestURI().getPath().substring(5).replaceAll("/+$", "");
		try {
			Req r = new Req(ex.getRequestMethod(), endpoint);
			r.addQuery(ex.getRequestURI().getRawQuery());
			r.addBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			Api.Handler h = handlers.get(endpoint);
			String md5 = r.params.get("MD5");
			if (h == null) {
				status = 404;
				res = Api.fail("未知接口：" + endpoint);
				System.out.println("[stubserver] unknown endpoint " + endpoint);
			} else if (md5 == null ? state.signRequired : !md5.equalsIgnoreCase(sign(r.params))) {
				res = Api.fail("签名错误");
				System.out.println("[stubserver] bad signature on " + endpoint + " " + r.params.keySet());
			} else {
				synchronized (state) {
					res = h.handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			res = Api.fail("服务器错误");
		}
		send(ex, status, "application/json;charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath().substring(7);
		byte[] data;
		synchronized (state) {
			data = state.files.get(path);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".amr") ? "audio/amr"
				: "application/octet-stream";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		Server s = new Server();
		int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[stubserver] listening on http://127.0.0.1:" + port + "/api/");
	}
}

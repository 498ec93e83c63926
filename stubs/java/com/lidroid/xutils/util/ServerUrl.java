// Stand-in for xUtils 2 (request plumbing shared by HttpUtils and BitmapUtils): own code written from the callers; only the members the app calls.
package com.lidroid.xutils.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

/** The setting: system property onepurse.server (e.g. http://127.0.0.1:8765) replaces scheme, host and port of every http(s) URL. */
public final class ServerUrl {
	public static final String PROPERTY = "onepurse.server";

	static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xutils-worker");
		t.setDaemon(true);
		return t;
	});

	/** The URL to fetch: pointed at the server when the setting is given, characters illegal in a URL percent-encoded (UTF-8). */
	public static String apply(String url) {
		String server = System.getProperty(PROPERTY);
		int scheme = url.indexOf("://");
		if (server != null && !server.trim().isEmpty() && scheme > 0 && url.regionMatches(true, 0, "http", 0, 4)) {
			int end = scheme + 3;
			while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
			server = server.trim();
			if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
			url = server + url.substring(end);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) sb.append('%').append(String.format("%02X", c));
			else sb.append((char) c);
		}
		return sb.toString();
	}

	public static void execute(Runnable task) {
		POOL.execute(task);
	}

	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

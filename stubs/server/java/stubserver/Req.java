// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: endpoint name, parameters from the query and the body (form or multipart), uploaded files. */
public class Req {
	public static class Upload {
		public String name, fileName, contentType;
		public byte[] data;
	}

	public final String method, endpoint;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	public Req(String method, String endpoint) {
		this.method = method;
		this.endpoint = endpoint;
	}

	/** The parameter, or "" when absent. */
	public String get(String k) {
		String v = params.get(k);
		return v == null ? "" : v.trim();
	}

	public int getInt(String k, int def) {
		try {
			return Integer.parseInt(get(k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** NaN when absent or not a number. */
	public double getDouble(String k) {
		try {
			return Double.parseDouble(get(k));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Adds "a=1&b=2", percent-decoded as UTF-8. */
	public void addQuery(String raw) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Reads the body: x-www-form-urlencoded or multipart/form-data; anything else is ignored. */
	public void addBody(String contentType, InputStream in) throws Exception {
		byte[] body = readAll(in);
		if (contentType == null || body.length == 0) return;
		String ct = contentType.toLowerCase();
		if (ct.startsWith("application/x-www-form-urlencoded")) {
			addQuery(new String(body, StandardCharsets.UTF_8));
		} else if (ct.startsWith("multipart/form-data")) {
			int b = ct.indexOf("boundary=");
			String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
			parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private void parseMultipart(byte[] body, byte[] delim) {
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null) {
				Upload u = new Upload();
				u.name = name;
				u.fileName = fileName;
				u.data = data;
				for (String line : head.split("\r\n"))
					if (line.toLowerCase().startsWith("content-type:")) u.contentType = line.substring(13).trim();
				files.put(name, u);
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = head.indexOf('"', i) + 1;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}
}

// Stand-in for xUtils 2 (HttpUtils: requests and downloads): own code written from the callers; only the members the app calls.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.ServerUrl;

/** Each request runs on a worker thread with HttpURLConnection; the callbacks run on the main looper. */
public class HttpUtils {
	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	// Nothing is cached and nothing retried: every request goes out once.
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		return this;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/** POST sends the params as its body (form-encoded, or multipart with files); GET sends the URL as written. */
	public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
		ServerUrl.post(callBack::onStart);
		ServerUrl.execute(() -> {
			try {
				HttpURLConnection c = connect(method, url, params, 0);
				String type = c.getContentType();
				int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
				String charset = i < 0 ? "UTF-8" : type.substring(i + 8).split(";")[0].trim();
				succeed(callBack, new String(ServerUrl.readAll(c.getInputStream()), charset));
			} catch (Exception e) {
				fail(callBack, e);
			}
		});
	}

	/** Writes the answer to target (resuming a partial file when asked and the server sends a range); the file keeps its name. */
	public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		ServerUrl.post(callBack::onStart);
		ServerUrl.execute(() -> {
			try {
				File file = new File(target);
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection c = connect(HttpMethod.GET, url, null, have);
				boolean append = have > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				long current = append ? have : 0, total = c.getContentLengthLong(), last = 0;
				if (total >= 0) total += current;
				InputStream in = c.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						current += n;
						if (System.currentTimeMillis() - last >= 300) {
							last = System.currentTimeMillis();
							loading(callBack, total, current);
						}
					}
				} finally {
					in.close();
					out.close();
				}
				loading(callBack, total, current);
				succeed(callBack, file);
			} catch (Exception e) {
				fail(callBack, e);
			}
		});
	}

	private HttpURLConnection connect(HttpMethod method, String url, RequestParams params, long from) throws IOException, HttpException {
		HttpURLConnection c = (HttpURLConnection) new URL(ServerUrl.apply(url)).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setRequestMethod(method.name());
		if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
		if (method == HttpMethod.POST && params != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", params.getContentType());
			OutputStream out = c.getOutputStream();
			try {
				params.writeTo(out);
			} finally {
				out.close();
			}
		}
		int code = c.getResponseCode();
		if (code >= 300) {
			String msg = code + " " + c.getResponseMessage();
			c.disconnect();
			throw new HttpException(msg, null);
		}
		return c;
	}

	private static <T> void loading(final RequestCallBack<T> callBack, long total, final long current) {
		final long t = total > 0 ? total : Math.max(current, 1);
		ServerUrl.post(() -> callBack.onLoading(t, current, false));
	}

	private static <T> void succeed(final RequestCallBack<T> callBack, T result) {
		final ResponseInfo<T> info = new ResponseInfo<T>(result);
		ServerUrl.post(() -> callBack.onSuccess(info));
	}

	private static void fail(final RequestCallBack<?> callBack, Exception e) {
		final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(String.valueOf(e.getMessage()), e);
		ServerUrl.post(() -> callBack.onFailure(he, he.getMessage()));
	}
}

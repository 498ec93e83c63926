// Stand-in for xUtils 2 (BitmapUtils: images into views): own code written from the callers; only the members the app calls.
package com.lidroid.xutils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.util.ServerUrl;

/** Fetches the image on a worker thread (http(s), file:///android_asset/..., file:// or a local path), decodes it and sets it on the main looper. */
public class BitmapUtils {
	/** The last URI asked for each view, so a recycled row shows only its latest image. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();
	private final Context context;
	private int loadingImage, failedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		synchronized (WANTED) {
			WANTED.put(container, uri);
		}
		if (loadingImage != 0) setResource(container, loadingImage);
		if (uri == null || uri.trim().isEmpty()) {
			if (failedImage != 0) setResource(container, failedImage);
			return;
		}
		ServerUrl.execute(() -> {
			Bitmap bitmap = null;
			try {
				byte[] bytes = ServerUrl.readAll(open(uri.trim()));
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				// shown as failed below
			}
			final Bitmap result = bitmap;
			ServerUrl.post(() -> {
				synchronized (WANTED) {
					if (!uri.equals(WANTED.get(container))) return;
				}
				if (result == null) {
					if (failedImage != 0) setResource(container, failedImage);
				} else if (container instanceof ImageView) {
					((ImageView) container).setImageBitmap(result);
				} else {
					container.setBackground(new BitmapDrawable(context.getResources(), result));
				}
			});
		});
	}

	private InputStream open(String uri) throws Exception {
		if (uri.startsWith("file:///android_asset/")) return context.getAssets().open(uri.substring(22));
		if (uri.startsWith("file://")) return new FileInputStream(uri.substring(7));
		if (uri.startsWith("/")) return new FileInputStream(uri);
		HttpURLConnection c = (HttpURLConnection) new URL(ServerUrl.apply(uri)).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (c.getResponseCode() >= 300) throw new Exception("HTTP " + c.getResponseCode());
		return c.getInputStream();
	}

	private static void setResource(View view, int resId) {
		if (view instanceof ImageView) ((ImageView) view).setImageResource(resId);
		else view.setBackgroundResource(resId);
	}
}

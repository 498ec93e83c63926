/*
 * Produces a picture captcha. One process-wide instance, built from the application context, keeps
 * the four characters last drawn, so getCode() matches only the most recent createBitmap() and
 * returns an empty string before the first.
 */
package com.privovex.onepurse.utils;

import java.util.Random;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图片验证码：createBitmap() 生成 4 个随机字符并画成图片，getCode() 取得当前字符。
 */
public class ValiCode {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static ValiCode instance;

	private final float density;
	private final Random random = new Random();
	private String code = "";

	private ValiCode(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static ValiCode getInstance(Context context) {
		if (instance == null) {
			instance = new ValiCode(context.getApplicationContext());
		}
		return instance;
	}

	public Bitmap createBitmap() {
		int w = (int) (80 * density), h = (int) (32 * density);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		Bitmap bp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(h * 0.7f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			paint.setTextSkewX(random.nextFloat() - 0.5f);
			// At density 2 the bitmap is 160×64. Characters start near x = 8, 43.6, 79.1 and
			// 114.7, with baselines from 48 to 57 (64/6 = 10 possible offsets).
			c.drawText(String.valueOf(code.charAt(i)), w / 20f + i * w / 4.5f, h * 0.75f + random.nextInt(h / 6), paint);
		}
		// 干扰线
		paint.setStrokeWidth(density);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h), paint);
		}
		return bp;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel stays below 160, so text and lines are darker than the 238 grey background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}

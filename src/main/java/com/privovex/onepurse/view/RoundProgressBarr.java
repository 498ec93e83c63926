/*
 * Draws a grey base ring, then three arcs end to end, each sweeping its amount's share of max.
 * setMax and setProgress only store values and invalidate, so either can come first, and the arcs
 * appear only once max is positive.
 */
package com.privovex.onepurse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 组合的资产配置圆环：低、中、高风险三段金额按占总额（max）的比例依次画成三段弧。
 */
public class RoundProgressBarr extends View {

	/**
	 * Arc colours in the order low, medium, high, matching the arguments of setProgress.
	 */
	private static final int[] COLORS = { Color.parseColor("#58C0FC"), Color.parseColor("#FEB132"),
			Color.parseColor("#FE6D72") };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private long max;
	private long[] progress = new long[3];

	public RoundProgressBarr(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(long max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(long low, long medium, long high) {
		progress = new long[] { low, medium, high };
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 8f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawCircle(cx, cy, r, paint);
		// Without a positive max there is no share to compute, so only the base ring shows.
		if (max <= 0) {
			return;
		}
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float start = -90;
		for (int i = 0; i < 3; i++) {
			// Negative amounts count as zero, and each arc starts where the last one ended: max
			// 200 with 50, 50 and 100 gives 90°, 90° and 180° from 12 o'clock.
			float sweep = 360f * Math.max(0, progress[i]) / max;
			paint.setColor(COLORS[i]);
			canvas.drawArc(oval, start, sweep, false, paint);
			start += sweep;
		}
	}
}

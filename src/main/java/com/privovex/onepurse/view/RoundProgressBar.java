/*
 * All drawing happens in onDraw from one int. setProgress stores the value and invalidates, and
 * each redraw recomputes the ring, the arc and the label from the current view size.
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
 * 圆环进度（众筹进度）：灰色底环，按百分比画红色弧，中间写 “N%”。
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side, at least 2px, and the radius loses half a
		// stroke so the ring fits: a 120px side gives stroke 10 and radius 55.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.parseColor("#FD7363"));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// The sweep starts at 12 o'clock and is progress × 3.6 degrees, using the value as given.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Moving the baseline down by half of ascent plus descent centres the text on cy.
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}

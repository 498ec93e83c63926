/*
 * Clips its drawing to a rounded rectangle covering the whole view, with a 4dp corner radius,
 * before ImageView draws the picture.
 */
package com.privovex.onepurse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 产品图片：四角裁成圆角。大小由布局或调用者的 LayoutParams 决定。
 */
public class MyImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final float radius;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// Path and rect are reused and rebuilt on each draw, so size changes are followed without
		// new allocations.
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}

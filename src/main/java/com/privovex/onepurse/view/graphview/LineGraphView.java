/*
 * Implements drawSeries as a polyline that joins the points in array order, optionally with a
 * filled area under it and a dot at each point. The three settings are view-wide, shared by every
 * series, and each setter invalidates.
 */
package com.privovex.onepurse.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.privovex.onepurse.view.graphview.GraphViewSeries.GraphViewSeriesStyle;

/**
 * 折线图，可填充曲线下方的背景、画数据点
 */
public class LineGraphView extends GraphView {

	private boolean drawBackground;
	/**
	 * The default fill is the default series blue at half alpha, so the line stays visible through
	 * it.
	 */
	private int backgroundColor = Color.argb(128, 0, 119, 204);
	/**
	 * Zero, the default, draws no dots.
	 */
	private float dataPointsRadius;

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
		invalidate();
	}

	/** 曲线下方背景的颜色 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	public void setDataPointsRadius(float radius) {
		dataPointsRadius = radius;
		invalidate();
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width,
			float height, double minX, double minY, double diffX, double diffY, GraphViewSeriesStyle seriesStyle) {
		// An empty series draws nothing, and the fill below relies on xs[0] existing.
		if (values.length == 0)
			return;
		float[] xs = new float[values.length], ys = new float[values.length];
		Path path = new Path();
		for (int i = 0; i < values.length; i++) {
			// Each point maps linearly into the plot: x at minX lands on left, and x at minX plus
			// diffX lands on left plus width.
			xs[i] = left + (float) ((values[i].valueX - minX) / diffX * width);
			// Y is flipped because canvas y grows downward, so minY lands on the bottom edge at
			// top plus height.
			ys[i] = top + height - (float) ((values[i].valueY - minY) / diffY * height);
			if (i == 0)
				path.moveTo(xs[i], ys[i]);
			else
				path.lineTo(xs[i], ys[i]);
		}
		if (drawBackground) {
			// The fill copies the line and closes it down along the plot bottom. It is drawn
			// before the stroke so the line stays on top.
			Path bg = new Path(path);
			bg.lineTo(xs[values.length - 1], top + height);
			bg.lineTo(xs[0], top + height);
			bg.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(backgroundColor);
			canvas.drawPath(bg, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(seriesStyle.thickness);
		paint.setColor(seriesStyle.color);
		canvas.drawPath(path, paint);
		// The dots are filled in the series colour set just above.
		paint.setStyle(Paint.Style.FILL);
		if (dataPointsRadius > 0) {
			for (int i = 0; i < values.length; i++)
				canvas.drawCircle(xs[i], ys[i], dataPointsRadius, paint);
		}
	}
}

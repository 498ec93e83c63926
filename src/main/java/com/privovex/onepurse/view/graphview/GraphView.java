/*
 * Base chart view that, on every draw, scans all added series for one shared X and Y range. It
 * then lays out a title, a left label column and a bottom label row, draws the grid and labels,
 * and passes each series to the subclass's drawSeries, clipped to the plot area. The setters for
 * series, Y bounds and label formatter each invalidate, so changes show on the next draw.
 * Subclasses map data to pixels from the plot rectangle and the min and span values passed in.
 */
package com.privovex.onepurse.view.graphview;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.privovex.onepurse.view.graphview.GraphViewSeries.GraphViewSeriesStyle;

/**
 * 折线图基类：画网格、左边和底部文字，数据线由子类画
 */
public abstract class GraphView extends LinearLayout {

	/**
	 * A single point. LineGraphView joins a series' points in array order, so the order of the
	 * array matters.
	 */
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/**
	 * onDraw reads these package-private fields directly. Label counts below 2 are raised to 2
	 * when drawing, and the constructor replaces textSize with 12sp.
	 */
	public static class GraphViewStyle {
		int gridColor = Color.LTGRAY;
		int horizontalLabelsColor = Color.GRAY;
		int verticalLabelsColor = Color.GRAY;
		int numHorizontalLabels = 5;
		int numVerticalLabels = 5;
		float textSize = 24;
		Paint.Align verticalLabelsAlign = Paint.Align.LEFT;
		int verticalLabelsWidth; // 0 表示按文字宽度

		public void setGridColor(int c) { gridColor = c; }
		public void setHorizontalLabelsColor(int c) { horizontalLabelsColor = c; }
		public void setVerticalLabelsColor(int c) { verticalLabelsColor = c; }
		public void setNumHorizontalLabels(int n) { numHorizontalLabels = n; }
		public void setNumVerticalLabels(int n) { numVerticalLabels = n; }
		public void setTextSize(float size) { textSize = size; }
		public void setVerticalLabelsAlign(Paint.Align align) { verticalLabelsAlign = align; }
		public void setVerticalLabelsWidth(int width) { verticalLabelsWidth = width; }
	}

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String title;
	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	/**
	 * Default label format, held to at most two fraction digits by the constructor and following
	 * the default locale.
	 */
	private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	/**
	 * Null means the bound is taken from the data. Once set, a value replaces the data's bound
	 * even when points fall outside it.
	 */
	private Double manualYMin, manualYMax;
	private CustomLabelFormatter labelFormatter;

	public GraphView(Context context, String title) {
		super(context);
		// A null title becomes empty, and onDraw treats an empty title as no title line.
		this.title = title == null ? "" : title;
		style.textSize = DensityUtil.sp2px(context, 12);
		numberFormat.setMaximumFractionDigits(2);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setMinimumHeight((int) (180 * context.getResources().getDisplayMetrics().density));
		// LinearLayout skips onDraw by default, so without this line the chart would never paint.
		setWillNotDraw(false);
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public void setManualYMinBound(double min) {
		manualYMin = min;
		invalidate();
	}

	public void setManualYMaxBound(double max) {
		manualYMax = max;
		invalidate();
	}

	public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
		labelFormatter = formatter;
		invalidate();
	}

	/**
	 * Uses the shared NumberFormat when no formatter is set or when the formatter returns null for
	 * this value.
	 */
	private String formatLabel(double value, boolean isValueX) {
		if (labelFormatter != null) {
			String s = labelFormatter.formatLabel(value, isValueX);
			if (s != null)
				return s;
		}
		return numberFormat.format(value);
	}

	/** 子类画一条数据线，坐标区域为 left/top/width/height */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width,
			float height, double minX, double minY, double diffX, double diffY, GraphViewSeriesStyle seriesStyle);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The range starts inverted so the first point sets both ends. With no points, min stays
		// above max, and the check below uses that to detect an empty chart.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
		}
		if (minX > maxX)
			return; // 没有数据
		// Manual Y bounds are applied after the scan, so they override the data. X has no manual
		// bound.
		if (manualYMin != null)
			minY = manualYMin;
		if (manualYMax != null)
			maxY = manualYMax;
		// A zero span would divide by zero in drawSeries, so a single value is widened by 1 on
		// each side: all Y at 5 gives a range of 4 to 6.
		if (maxX == minX) {
			minX -= 1;
			maxX += 1;
		}
		if (maxY == minY) {
			minY -= 1;
			maxY += 1;
		}

		float textSize = style.textSize, gap = textSize / 3;
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		// The top margin is one text height, or two when a title takes the first line.
		float top = textSize;
		if (title.length() > 0) {
			paint.setColor(style.horizontalLabelsColor);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth() / 2f, textSize, paint);
			top += textSize;
		}
		// Two labels is the minimum, because the spacing below divides by count minus 1.
		int nv = Math.max(2, style.numVerticalLabels), nh = Math.max(2, style.numHorizontalLabels);
		String[] vLabels = new String[nv];
		float labelsWidth = style.verticalLabelsWidth;
		for (int i = 0; i < nv; i++) {
			// Y labels run from maxY at the top down to minY in even steps: 5 labels over 0 to 100
			// give 100, 75, 50, 25, 0.
			vLabels[i] = formatLabel(maxY - i * (maxY - minY) / (nv - 1), false);
			if (style.verticalLabelsWidth <= 0)
				labelsWidth = Math.max(labelsWidth, paint.measureText(vLabels[i]) + gap);
		}
		// The plot starts one gap right of the label column and ends one gap before the right
		// edge. The bottom keeps 1.6 text heights for the X labels.
		float left = labelsWidth + gap, right = getWidth() - gap;
		float bottom = getHeight() - textSize * 1.6f, width = right - left, height = bottom - top;
		// A view too small to fit the labels draws only the title and stops.
		if (width <= 0 || height <= 0)
			return;

		// 横向网格和左边文字
		paint.setTextAlign(style.verticalLabelsAlign);
		// The x anchor inside the label column follows the alignment: the left edge, the middle or
		// the right edge.
		float labelX = style.verticalLabelsAlign == Paint.Align.LEFT ? 0
				: style.verticalLabelsAlign == Paint.Align.CENTER ? labelsWidth / 2 : labelsWidth;
		for (int i = 0; i < nv; i++) {
			// Y labels are spaced from the top edge down to the bottom edge, in the same order as
			// vLabels.
			float y = top + height * i / (nv - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(style.verticalLabelsColor);
			// Adding a third of the text size roughly centres each label on its grid line.
			canvas.drawText(vLabels[i], labelX, y + textSize / 3, paint);
		}
		// 纵向网格和底部文字
		for (int i = 0; i < nh; i++) {
			// Vertical lines split the width evenly, and their labels step from minX to maxX,
			// mirroring the Y axis.
			float x = left + width * i / (nh - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(x, top, x, bottom, paint);
			paint.setColor(style.horizontalLabelsColor);
			// The outermost X labels are aligned inward so they are not cut off at the plot edges.
			paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == nh - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			String label = formatLabel(minX + i * (maxX - minX) / (nh - 1), true);
			canvas.drawText(label, x, getHeight() - textSize * 0.3f, paint);
		}
		// 数据线
		canvas.save();
		// The clip keeps lines that fall outside manual Y bounds from drawing over the labels, and
		// restore removes it afterwards.
		canvas.clipRect(left, top, right, bottom);
		for (GraphViewSeries s : series)
			drawSeries(canvas, s.values, left, top, width, height, minX, minY, maxX - minX, maxY - minY, s.style);
		canvas.restore();
	}
}

/*
 * Pairs a point array, kept as passed in, with a line style. A null style becomes a blue line of
 * thickness 3, and the description argument is not stored.
 */
package com.privovex.onepurse.view.graphview;

import android.graphics.Color;

import com.privovex.onepurse.view.graphview.GraphView.GraphViewData;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public int color;
		public int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final GraphViewSeriesStyle style;
	final GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
		this.style = style != null ? style : new GraphViewSeriesStyle(Color.rgb(0, 119, 204), 3);
		this.values = values;
	}
}

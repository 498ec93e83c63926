// Stand-in for MPAndroidChart 2.x (a data set: entries and colours): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public abstract class DataSet<T extends Entry> {
	private final List<T> yVals;
	private List<Integer> colors = new ArrayList<Integer>();
	private boolean drawValues = true;

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<T>() : yVals;
	}

	public List<T> getYVals() {
		return yVals;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/** The colour of entry index: the colours repeat when there are fewer than entries. */
	public int getColor(int index) {
		return colors == null || colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}

// Stand-in for MPAndroidChart 2.x (a chart value): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.data;

public class Entry {
	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}

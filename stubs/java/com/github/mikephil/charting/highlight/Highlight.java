// Stand-in for MPAndroidChart 2.x (a highlighted value): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.highlight;

public class Highlight {
	private final int xIndex, dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public boolean equalTo(Highlight h) {
		return h != null && h.xIndex == xIndex && h.dataSetIndex == dataSetIndex;
	}
}

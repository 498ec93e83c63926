// Stand-in for MPAndroidChart 2.x (the slices' data set): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
	private float sliceSpace, selectionShift = 18f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Degrees left empty between slices. */
	public void setSliceSpace(float degrees) {
		sliceSpace = Math.max(0f, Math.min(45f, degrees));
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	/** How far (dp) a highlighted slice reaches beyond the others. */
	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}
}

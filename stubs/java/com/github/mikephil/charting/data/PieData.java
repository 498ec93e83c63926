// Stand-in for MPAndroidChart 2.x (a pie chart's data): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

import com.github.mikephil.charting.utils.ValueFormatter;

public class PieData {
	private final PieDataSet dataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	public List<PieDataSet> getDataSets() {
		return Collections.singletonList(dataSet);
	}

	public void setValueFormatter(ValueFormatter formatter) {
	}
}

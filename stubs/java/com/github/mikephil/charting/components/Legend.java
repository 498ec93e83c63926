// Stand-in for MPAndroidChart 2.x (the legend's settings; this plain chart draws no legend): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.components;

public class Legend {
	public void setXEntrySpace(float space) {
	}
}

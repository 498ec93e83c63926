// Stand-in for MPAndroidChart 2.x (values written as percentages): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.utils;

public class PercentFormatter implements ValueFormatter {
}

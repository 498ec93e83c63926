// Stand-in for MPAndroidChart 2.x (how values are written): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
}

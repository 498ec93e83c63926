/*
 * Converts an sp size to pixels with the display's scaled density, rounded to the nearest whole
 * pixel.
 */
package com.privovex.onepurse.view.graphview;

import android.content.Context;

public class DensityUtil {

	/** sp 转 px */
	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
}

// Stand-in for MPAndroidChart 2.x (easing of chart animations): own code written from the callers; only the members the app calls.
package com.github.mikephil.charting.animation;

public class Easing {
	public enum EasingOption {
		EaseInOutQuad;

		/** The eased phase for a time fraction t in 0..1. */
		public float apply(float t) {
			return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
		}
	}
}

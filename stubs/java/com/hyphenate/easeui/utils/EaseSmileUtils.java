// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;

public class EaseSmileUtils {
	/** EaseUI swaps emoji codes for its emoji pictures; this stand-in has none, so the text stays as typed. */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
	}
}

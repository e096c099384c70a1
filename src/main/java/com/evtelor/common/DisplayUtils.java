package com.evtelor.common;

import android.content.Context;

public class DisplayUtils {
	public static int dp2px(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * For fractions of a dp; never less than 1 px, so a hairline stays visible.
	 */
	public static int dp2px2(Context context, float dp) {
		return Math.max(1, Math.round(dp * context.getResources().getDisplayMetrics().density));
	}
}

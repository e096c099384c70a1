/*
 * Converts dp to pixels and reads the screen width, either from the resources or from the default
 * display.
 */
package com.evtelor.common;

import android.content.Context;

public class DensityUtils {
	public static int dp2px(Context context, float dpVal) {
		// Adding 0.5 before truncation rounds the result: 3dp at density 1.5 gives 4.5 + 0.5,
		// which becomes 5 px.
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Usable width of the display in pixels.
	 */
	public static int getWidth(Context context) {
		android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
		((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}

/*
 * Reads the pixel width of the default display through the window manager, into fresh
 * DisplayMetrics on each call.
 */
package com.evtelor.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BaseTools {
	/**
	 * Width of the window's display in pixels.
	 */
	public static int getWindowsWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}

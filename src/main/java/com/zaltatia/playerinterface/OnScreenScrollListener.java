/*
 * One callback with GestureDetector onScroll's parameters, returning whether it was handled.
 */
package com.zaltatia.playerinterface;

import android.view.MotionEvent;

public interface OnScreenScrollListener {
	boolean onScreenScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}

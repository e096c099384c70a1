/*
 * Shows the popup with its bottom edge at the top of the anchor view v, aligned to v's left edge.
 */
package com.evtelor.view;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class BasePopUp extends PopupWindow {

	public void showPopUp(View v, PopupWindow popup) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - popup.getHeight());
	}
}

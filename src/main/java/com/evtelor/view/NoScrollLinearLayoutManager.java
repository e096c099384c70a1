package com.evtelor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a list sized to show all its rows inside another list; it never scrolls
 * itself, so drags go to the outer list.
 */
public class NoScrollLinearLayoutManager extends LinearLayoutManager {

	public NoScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}

	@Override
	public boolean canScrollHorizontally() {
		return false;
	}
}

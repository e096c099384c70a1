package com.evtelor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evtelor.common.L;

/**
 * LinearLayoutManager for lists whose data is replaced while a layout is pending. The
 * "Inconsistency detected" IndexOutOfBoundsException of such a pass is logged instead of crashing;
 * the next notify lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

	public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			L.e("WrapContentLinearLayoutManager", "layout skipped: " + e.getMessage());
		}
	}
}

package com.evtelor.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * When a horizontal list comes to rest, scrolls it so the item nearest its centre sits exactly in
 * the centre.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getChildCount() == 0) {
			return;
		}
		int center = recyclerView.getWidth() / 2;
		int nearest = Integer.MAX_VALUE;
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			View child = recyclerView.getChildAt(i);
			int distance = (child.getLeft() + child.getRight()) / 2 - center;
			if (Math.abs(distance) < Math.abs(nearest)) {
				nearest = distance;
			}
		}
		if (nearest != 0) {
			recyclerView.smoothScrollBy(nearest, 0);
		}
	}
}

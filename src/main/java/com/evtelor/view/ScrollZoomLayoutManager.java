package com.evtelor.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Horizontal row of equal items with the item at the centre of the list shown full size and its
 * neighbours shrunk. Scrolling runs from item 0 centred to the last item centred; itemSpace is
 * the gap between items in pixels.
 */
public class ScrollZoomLayoutManager extends RecyclerView.LayoutManager {
	private static final float MIN_SCALE = 0.8f;
	private int itemSpace;
	private int itemWidth;
	private int itemHeight;
	/** Distance scrolled from item 0 being centred. */
	private int offset;

	public ScrollZoomLayoutManager(Context context, int itemSpace) {
		this.itemSpace = itemSpace;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (state.getItemCount() == 0) {
			removeAndRecycleAllViews(recycler);
			offset = 0;
			return;
		}
		// All items share the size of the first one.
		View first = recycler.getViewForPosition(0);
		addView(first);
		measureChildWithMargins(first, 0, 0);
		itemWidth = getDecoratedMeasuredWidth(first);
		itemHeight = getDecoratedMeasuredHeight(first);
		detachAndScrapView(first, recycler);
		offset = Math.min(offset, getMaxOffset());
		fill(recycler);
	}

	private int getMaxOffset() {
		return Math.max(0, (getItemCount() - 1) * (itemWidth + itemSpace));
	}

	private void fill(RecyclerView.Recycler recycler) {
		detachAndScrapAttachedViews(recycler);
		int step = itemWidth + itemSpace;
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int top = getPaddingTop();
		for (int i = 0; i < getItemCount(); i++) {
			int left = center - itemWidth / 2 + i * step - offset;
			if (left + itemWidth < 0 || left > getWidth()) {
				continue;
			}
			View child = recycler.getViewForPosition(i);
			addView(child);
			measureChildWithMargins(child, 0, 0);
			layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
			// Full size at the centre, MIN_SCALE one step or more away.
			float distance = Math.min(1f, Math.abs(left + itemWidth / 2f - center) / Math.max(1, step));
			float scale = 1f - (1f - MIN_SCALE) * distance;
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
		for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
			recycler.recycleView(holder.itemView);
		}
	}

	@Override
	public boolean canScrollHorizontally() {
		return true;
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int target = Math.max(0, Math.min(getMaxOffset(), offset + dx));
		int consumed = target - offset;
		offset = target;
		fill(recycler);
		return consumed;
	}
}

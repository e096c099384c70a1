package com.evtelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the cells of a grid: right of every cell but the last in its
 * row, and under every cell but those of the last row. A drawable without a size gives 1 px lines.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable mDivider;
	private int mWidth;
	private int mHeight;

	public DividerGridItemDecoration(Context context, int drawableId) {
		mDivider = ContextCompat.getDrawable(context, drawableId);
		mWidth = Math.max(1, mDivider.getIntrinsicWidth());
		mHeight = Math.max(1, mDivider.getIntrinsicHeight());
	}

	private int getSpanCount(RecyclerView parent) {
		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int spanCount = getSpanCount(parent);
		int position = parent.getChildAdapterPosition(view);
		int count = state.getItemCount();
		// Example: 3 columns and 7 items, so 0..5 get a line under them and 6 does not.
		boolean lastColumn = (position + 1) % spanCount == 0;
		boolean lastRow = position >= count - (count % spanCount == 0 ? spanCount : count % spanCount);
		outRect.set(0, 0, lastColumn ? 0 : mWidth, lastRow ? 0 : mHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		Rect offsets = new Rect();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			getItemOffsets(offsets, child, parent, state);
			if (offsets.bottom > 0) {
				mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + offsets.right, child.getBottom() + offsets.bottom);
				mDivider.draw(c);
			}
			if (offsets.right > 0) {
				mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + offsets.right, child.getBottom());
				mDivider.draw(c);
			}
		}
	}
}

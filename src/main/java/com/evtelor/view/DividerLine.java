/*
 * getItemOffsets reserves size pixels after each item on the axis picked by mode, and onDraw
 * paints a rectangle in exactly that reserved strip, stretched across the parent's padded width or
 * height; setSize and setColor change what the next offset and draw passes use.
 */
package com.evtelor.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain colour line after every item of a linear list. Mode 1 (vertical list) puts the line under
 * each item, mode 0 (horizontal list) to its right. Size 0 draws nothing.
 */
public class DividerLine extends RecyclerView.ItemDecoration {
	/**
	 * Any mode other than 1 is treated as horizontal.
	 */
	private static final int VERTICAL = 1;

	private int mode;
	private int size;
	private Paint paint = new Paint();

	public DividerLine(int mode) {
		this(mode, 1);
	}

	public DividerLine(int mode, int size) {
		this.mode = mode;
		this.size = size;
		// Default colour until setColor is called.
		paint.setColor(0xffefefef);
	}

	/**
	 * Only the next layout and draw pick up the new size; nothing here asks the list to lay out
	 * again.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mode == VERTICAL) {
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Nothing is painted for 0, though getItemOffsets still reserves the strip of that size.
		if (size <= 0) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mode == VERTICAL) {
				// The reserved strip lies outside the child's bottom margin, so the line starts
				// past that margin.
				int top = child.getBottom() + params.bottomMargin;
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
			} else {
				int left = child.getRight() + params.rightMargin;
				c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
			}
		}
	}
}

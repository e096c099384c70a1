package com.evtelor.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves mostly sideways drags to its children, so a banner or a
 * horizontal list inside the refreshed list can still be swiped.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
	private int mTouchSlop;
	private float mStartX;
	private float mStartY;
	private boolean mSideways;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			mSideways = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSideways) {
				return false;
			}
			float dx = Math.abs(ev.getX() - mStartX);
			float dy = Math.abs(ev.getY() - mStartY);
			// Once a drag is clearly sideways it stays with the child until the finger lifts.
			if (dx > mTouchSlop && dx > dy) {
				mSideways = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSideways = false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}

/*
 * A ViewPager whose swiping and scrolling can be switched off at run time through setCanScroll.
 */
package com.evtelor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class ViewPagerNoScroll extends ViewPager{
	//设置是否允许滚动
	private boolean isCanScroll = true;

	public ViewPagerNoScroll(Context context) {
		super(context);
	}
	/**
	 * 设置是否允许滚动
	 * @param b
	 */
	public void setCanScroll(boolean b){
		isCanScroll = b;
	}

	/**
	 * With scrolling off, scrollTo is ignored, so any page move that goes through it stops as
	 * well.
	 */
	public void scrollTo(int x, int y) {
		if(isCanScroll){
			super.scrollTo(x, y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Returning false neither intercepts nor consumes the touch, so it passes to other views.
		return isCanScroll ? super.onInterceptTouchEvent(arg0) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return isCanScroll ? super.onTouchEvent(arg0) : false;
	}
}

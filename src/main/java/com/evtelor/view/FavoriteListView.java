package com.evtelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 当手势以横向滑动为主时，固定事件的纵坐标，避免与上下滚动冲突。
 * UP事件时重置记录的坐标。
 */
public class FavoriteListView extends ListView {

	/**
	 * -1 means no position is recorded yet. ACTION_UP resets all three fields.
	 */
	private float last_x = -1;
	private float last_y = -1;
	private boolean only_horizontal = false;

	/** 父类构造函数 */
	public FavoriteListView(Context context) {
		super(context);
	}

	/** 父类构造函数 */
	public FavoriteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 父类构造函数 */
	public FavoriteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		int action = ev.getAction();
		if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
			this.last_x = -1;
			this.last_y = -1;
			this.only_horizontal = false;
			result = super.dispatchTouchEvent(ev);
		} else {
			float temp_x = ev.getX();
			float temp_y = ev.getY();
			if (-1 == last_y || -1 == last_x) {
				this.last_x = temp_x;
				this.last_y = temp_y;
			} else {
				// A gesture counts as horizontal when x moves more than twice as far as y, e.g. dx
				// 10 against dy 4. It then stays horizontal until UP or CANCEL.
				if (Math.abs(last_x - temp_x) > 2 * Math.abs(last_y - temp_y)
						|| only_horizontal) {
					// The y coordinate is pinned to the last recorded value, so the list does not
					// scroll during a horizontal swipe.
					ev.setLocation(ev.getX(), this.last_y);
					this.only_horizontal = true;
				} else {
					this.last_y = temp_y;
				}
				this.last_x = temp_x;
			}
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
}

/*
 * Turns touch gestures into a position made of currentItem plus a pixel scrollingOffset smaller
 * than one item, and draws the rows around that position. Drags go straight from the gesture
 * detector into doScroll. Flings and the final snap both run through one Scroller, which
 * computeScroll reads each frame and feeds into doScroll as deltas. When the Scroller runs out,
 * justify starts a short scroll to the nearest item, and the next frame finds the offset at zero
 * and calls finishScrolling. isScrollingPerformed and isTouching gate this loop, so it runs only
 * after a gesture began and while no finger is down.
 */
package com.evtelor.datepicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evtelor.R;
import com.evtelor.datepicker.Adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the adapter's items with the current one in the middle between two lines.
 * Dragging or flinging turns it; when it stops it settles on the nearest item and tells the
 * scrolling listeners. A cyclic wheel runs on from the last item to the first.
 */
public class SecondWheelView extends View {
	private NumericWheelAdapter adapter;
	private String label = "";
	private boolean isCyclic;
	/**
	 * Number of rows shown; onMeasure makes the height this many item heights.
	 */
	private int visibleItems = 5;
	private int currentItem;
	/** Pixels turned past currentItem, less than one item; positive shows the later items. */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until the wheel settles; computeScroll does nothing while
	 * it is false.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Set between ACTION_DOWN and ACTION_UP or ACTION_CANCEL, so computeScroll leaves the finger
	 * in control.
	 */
	private boolean isTouching;
	/**
	 * Last Scroller y read by computeScroll. Every scroller run starts from 0, so this is reset to
	 * 0 before each run.
	 */
	private int lastScrollY;
	private int itemHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public SecondWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.wheel_item_height);
		paint.setTextSize(getResources().getDimension(R.dimen.wheel_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or snap in progress, so the finger takes over from
				// the current position.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which raises scrollingOffset and
				// brings later items into view.
				startScrolling();
				doScroll((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The velocity is negated so that an upward fling, with a negative velocityY,
				// scrolls toward later items. The bounds are so wide that only doScroll's clamping
				// limits the travel.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setLabel(String label) {
		// Null becomes an empty string so that measureText and drawText never get null. The layout
		// is redone because the label adds to the measured width.
		this.label = label == null ? "" : label;
		requestLayout();
		invalidate();
	}

	/**
	 * Keeps the current index when the new adapter has it, else moves to its last item.
	 */
	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// With no adapter the count is 0, so min gives -1 and max gives index 0. Example: index 30
		// with a new 1..28 adapter gives min(30, 27) = 27.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are clamped on others.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Example with 12 items: index -1 gives ((-1 % 12) + 12) % 12 = 11 on a cyclic wheel and 0
		// otherwise. Listeners are not told.
		currentItem = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void startScrolling() {
		// The flag makes the many onScroll calls of one gesture report the start only once.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Example with 40 px items: an offset of 45 moves one item on and leaves 5.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Java division truncates toward zero, so with 40 px items an offset of -45 moves one item
		// back and keeps -5. The sign of the offset stays with the direction.
		int pos = currentItem + scrollingOffset / itemHeight;
		scrollingOffset %= itemHeight;
		if (isCyclic) {
			// A cyclic wheel wraps pos into 0..count-1, so it passes from the last item to the
			// first.
			pos = ((pos % count) + count) % count;
		} else {
			// At the first item no negative offset is kept, and at the last no positive one, so a
			// non-cyclic wheel cannot be pulled past its ends.
			if (pos < 0 || (pos == 0 && scrollingOffset < 0)) {
				pos = 0;
				scrollingOffset = 0;
			}
			if (pos > count - 1 || (pos == count - 1 && scrollingOffset > 0)) {
				pos = count - 1;
				scrollingOffset = 0;
			}
		}
		currentItem = pos;
		invalidate();
	}

	/**
	 * Turns the rest of the way to the nearest item.
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		// Example with 40 px items: offset 25 is past half, so the target is 15 and the wheel
		// turns on to the next item. Offset 10 gives -10, back to the current item. Offset -25
		// gives -15.
		int target = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight - scrollingOffset;
		}
		lastScrollY = 0;
		// The snap takes 200 ms through the same Scroller. computeScroll feeds it to doScroll and
		// calls justify again once it ends; by then the deltas have added up to the target, the
		// offset is 0, and finishScrolling tells the listeners.
		scroller.startScroll(0, 0, 0, target, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the finger is down, a stopped Scroller does not snap; the snap waits until the
		// finger lifts.
		if (!isScrollingPerformed || isTouching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The Scroller reports an absolute y measured from 0, so subtracting lastScrollY gives
			// the step for this frame.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// Requesting another frame keeps computeScroll running until the Scroller stops.
			postInvalidate();
		} else {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel takes in touches without scrolling.
		if (getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
		}
		// If the detector did not handle the release and nothing is animating, the wheel snaps at
		// once. After a fling, computeScroll calls justify instead.
		if (!gestureDetector.onTouchEvent(event) && !isTouching && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getItemsCount();
		float textWidth = paint.measureText(label);
		if (count > 0) {
			// The width allows for the label plus the wider of the first and last items.
			textWidth += Math.max(paint.measureText(adapter.getItem(0)), paint.measureText(adapter.getItem(count - 1)));
		}
		// One itemHeight is added to the text width, along with the padding.
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		// Example: 5 visible rows of 40 px ask for 200 px plus padding.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int centerY = getHeight() / 2;
		paint.setColor(ContextCompat.getColor(getContext(), R.color.wheel_line));
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shifting the text by half of ascent plus descent centres it vertically on its row's y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row is drawn on each side, so items sliding in during a scroll are drawn
		// before they are fully inside. With 5 visible rows, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Subtracting the offset moves all rows together; a positive offset lifts them toward
			// the later items.
			float y = centerY + i * itemHeight - scrollingOffset;
			boolean current = i == 0;
			paint.setColor(ContextCompat.getColor(getContext(), current ? R.color.wheel_text_current : R.color.wheel_text));
			// Only the centre row has the label appended.
			canvas.drawText(current ? adapter.getItem(index) + label : adapter.getItem(index), getWidth() / 2f, y + baseline, paint);
		}
	}
}

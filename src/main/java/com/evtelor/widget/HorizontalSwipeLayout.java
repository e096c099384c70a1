/*
 * A frame layout whose child front_rl can be dragged left with a ViewDragHelper to uncover back_rl
 * beneath it, and which snaps to an open or closed position on release. The closed position is the
 * front view's laid-out position, and the open position is that minus the back view's width; both
 * are captured after inflation. Touch events go through the helper, whose callback clamps the drag
 * and picks the end position, while computeScroll keeps the settle animation running. The open
 * state sits in is_open, and every release or openView call reports it to the swipe listener.
 */
package com.evtelor.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evtelor.R;

/**
 * 横向滑动的条目
 */

public class HorizontalSwipeLayout extends FrameLayout {
    private Context context;
    private View front_rl;
    private View back_rl;
    private ViewDragHelper viewDragHelper;
    /**
     * These four bounds stay 0 until the runnable posted in onFinishInflate runs after layout.
     */
    private int close_top = 0;
    private int close_left = 0;
    private int open_top = 0;
    private int open_left = 0;
    private float toggle_percent = 0.2f;//拖动20%判定为弹开或还原
    private boolean swipe_able = true;

    public HorizontalSwipeLayout(Context context) {
        this(context, null);
    }

    public HorizontalSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        viewDragHelper = ViewDragHelper.create(this, viewDragCallback);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when a drag has begun and from then on takes the gesture from the
        // children.
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            front_rl = findViewById(R.id.front_rl);
            back_rl = findViewById(R.id.back_rl);
        } catch (Exception e) {
            Log.e("swipe_layout", "can't found view");
        }
        // Positions and widths are valid only after layout, hence the post; if either child is
        // missing, the bounds stay at 0 and the front view cannot move.
        post(new Runnable() {
            @Override
            public void run() {
                if (front_rl != null && back_rl != null) {
                    close_top = front_rl.getTop();
                    close_left = front_rl.getLeft();
                    open_top = close_top;
                    open_left = close_left - back_rl.getWidth();
                }
            }
        });
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the view one step per frame, and invalidating schedules the next
        // computeScroll until the slide ends.
        if (this.viewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public void openView(boolean open) {
        openView(open, true);
    }

    /**
     * With smooth false nothing moves; only is_open and the listener are updated.
     */
    private void openView(boolean open, boolean smooth) {
        if (smooth) {
            if (open) {
                viewDragHelper.smoothSlideViewTo(front_rl, open_left, open_top);
            } else {
                viewDragHelper.smoothSlideViewTo(front_rl, close_left, close_top);
            }
            invalidate();
        }
        is_open = open;
        if (onSwipeChangeListener != null) {
            onSwipeChangeListener.onSwipeChange(this, is_open);
        }
    }

    public void setOnFrontViewClickListener(OnClickListener onFrontViewClickListener) {
        // This has effect only once inflation has found front_rl; making the view clickable lets
        // it take the tap itself.
        if (front_rl != null) {
            front_rl.setClickable(true);
            front_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFrontViewClickListener.onClick(view);
                }
            });
        }
    }

    public void setOnBackViewClickListener(OnClickListener onBackViewClickListener) {
        if (back_rl != null) {
            back_rl.setClickable(true);
            back_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackViewClickListener.onClick(view);
                }
            });
        }

    }

    public void test() {
        if (open_left == front_rl.getLeft()) {

        }
        if (close_left == front_rl.getLeft()) {

        }
    }

    public interface OnSwipeChangeListener{
        void onSwipeChange(HorizontalSwipeLayout swipeLayout,boolean isOpen);
    }
    public void setOnSwipeChangeListener(OnSwipeChangeListener listener){
        onSwipeChangeListener = listener;
    }
    public void setSwipeable(boolean able){
        swipe_able = able;
    }
    public boolean getSwipable(){
        return swipe_able;
    }
    public boolean is_open = false;
    private OnSwipeChangeListener onSwipeChangeListener;
    private ViewDragHelper.Callback viewDragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int i) {
            // Only the front view can be dragged, and back_rl stays fixed.
            return child == front_rl;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            Log.e("left",left+"");
            // When swiping is off, the front view is pinned at its closed left, so drags do
            // nothing.
            if (!swipe_able){
                return close_left;
            }
            return Math.max(open_left, Math.min(left, close_left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if(!swipe_able){
                return close_top;
            }
            // open_top equals close_top, so this always yields close_top and the view moves only
            // sideways.
            return Math.max(open_top, Math.min(top, close_top));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper capture front_rl even when it is clickable.
            return 1;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return 1;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == front_rl) {

                int r_x = close_left;
                if (is_open) {
                    // For example, with a 200 px back view: once open, the front stays open only
                    // while it is more than 160 px from closed, so dragging it back more than 40
                    // px closes it.
                    if (Math.abs(close_left - open_left) * (1 - toggle_percent) < Math.abs(front_rl.getLeft() - close_left)) {
                        //弹开
                        r_x = open_left;
                    } else {
                        //弹回
                        is_open = false;
                    }
                } else {
                    // When closed, a drag of more than 40 px (20% of 200) opens it; shorter drags
                    // fall back.
                    if (Math.abs(close_left - open_left) * toggle_percent < Math.abs(front_rl.getLeft() - close_left)) {
                        //弹开
                        r_x = open_left;
                        is_open = true;
                    } else {
                        //弹回
                    }
                }
                // The listener is told on every release, even when the state has not changed.
                if (onSwipeChangeListener != null) {
                    onSwipeChangeListener.onSwipeChange(HorizontalSwipeLayout.this, is_open);
                }
                int r_y = close_top;
                viewDragHelper.settleCapturedViewAt(r_x, r_y);
                invalidate();
            }
        }
    };
}

// Small working replacement for the superlibrary swipe-menu item: the first child is the item's
// content, the second (if any) its menu, laid out beside the content on the side the list's swipe
// direction gives. A horizontal drag shows the menu; let go past half of it, it stays open.
package superlibrary.recycleview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Interception and onTouchEvent share track, so a drag is caught whether the touch began on a
 * child or on the layout itself. Once the horizontal travel passes both the touch slop and the
 * vertical travel, the parent stops intercepting. A 120 px menu on the right is fully open at
 * scrollX 120; let go at 70 it snaps open, at 50 it snaps shut.
 */
public class SuperSwipeMenuLayout extends FrameLayout {
    private final int mTouchSlop;
    private boolean mSwipeEnable = true, mDragging;
    private float mDownX, mDownY;
    private int mDownScroll;

    public SuperSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
        if (!enable) {
            scrollTo(0, 0);
        }
    }

    private int direction() {
        return getParent() instanceof SuperSwipeMenuRecyclerView ? ((SuperSwipeMenuRecyclerView) getParent()).mSwipeDirection : 1;
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int left = direction() == 1 ? getWidth() : -menu.getMeasuredWidth();
            menu.layout(left, 0, left + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (track(ev)) {
            // The drag is not a click: the layout's own press is cancelled.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean track(MotionEvent ev) {
        int max = menuWidth();
        if (!mSwipeEnable || max == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDownScroll = getScrollX();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    int x = (int) (mDownScroll - dx);
                    scrollTo(direction() == 1 ? Math.max(0, Math.min(max, x)) : Math.max(-max, Math.min(0, x)), 0);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                scrollTo(Math.abs(getScrollX()) > max / 2 ? direction() * max : 0, 0);
                return true;
            default:
                return false;
        }
    }
}

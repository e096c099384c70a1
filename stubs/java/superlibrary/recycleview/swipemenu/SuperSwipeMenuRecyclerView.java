// Small working replacement for the superlibrary swipe-menu list: a SuperRecyclerView whose items
// are SuperSwipeMenuLayouts; a new touch closes any other item's open menu.
package superlibrary.recycleview.swipemenu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import superlibrary.recycleview.SuperRecyclerView;

public class SuperSwipeMenuRecyclerView extends SuperRecyclerView {
    // 1: menus on the right, opened by swiping left; -1: menus on the left.
    int mSwipeDirection = 1;

    public SuperSwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeDirection(int direction) {
        mSwipeDirection = direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect hit = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(hit);
                if (child instanceof SuperSwipeMenuLayout && child.getScrollX() != 0 && !hit.contains((int) e.getX(), (int) e.getY())) {
                    child.scrollTo(0, 0);
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}

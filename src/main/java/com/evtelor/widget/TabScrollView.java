/*
 * Builds a horizontally scrolling tab strip tied to a ViewPager: one fixed-width TextView per page
 * title, with a coloured underline that follows the swipe. setPager must be given a pager whose
 * adapter is already set, and tabs are built only when that adapter is a
 * FragmentVideo2.MyPagerAdapter, whose getPagerTitle supplies the text. Page-scroll callbacks
 * recolour the titles, store currentPosition and currentOffset, scroll the strip and call
 * invalidate. onDraw then uses those values to slide the underline between the current tab and the
 * next one.
 */
package com.evtelor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelor.fragment.FragmentVideo2;

public class TabScrollView extends HorizontalScrollView {

    private LinearLayout tabs_ll;
    private Paint paint;
    /**
     * Last x passed to scrollTo, kept so repeated callbacks with the same target do not scroll
     * again.
     */
    private int lastScrollX = 0;

    private int tabCount = 0;
    private int scrollOffset = 50;
    private int currentPosition = 0;
    private float currentOffset = 0;
    private int indicatorHeight = 2;
    /**
     * textSize and tvWidth are pixel values. indicatorHeight is in dp and is converted in the
     * constructor.
     */
    private int textSize = 46;
    private int tvWidth = 140;

    public ViewPager pager;
    public TabScrollView(Context context) {
        this(context, null);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setFillViewport(true);
        // ViewGroups skip onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        tabs_ll = new LinearLayout(context);

        tabs_ll.setOrientation(LinearLayout.HORIZONTAL);
        tabs_ll.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // Extra 50 px of right padding after the last tab.
        tabs_ll.setPadding(0, 0, 50, 0);
        addView(tabs_ll);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // COMPLEX_UNIT_PX returns the value unchanged, so tvWidth stays at 140 px.
        tvWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, tvWidth, dm);
        scrollOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        // The scroll margin becomes one tab width, so scrollToChild leaves the tab before the
        // current one in view.
        scrollOffset = tvWidth;
    }

    /**
     * The listener is attached and tabs are built only if the adapter is already present at this
     * call.
     */
    public void setPager(ViewPager pager) {
        this.pager = pager;

        if (this.pager.getAdapter() != null) {
            this.pager.setOnPageChangeListener(myPageChangeListener);
            notifyTabsChange();
        }
    }

    /**
     * Rebuilds the row by adding one child per page in order, so child index equals page index.
     * The listener, scrollToChild and onDraw all look tabs up by page index.
     */
    private void notifyTabsChange(){
        if (this.pager.getAdapter() != null && pager.getAdapter() instanceof FragmentVideo2.MyPagerAdapter){
            tabs_ll.removeAllViews();
            FragmentVideo2.MyPagerAdapter pagerAdapter = (FragmentVideo2.MyPagerAdapter) pager.getAdapter();
            tabCount = pagerAdapter.getCount();
            if (tabCount >= 1){
                for (int i = 0; i < tabCount; i++) {
                    String title = pagerAdapter.getPagerTitle(i);
                    addTitleInTab(title, i);
                }
            }
        }

    }

    private ViewPager.OnPageChangeListener myPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // When the page changes, the previous tab goes back to the unselected colour before
            // the new tab is highlighted. The try blocks swallow a missing child.
            if(position != currentPosition) {
                try {
                    //上一个textview字体恢复为未选中颜色
                    TextView tv = (TextView) tabs_ll
                            .getChildAt(currentPosition);
                    tv.setTextColor(0xff9da1a6);
                } catch (Exception e){}
            }
            currentPosition = position;
            try {
                //当前textview字体变为选中颜色
                TextView tv = (TextView) tabs_ll
                        .getChildAt(currentPosition);
                tv.setTextColor(0xff3b424b);
            } catch (Exception e){
            }
            currentOffset = positionOffset;
            // The scroll target advances through the tab by the swipe fraction. For example, a tab
            // at left 280 with width 140 and an offset of 0.5 gives 350 before scrollOffset is
            // subtracted.
            scrollToChild(position,(int)(tabs_ll
                    .getChildAt(position).getWidth()*positionOffset));

            invalidate();
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, snaps to the current item with no partial offset.
            if (state == pager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

    };

    /**
     * Returns early when there are no tabs. The margin is subtracted except for tab 0 at rest,
     * which scrolls to its own left edge. For example, tab 3 at left 420 with offset 0 gives 420 -
     * 140 = 280.
     */
    public void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabs_ll.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Each tab is tvWidth wide and full height, shows a single ellipsized line, and switches the
     * pager to its captured position when clicked.
     */
    private void addTitleInTab( String title, final int position){
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xff9da1a6);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setSingleLine(true);
        tv.setEms(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setFocusable(true);
        tv.setGravity(Gravity.CENTER);

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tv.setPadding(0,0,0,0);
        tabs_ll.addView(tv, position, new LinearLayout.LayoutParams(tvWidth,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(0xff97c618);

        View currentTab = tabs_ll.getChildAt(currentPosition);
        if (currentTab == null)
            return;
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // Interpolates toward the next tab during a swipe. For example, a current tab at 0..140, a
        // next tab at 140..280 and an offset of 0.25 give 35..175.
        if (currentOffset != 0 && currentPosition< tabCount - 1) {
            float nextLineLeft = tabs_ll.getChildAt(currentPosition + 1)
                    .getLeft();
            float nextLineRight = tabs_ll.getChildAt(currentPosition + 1)
                    .getRight();

            lineLeft = lineLeft + (nextLineLeft - lineLeft) * currentOffset;
            lineRight = lineRight + (nextLineRight - lineRight) * currentOffset;
        }

        // Insets by a quarter of the tab width on each side, so with 140 the bar is the middle 70
        // px. It sits 28 px above the bottom and is indicatorHeight tall.
        canvas.drawRect(lineLeft + tvWidth / 4, height - indicatorHeight - 28,
                lineRight - tvWidth / 4, height - 28, paint);
    }

}

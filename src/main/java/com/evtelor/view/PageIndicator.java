/*
 * A contract for a ViewPager indicator. The indicator is itself a page-change listener, binds to a
 * pager with an optional start page, and passes page events on to another listener.
 */
package com.evtelor.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends  ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void setCurrentItem(int item);

    public void notifyDataSetChanged();
}

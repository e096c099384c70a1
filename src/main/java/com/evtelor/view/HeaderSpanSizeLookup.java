/*
 * Makes a GridLayoutManager give mSpanSize columns to any position the adapter reports as header
 * or footer, and one column to every other item.
 */
package com.evtelor.view;

import android.support.v7.widget.GridLayoutManager;

import com.evtelor.adapter.HeaderAndFooterRecyclerViewAdapter;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	private HeaderAndFooterRecyclerViewAdapter adapter;

	private int mSpanSize = 1;

	/**
	 * Passing the grid's span count makes headers and footers fill a whole row.
	 */
	public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int mSpanSize) {
		this.adapter = adapter;
		this.mSpanSize = mSpanSize;
	}

	@Override
	public int getSpanSize(int position) {

		boolean isHeaderOrFooter = adapter.isHeader(position) || adapter.isFooter(position);
		return isHeaderOrFooter ? mSpanSize : 1;
	}

}

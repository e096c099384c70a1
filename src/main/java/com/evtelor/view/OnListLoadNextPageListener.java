/*
 * A callback that asks for the next page of a list and passes a View.
 */
package com.evtelor.view;

import android.view.View;

public interface OnListLoadNextPageListener {

	public abstract void onLoadNextPage(View view);

}

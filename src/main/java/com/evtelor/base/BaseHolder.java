/*
 * A RecyclerView holder that inflates its own layout from a resource id into the parent, without
 * attaching it. refreshData does nothing here; subclasses override it to bind a PagerItem.Column.
 * The viewType argument is accepted but not used.
 */
package com.evtelor.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtelor.entity.PagerItem;

public class BaseHolder extends RecyclerView.ViewHolder {
	public int nums;
	public int offset;

	public BaseHolder(int viewId, ViewGroup parent, int viewType) {
		super(inflate(viewId, parent));
	}

	private static View inflate(int viewId, ViewGroup parent) {
		Context context = parent.getContext();
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflate = inflater.inflate(viewId, parent, false);
		return inflate;
	}

	public void refreshData(PagerItem.Column homePager, int pagestart, int position) {

	}
}

package com.evtelor.common;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtelor.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.evtelor.view.LoadingFooter;

/**
 * Sets and reads the LoadingFooter of a list whose adapter is a HeaderAndFooterRecyclerViewAdapter;
 * other lists are left alone and read as Normal.
 */
public class RecyclerViewStateUtils {

	/**
	 * Adds the footer on first use. The hint and "the end" rows show only once the list holds at
	 * least pageSize items, so a list shorter than one page ends without a footer line. The
	 * listener (may be null) answers taps on the error rows.
	 */
	public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
			LoadingFooter.State state, View.OnClickListener errorListener) {
		if (instance == null || instance.isFinishing()
				|| !(recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter)) {
			return;
		}
		HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
		LoadingFooter footer = getFooter(adapter);
		if (footer == null) {
			footer = new LoadingFooter(instance);
			adapter.addFooterView(footer);
		}
		boolean longList = adapter.getInnerAdapter().getItemCount() >= pageSize;
		boolean error = state == LoadingFooter.State.NetWorkError || state == LoadingFooter.State.TheFailure;
		footer.setState(state, longList || error || state == LoadingFooter.State.Loading);
		footer.setOnClickListener(error ? errorListener : null);
		footer.setClickable(error && errorListener != null);
	}

	public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
			LoadingFooter footer = getFooter((HeaderAndFooterRecyclerViewAdapter) adapter);
			if (footer != null) {
				return footer.getState();
			}
		}
		return LoadingFooter.State.Normal;
	}

	private static LoadingFooter getFooter(HeaderAndFooterRecyclerViewAdapter adapter) {
		View footer = adapter.getFooterView();
		return footer instanceof LoadingFooter ? (LoadingFooter) footer : null;
	}
}

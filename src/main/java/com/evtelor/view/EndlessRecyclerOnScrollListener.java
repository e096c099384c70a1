package com.evtelor.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtelor.common.L;

/**
 * Calls onLoadNextPage with the list whenever it is scrolled down while its last item is in view.
 * Subclasses load the next page there and guard against loading twice (the footer's Loading
 * state).
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (dy <= 0 || !(manager instanceof LinearLayoutManager)) {
			return;
		}
		int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		if (last != RecyclerView.NO_POSITION && last >= manager.getItemCount() - 1) {
			onLoadNextPage(recyclerView);
		}
	}

	@Override
	public void onLoadNextPage(View view) {
		L.d("EndlessRecyclerOnScrollListener", "end of list reached, loading next page");
	}
}

/*
 * Places footer views after the inner adapter's items: positions below the inner count go to the
 * inner adapter, and the rest are footers with view types counting up from Integer.MIN_VALUE. An
 * observer registered on the inner adapter repeats each change notice on this adapter with the
 * same positions, which stay valid because every footer comes after the items.
 */
package com.evtelor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and adds footer views after its items (the paging LoadingFooter). The inner
 * adapter's changes are passed on as they are.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types of footers start here; item types stay as they are. */
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private List<View> mFooterViews = new ArrayList<>();

    /**
     * Forwarding keeps RecyclerView in step when the inner list changes; without it, only notices
     * sent to this wrapper would redraw.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A moved range of more than one item has no single notify call, so the whole list is
            // redrawn.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition, toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        // After the add, the new footer holds the last position, e.g. 10 items and one footer put
        // it at position 10.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The first footer, or null without one.
     */
    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    /** This adapter holds no headers. */
    public boolean isHeader(int position) {
        return false;
    }

    public boolean isFooter(int position) {
        // With 10 items and 2 footers, positions 10 and 11 are footers.
        return position >= mInnerAdapter.getItemCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            // The footer index is added to MIN_VALUE: position 11 with 10 items gives MIN_VALUE +
            // 1, which onCreateViewHolder maps back to footer 1.
            return TYPE_FOOTER_VIEW + position - mInnerAdapter.getItemCount();
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types outside the footer block belong to the inner adapter and are passed through
        // unchanged.
        if (viewType < TYPE_FOOTER_VIEW || viewType >= TYPE_FOOTER_VIEW + mFooterViews.size()) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        View view = mFooterViews.get(viewType - TYPE_FOOTER_VIEW);
        // A footer without layout params gets full width and its own height, so it spans the list.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer views are shown as given, so there is nothing to bind.
        if (!isFooter(position)) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!isFooter(position)) {
            mInnerAdapter.onBindViewHolder(holder, position, payloads);
        }
    }
}

/*
 * Converts a dp gap to pixels once, at construction, and gives every RecyclerView cell that same
 * offset on all four sides.
 */
package com.evtelor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even gap of space dp around every cell of the episode grids.
 */
public class EpisodeDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public EpisodeDecoration(Context context, int space) {
        // The cast truncates: at density 1.5 a space of 5 becomes 7.5 and then 7 pixels.
        // Neighbouring cells each add their own offset, so the gap between two cells is twice the
        // gap at the outer edge.
        this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}

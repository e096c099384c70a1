package com.evtelor.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The paged lists (More, short videos, comments) load their next page only through
 * EndlessRecyclerOnScrollListener: it must call onLoadNextPage when the last item comes into view
 * while scrolling down, and not before.
 */
@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {
    private static final int ITEMS = 20;
    private static final int ITEM_HEIGHT = 100;
    private static final int LIST_HEIGHT = 500;

    private RecyclerView list;
    private final List<View> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ITEM_HEIGHT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return ITEMS;
            }
        });
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                calls.add(view);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LIST_HEIGHT));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(LIST_HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, LIST_HEIGHT);
    }

    private int lastVisible() {
        return ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
    }

    @Test
    public void scrollingDownToTheLastItemLoadsTheNextPage() {
        list.scrollBy(0, ITEM_HEIGHT * 5);
        assertEquals(0, calls.size());

        // 20 items of 100 px in 500 px: 1500 px down shows items 15..19.
        list.scrollBy(0, ITEM_HEIGHT * 10);
        assertEquals(ITEMS - 1, lastVisible());
        assertEquals(1, calls.size());
        assertSame(list, calls.get(0));
    }

    @Test
    public void scrollingUpDoesNotLoad() {
        list.scrollBy(0, ITEM_HEIGHT * ITEMS);
        assertEquals(1, calls.size());

        list.scrollBy(0, -ITEM_HEIGHT / 2);
        assertEquals(ITEMS - 1, lastVisible());
        assertEquals(1, calls.size());
    }

    @Test
    public void scrollingDownShortOfTheLastItemDoesNotLoad() {
        list.scrollBy(0, ITEM_HEIGHT * 14);
        assertEquals(ITEMS - 2, lastVisible());
        assertEquals(0, calls.size());
    }
}

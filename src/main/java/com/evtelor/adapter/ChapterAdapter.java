/*
 * Renders a vertical feed of TitleSecond sections. A row with a non-negative col_sort becomes a
 * titled column holding its own horizontal RecyclerView of videos through FHorizontalAdapter. A
 * row with a negative col_sort becomes an ImageCycleView2 carousel that receives the page-click
 * listener. setData replaces the list wholesale, while addItems appends a page unless its first
 * section is already present. Tapping a video opens VideoDetailActivity unless the video has an
 * external URL, and both tap handlers are throttled by CommonUtils.isFastDoubleClick.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.CommonUtils;
import com.evtelor.entity.TitleSecond;
import com.evtelor.entity.VideoInfo;
import com.evtelor.view.ImageCycleView2;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_COLUMN and TYPE_ITEM share the value 0, so the fallback type from getItemViewType
     * inflates the column layout.
     */
    public static final int TYPE_COLUMN = 0;
    public static final int TYPE_LUNBO = -1;

    private static final int TYPE_ITEM = 0;
    private BaseActivity act;
    private LayoutInflater mInflater;
    /**
     * The constructor and setData store the caller's list itself, so addItems appends into that
     * same list object.
     */
    public List<TitleSecond> mylist = new ArrayList<TitleSecond>();
    SwipeRefreshLayout swipeRefreshLayout;
 
    public static final String KEY = "key";
    public static final String VALUE = "value";

    public ChapterAdapter(BaseActivity context, List<TitleSecond> myList, ImageCycleView2.OnPageClickListener listener,
                          SwipeRefreshLayout swipeRefreshLayout) {
        this.mylist = myList;
        act = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setData(List<TitleSecond> myList) {
        this.mylist = myList;
        notifyDataSetChanged();
    }

    /**
     * Deduplication looks only at the first element of the incoming page. If an existing section
     * has the same col_id and an equal, non-empty col_name, the whole page is dropped. For
     * example, reloading a page whose first section is (5, "Drama") adds nothing.
     */
    public void addItems(List<TitleSecond> myList) {
        if(myList == null || myList.size() == 0)
            return;
        int col_id0 = myList.get(0).col_id;
        String title = myList.get(0).col_name;
        for(TitleSecond temp : mylist == null ? new ArrayList<TitleSecond>() : mylist) {
            if(temp.col_id == col_id0 && !TextUtils.isEmpty(title) && title.equals(temp.col_name)) {
                myList = null;
                break;
            }
        }
        if(myList == null || myList.size() == 0) {
            return;
        }
        // position is the old size, so the notified range covers exactly the appended rows: 4
        // existing rows plus 3 new ones notifies positions 4 to 6. When mylist was null, the page
        // is adopted as the list and the range starts at 0.
        int position = 0;
        if(mylist != null) {
            position = mylist.size();
            mylist.addAll(myList);
        } else {
            mylist = myList;
        }
        notifyItemRangeInserted(position, myList.size());
        notifyItemRangeChanged(position,myList.size());
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the adapter position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if(mylist == null || mylist.size() == 0 || mylist.size() < position)
            return TYPE_ITEM;
        // The sign of col_sort alone selects column or carousel.
        return mylist.get(position).col_sort >= 0 ? TYPE_COLUMN : TYPE_LUNBO;
    }
 
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TitleSecond data = mylist.get(position);
        if(data == null) {
            return;
        }

        if (holder instanceof ViewHolderLUNBO) {
            // The carousel is updated only when its section has videos; an empty list leaves the
            // carousel's previous pages in place.
            if(data.videoList != null && data.videoList.size() > 0) {
                ((ViewHolderLUNBO)holder).imageCycle.NotifyDataChanged(data.videoList, listener);
            }
        } else if(holder instanceof ViewHolderColumn) {
            ViewHolderColumn h = (ViewHolderColumn)holder;
            h.textview.setText(data.col_name);
            h.itemView.setTag(position);

            // A fresh FHorizontalAdapter and LinearLayoutManager are made on every bind, so a
            // recycled column holder always shows the current section's videos.
            FHorizontalAdapter adapter = new FHorizontalAdapter(act, data.videoList);
            h.horizontalListView.setHasFixedSize(true);
            // The position is kept in the tag, so the "more" handler reads the section from mylist
            // when the click happens, not when the row was bound.
            h.more.setTag(position);
            LinearLayoutManager layoutManager = new LinearLayoutManager(act);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            h.horizontalListView.setLayoutManager(layoutManager);
            h.horizontalListView.setAdapter(adapter);
            h.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CommonUtils.isFastDoubleClick()) return;
                    TitleSecond data = mylist.get((Integer)v.getTag());
                    Intent intent = new Intent();
                    intent.putExtra("col_id", data.col_id);
                    intent.putExtra("col_title", data.col_name);
                    intent.setClass(act, null);
                    act.startActivity(intent);
                }
            });

            adapter.setOnItemClickListener(new FHorizontalAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    if(CommonUtils.isFastDoubleClick()) return;
                    Intent intent = new Intent(act, VideoDetailActivity.class);
                    // The bound position selects the section, and postion from the horizontal
                    // adapter selects the video within it. A video with a non-empty netUrl only
                    // gets a toast.
                    VideoInfo temp = mylist.get(position).videoList.get(postion);
                    if(TextUtils.isEmpty(temp.netUrl)) {
                        intent.putExtra("big_pic", temp.big_pic);
                        intent.putExtra("cont_id", temp.cont_id);
                        intent.putExtra("cont_title", temp.cont_title);
                        act.startActivity(intent);
                    } else {
                        act.showMeToast("暂不支持外链！");
                    }
                }
            });

        }
    }

    /**
     * The page-click listener is set once by the constructor and handed to every carousel on bind.
     */
    private ImageCycleView2.OnPageClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only ever returns these two values.
        switch (type) {
            case TYPE_COLUMN: {
                View itemView = LayoutInflater.from(act).inflate(R.layout.item_videocolumn2, parent, false);
                ViewHolderColumn viewHolder1 = new ViewHolderColumn(itemView);
                holder = viewHolder1;
                break;
            }
            case TYPE_LUNBO: {
                View itemView = LayoutInflater.from(act).inflate(R.layout.item_lunbo, parent, false);
                holder = new ViewHolderLUNBO(itemView, swipeRefreshLayout);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return mylist == null ? 0 : mylist.size();
    }

    class ViewHolderColumn extends RecyclerView.ViewHolder {
        private TextView textview;
        private RecyclerView horizontalListView;
        private ImageView more;

        public ViewHolderColumn(View v) {
            super(v);
            textview = (TextView) v.findViewById(R.id.name);
            more = (ImageView) v.findViewById(R.id.more);
            horizontalListView = (RecyclerView) v.findViewById(R.id.listview);
            horizontalListView.setHasFixedSize(true);
            // Nested scrolling is disabled on the inner list so that vertical flings are handled
            // by the outer feed.
            horizontalListView.setNestedScrollingEnabled(false);
        }
    }

    class ViewHolderLUNBO extends RecyclerView.ViewHolder {
        private ImageCycleView2 imageCycle;

        public ViewHolderLUNBO(View v, SwipeRefreshLayout swipeRefreshLayout) {
            super(v);
            imageCycle = (ImageCycleView2) v.findViewById(R.id.lunboVideo);
        }
    }
}

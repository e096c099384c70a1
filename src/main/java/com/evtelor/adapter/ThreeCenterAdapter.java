/*
 * Binds PagerItem.Video entries to rows of one layout, each showing a thumbnail, a title and a
 * subtitle. The adapter keeps the caller's list by reference, so changes made to it elsewhere show
 * up at the next rebind. setData swaps in a new reference and refreshes everything. Row taps are
 * passed, with the bound position, to an optional OnItemClickListener.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.MyApplication;
import com.evtelor.entity.PagerItem;

import java.util.ArrayList;

public class ThreeCenterAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    /**
     * May be null, and clicks are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    private Context mContext;
    ArrayList<PagerItem.Video> videoList;

    /**
     * Stores the list itself, not a copy; null is allowed and counts as empty.
     */
    public ThreeCenterAdapter(Context context, ArrayList<PagerItem.Video> videoList, OnItemClickListener listener) {
        mContext = context;
        this.videoList = videoList;
        mOnItemClickListener = listener;
    }

    public void setData(ArrayList<PagerItem.Video> videoList)
    {
        this.videoList = videoList;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
            final int position) {

        PagerItem.Video info = videoList.get(position);
        MyHorizontalHolder h = (MyHorizontalHolder) holder;

        // Tags the row with its bound position, for code that reads the position back from the
        // view.
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnItemClickListener != null) {
                    // Passes the position fixed when the row was bound, not a fresh lookup.
                    mOnItemClickListener.onItemClick(v, position);
                }

            }
        });
        h.firsttitle.setText(info.cont_title);
        h.secondtitle.setText(info.cont_sub_title);

        // small_pic must be non-null, because its URL is switched from https to http before
        // loading.
        ImageLoader.getInstance().displayImage(info.small_pic.replace("https://","http://"),h.video_img,
                MyApplication.getSmallOption());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.item_threecenter_sub, parent,false);
        MyHorizontalHolder viewHolder = new MyHorizontalHolder(itemView);
        return viewHolder;

    }

    /**
     * Holder that resolves its three views once, when it is created.
     */
    class MyHorizontalHolder extends RecyclerView.ViewHolder {
         public ImageView video_img;
         public TextView firsttitle;
         public TextView secondtitle;


        public MyHorizontalHolder(View itemView) {
            super(itemView);
            video_img = (ImageView) itemView
                    .findViewById(R.id.video_img);
            firsttitle = (TextView) itemView
                    .findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView
                    .findViewById(R.id.secondtitle);

        }
    }
}

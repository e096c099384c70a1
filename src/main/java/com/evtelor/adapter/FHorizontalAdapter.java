/*
 * Binds a list of videos into horizontal cards showing a picture, a title, a wrapping subtitle and
 * a score, and reports taps to a listener by position. setData swaps the whole list and redraws,
 * and a null list gives zero items. Each bound card stores its position as the view tag, so the
 * one click handler can report which card was hit.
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
import com.evtelor.entity.VideoInfo;
import com.evtelor.view.nAutoLineTV;

import java.util.ArrayList;

public class FHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Position drawn in the selected state; -1 matches no position, so no card is selected.
     */
    private int selectIndex = -1;
    public ArrayList<VideoInfo> videoList;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;

    public FHorizontalAdapter(Context mContext, ArrayList<VideoInfo> videoList) {
        this.mContext = mContext;
        this.videoList = videoList;
    }

    public  void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setData(ArrayList<VideoInfo> videoList){
        this.videoList = videoList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoInfo info = videoList.get(position);
        MyHorizontalHolder h = (MyHorizontalHolder) holder;
        // The tag carries the current position because recycled views are rebound to other
        // positions, and the click handler reads the tag instead of a captured value.
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int postion = (Integer) v.getTag();
                // The listener is called with no null check, so setOnItemClickListener has to be
                // called before the cards can be tapped.
                mOnItemClickListener.onItemClick(v,postion);
            }
        });
        // Set in both directions so a recycled view doesn't keep an earlier selected state.
        if(position == selectIndex){
            h.itemView.setSelected(true);
        }else{
            h.itemView.setSelected(false);
        }
        String titleText = info.cont_title;
        h.mTitle.setText(titleText);
        titleText = info.cont_sub_title;
        h.subTitle.setMText(titleText);
        // The score is shown with a fixed unit suffix appended to the number.
        h.scores.setText(info.scores + "分");
        // Image URLs are rewritten from https to http before loading, and the application's shared
        // small-image display options are used.
        ImageLoader.getInstance().displayImage(info.small_pic.replace("https://", "http://"), h.mImage, MyApplication.getSmallOption());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_first,parent,false);
        MyHorizontalHolder viewHolder = new MyHorizontalHolder(itemView);
        return viewHolder;
    }
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    class MyHorizontalHolder extends RecyclerView.ViewHolder{
        public  ImageView mImage;
        public TextView mTitle;
        public TextView scores;
        public nAutoLineTV subTitle;

        public MyHorizontalHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.video_img);
            mTitle = (TextView) itemView.findViewById(R.id.video_title);
            // Text colors are set once when the holder is created, not on each bind, because they
            // are the same for every card.
            mTitle.setTextColor(0xff231815);
            scores = (TextView) itemView.findViewById(R.id.scores);
            subTitle = (nAutoLineTV)itemView.findViewById(R.id.video_sub_title);
            subTitle.setTextColor(0xff777777);

        }
    }
}

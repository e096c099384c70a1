/*
 * Binds VideoInfo entries into gallery cells with a title, a subtitle, a score and a small
 * picture. type, set only by the three-argument constructor, picks the cell: 100 uses
 * item_gallery_recommand and hides the subtitle, while any other value uses
 * item_gallery_firstpage. Clicks go to the OnItemClickListener given through
 * setOnItemClickListener, which must be set before any cell is tapped. The listener receives the
 * position stored in the item view's tag at bind time.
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

public class HorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * At -1 no position matches, so every bound cell is unselected. No method in this class
     * changes it.
     */
    private int selectIndex = -1;
    public ArrayList<VideoInfo> videoList;
    private OnItemClickListener mOnItemClickListener;
    private int type;
    private LayoutInflater mInflater;
    /**
     * show is public and read at each bind. Any value above 0 hides the score.
     */
    public int show = 0;
    public HorizontalAdapter(Context context, ArrayList<VideoInfo> videos) {
        mContext = context;
        videoList = videos;
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public HorizontalAdapter(Context context, ArrayList<VideoInfo> videos, int type) {
        this(context, videos);
        this.type = type;
    }
    public void setData(ArrayList<VideoInfo> videos) {
        videoList = videos;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return (videoList == null) ? 0 : videoList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoInfo video = videoList.get(position);
        MyHorizontalHolder h = (MyHorizontalHolder)holder;
        // The tag is rewritten on every bind, so a click always reports the position the cell was
        // last bound to.
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int postion = (int) view.getTag();
                mOnItemClickListener.onItemClick(view, postion);
            }
        });

        if (position == selectIndex) {
            h.itemView.setSelected(true);
        } else {
            h.itemView.setSelected(false);
        }
        String titleText = video.cont_title;
        h.mTitle.setMText(titleText);
        String titleText2 = video.cont_sub_title;
        h.subTitle.setMText(titleText2);
        // Visibility is only ever set to GONE here. Since type never changes after construction,
        // every cell of one adapter behaves the same way.
        if(type==100){
            h.subTitle.setVisibility(View.GONE);
        }
        if(show>0){
            h.scores.setVisibility(View.GONE);
        }
        // The score is printed as is with "分" appended, so a score of 8 shows "8分".
        h.scores.setText(""+video.scores+"分");
        // Any https scheme in the picture address is rewritten to http before loading.
        ImageLoader.getInstance().displayImage(video.small_pic.replace("https://", "http://"), h.mImage, MyApplication.getSmallOption());

    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(type==100){
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_recommand, parent, false);
        }else{
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_firstpage, parent, false);
        }
        MyHorizontalHolder viewHolder = new MyHorizontalHolder(itemView);

        return viewHolder;
    }
    class MyHorizontalHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;
        public nAutoLineTV mTitle;

        public nAutoLineTV subTitle;

        public TextView scores;
        public MyHorizontalHolder(View itemView) {
            super(itemView);

            mImage = (ImageView) itemView.findViewById(R.id.video_img);
            mTitle = (nAutoLineTV) itemView.findViewById(R.id.video_title);
            scores= (TextView) itemView.findViewById(R.id.scores);
            subTitle= (nAutoLineTV) itemView.findViewById(R.id.video_sub_title);

        }

    }
    /**
     * Receives the clicked item view and its adapter position.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}

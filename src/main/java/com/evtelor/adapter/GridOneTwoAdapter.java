/*
 * Binds a list of video entries into RecyclerView grid cells, each with a picture, two titles, a
 * badge and a length label. The same nums value is tested when cells are created and when they are
 * bound, so the layout and the picture field always agree for 2, 4, 3 and 6. Tapping a cell's
 * picture opens VideoDetailActivity with that entry's cont_id. setData swaps the backing list and
 * redraws everything, and a null list shows no cells.
 */
package com.evtelor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.entity.PagerItem;

import java.util.ArrayList;

/**
 * RecyclerView adapter for a grid of videos. `nums` picks both the item layout and which picture
 * is loaded. `homepage` decides whether badge and duration are shown.
 */
public class GridOneTwoAdapter extends RecyclerView.Adapter
{
    ArrayList<PagerItem.Video> list;
    public Activity act;
    int nums;
    int homepage;
    HomePageAdapter.OnItemClickListener mOnItemClickListener;
        public GridOneTwoAdapter(ArrayList<PagerItem.Video> list, Activity act,HomePageAdapter.OnItemClickListener mOnItemClickListener,int nums,int homepage) {
        this.list = list;
        this.act = act;
            this.nums=nums;
            this.homepage=homepage;
            this.mOnItemClickListener=mOnItemClickListener;
    }
    /**
     * Replaces the list reference rather than copying it. The size log dereferences the argument,
     * so a null list is not accepted here even though getItemCount tolerates one.
     */
    public void setData(ArrayList<PagerItem.Video> list) {
        this.list = list;
            L.e("GridOneTwoAdaptersize="+list.size());
        notifyDataSetChanged();
    }

            @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only 3 and 6 get item_video_three. Every other value, including 0 or 5, falls back to
        // item_video_two.
        if(nums==2||nums==4){
            return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.item_video_two, null));
        }else if(nums==3||nums==6){
            return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.item_video_three, null));
        }else{
            return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.item_video_two, null));

        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        final PagerItem.Video temp = list.get(position);
        String imgurl;
        DisplayImageOptions options;
        // Only 2 and 4 use big_pic_copy with the big options. Any other nums loads small_pic, so
        // nums 5 gives the two-item layout with the small picture.
        if(nums==2||nums==4){
            imgurl=temp.big_pic_copy.replace("https://", "http://");
            options=MyApplication.getBigOption();
        }else{
            imgurl=temp.small_pic.replace("https://", "http://");
            options=MyApplication.getSmallOption();
        }
        h.imgone.setTag(Integer.valueOf(list.get(position).cont_id));
        ImageLoader.getInstance().displayImage(imgurl, h.imgone,options);
        // homepage is fixed in the constructor, so a recycled holder never switches branches.
        // Visibility changed in one branch is therefore never needed back in the other.
        if(homepage==0){
            // Checks run in order and the first match wins, so an is3d of "360 3D" shows the
            // panorama icon. Lowercase and uppercase "3d" are both accepted.
            if(!TextUtils.isEmpty(temp.is3d)&&temp.is3d.contains("360")){
                L.e("360");
                h.type.setImageResource(R.drawable.icon_panorama);
            }else if(!TextUtils.isEmpty(temp.is3d)&&(temp.is3d.contains("3d")||temp.is3d.contains("3D"))){
                L.e("3d");
                h.type.setImageResource(R.drawable.icon_3d);
            }else if(!TextUtils.isEmpty(temp.is3d)&&temp.is3d.contains("高")){
                h.type.setImageResource(R.drawable.icon_hd);
            }else{
                // Clearing the badge stops a recycled holder from keeping the previous entry's
                // icon.
                h.type.setImageBitmap(null);
            }
            h.time.setText(CommonUtils.getTime(temp));
            // The length text is still set when video_type is 2 but is hidden. Any other
            // video_type shows it.
            if(2==temp.video_type){
                h.time.setVisibility(View.GONE);
            }else{
                h.time.setVisibility(View.VISIBLE);
            }
        }else{
            h.type.setVisibility(View.GONE);
            h.time.setVisibility(View.GONE);
            // Writes scores into the time view even though that view was just hidden.
            h.time.setText(""+temp.scores);
        }
        h.firsttitle.setText(temp.cont_title);
        h.secondtitle.setText(temp.cont_sub_title);

        // A new listener is attached on every bind and captures this entry, so a recycled cell
        // always opens the entry it currently shows.
        h.imgone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(act,VideoDetailActivity.class);
                intent.putExtra("cont_id",temp.cont_id);
                act.startActivity(intent);
            }
        });
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgone,type;
        private TextView time, firsttitle, secondtitle;

        public ViewHolder(View view) {
            super(view);

            imgone = (ImageView) view.findViewById(R.id.imgone);
            type = (ImageView) view.findViewById(R.id.type);
            time = (TextView) view.findViewById(R.id.time);
            firsttitle = (TextView) view.findViewById(R.id.firsttitle);
            secondtitle = (TextView) view.findViewById(R.id.secondtitle);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

}

/*
 * Shows VideoInfo entries as a grid of cells from one layout, each with a thumbnail, a title and a
 * score. The list is filled by the constructor, replaced by setData or extended by addItems, and
 * each path ends with the matching RecyclerView notification. Tapping a thumbnail opens
 * VideoDetailActivity with the item's big picture, id and title as extras.
 */
package com.evtelor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.entity.VideoInfo;

import java.util.ArrayList;

public class ThirdGridVideoAdapter extends
        RecyclerView.Adapter {
    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen. A null argument leaves the list empty.
     */
    public ThirdGridVideoAdapter(ArrayList<VideoInfo> list, Activity act) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        this.act = act;

    }

    /**
     * Replaces the contents and refreshes everything. Passing null leaves list null, which
     * getItemCount reports as 0 and which addItems replaces with a new list.
     */
    public void setData(ArrayList<VideoInfo> list) {
        Log.e("way", "太奇妙了2");
        if (this.list != null) {
            this.list.clear();
        }
        if (this.list == null) {
            this.list = new ArrayList<VideoInfo>();
        }
        if (list != null) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }

        notifyDataSetChanged();
    }

    /**
     * Appends items and reports only the new range: 20 existing plus 10 new gives an insert at 20
     * of 10 and a change over 20 to 29. Null or empty input is ignored.
     */
    public void addItems(ArrayList<VideoInfo> list) {

        Log.e("way", "太奇妙了3");
        if (list != null && list.size() != 0) {
            if (this.list == null) {
                this.list = new ArrayList<VideoInfo>();
            }
            int postion = this.list.size();
            L.i("postion=" + postion);

            this.list.addAll(list);
            L.i("postion=" + postion + "this.list.size()-postion="
                    + (this.list.size() - postion) + "list.size()=" + list.size());
            notifyItemRangeInserted(postion, list.size());
            notifyItemRangeChanged(postion, this.list.size() - postion);

        }
    }

    ImageLoader imageLoader;
    public ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();

    public Activity act;

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the item, when rows are inserted.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Inflates with the activity's inflater but passes the parent, so the cell gets the
        // parent's layout parameters without being attached.
        return new ViewHolder(LayoutInflater.from(act).inflate(
                R.layout.item_video_third, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VideoInfo temp = list.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        final String titleText = temp.cont_title;
        viewHolder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Drops a tap that comes too soon after the last one, so the detail screen is not
                // opened twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent i = new Intent(act, VideoDetailActivity.class);
                    VideoInfo temp = list.get(position);

                    i.putExtra("big_pic", temp.big_pic);
                    i.putExtra("cont_id", temp.cont_id);
                    i.putExtra("cont_title", temp.cont_title);
                    act.startActivity(i);
                }

            }
        });
        viewHolder.name.setText(titleText);
        // The score is shown with a 分 suffix.
        viewHolder.scores.setText(temp.scores + "分");
        // The tag holds the URL last loaded into this image view. An empty small_pic always takes
        // the load path, and a null one is handed to the loader as null.
        String last = (String) viewHolder.img.getTag();
        // reload only when the picture differs from the one already shown
        if (TextUtils.isEmpty(temp.small_pic) || viewHolder.img == null
                || !(temp.small_pic.equals(last))) {
            viewHolder.img.setTag(temp.small_pic);
            ImageLoader.getInstance().displayImage(
                    temp.small_pic == null ? null : temp.small_pic.replace("https://", "http://"),
                    viewHolder.img, MyApplication.getSmallOption());
        }

    }

    @Override
    public int getItemCount() {
        // A null list, which setData(null) can leave behind, counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Finds the three views once per holder, and the holder is reused as rows recycle.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        TextView scores;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name);
            scores = (TextView) itemView.findViewById(R.id.scores);
        }
    }

}

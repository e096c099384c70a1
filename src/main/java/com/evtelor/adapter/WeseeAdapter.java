/*
 * Shows up to four recommended videos as cards in a RecyclerView, each with a cover image, title,
 * play count, quality badge and duration. setData copies at most the first four entries of a
 * caller's list into the adapter's own list and refreshes the view. onBindViewHolder reads from
 * that list for each position and binds a click that opens VideoDetailActivity for the tapped
 * item.
 */
package com.evtelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.entity.Hot;

import java.util.ArrayList;

public class WeseeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity act;
    public LayoutInflater mInflater;
    private ArrayList<Hot> data = new ArrayList<Hot>();

    /**
     * The constructor calls setData on the adapter's own empty list, so the adapter starts with no
     * items until a caller passes real data.
     */
    public WeseeAdapter(Activity act) {
        this.act = act;
        mInflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setData(data);
    }

    /**
     * There is only one row layout, so every position reports the same type and onCreateViewHolder
     * ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(
                R.layout.item_videodetail_list_recommend_data, parent, false);
        RecommendDataViewHolder vh = new RecommendDataViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendDataViewHolder vh = (RecommendDataViewHolder) holder;
        final Hot hot = data.get(position);
        ImageLoader.getInstance().displayImage(
                hot.big_pic.replace("https://", "http://"), vh.pic,
                MyApplication.getAdapterOption());
        vh.title_tv.setText(hot.cont_title);
        // The play count is turned into a string, formatted by VideoDetailActivity, and given the
        // "次播放" suffix.
        vh.info_tv.setText(VideoDetailActivity.getHasPlaysStr("" + hot.hasPlays)
                + "次播放");
        // A switch on a String throws NullPointerException when is3D is null, so each item needs a
        // value; any value other than the three listed hides the badge.
        switch (hot.is3D) {
            case "3D":
                vh.quality_img.setVisibility(View.VISIBLE);
                vh.quality_img.setImageDrawable(act.getResources().getDrawable(
                        R.drawable.icon_3d));
                break;
            case "high":
                vh.quality_img.setVisibility(View.VISIBLE);
                vh.quality_img.setImageDrawable(act.getResources().getDrawable(
                        R.drawable.icon_hd));
                break;
            case "360":
                vh.quality_img.setVisibility(View.VISIBLE);
                vh.quality_img.setImageDrawable(act.getResources().getDrawable(
                        R.drawable.icon_panorama));
                break;
            default:
                vh.quality_img.setVisibility(View.GONE);
                break;
        }
        // minuteLong is shown as hours:minutes with the minutes padded to two digits, e.g. 75
        // gives h=1, m=15 → "1:15", and 65 gives "1:05".
        int minuteLong = hot.minuteLong;
        int h = minuteLong / 60;
        int m = minuteLong % 60;
        String longStr = h + ":" + m;
        if (m < 10) {
            longStr = h + ":" + "0" + m;
        }
        vh.time_tv.setText(longStr);
        // The listener captures this row's own final Hot, so a recycled view always opens the item
        // it was last bound to.
        vh.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, VideoDetailActivity.class);
                intent.putExtra("big_pic", hot.big_pic);
                intent.putExtra("cont_id", hot.cont_id);
                intent.putExtra("cont_title", hot.cont_title);
                act.startActivity(intent);
            }

        });
    }

    /**
     * The ID is just the position, so it changes whenever items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Clears the current items and copies at most the first four, e.g. a list of 7 keeps indices 0
     * to 3; a null list leaves the adapter empty. Either way the view is refreshed.
     */
    public void setData(ArrayList<Hot> hotList) {
        data.clear();
        if (hotList != null) {
            int size = hotList.size();
            if (size > 4) {
                for (int i = 0; i < 4; i++) {
                    data.add(hotList.get(i));
                }
            } else {
                for (int i = 0; i < size; i++) {
                    data.add(hotList.get(i));

                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the five child views once when the row is created so that binding does not search
     * for them again.
     */
    class RecommendDataViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;

        private TextView title_tv;

        private TextView info_tv;
        private TextView time_tv;

        private ImageView quality_img;

        public RecommendDataViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            info_tv = (TextView) itemView.findViewById(R.id.info_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            quality_img = (ImageView) itemView.findViewById(R.id.quality_img);
        }
    }
}

/*
 * Lists Hot topic entries in one row layout, each with a large picture, a title, a subtitle and a
 * format badge. The list starts as a copy of the constructor input and is later replaced whole by
 * addData. Tapping the picture opens the detail screen through the activity, using the content id
 * that onBindViewHolder stores in the picture's tag.
 */
package com.evtelor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.entity.Hot;

import java.util.ArrayList;

public class TopicAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity mContext;
    public ArrayList<Hot> mList = new ArrayList<Hot>();

    /**
     * Copies the first items into a list of its own; null or empty input gives an empty list.
     */
    public TopicAdapter(BaseActivity context, ArrayList<Hot> list) {
        mContext = context;
        mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }

    }

    /**
     * Swaps in the caller's list itself instead of adding to the current one, then refreshes
     * everything. Null or empty input is ignored and the current rows stay.
     */
    public void addData(ArrayList<Hot> list) {
        if (list != null && list.size() > 0) {
            mList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topicvideo, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Hot item = mList.get(position);
        ItemViewHolder h = (ItemViewHolder) holder;
        ImageLoader.getInstance().displayImage(item.big_pic, h.pic, MyApplication.getBigOption());
        // This tag is what the click listener set up in the holder reads, so it must be set on
        // every bind.
        h.pic.setTag(item.cont_id);


        // Badge order: 360 first, then 3d or 3D, then 高. Otherwise the badge is cleared, so a
        // recycled row drops an old one.
        if (!TextUtils.isEmpty(item.is3D) && (item.is3D.contains("360"))) {
            h.type.setImageResource(R.drawable.icon_panorama);
        } else if (!TextUtils.isEmpty(item.is3D) && (item.is3D.contains("3d") || item.is3D.contains("3D"))) {
            h.type.setImageResource(R.drawable.icon_3d);
        } else if (!TextUtils.isEmpty(item.is3D) && item.is3D.contains("高")) {
            h.type.setImageResource(R.drawable.icon_hd);
        } else {
            h.type.setImageDrawable(null);
        }

        h.title.setText(item.cont_title);

        h.sub_title.setText(item.cont_sub_title);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
         ImageView pic;
         TextView title;
         TextView sub_title;
         ImageView type;

        public ItemViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.pic);
            title = (TextView) view.findViewById(R.id.title);
            sub_title = (TextView) view.findViewById(R.id.sub_title);
            type = (ImageView) view.findViewById(R.id.type);
            // The listener is set once per holder. Because it reads the tag at click time, it
            // always opens the item bound at that moment.
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ignores a tap that follows the last one too closely, so one item is not
                    // opened twice.
                    if (!CommonUtils.isFastDoubleClick()) {
                        int cont_id = (Integer) view.getTag();
                        mContext.gotoVideoDetail(cont_id);
                    }

                }
            });
        }
    }

}

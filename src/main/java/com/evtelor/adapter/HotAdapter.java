/*
 * Lists hot-search entries as rows, each with a title, a type badge and a rank icon for the first
 * three positions. Binding tags each row's root view with the entry's cont_id. ViewHolderContent
 * attaches one click listener per holder, and it reads that tag, so a tap opens
 * BaseActivity.gotoVideoDetail for whichever entry the row last showed. A null list shows no rows.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.entity.Hot;

import java.util.ArrayList;

public class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LayoutInflater mInflater;
    public ArrayList<Hot> hotList;
    public BaseActivity context;

    public HotAdapter(BaseActivity context, ArrayList<Hot> list) {
        this.context = context;
        // The inflater comes from the activity's system service and is reused for every row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hotList = list;
    }

    public void setData(ArrayList<Hot> list) {
        hotList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderContent content = new ViewHolderContent(mInflater.inflate(R.layout.item_hot, parent,false));
        return content;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Hot dat = hotList.get(position);
        ViewHolderContent h = (ViewHolderContent) holder;
        h.cont_title.setText(dat.cont_title);
        // The click listener casts this tag to Integer, so every bound row carries its cont_id
        // before it can be tapped.
        h.view.setTag(Integer.valueOf(dat.cont_id));
        // Checks run in order and the first match wins, so "360 3D" shows the panorama icon. A
        // null or empty is3D clears the badge.
        if (!TextUtils.isEmpty(dat.is3D) && dat.is3D.contains("360")) {
            h.type.setImageResource(R.drawable.icon_search_panorama);
        } else if (!TextUtils.isEmpty(dat.is3D) && (dat.is3D.contains("3d") || dat.is3D.contains("3D"))) {
            h.type.setImageResource(R.drawable.icon_search_3d);
        } else if (!TextUtils.isEmpty(dat.is3D) && dat.is3D.contains("高")) {
            h.type.setImageResource(R.drawable.icon_search_hd);
        } else {
            h.type.setImageDrawable(null);
        }
        // Only positions 0, 1 and 2 get rank icons. Later rows clear the icon so a recycled row
        // does not keep an old rank.
        if(position==0){
            h.index.setImageResource(R.drawable.icon_search_hot_1);
        }else if(position==1){
            h.index.setImageResource(R.drawable.icon_search_hot_2);
        }else if(position==2){
            h.index.setImageResource(R.drawable.icon_search_hot_3);
        }else{
            h.index.setImageBitmap(null);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both count as zero rows.
        return hotList == null || hotList.size() == 0 ? 0 : hotList.size();
    }
    class ViewHolderContent extends RecyclerView.ViewHolder {
        private View view;
        private ImageView type, index;
        private TextView cont_title;
        public ViewHolderContent(View convertView) {
            super(convertView);
            view = convertView;
            type = (ImageView) convertView.findViewById(R.id.type);
            cont_title = (TextView) convertView.findViewById(R.id.cont_title);
            index = (ImageView) convertView.findViewById(R.id.index);
            // Set once per holder rather than on every bind. It still opens the right entry
            // because it reads the tag written by the latest bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cont_id = (Integer) v.getTag();
                    context.gotoVideoDetail(cont_id);
                }
            });
        }
    }
}

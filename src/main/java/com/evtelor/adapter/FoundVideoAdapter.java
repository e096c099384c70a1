/*
 * Shows a vertical list of videos; each row has a cover image, a format badge, a duration, a title
 * and a play count, and tapping the cover opens that video's detail screen. The constructor copies
 * the given list into mList, and addData appends to it. Each bind stores the item's cont_id in the
 * cover's tag, so the tap opens whichever item the recycled row currently shows.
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
import com.evtelor.common.L;
import com.evtelor.entity.PagerItem;

import java.util.ArrayList;

public class FoundVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<PagerItem.Video> mList = new ArrayList<PagerItem.Video>();

    private BaseActivity mContext;
    private  int type=0;

    /**
     * Copies the caller's list; a null or empty list leaves mList empty.
     */
    public FoundVideoAdapter(BaseActivity context, ArrayList<PagerItem.Video> list,int type) {
        mContext = context;
        mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        this.type = type;
    }

    /**
     * An empty adapter gets a full refresh. Otherwise only the appended range is reported: 3 items
     * plus 2 gives inserted(3, 2) and changed(3, 2). Null or empty input changes nothing.
     */
    public void addData(ArrayList<PagerItem.Video> list) {
        if (mList.size() == 0 && list != null && list.size() > 0) {
            mList.addAll(list);
            L.e("mList.size" + mList.size());
            notifyDataSetChanged();
        } else if(list!=null && list.size()!=0){
            int postion = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(postion, list.size());
            notifyItemRangeChanged(postion, mList.size() - postion);
        }



    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        L.e("onCreateViewHolder");
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_searchcommand, viewGroup, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final PagerItem.Video item = mList.get(i);
        L.e("position=" + i+"item="+item.is3d);
        ItemViewHolder vh = (ItemViewHolder) viewHolder;
        vh.pic.setTag(item.cont_id);
        ImageLoader.getInstance().displayImage(item.big_pic_copy, vh.pic, MyApplication.getBigOption());
        // The badge is chosen from is3d by the first match: "360" gives panorama, "3d" or "3D"
        // gives 3D, and "高" gives HD. Otherwise the badge is cleared, so a recycled row drops an
        // earlier badge.
        if(!TextUtils.isEmpty(item.is3d)&&item.is3d.contains("360")){
            vh.type.setImageResource(R.drawable.icon_panorama);
        }else if(!TextUtils.isEmpty(item.is3d)&&(item.is3d.contains("3d")||item.is3d.contains("3D"))){
            vh.type.setImageResource(R.drawable.icon_3d);
        }else if(!TextUtils.isEmpty(item.is3d)&&item.is3d.contains("高")){
            vh.type.setImageResource(R.drawable.icon_hd);
        }else{
            vh.type.setImageDrawable(null);

        }
        vh.time.setText(CommonUtils.getTime(item));

        vh.title.setText(item.cont_title);

        vh.playnums.setText(getPlays(item.playsSum)+"次播放");
    }
    /**
     * Uses the same rule as ViewHolderTop.getPlays; for example, 25000 → "2.5万" and 9999 → "9999".
     */
    public String getPlays(int hasPlays) {
        String plays = "";
        if (hasPlays <= 9999) {
            plays = hasPlays + "";
        }

        if (hasPlays > 9999) {
            plays = Math.round(hasPlays / 10000f * 10) / 10f + "万";
        }
        return plays;
    }

    @Override
    public int getItemCount() {
        L.e("size="+mList.size());
        return mList.size();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView pic;
        TextView title,time,playnums;
        ImageView type;
        public ItemViewHolder(View view) {

            super(view);
            pic = (ImageView) view.findViewById(R.id.pic);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            playnums = (TextView) view.findViewById(R.id.playnums);
            type = (ImageView) view.findViewById(R.id.type);
            pic.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the cont_id set by the latest onBindViewHolder for this row.
            int contId = (int) pic.getTag();
            mContext.gotoVideoDetail(contId);

        }

    }
}

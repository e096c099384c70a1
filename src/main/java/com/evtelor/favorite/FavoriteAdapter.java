/*
 * Backs the favorites list: every refresh rereads all Favorite rows from FavoriteDBManager, and
 * getView binds each row's title, play count, cover, episode badge and its tap, swipe-delete and
 * select handlers. Three pieces of state shape the drawing. openingSwipe is the one swipe row
 * currently open, select_mode shows checkboxes and turns swiping off, and deleteIdArray holds the
 * video ids chosen for bulk delete. Row count and selection size changes go out through
 * FavoriteAdapterListener, which the hosting screen uses to update its buttons.
 */
package com.evtelor.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.favorite.db.Favorite;
import com.evtelor.favorite.db.FavoriteDBManager;
import com.evtelor.widget.HorizontalSwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter implements HorizontalSwipeLayout.OnSwipeChangeListener {

    private ListView list_view;

    private LayoutInflater mInflater;
    private Context mCtx;

    /**
     * Replaced wholesale on each refresh; getCount treats null as empty, but getItem, getView,
     * selectAll and deleteSelect assume it is set.
     */
    private List<Favorite> data;

    private FavoriteAdapterListener listener;

    public interface FavoriteAdapterListener{
        void onSelectCountChange(int count);
        void onDataSizeChange(int size);
    }

    public FavoriteAdapter(Context ctx,ListView list_view) {
        this.mCtx = ctx;
        this.mInflater = LayoutInflater.from(this.mCtx);
        this.list_view = list_view;
        refreshData();
    }

    public void refreshData() {
        refreshData(false);
    }

    /**
     * Without force, the list is reloaded but not redrawn while a swipe row is open, so an open
     * delete button is not snapped shut. Force forgets the tracked row first, so the redraw always
     * happens. onDataSizeChange fires only on a redraw with a listener set.
     */
    public void refreshData(boolean force) {
        if(force){
            openingSwipe = null;
        }

        data = FavoriteDBManager.queryAllFavorite(mCtx);

        if (openingSwipe == null) {
            notifyDataSetChanged();
            if(data != null && listener != null){
                listener.onDataSizeChange(data.size());
            }
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_favorite_swipe, parent, false);
            holder = new ViewHolder();
            holder.msl = (HorizontalSwipeLayout) convertView.findViewById(R.id.msl);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
            holder.front_rl = convertView.findViewById(R.id.front_rl);
            holder.back_rl = convertView.findViewById(R.id.back_rl);
            holder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
            holder.epi_img = (ImageView) convertView.findViewById(R.id.epi_img);
            holder.info_tv = (TextView) convertView.findViewById(R.id.info_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Favorite item = data.get(position);

        // 标题
        holder.title.setText(item.getTitle());
        // A null play count blanks the text so a recycled row does not keep another item's count.
        if(item.getPlayed_count() != null){
            holder.info_tv.setText(VideoDetailActivity.getHasPlaysStr("" + item.getPlayed_count()) + "次播放");
        }else{
            holder.info_tv.setText("");
        }

        // 封面
        if(!TextUtils.isEmpty(item.getPic_url())){
            ImageLoader.getInstance().displayImage(item.getPic_url().replace("https://", "http://"), holder.pic,
                    MyApplication.getAdapterOption());
        }else{
            // No cover: any pending load into this recycled ImageView is cancelled and the image
            // cleared, so an earlier row's cover cannot arrive here.
            ImageLoader.getInstance().cancelDisplayTask(holder.pic);
            holder.pic.setImageDrawable(null);
        }
        // Only video_type 2 shows epi_img; the value is unboxed, so the field must be non-null.
        if(2 != item.getVideo_type().intValue()){
            holder.epi_img.setVisibility(View.GONE);
        }else{
            holder.epi_img.setVisibility(View.VISIBLE);
        }

        if(select_mode){
            holder.select_img.setVisibility(View.VISIBLE);
        }else{
            holder.select_img.setVisibility(View.GONE);
        }

        // 删除
        holder.msl.setSwipeable(! select_mode);
        // Swiping is off in select mode. Every listener is rebound on each call because rows are
        // recycled and would otherwise act on the item they were first bound to. The delete button
        // removes this item and forces a redraw.
        holder.del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteDBManager.deleteFavorite(mCtx,item);
                refreshData(true);
            }
        });
        holder.msl.setOnSwipeChangeListener(this);
        // 列表点击
        holder.front_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch while a swipe row is open only closes it and is consumed, so it does not
                // also open the detail screen; returning false otherwise lets the click listener
                // below run.
                boolean value = false;
                if (openingSwipe != null) {
                    openingSwipe.openView(false);
                    openingSwipe = null;
                    value = true;
                }
                return value;
            }
        });

        // Checkbox state is read from deleteIdArray, not kept in the view, so it survives
        // recycling and redraws.
        boolean select = deleteIdArray.contains(item.getVideo_id());
        if(select){
            holder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_selected));
        }else{
            holder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_unchecked));
        }
        final ViewHolder selectHolder = holder;
        holder.select_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deleteIdArray.contains(item.getVideo_id())){
                    // Integer.valueOf forces List.remove(Object), because an int argument would
                    // remove by index instead.
                    deleteIdArray.remove(Integer.valueOf(item.getVideo_id()));
                    selectHolder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_unchecked));
                }else{
                    deleteIdArray.add(item.getVideo_id());
                    selectHolder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_selected));
                }

                if(listener != null){
                    listener.onSelectCountChange(deleteIdArray.size());
                }
            }
        });
        holder.front_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx,VideoDetailActivity.class);
                intent.putExtra("cont_id",item.getVideo_id());
                intent.putExtra("type",item.getType());
                mCtx.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public HorizontalSwipeLayout msl;
        public ImageView pic;
        public TextView title;
        public TextView del_tv;
        public View front_rl;
        public View back_rl;

        public ImageView select_img;
        public ImageView epi_img;
        public TextView info_tv;
    }

    /**
     * The single swipe row now open, or null; a forced refresh and a touch on any row front clear
     * it.
     */
    private HorizontalSwipeLayout openingSwipe = null;

    @Override
    public void onSwipeChange(HorizontalSwipeLayout view, boolean open) {
        // Keeps at most one row open: a close event from the tracked row forgets it, and an open
        // event closes any other tracked row before tracking the new one. Example: A open, then B
        // opens → A.openView(false), openingSwipe = B.
        if (view == openingSwipe && false == open) {
            openingSwipe = null;
        }
        if (open) {
            if (openingSwipe != null) {
                if (view != openingSwipe) {
                    openingSwipe.openView(false);
                }
            }
            openingSwipe = view;
        }
    }

    private boolean select_mode = false;
    /**
     * The forced refresh redraws every row with or without checkboxes and swiping, then
     * cleanSelect empties the selection and reports 0.
     */
    public void setSelectMode(boolean value){
        select_mode = value;
        refreshData(true);
        cleanSelect();
    }

    /**
     * Holds video ids, not positions, so a selection still matches its rows after the list
     * reloads.
     */
    public ArrayList<Integer> deleteIdArray = new ArrayList<Integer>();
    public void cleanSelect(){
        deleteIdArray.clear();
        if(listener != null){
            listener.onSelectCountChange(0);
        }

        refreshData(true);
    }

    /**
     * Clearing first avoids duplicate ids, so the reported count equals the row count and the
     * screen switches to its clear-selection button.
     */
    public void selectAll(){
        deleteIdArray.clear();
        for(int i = 0;i<data.size();i++){
            deleteIdArray.add(data.get(i).getVideo_id());
        }

        if(listener != null){
            listener.onSelectCountChange(deleteIdArray.size());
        }
        refreshData(true);
    }

    /**
     * Deletes every loaded row whose id is selected, then clears the selection, which forces one
     * redraw. One second later it forces another reload on a Handler bound to the calling thread's
     * looper.
     */
    public void deleteSelect(){
        for(int i = 0;i<data.size();i++){
            Favorite temp = data.get(i);
            if(deleteIdArray.contains(temp.getVideo_id())){
                FavoriteDBManager.deleteFavorite(mCtx,temp);
            }
        }
        cleanSelect();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData(true);
            }
        },1000);
    }

    /**
     * Forces a refresh so the new listener gets the current data size at once; the constructor's
     * refresh ran before any listener was set.
     */
    public void setListener(FavoriteAdapterListener listener) {
        this.listener = listener;
        refreshData(true);
    }
}

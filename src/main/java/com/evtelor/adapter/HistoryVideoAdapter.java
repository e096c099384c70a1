/*
 * Shows watch-history records in swipe-to-delete rows, each with progress text, a length label and
 * a thumbnail. Tapping the thumbnail starts playback through the hosting BaseActivity. Deletions
 * go to DBManager first and then to mData, the list held by SuperBaseAdapter. On mobile data
 * without the "set_gprs" setting, playback waits for the user to confirm in a DialogNetTips.
 * StereoPlayerController.iftips is set true before each play and false only once the user confirms
 * or the setting is on.
 */
package com.evtelor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatia.playercontroller.StereoPlayerController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.SetUtils;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;
import com.evtelor.view.DialogNetTips;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import superlibrary.adapter.BaseViewHolder;
import superlibrary.adapter.SuperBaseAdapter;
import superlibrary.recycleview.swipemenu.SuperSwipeMenuLayout;

public class HistoryVideoAdapter extends SuperBaseAdapter<VideoRecord> {
    public static final int VIEW_MODE_NORMAL = 1;
    public static final int VIEW_MODE_DELETE = 2;
    private static final String TAG = "MainListAdapter";
    private static final int TYPE_ITEM = 0;
    private BaseActivity mContext;
    private int mViewMode = VIEW_MODE_NORMAL;
    public HistoryVideoAdapter(BaseActivity context, List<VideoRecord> data) {
        super(context,data);
        mContext = context;
    }
    /**
     * A null or empty list changes nothing and sends no notification.
     */
    public void addData(ArrayList<VideoRecord> list){
        if(list==null || list.size()==0){
            return;
        }
        // When nothing was shown yet, a full refresh is used. Otherwise a range notification
        // starts from the old size plus one.
        if(mData.size()==0&&list!=null&&list.size()>0){
            mData.addAll(list);
            notifyDataSetChanged();
        }else{
            int postion = mData.size()+1;
            mData.addAll(list);
            notifyItemRangeInserted(postion,list.size());
            notifyItemRangeChanged(postion,list.size());
        }
    }
    /**
     * After the clear, a non-empty list always takes addData's full-refresh branch.
     */
    public void setData(ArrayList<VideoRecord> list) {
        mData.clear();
        addData(list);
    }
    /**
     * Wipes every stored history record in the database, not just the rows loaded here.
     */
    public void clearAll() {
        DBManager.deleteAllVideoRecord(mContext);
        mData.clear();
        notifyDataSetChanged();
    }
    /**
     * The database delete is keyed by the record's title. The title is read before the row leaves
     * mData, so position must still be valid here.
     */
    public void deleteData(int position) {
        L.e("history",position+"size="+mData.size()+"title="+mData.get(position).getTitle());
        DBManager.deleteVideoRecord(mContext,mData.get(position).getTitle());
        L.e("history","0");
        mData.remove(position);
        notifyDataSetChanged();
    }
    @Override
    protected void convert(BaseViewHolder holder, final VideoRecord item, int position) {
        ((SuperSwipeMenuLayout)holder.itemView).setSwipeEnable(true);
        holder.setText(R.id.title, item.getTitle()) .setOnClickListener(R.id.btDelete,new OnItemChildClickListener());
        TextView textview = (TextView) holder.getView(R.id.hadsee);
        // playtime is treated as the total length and duration as the watched amount. A
        // non-positive playtime is shown as finished, which also avoids dividing by zero below.
        if(item.getPlaytime()<=0){
            textview.setTextColor(0xff99cc1b);
            textview.setText("已看完");
        }else{
            // For example, duration 30000 and playtime 120000 give 25, shown as "已看25%". A
            // duration at or past playtime shows as finished instead.
            int percent = (int) Math.floor(item.getDuration()*100/item.getPlaytime());
            if(item.getDuration()>=item.getPlaytime()){
                textview.setTextColor(0xff99cc1b);
                textview.setText("已看完");
            }else{
                textview.setTextColor(0xff9da1a6);
                textview.setText("已看"+percent+"%");
            }
        }
        TextView videosize=(TextView) holder.getView(R.id.videosize);
        // The length label shows playtime formatted by stringForTime and is hidden when playtime
        // is not positive.
        if(item.getPlaytime()>0){
            L.e("time="+item.getPlaytime().intValue());
            videosize.setText(stringForTime(item.getPlaytime().intValue()));
            videosize.setVisibility(View.VISIBLE);
        }else{
            videosize.setVisibility(View.GONE);
        }
        ImageView view = (ImageView)holder.getView(R.id.pic);
        if(item.getPicurl()!=null){

            ImageLoader.getInstance().displayImage(item.getPicurl().replace("https://", "http://"),  view,MyApplication.getBigOption());
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens when mContext.netIf() returns false.
                if(!mContext.netIf()){
                    return;
                }
                StereoPlayerController.iftips=true;
                // The dialog appears only on a mobile connection with "set_gprs" off. Confirming
                // clears iftips and then plays, while cancelling just closes the dialog.
                if (NetUtils.isMobile(mContext)&& !SetUtils.getBooleanSet(mContext, "set_gprs")){
                    final DialogNetTips netTips = new DialogNetTips(mContext, true);
                    netTips.yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            netTips.dismiss();
                            StereoPlayerController.iftips = false;
                            mContext.playNetVideoIf360(item.getPlayurl(), item.getTitle(), item.getPicurl(),item.getIs3d());
                        }
                    });
                    netTips.cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            netTips.dismiss();
                        }
                    });
                    netTips.show();
                }else {
                    // On a non-mobile connection with "set_gprs" off, iftips stays true when
                    // playback starts.
                    if(SetUtils.getBooleanSet(mContext, "set_gprs")){
                        StereoPlayerController.iftips = false;
                    }
                    mContext.playNetVideoIf360(item.getPlayurl(), item.getTitle(), item.getPicurl(), item.getIs3d());
                }
            }
        });
    }
    @Override
    protected int getItemViewLayoutId(int position, VideoRecord item) {
        return R.layout.adapter_history_layout;
    }
    /**
     * 进度条时长转换
     */
    private String stringForTime(int timeMs) {
        // For example, 3725000 ms is 3725 s, giving hours 1, minutes 2 and seconds 5, shown as
        // "时长：1时2分5秒". Only leading zero units are dropped, so 3600000 ms gives "时长：1时0分0秒".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        StringBuilder mFormatBuilder = new StringBuilder();
        mFormatBuilder.setLength(0);
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        if (hours > 0) {
            return "时长："+hours + "时" + minutes + "分" + seconds+"秒";
        } else if (minutes > 0) {
            return "时长："+minutes + "分" + seconds+"秒";
        } else {
            return "时长："+seconds +"秒";
        }
    }
}

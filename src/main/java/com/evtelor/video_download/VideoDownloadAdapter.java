/*
 * Shows the download records stored in VideoDownloadDB as swipeable list rows, folding the
 * episodes of each series into one row. refreshInfo reads every record and drops those with status
 * 0. It counts active work, moves one representative per video_id to the top, then redraws and
 * reports the work count to the hosting Context. getView binds each row's title, thumbnail and
 * progress, plus a click action chosen by status: resume, stop, or open DownloadSecondActivity for
 * a series. openingSwipe keeps only one row open, and select mode collects row ids in
 * deleteIdArray for bulk deletion through VideoDownloadManager.
 */
package com.evtelor.video_download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.activity.DownloadSecondActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.widget.HorizontalSwipeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoDownloadAdapter extends BaseAdapter implements HorizontalSwipeLayout.OnSwipeChangeListener
{
    /**
     * Rows as shown: series representatives first, then single videos, rebuilt by each refreshInfo
     * call.
     */
    private ArrayList<VideoDownloadInfo> list;
    private LayoutInflater mInflater;
    private Context mCtx;
    /**
     * View whose visibility follows whether any rows exist after a refresh.
     */
    private View view;
    /**
     * Number of kept records whose status is not 3, reported to the Context after a refresh.
     */
    private int work_count = 0;
    /**
     * The row currently swiped open, or null; while it is set, refreshInfo skips its reports.
     */
    private HorizontalSwipeLayout openingSwipe = null;
    private boolean selectMode = false;
    /**
     * db_id values of rows ticked in select mode; a series row stands for all its episodes.
     */
    private ArrayList<Long> deleteIdArray = new ArrayList<Long>();
    private VideoDownloadAdapterListener listener;
    /**
     * Every kept episode record, not folded, used to expand a series row into all of its episodes
     * when deleting.
     */
    private ArrayList<VideoDownloadInfo> episode_list = null;

    public VideoDownloadAdapter(Context mCtx, View view)
    {
        this.mCtx = mCtx;
        // The database must be open before refreshInfo runs, since refreshInfo reads from it.
        this.mDB = new VideoDownloadDB(this.mCtx).open();
        mInflater = LayoutInflater.from(this.mCtx);
        this.list = new ArrayList<VideoDownloadInfo>();
        this.episode_list = new ArrayList<VideoDownloadInfo>();
        this.view = view;
        refreshInfo();
    }

    public void refreshInfo()
    {
        refreshInfo(false);
    }

    /**
     * force clears the open swipe so the counts and visibility below are reported, as needed after
     * a delete or a mode change.
     */
    public void refreshInfo(boolean force)
    {
        if (force)
        {
            this.openingSwipe = null;
        }

        list.clear();
        episode_list.clear();
        work_count = 0;
        ArrayList<VideoDownloadInfo> temp_list = mDB.getAllDownloadInfos();
        if (temp_list != null)
        {
            for (int i = 0; i < temp_list.size(); i++)
            {
                VideoDownloadInfo temp_info = temp_list.get(i);
                // Status 0 records are left out entirely; status 3 records are listed but not
                // counted as work.
                if (temp_info.download_status != 0)
                {
                    list.add(temp_info);
                    // Episodes are also kept in episode_list, because the fold below removes them
                    // from list.
                    if (1 == temp_info.is_episode)
                    {
                        episode_list.add(temp_info);
                    }
                    if (temp_info.download_status != 3)
                    {
                        work_count++;
                    }
                }
            }
        }

        // Folds each series into one row. Example: episodes of video 7 in statuses 3, 2, 1. The
        // status 3 one is kept first and the status 2 one replaces it. The status 1 one is skipped
        // because the kept row is no longer 3 or 4, so the downloading episode represents the
        // series.
        ArrayList<VideoDownloadInfo> temp_epi_list = new ArrayList<VideoDownloadInfo>();
        ArrayList<Long> temp_id_list = new ArrayList<Long>();
        for (int i = 0; i < list.size(); i++)
        {
            VideoDownloadInfo temp_info = list.get(i);
            if (1 == temp_info.is_episode)
            {
                long video_id = temp_info.video_id;
                if (!temp_id_list.contains(video_id))
                {// first item
                    temp_id_list.add(video_id);
                    temp_epi_list.add(temp_info);
                }
                else
                {
                    if (2 == temp_info.download_status)
                    {// downloading episode represents the collection
                        for (int j = 0; j < temp_epi_list.size(); j++)
                        {
                            if (video_id == temp_epi_list.get(j).video_id)
                            {
                                temp_epi_list.remove(j);
                                temp_epi_list.add(j, temp_info);
                            }
                        }
                    }
                    else if (1 == temp_info.download_status)
                    {// waiting episode replaces a paused one
                        for (int j = 0; j < temp_epi_list.size(); j++)
                        {
                            if (video_id == temp_epi_list.get(j).video_id)
                            {
                                if ((3 == temp_epi_list.get(j).download_status)
                                        || (4 == temp_epi_list.get(j).download_status))
                                {
                                    temp_epi_list.remove(j);
                                    temp_epi_list.add(j, temp_info);
                                }
                            }
                        }
                    }
                }
                // Every episode leaves list here; stepping i back stops the next element from
                // being skipped after the shift.
                list.remove(temp_info);
                i--;
            }
        }

        // Representatives go to the front in the order in which their series first appeared.
        list.addAll(0, temp_epi_list);

        // While a row is swiped open, the rebuilt data is redrawn but not reported.
        notifyDataSetChanged();
        // The work count and visibility are reported only when no row is open; a forced refresh
        // ensures this.
        if (this.openingSwipe == null)
        {
            if (mCtx instanceof VideoDownloadAdapterListener)
            {
                ((VideoDownloadAdapterListener) mCtx).onWorkCountChange(work_count);
            }
            if ((list == null) || (list.size() == 0))
            {
                if (this.view != null)
                {
                    this.view.setVisibility(View.GONE);
                }
            }
            else
            {
                this.view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever a refresh reorders the rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // Recycled rows reuse the holder stored as the tag; listeners and visibilities are set
        // again below because the row may have shown another record.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_download_swipe, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.msl = (HorizontalSwipeLayout) convertView.findViewById(R.id.msl);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status_tv);
            viewHolder.progress = (TextView) convertView.findViewById(R.id.progress_tv);
            viewHolder.download_bar = (ProgressBar) convertView.findViewById(R.id.download_pb);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
            viewHolder.front_rl = convertView.findViewById(R.id.front_rl);
            viewHolder.back_rl = convertView.findViewById(R.id.back_rl);
            viewHolder.select_img = (ImageView)convertView.findViewById(R.id.select_img);
            viewHolder.pause_img = (ImageView)convertView.findViewById(R.id.pause_img);
            viewHolder.epi_img = (ImageView)convertView.findViewById(R.id.epi_img);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final VideoDownloadInfo info = list.get(position);


        if ((info.file_size != 0))
        {
            // Progress is scaled to 0..500, so 250 MB of 1000 MB gives 125. A zero file_size would
            // divide by zero, so the bar shows empty instead.
            int temp_percent = (int) (500 * info.download_progress / info.file_size);
            viewHolder.download_bar.setMax(500);
            viewHolder.download_bar.setProgress(temp_percent);
        }
        else
        {
            viewHolder.download_bar.setProgress(0);
        }


        viewHolder.msl.setOnSwipeChangeListener(this);
        // Touching any row while another is open closes the open one and consumes the touch, so no
        // click on this row fires.
        viewHolder.front_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (openingSwipe != null)
                {// something is opening
                    openingSwipe.openView(false);
                    return true;
                }
                return false;
            }
        });
        
        if (1 == info.is_episode)//show epi image
        {
            viewHolder.epi_img.setVisibility(View.VISIBLE);
            // Removes the episode-number suffix built from tv_number together with the .uva
            // extension, so the series row shows the shared series title.
            viewHolder.title.setText(info.file_name.replace("第" + info.tv_number + "集.uva", ""));
        }
        else
        {
            viewHolder.epi_img.setVisibility(View.GONE);
            viewHolder.title.setText(info.file_name.replace(".uva", ""));
        }
        

        // The thumbnail is loaded over http after any https prefix is rewritten.
        ImageLoader.getInstance().displayImage(info.pic_url.replace("https://", "http://"), viewHolder.pic,
                MyApplication.getAdapterOption());

        viewHolder.progress.setText(getProgressString(info));
        viewHolder.status.setTextColor(0xff9da1a6);

        // Each status sets the status text and the click action; episode rows open the per-series
        // screen instead of acting on one file.
        switch (info.download_status)
        {
            case 3:
            {
                viewHolder.status.setText("已暂停");
                viewHolder.status.setTextColor(0xff97c618);
                viewHolder.front_rl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clicks do nothing in select mode, where the tick box handles input.
                        if (selectMode) return;

                        if (1 != info.is_episode)
                        {// single video, resume download
                            // Looks the record up by position at click time rather than using the
                            // captured info.
                            final VideoDownloadManager manager = new VideoDownloadManager(mCtx,
                                    list.get(position));
                            manager.addToDownloadList();
                        }
                        else
                        {// collection, jump new activity
                            Intent i = new Intent(mCtx, DownloadSecondActivity.class);
                            i.putExtra("video_id", info.video_id);
                            mCtx.startActivity(i);
                        }
                    }
                });
                viewHolder.pause_img.setVisibility(View.VISIBLE);
                break;
            }
            case 4:
            {
                viewHolder.status.setText("已暂停");
                viewHolder.status.setTextColor(0xff97c618);
                viewHolder.front_rl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (selectMode) return;

                        if (1 != info.is_episode)
                        {// single video, resume download
                            final VideoDownloadManager manager = new VideoDownloadManager(mCtx,
                                    list.get(position));
                            manager.addToDownloadList();
                        }
                        else
                        {// collection, jump new activity

                            Intent i = new Intent(mCtx, DownloadSecondActivity.class);
                            i.putExtra("video_id", info.video_id);
                            mCtx.startActivity(i);
                        }
                    }
                });
                viewHolder.pause_img.setVisibility(View.VISIBLE);
                break;
            }
            case 1:
            {
                viewHolder.status.setText("等待缓存");
                viewHolder.front_rl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (selectMode) return;

                        if (1 != info.is_episode)
                        {// single video, stop download
                            final VideoDownloadManager manager = new VideoDownloadManager(mCtx,
                                    list.get(position));
                            manager.stopDownload();
                        }
                        else
                        {// collection, jump new activity
                            Intent i = new Intent(mCtx, DownloadSecondActivity.class);
                            i.putExtra("video_id", info.video_id);
                            mCtx.startActivity(i);
                        }
                    }
                });
                viewHolder.pause_img.setVisibility(View.GONE);
                break;
            }
            case 2:
            {
                // download_speed is divided by 1024 and truncated, so 153600 shows as 150KB/s.
                int speed = (int) (info.download_speed / 1024);
                viewHolder.status.setText(speed + "KB/s");
                viewHolder.front_rl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (selectMode) return;

                        if (1 != info.is_episode)
                        {// single video, stop download
                            final VideoDownloadManager manager = new VideoDownloadManager(mCtx,
                                    list.get(position));
                            manager.stopDownload();
                        }
                        else
                        {// collection, jump new activity

                            Intent i = new Intent(mCtx, DownloadSecondActivity.class);
                            i.putExtra("video_id", info.video_id);
                            mCtx.startActivity(i);
                        }
                    }
                });
                viewHolder.pause_img.setVisibility(View.GONE);
                break;
            }
        }

        // The delete button is wired only outside select mode, and swiping is disabled in select
        // mode, so it can't be reached there.
        if (!selectMode)
        {
            viewHolder.del_tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final VideoDownloadManager manager = new VideoDownloadManager(mCtx, null);
                    ArrayList<VideoDownloadInfo> del = new ArrayList<VideoDownloadInfo>();
                    // A series row is only one representative, so all episodes with the same
                    // video_id are gathered from episode_list.
                    if (1 == info.is_episode)
                    {
                        for (int i = 0; i < episode_list.size(); i++)
                        {
                            if (episode_list.get(i).video_id == info.video_id)
                            {
                                del.add(episode_list.get(i));
                            }
                        }
                    }
                    else
                    {
                        del.add(info);
                    }
                    manager.deleteDownload(del, true);
                    // The forced refresh clears the open swipe, which belonged to the deleted row,
                    // and reports the new work count.
                    refreshInfo(true);

                    // After one second, the download screen refreshes its storage status; the
                    // Handler posts to the thread it was created on.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mCtx instanceof DownloadActivity)
                            {
                                ((DownloadActivity)mCtx).refreshSdStatus();
                            }
                        }
                    }, 1000);
                }
            });
        }


        if (selectMode)
        {
            viewHolder.select_img.setVisibility(View.VISIBLE);
            // The tick state comes from deleteIdArray, so it survives row recycling.
            boolean select = this.deleteIdArray.contains(info.db_id);
            if (select)
            {
                viewHolder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_selected));
            } else
            {
                viewHolder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_unchecked));
            }

            final ViewHolder holder = viewHolder;
            viewHolder.select_img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggles this row's id, redraws only this holder, then reports the new
                    // selection count.
                    if (deleteIdArray.contains(info.db_id))
                    {
                        deleteIdArray.remove(Long.valueOf(info.db_id));
                        holder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_unchecked));
                    } else
                    {
                        deleteIdArray.add(info.db_id);
                        holder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_selected));
                    }
                    if (listener != null)
                    {
                        listener.onSelectCountChange(deleteIdArray.size());
                    }
                }
            });
        }
        else
        {
            viewHolder.select_img.setVisibility(View.GONE);
        }

        // Rows can't be swiped open while selecting.
        viewHolder.msl.setSwipeable(!selectMode);


        return convertView;
    }

    private String getProgressString(VideoDownloadInfo info)
    {
        // Converts bytes to KB, then divides by 1024 up to twice while the value exceeds 999,
        // giving KB, MB or GB with one decimal. Example: 1572864 bytes is 1536 KB, then 1.5MB.
        // 2147483648 bytes becomes 2048 MB, then 2.0GB, so the text reads 1.5MB/2.0GB.
        float download_size = (float) info.download_progress / 1024;
        float total_size = (float) info.file_size / 1024;
        String download_m = "KB";
        String total_m = "KB";
        if (download_size > 999)
        {
            download_size = download_size / 1024;
            download_m = "MB";
        }
        if (download_size > 999)
        {
            download_size = download_size / 1024;
            download_m = "GB";
        }

        if (total_size > 999)
        {
            total_size = total_size / 1024;
            total_m = "MB";
        }
        if (total_size > 999)
        {
            total_size = total_size / 1024;
            total_m = "GB";
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(download_size) + download_m + "/" +
                decimalFormat.format(total_size) + total_m;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder
    {
        public HorizontalSwipeLayout msl;
        public TextView title;
        public TextView status;
        public TextView progress;
        public ProgressBar download_bar;
        public ImageView pic;
        public TextView del_tv;
        public View front_rl;
        public View back_rl;
        public ImageView select_img;
        public ImageView epi_img;
        public ImageView pause_img;
    }

    public int getListSize()
    {
        return list == null ? 0 : list.size();
    }

    public VideoDownloadDB mDB;

    /**
     * Returns the first status 2 row, or else the first row; it needs a non-empty list, because
     * get(0) throws otherwise.
     */
    public VideoDownloadInfo getDownloadingInfo()
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).download_status == 2)
            {
                return list.get(i);
            }
        }

        return list.get(0);
    }


    /**
     * Keeps at most one row open: opening a new row closes the previous one, and closing the
     * tracked row clears openingSwipe.
     */
    @Override
    public void onSwipeChange(HorizontalSwipeLayout view, boolean open)
    {
        if (view == openingSwipe && !open)
        {
            openingSwipe = null;
        }

        if (open)
        {
            if (openingSwipe != null && view != openingSwipe)
            {
                openingSwipe.openView(false);
            }
            openingSwipe = view;
        }
    }


    /**
     * The mode is stored before refreshing so the redraw shows or hides tick boxes and swipe;
     * cleanSelect then empties any old selection and reports zero.
     */
    public void setSelectMode(boolean selectMode)
    {
        this.selectMode = selectMode;
        this.refreshInfo(true);
        this.cleanSelect();
    }

    public void setListener(VideoDownloadAdapterListener listener)
    {
        this.listener = listener;
    }


    /**
     * Selects every visible row by its db_id, reports the count, then redraws so all boxes show as
     * ticked.
     */
    public void selectAll()
    {
        deleteIdArray.clear();
        for (int i = 0; i < this.list.size(); i++)
        {
            deleteIdArray.add(this.list.get(i).db_id);
        }
        if (listener != null)
        {
            listener.onSelectCountChange(deleteIdArray.size());
        }
        this.refreshInfo(true);
    }

    public void cleanSelect()
    {
        deleteIdArray.clear();
        if (listener != null)
        {
            listener.onSelectCountChange(0);
        }
        this.refreshInfo(true);
    }

    /**
     * Expands each ticked row into the records to delete, which for a series row means all its
     * episodes. It deletes them, then clears the selection, which also refreshes the list.
     */
    public void deleteSelect()
    {
        final VideoDownloadManager manager = new VideoDownloadManager(mCtx, null);
        ArrayList<VideoDownloadInfo> del = new ArrayList<VideoDownloadInfo>();
        for (int i = 0; i < list.size(); i++)
        {
            VideoDownloadInfo temp = list.get(i);
            long id = temp.db_id;
            if (deleteIdArray.contains(id))
            {
                if (1 == temp.is_episode)
                {
                    for (int j = 0; j < episode_list.size(); j++)
                    {
                        if (episode_list.get(j).video_id == temp.video_id)
                        {
                            del.add(episode_list.get(j));
                        }
                    }
                }
                else
                {
                    del.add(temp);
                }
            }
        }
        manager.deleteDownload(del, true);
        this.cleanSelect();

        // The same delayed storage refresh as the single-row delete.
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mCtx instanceof DownloadActivity)
                {
                    ((DownloadActivity)mCtx).refreshSdStatus();
                }
            }
        }, 1000);
    }

    /**
     * onWorkCountChange goes to the Context if the Context implements this interface;
     * onSelectCountChange goes to the listener passed to setListener.
     */
    public interface VideoDownloadAdapterListener
    {
        public void onSelectCountChange(int selectSize);

        public void onWorkCountChange(int worksize);
    }

}

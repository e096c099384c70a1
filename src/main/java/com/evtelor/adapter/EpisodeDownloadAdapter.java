/*
 * Shows one video's episodes as numbered cells, marks each as cached, downloading or plain
 * according to the download database, and forwards taps to a listener. The constructor and setData
 * take the video id from the first episode. refreshDownloadStatus then reads that video's download
 * rows, sorts their episode numbers into two lists and triggers a full rebind. onBindViewHolder
 * reads those lists to choose each cell's mark, so they must be refreshed whenever download state
 * changes.
 */
package com.evtelor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.entity.EpisodeInfo;
import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadInfo;

import java.util.ArrayList;

public class EpisodeDownloadAdapter extends RecyclerView.Adapter<EpisodeDownloadAdapter.EpisodeViewHolder> {

    private ArrayList<EpisodeInfo> data = new ArrayList<>();
    private Activity act;
    private OnEpisodeClickListener listener;
    /**
     * Video whose download rows are queried; -1 stands for an empty or missing list, and in that
     * case refreshDownloadStatus skips the database.
     */
    private long video_id = -1;
    /**
     * Episode numbers (tv_number) whose download row has a status from 1 to 4; rebuilt from
     * scratch on each refresh.
     */
    private ArrayList<Integer> downloadingList = new ArrayList<>();
    /**
     * Episode numbers whose download row has status 0.
     */
    private ArrayList<Integer> completeList = new ArrayList<>();

    public EpisodeDownloadAdapter(Activity act, ArrayList<EpisodeInfo> data) {
        this.act = act;
        if (data != null) {
            this.data = data;
            // Only the first episode's video_id is read, so the list is expected to hold episodes
            // of a single video.
            if (data.size() != 0)
                video_id = data.get(0).video_id;
            else
                video_id = -1;
        } else {
            this.data = new ArrayList<>();
            video_id = -1;
        }
        refreshDownloadStatus();
    }

    public void setData(ArrayList<EpisodeInfo> data) {
        // A null list is ignored, and the old data, video id and marks stay as they were.
        if (data != null) {
            this.data = data;
            if (data.size() != 0)
                video_id = data.get(0).video_id;
            else
                video_id = -1;
            refreshDownloadStatus();
        }
    }

    public void refreshDownloadStatus() {
        downloadingList.clear();
        completeList.clear();
        if (-1 != video_id) {
            // The database is opened and closed within this call, so each refresh costs one query
            // on the calling thread.
            VideoDownloadDB mDB = new VideoDownloadDB(act).open();
            ArrayList<VideoDownloadInfo> temp = mDB.getEpisodeDownloadInfos(video_id);
            mDB.close();
            if (temp != null) {
                for (int i = 0; i < temp.size(); i++) {
                    VideoDownloadInfo temp_info = temp.get(i);
                    // Status 0 goes to the complete list and statuses 1 to 4 go to the downloading
                    // list; any other value leaves the episode unmarked.
                    if (0 == temp_info.download_status) {
                        completeList.add(temp_info.tv_number);
                    } else if (4 == temp_info.download_status) {
                        downloadingList.add(temp_info.tv_number);
                    } else if (3 == temp_info.download_status) {
                        downloadingList.add(temp_info.tv_number);
                    } else if (1 == temp_info.download_status) {
                        downloadingList.add(temp_info.tv_number);
                    } else if (2 == temp_info.download_status)
                        downloadingList.add(temp_info.tv_number);
                }
            }
        }
        // Runs even when the video id is -1, so the cleared marks are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.item_episode_download, parent, false);
        EpisodeViewHolder vh = new EpisodeViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        final EpisodeInfo info = data.get(position);
        holder.episode_tv.setText("" + info.tv_number);
        // Completed wins over downloading, so an episode listed in both shows the cache icon.
        // contains compares by value, so tv_number 3 matches an Integer 3 read from the database.
        if (completeList.contains(info.tv_number)) {
            holder.mark_img.setImageDrawable(act.getResources().getDrawable(R.drawable.icon_cache));
            holder.mark_img.setVisibility(View.VISIBLE);
        } else if (downloadingList.contains(info.tv_number)) {
            holder.mark_img.setImageDrawable(act.getResources().getDrawable(R.drawable.icon_download));
            holder.mark_img.setVisibility(View.VISIBLE);
        } else
            holder.mark_img.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (listener != null)
                    listener.download(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private TextView episode_tv;
        private ImageView mark_img;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            episode_tv = (TextView) itemView.findViewById(R.id.episode_tv);
            mark_img = (ImageView) itemView.findViewById(R.id.mark_img);
        }
    }

    public interface OnEpisodeClickListener {

        public void download(EpisodeInfo episode);
    }

    public void setOnEpisodeDownloadClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }
}

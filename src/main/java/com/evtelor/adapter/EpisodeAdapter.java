/*
 * Shows episode numbers for a video. The entry matching the hosting VideoDetailActivity's
 * lastPlayIndex is highlighted, and episodes whose showTag is "新" get a badge. Taps pass the bound
 * EpisodeInfo to the listener given through setOnEpisodeClickListener. data is never null, because
 * the constructor substitutes an empty list and setData ignores null.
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
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.entity.EpisodeInfo;

import java.util.ArrayList;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {


    private OnEpisodeClickListener listener;

    private ArrayList<EpisodeInfo> data = new ArrayList<EpisodeInfo>();

    public interface OnEpisodeClickListener {
        /**
         * Receives the tapped episode.
         */
        void play(EpisodeInfo episode);
    }

    private Activity act;

    public EpisodeAdapter(Activity activity, ArrayList<EpisodeInfo> data) {
        act = activity;
        if(data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<EpisodeInfo>();
        }
    }

    public void setData(ArrayList<EpisodeInfo> data) {
        // A null list is ignored, which keeps the previous list and skips the refresh.
        if(data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(act).inflate(R.layout.item_episode, parent, false);
        EpisodeViewHolder vh = new EpisodeViewHolder(view);
        return vh;
    }

    @Override public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        final EpisodeInfo info = data.get(position);
        // The highlight colour applies only inside VideoDetailActivity. Under any other host the
        // text colour is not set here, so it keeps whatever the layout or an earlier bind gave it.
        if(act instanceof VideoDetailActivity) {
            if(info.tv_number == (((VideoDetailActivity)act).lastPlayIndex)) {
                holder.episode_tv.setTextColor(0xff97C618);
            } else {
                holder.episode_tv.setTextColor(0xff3B424B);
            }
        }
        holder.episode_tv.setText("" + info.tv_number);
        String tag = info.showTag;
        if(tag != null && tag.equals("新")) {
            holder.new_img.setVisibility(View.VISIBLE);
        } else {
            holder.new_img.setVisibility(View.GONE);
        }
        // The listener is read at click time, so setting it after binding still takes effect; with
        // no listener, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    listener.play(info);
                }
            }
        });
    }

    @Override public int getItemCount() {
        return data.size();
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private TextView episode_tv;
        private ImageView new_img;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            episode_tv = (TextView) itemView.findViewById(R.id.episode_tv);
            new_img = (ImageView) itemView.findViewById(R.id.new_img);
        }
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

}

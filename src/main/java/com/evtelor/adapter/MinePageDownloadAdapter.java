/*
 * Feeds the mine page's download row from the local video download database. refreshData reads
 * every download record and the completed episode records, then drops later records whose video_id
 * was already seen, so each video gets one row. The constructor builds the database helper and
 * calls refreshData, so the list is filled before the first bind. sectionView is hidden when the
 * database returns no records and shown otherwise. Each bound row shows a cover, a trimmed title,
 * and either progress or a downloaded-episode count, and a tap opens DownloadActivity.
 */
package com.evtelor.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadInfo;
import com.evtelor.video_download.VideoDownloadUtils;

import java.util.ArrayList;

/**
 * Lists downloads on the mine page with one row per video_id. sectionView is hidden while there
 * is nothing to show.
 */
public class MinePageDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	/**
	 * Holds one record per video_id after refreshData, and rows bind from it by position.
	 */
	public ArrayList<VideoDownloadInfo> data=new ArrayList<VideoDownloadInfo>();
	/**
	 * onBindViewHolder reads this to count completed episodes per video_id; refreshData swaps a
	 * null result for an empty list so that loop can run.
	 */
	public ArrayList<VideoDownloadInfo> episode_list = new ArrayList<VideoDownloadInfo>(); // 已缓存的电视剧集
	private BaseActivity mCtx;
	public VideoDownloadDB mDB ;	// 视频下载数据库
	public View sectionView;
	
	public MinePageDownloadAdapter(BaseActivity mContext,View view) {
		this.mCtx = mContext;
		this.sectionView=view;
		mDB = new VideoDownloadDB(this.mCtx);
		refreshData();
	}

	public void refreshData() {
		// The helper is opened for the two reads and closed right after them, so nothing else may
		// count on it staying open.
		mDB = mDB.open();
		data = mDB.getAllDownloadInfos();
		episode_list = mDB.getAllCompleteEpisodeDownloadInfos();
		if(episode_list==null){
			episode_list = new ArrayList<VideoDownloadInfo>();
		}
		mDB.close();
		
		if(data==null||data.size()==0){
    		sectionView.setVisibility(View.GONE);
    	}else{
    		sectionView.setVisibility(View.VISIBLE);
    		// 去重
    		ArrayList<Long> displayVideoIdArray = new ArrayList<Long>();
    		if(data!=null && data.size() != 0){
		    	// Removing shifts later items left, so i is stepped back to check the element that
		    	// moved into slot i. For video_ids 5, 7, 5, 9 the second 5 is removed and the list
		    	// ends as 5, 7, 9.
		    	for(int i=0; i<data.size(); i++){
		    		VideoDownloadInfo temp = data.get(i);
		    		if(displayVideoIdArray.contains(temp.video_id)){
		    			data.remove(temp);
		    			i--;
		    		}else{
		    			displayVideoIdArray.add(temp.video_id);
		    		}
		    	}
		    	// This is only reached when there is data; the empty branch changes sectionView
		    	// alone.
		    	notifyDataSetChanged();
    		}
    	}
	}

	@Override
	public int getItemCount() { 
		return data == null? 0:data.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
		final VideoDownloadInfo info = data.get(position); 
		VideoDownlodHolder h=(VideoDownlodHolder) holder;
		 if(info.pic_url!=null){
			ImageLoader.getInstance().displayImage(info.pic_url.replace("https://", "http://"), h.pic, MyApplication.getBigOption());
		 }
		 // Strips the episode suffix and then any remaining .uva ending: with tv_number 3,
		 // "Show第3集.uva" becomes "Show".
		 h.title_tv.setText(info.file_name.replace("第"+info.tv_number+"集.uva", "").replace(".uva", ""));
		 if (1 == info.is_episode) {
			 h.epi_img.setVisibility(View.VISIBLE);
			} else {
				h.epi_img.setVisibility(View.GONE);
			} 
		 final int percent;
		 long total = info.file_size;
		 long download = info.download_progress;
		 // A zero file_size would make the float division give infinity or NaN, so the percent is
		 // set to 0. Otherwise it is capped at 100: 50 of 200 gives 25, and 250 of 200 gives 100.
		 if (0 == total) {
			 percent = 0;
		 } else {
			percent = (int) (download * 100.0F / total > 100 ? 100: download * 100.0F / total);  
		}
		// Codes 3 and 4 show the same paused text. Any other code sets nothing, so info_tv keeps
		// whatever a recycled view last showed.
		switch (info.download_status) {
		case 0:			// 闲置状态
			h.info_tv.setText("");
			break;

		case 1:			// 等待中
			h.info_tv.setText("等待缓存.." + percent + "%");
			break;

		case 2:			// 缓存中..
			h.info_tv.setText("正在缓存.." + percent + "%");
			break;

		case 3:			// 暂停状态
			h.info_tv.setText("已暂停.." + percent + "%");
			break;
						
		case 4:			// 暂停状态
			h.info_tv.setText("已暂停.." + percent + "%");
			break;

		default:
			break;
		}
		 // The new marker shows only when the helper reports the video as not yet previewed and
		 // the record is idle (status 0).
		 boolean hasNew_playback = VideoDownloadUtils.ifVideoHasnotPreview(mCtx,info.video_id);  
		 if(hasNew_playback && info.download_status==0){
			 h.new_img.setVisibility(View.VISIBLE);
		 }else{
			 h.new_img.setVisibility(View.GONE);
		 }
		 // For a series, a nonzero count of completed episodes with the same video_id replaces the
		 // status text. Three matching entries give "已下载3集".
		 if (1 == info.is_episode) {	// 是电视剧
			int count=0;
			 if(episode_list != null){
				 for (int i = 0; i < episode_list.size(); i++) {
						if(episode_list.get(i).video_id == info.video_id){
							count++;
						}
					}
			 }
			 
			if(count!=0){
				h.info_tv.setText("已下载"+count+"集");
			}
		} 
		 
		h.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx,DownloadActivity.class);
	            // Any non-idle record opens DownloadActivity with showPage 1; idle records open it
	            // without that extra.
	            if(info.download_status!=0){
	            	intent.putExtra("showPage", 1);
	            }
		        mCtx.startActivity(intent);
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		L.e("onCreateViewHolder="+viewType);
		return new VideoDownlodHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_minedownload, parent,false));
	}

	class VideoDownlodHolder extends RecyclerView.ViewHolder{
		private ImageView pic;
		private TextView title_tv;
		private TextView info_tv;
		private ImageView epi_img;
		private ImageView new_img;
		public VideoDownlodHolder(View itemView) {
			super(itemView); 
			pic = (ImageView)itemView.findViewById(R.id.pic);
			title_tv = (TextView)itemView.findViewById(R.id.title_tv);
			info_tv = (TextView)itemView.findViewById(R.id.info_tv);
			epi_img = (ImageView)itemView.findViewById(R.id.epi_img);
			new_img = (ImageView)itemView.findViewById(R.id.new_img);
		}
	}

}

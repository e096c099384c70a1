/*
 * Shows watch-history records as thumbnail rows, and tapping a thumbnail replays the recorded
 * stream through the activity's playNetVideoIf360. Before playing it checks the activity's netIf
 * test. On a mobile connection without the set_gprs setting, it first asks for confirmation in a
 * DialogNetTips. The static StereoPlayerController.iftips flag is raised before that check and
 * cleared on the paths that play with consent or with mobile play allowed.
 */
package com.evtelor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evtelor.db.VideoRecord;
import com.evtelor.view.DialogNetTips;

import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public ArrayList<VideoRecord> videoList =new ArrayList<VideoRecord>();
	private BaseActivity mContext;
	public RecyclerView recordView;
	
	public RecordAdapter(BaseActivity mContext,RecyclerView recordView) {
		this.mContext = mContext;
		this.recordView = recordView;
	}

	/**
	 * Copies the given records into the adapter's own list and redraws every row.
	 */
	public void setData(ArrayList<VideoRecord> list) {
		if(videoList!=null){
			videoList.clear();
			videoList.addAll(list);
		}
		L.e("历史记录为="+videoList.size());
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		int i;
		if (videoList == null) {
			i = 0;
		} else {
			L.e("getItemCount="+videoList.size());
			i = videoList.size();
		}
		return i;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		L.e("onBindViewHolder="+position);
		final VideoRecord info = videoList.get(position); 
		VideoRecordHolder h=(VideoRecordHolder) holder;
		recordView.getLayoutParams();
		if(info.getPicurl()!=null){
			ImageLoader.getInstance().displayImage(info.getPicurl().replace("https://", "http://"), h.pic,MyApplication.getSmallOption());
		}
		h.title_tv.setText(info.getTitle());
		h.pic.setOnClickListener(new View.OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				// Nothing happens when netIf returns false. iftips stays raised when playing on a
				// non-mobile connection without set_gprs.
				if(mContext.netIf()){
					StereoPlayerController.iftips=true;
					if (NetUtils.isMobile(mContext) && !SetUtils.getBooleanSet(mContext, "set_gprs")) {
						// 当前是移动网络且未允许移动网络播放，弹出提示框
						final DialogNetTips netTips=new DialogNetTips(mContext, true);
						// Confirm clears iftips before playing; cancel only closes the dialog.
						netTips.yes.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								netTips.dismiss();
								StereoPlayerController.iftips=false; 
								mContext.playNetVideoIf360(info.getPlayurl(), info.getTitle(),info.getPicurl(),info.getIs3d());
							}
						});
						netTips.cancle.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								netTips.dismiss(); 
							}
						});
						netTips.show();
					} else { 
							// With set_gprs enabled, the tips flag is cleared before playing,
							// whatever the connection type.
							if(SetUtils.getBooleanSet(mContext, "set_gprs")){ 
								StereoPlayerController.iftips=false; 
							}
						 
						mContext.playNetVideoIf360(info.getPlayurl(), info.getTitle(),info.getPicurl(),info.getIs3d());
					}
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		L.e("onCreateViewHolder="+viewType);
		return new VideoRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_videorecord, parent,false));
	}

	/**
	 * Holds only the thumbnail and title views. The click listener goes on the thumbnail, not the
	 * whole row.
	 */
	class VideoRecordHolder extends RecyclerView.ViewHolder {
		private ImageView pic;
		private TextView title_tv;

		public VideoRecordHolder(View itemView) {
			super(itemView); 
			pic = (ImageView)itemView.findViewById(R.id.pic);
			title_tv = (TextView)itemView.findViewById(R.id.title_tv);
		}
	}

}

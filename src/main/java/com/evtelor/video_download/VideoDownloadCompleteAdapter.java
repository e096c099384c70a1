/*
 * Shows completed video downloads as swipeable rows, folding all episodes of a series into one
 * row, and handles playback, deletion and multi-select. refreshInfo reloads both lists from the
 * database and puts one row per series at the front. getView binds each row and loads thumbnails
 * on a shared pool, posting them back through handler. Only one swiped-open row is tracked in
 * openingSwipe, and selection mode gathers db_ids in deleteIdArray for deleteSelect.
 */
package com.evtelor.video_download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.activity.DownloadCompleteSecondActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.evtelor.common.L;
import com.evtelor.widget.HorizontalSwipeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloadCompleteAdapter extends BaseAdapter implements HorizontalSwipeLayout.OnSwipeChangeListener {
	/**
	 * Static, so every adapter instance shares these six worker threads for thumbnail extraction.
	 */
	public static final ExecutorService bitmapThreadPool = Executors.newFixedThreadPool(6);
	
	private Context mCtx;
	private LayoutInflater mInflater;
	private ArrayList<VideoDownloadInfo> list;
	private VideoDownloadDB mDB;
	/**
	 * Hidden when the list is empty and shown otherwise.
	 */
	private View view;
	private VideoDownloadCompleteAdapterListener listener;

	/**
	 * Bound to the thread that builds the adapter; finished thumbnails are posted here so
	 * ImageViews are only touched on that thread.
	 */
	final Handler handler= new Handler();
	
	private HorizontalSwipeLayout openingSwipe = null;
	private boolean selectMode=false;
	/**
	 * Holds db_ids of selected rows; a selected series row stands for every episode of that
	 * video_id.
	 */
	private  ArrayList<Long>deleteIdArray=new ArrayList<Long>();
	/**
	 * All completed episodes, kept apart from list so series rows can count and delete their
	 * episodes.
	 */
	private ArrayList<VideoDownloadInfo>episode_list=null;

	public VideoDownloadCompleteAdapter(Context ctx,VideoDownloadDB db,View view) {
		mCtx = ctx;
		this.mDB = db;
		list = new ArrayList<VideoDownloadInfo>();
		mInflater =  LayoutInflater.from(mCtx);
		episode_list=new ArrayList<VideoDownloadInfo>();
		this.view=view;
		refreshInfo();
	}

	public void refreshInfo(){
		refreshInfo(false);
	}
	
	/**
	 * force drops the open swipe row. Without force, the empty-state view is not updated
	 * while a row is swiped open.
	 */
	public void refreshInfo(boolean force){
		if(force) {
			openingSwipe = null;
		}
		if (list == null)
			list = new ArrayList<VideoDownloadInfo>();
		list.clear();
		episode_list.clear();
		list = mDB.getAllCompleteDownloadInfos();

		episode_list=mDB.getAllCompleteEpisodeDownloadInfos();
		
		if (list == null)
			list = new ArrayList<VideoDownloadInfo>();
		if (episode_list == null)
			episode_list= new ArrayList<VideoDownloadInfo>();
		VideoDownloadInfo temp_info;
		ArrayList<VideoDownloadInfo> temp_epi_list=new ArrayList<VideoDownloadInfo>();
		ArrayList<Long>temp_id_list=new ArrayList<Long>();
		// Each episode row is removed from list, and the first one seen per video_id is kept as
		// the series row. Example: [movieA, ep1(video 7), ep2(video 7), movieB] gives series [ep1]
		// and list [movieA, movieB]. i-- rechecks the slot the removal shifted into.
		for(int i=0;i<list.size();i++){
			temp_info=list.get(i);
			//把当前剧集中的剧名构建个对象
			if(1 == temp_info.is_episode){
				long video_id=temp_info.video_id;
				if(!temp_id_list.contains(video_id)){
					temp_id_list.add(video_id);
					temp_epi_list.add(temp_info);
				}
				list.remove(temp_info);
				i--;
			}
		}
		
		// Series rows go ahead of single videos, giving [ep1, movieA, movieB].
		list.addAll(0, temp_epi_list);
		
		 notifyDataSetChanged();
		 // While a row is swiped open, the empty-state view is left as it was.
		 if(openingSwipe == null) {
		 	if(list==null||list.size()==0){
		 		if(view!=null)
		 			view.setVisibility(View.GONE);
		 	}else{
		 		if(view!=null)
		 			view.setVisibility(View.VISIBLE);
		 	}
		}
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView =  mInflater.inflate(R.layout.item_download_complete_swipe, parent, false);
			// 初始化控件
			viewHolder = new ViewHolder();
			viewHolder.msl = (HorizontalSwipeLayout)convertView.findViewById(R.id.msl);
			viewHolder.back_rl=convertView.findViewById(R.id.back_rl);
			viewHolder.front_rl=convertView.findViewById(R.id.front_rl);
			viewHolder.del_tv=(TextView)convertView.findViewById(R.id.del_tv);
			viewHolder.title_tv=(TextView)convertView.findViewById(R.id.title_tv);
			viewHolder.size_tv=(TextView)convertView.findViewById(R.id.size_tv);
			viewHolder.select_img=(ImageView)convertView.findViewById(R.id.select_img);
			viewHolder.pic=(ImageView)convertView.findViewById(R.id.pic);
			viewHolder.epi_img =(ImageView)convertView.findViewById(R.id.epi_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final VideoDownloadInfo info = list.get(position);
		
		if(1==info.is_episode){
			// Strips the episode suffix to get the series title, then counts the episodes in
			// episode_list that share this video_id.
			viewHolder.title_tv.setText(info.file_name.replace("第"+info.tv_number+"集.uva", ""));
			int count = 0;
			for(int i =0;i<episode_list.size();i++){
				if(info.video_id == episode_list.get(i).video_id)
					count++;
			}
			viewHolder.size_tv.setText("已下载"+count+"集");
			viewHolder.epi_img.setVisibility(View.VISIBLE);
		}else{
			viewHolder.title_tv.setText(info.file_name.replace(".uva", ""));
			viewHolder.size_tv.setText(getSizeStr(info.file_size));
			viewHolder.epi_img.setVisibility(View.GONE);
		}
		
		viewHolder.del_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting is ignored in select mode. A series row deletes every episode with its
				// video_id, and a plain row deletes only itself.
				if (!selectMode) {
					VideoDownloadManager manager = new VideoDownloadManager(mCtx, null);
					ArrayList<VideoDownloadInfo>del = new ArrayList<VideoDownloadInfo>();
					if(1==info.is_episode){
						for(int i =0;i<episode_list.size();i++){
							if(episode_list.get(i).video_id == info.video_id){
								del.add(episode_list.get(i));
							}
						}
					}else{
						del.add(info);
					}
					
					manager.deleteDownload(del,true);
					refreshInfo(true);
					// Asks DownloadActivity to refresh SD status one second after the deletion.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(mCtx instanceof DownloadActivity)
							   ((DownloadActivity)mCtx).refreshSdStatus();
						}
					}, 1000);
				}
			}
		});

		viewHolder.front_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!selectMode) {
					
					// A single video is marked as previewed, then opens in the cardboard player
					// when is3D is "360" and in the normal player otherwise. A series row opens
					// the episode screen for its video_id.
					if(1 != info.is_episode){
					VideoDownloadUtils.setVideoHasPreview(mCtx, info.video_id);
				
					if (info.is3D != null && info.is3D.equals("360")) {
						Intent intent = new Intent(mCtx, CardBoardMainActivity.class);
						intent.putExtra("path", info.save_path+info.file_name);
						intent.putExtra("name", info.file_name.replace(".uva", ""));
						intent.putExtra("play_local", true);
						mCtx.startActivity(intent);
					} else {
						playerVideo(info.file_name.replace(".uva", ""),
								info.save_path + info.file_name, info.is3D);
					}
					}else{
						Intent i = new Intent(mCtx,DownloadCompleteSecondActivity.class);
						i.putExtra("video_id",info.video_id);
						mCtx.startActivity(i);
					}
				}
			}
		});
		
		// Clearing the image and tagging it with the path first lets the async result check that
		// this recycled view still shows the same file.
		viewHolder.pic.setImageDrawable(null);
		viewHolder.pic.setTag(info.save_path +info.file_name);
		// The half-width crop is used only when is3D is "i".
		bitmapThreadPool.execute(new BitmapRunnable(info.save_path +info.file_name, viewHolder.pic,"i".equals(info.is3D)));
		
		if(selectMode){
			viewHolder.select_img.setVisibility(View.VISIBLE);
			// The check mark is redrawn from deleteIdArray because views are recycled. Each tap
			// toggles the id and reports the new count to the listener.
			boolean select =deleteIdArray.contains(info.db_id);
			if(select){
				viewHolder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_selected));
			}else{
				viewHolder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_unchecked));
			}
			final ViewHolder holder= viewHolder;
			viewHolder.select_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(deleteIdArray.contains(info.db_id)){
						deleteIdArray.remove(info.db_id);
						holder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_unchecked));
					}else{
						deleteIdArray.add(info.db_id);
						holder.select_img.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.button_selected));
					}	
					if(listener!=null){
						listener.onSelectCountChange(deleteIdArray.size());
					}
				}
			});
			
		}else
			viewHolder.select_img.setVisibility(View.GONE);
		viewHolder.msl.setOnSwipeChangeListener(this);
		// While any row is open, a touch on a front view closes it and consumes the event, so that
		// touch does not trigger play.
		viewHolder.front_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result=false;
				if (openingSwipe != null) {
					openingSwipe.openView(false);
					result=true;
				}
				return result;
			}
		});
		// Swiping is turned off in select mode.
		viewHolder.msl.setSwipeable(selectMode?false:true);
		return convertView;
	}

	
	/**
	 * Takes a byte count and moves to the next unit once the value passes 999. Example: 1,500,000
	 * bytes is 1464.84 KB, which is over 999, so the result is "1.43MB".
	 */
	private String getSizeStr(float size){
		String m = "KB";
		size +=0f;
		size = size/1024;
		if(size > 999){
			size = size /1024;
			m="MB";
		}
		if(size > 999){
			size = size /1024;
			m="GB";
		}
		DecimalFormat df = new DecimalFormat("0.00");
		String s =df.format(size)+m;
		return s;
	}
	
	
	//ListView中Item的展开与关闭
	@Override
	public void onSwipeChange(HorizontalSwipeLayout view,boolean open) {
		// Closing the tracked row clears it. Opening a different row closes the previous one and
		// tracks the new one.
		if (view == this.openingSwipe && !open)
			this.openingSwipe = null;
		if (open) {
			if (this.openingSwipe != null && view != this.openingSwipe)
				this.openingSwipe.openView(false);
			this.openingSwipe = view;
		}
	}
	private static class ViewHolder {
		public View front_rl, back_rl;
		public HorizontalSwipeLayout msl;
		private TextView  del_tv,title_tv,size_tv;
		private ImageView select_img;
		private ImageView pic;
		private ImageView epi_img;
	}

	 @Override
		protected void finalize() throws Throwable {
		 super.finalize();
	}
	 
	 private class BitmapRunnable implements Runnable {  
		private final String path;

		private final ImageView v;
		private final boolean is3D;
		
	 	public BitmapRunnable(String path,ImageView imageView,boolean is3D) {
			super();
			this.v = imageView;
			this.path=path;
			this.is3D = is3D;
		}

		@Override  
	     public void run() {  
	         // Runs on a pool thread; the bitmap is applied only if the view's tag still equals
	         // this path.
	         final Bitmap bitmap = getVideoThumbnail(path,is3D);
	         if (null != bitmap) {  
	        	 handler.post(new Runnable() {  
	                 @Override  
	                 public void run() {  
	                	 if (path.equals(v.getTag()))
	                		 v.setImageBitmap(bitmap);
	                 }  
	             });  
	         }  
	     }  
	}
	 
	/**
	 *  获取缩略图
	 * @param filePath 路径
	 * @param is3D 是否3D视频
	 * @return Bitmap 返回缩略图
	 */
	public Bitmap getVideoThumbnail(String filePath, boolean is3D) {
		Bitmap bitmap = null;
		 // Any failure to read the file is logged and leaves bitmap null, so the caller skips the
		 // row. The retriever is released in every case.
		 MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap =retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		finally {
		    try {
		        retriever.release();
		    }catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		if (null == bitmap) {
			return null;
		}
		// 3D视频，只取一边
		if (is3D) {
			// Side-by-side 3D frames keep only the left half, so 1920x1080 becomes 960x1080.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2, bitmap.getHeight());
		}
		
		return bitmap;
	}

	private void playerVideo(String name, String path,String is3D) {
		L.i(("mCtx instanceof BaseActivity="+(mCtx instanceof BaseActivity)));
		L.i(("path=" + path+"name="+name));
		// Plays only when the context is a BaseActivity; otherwise the tap does nothing beyond
		// logging.
		if (mCtx instanceof BaseActivity) {
			((BaseActivity) mCtx).playLocalVideo(path, name,is3D);
		}
	}
	
	public void setSelectMode(boolean selectMode){
		// Rebinds rows with or without check marks, and cleanSelect resets the selection and
		// reports a count of 0.
		this.selectMode = selectMode;
		refreshInfo(true);
		cleanSelect();
	}
	
	/**全选*/
	public void selectAll(){
		// Selects each visible row, so a series row selects the whole series.
		deleteIdArray.clear();
		for(int i=0;i<list.size();i++){
			deleteIdArray.add(list.get(i).db_id);
		}
		if(listener!=null){
			listener.onSelectCountChange(deleteIdArray.size());
		}
		refreshInfo(true);
	}
	
	/**清空选择*/
	public void cleanSelect(){
		deleteIdArray.clear();
		if(listener!=null){
			listener.onSelectCountChange(0);
		}
		refreshInfo(true);
	}
	
	/**删除选择*/
	public void deleteSelect(){
		VideoDownloadManager manager = new VideoDownloadManager(mCtx, null);
		ArrayList<VideoDownloadInfo>del = new ArrayList<VideoDownloadInfo>();
		VideoDownloadInfo temp;
		long id; 
		// Each selected row becomes delete targets: a series row adds every matching episode, and
		// a plain row adds itself.
		for(int i=0;i<list.size();i++){
			temp=list.get(i);
			id =temp.db_id;
		
			if (deleteIdArray.contains(id)){
				if(1==temp.is_episode){
					for(int j = 0; j<episode_list.size();j++){
						if(episode_list.get(j).video_id ==temp.video_id)
							del.add(episode_list.get(j));
					}
				}else
					del.add(temp);
			}
		}
		manager.deleteDownload(del,true);
		
		// Clears the selection and reloads the list from the database after the delete.
		cleanSelect();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mCtx instanceof DownloadActivity)
			   ((DownloadActivity)mCtx).refreshSdStatus();
			}
		}, 1000);
	}

	public void setListener(VideoDownloadCompleteAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Told the number of selected rows whenever the selection changes.
	 */
	public interface VideoDownloadCompleteAdapterListener{
		public void onSelectCountChange(int count);
	}
	
}

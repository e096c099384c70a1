/*
 * Shows one video's episode download records, keeping only those whose download_status is not 0.
 * Each row has a progress bar, a status label and a swipe-to-reveal delete button. refreshInfo
 * reloads from the database, counts rows whose status is not 3 as work_count and reports it to the
 * context through VideoDownloadAdapterListener. While a swipe row is open it skips reloading
 * unless forced. Tapping a row starts or stops its download through VideoDownloadManager; in
 * select mode those taps do nothing, and a checkbox adds or removes the db_id in deleteIdArray.
 * Selection counts go to the listener given by setListener, not the context. Deletions go through
 * VideoDownloadManager and are followed, one second later, by DownloadActivity.refreshSdStatus.
 */
package com.evtelor.video_download;

import android.content.Context;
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
import com.evtelor.base.MyApplication;
import com.evtelor.widget.HorizontalSwipeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoDownloadSecondAdapter extends BaseAdapter implements
		HorizontalSwipeLayout.OnSwipeChangeListener {

	private Context mCtx;
	private LayoutInflater mInflater;
	private ArrayList<VideoDownloadInfo> list = null;
	/**
	 * Rows whose status is not 3, counted during refreshInfo.
	 */
	private int work_count = 0;
	/**
	 * The row whose swipe is currently open, or null; while set, unforced refreshes are skipped.
	 */
	private HorizontalSwipeLayout openingSwipe = null;
	private boolean selectMode = false;
	private VideoDownloadAdapterListener listener;
	/**
	 * Selection is kept by db_id rather than position, so it survives reloads that reorder or
	 * shrink the list.
	 */
	private ArrayList<Long> deleteIdArray = new ArrayList<Long>();
	private long video_id = -1;
	public VideoDownloadDB mDB;

	public VideoDownloadSecondAdapter(Context ctx, long _video_id) {

		mCtx = ctx;
		mDB = new VideoDownloadDB(mCtx).open();
		mInflater = LayoutInflater.from(mCtx);
		list = new ArrayList<VideoDownloadInfo>();
		video_id = _video_id;
		refreshInfo();
	}

	public void refreshInfo() {
		refreshInfo(false);
	}

	/**
	 * force drops the open-swipe record so the reload always runs; callers that change data while
	 * a row is open must pass true.
	 */
	public void refreshInfo(boolean force) {
		if (force) {
			openingSwipe = null;
		}
		if (openingSwipe == null) {
			list.clear();
			work_count = 0;

			ArrayList<VideoDownloadInfo> temp_list = mDB
					.getEpisodeDownloadInfos(video_id);
			// On a null result the list stays cleared, but onWorkCountChange is not called, so the
			// context keeps the previous count.
			if (temp_list == null) {

				this.notifyDataSetChanged();

			} else {
				for (int i = 0; i < temp_list.size(); i++) {
					VideoDownloadInfo temp_info = temp_list.get(i);
					// Example: statuses [0, 2, 3, 1] give three rows and work_count 2.
					if (temp_info.download_status != 0) {
						list.add(temp_info);
						if (temp_info.download_status != 3) {
							work_count++;
						}
					}
				}
				this.notifyDataSetChanged();

				if (mCtx instanceof VideoDownloadAdapterListener) {
					((VideoDownloadAdapterListener) mCtx)
							.onWorkCountChange(work_count);
				}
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
		return position;
	}

	private static class ViewHolder {
		public View front_rl;
		public View back_rl;
		public ImageView epi_img;
		public ImageView pic;
		public ImageView select_img;
		public ImageView pause_img;
		public TextView title;
		public TextView status;
		public TextView progress;
		public TextView del_tv;
		public ProgressBar download_bar;
		public HorizontalSwipeLayout msl;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Rows are recycled, so every state below is set again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_download_swipe,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.msl = (HorizontalSwipeLayout) convertView
					.findViewById(R.id.msl);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.title_tv);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.status_tv);
			viewHolder.progress = (TextView) convertView
					.findViewById(R.id.progress_tv);
			viewHolder.download_bar = (ProgressBar) convertView
					.findViewById(R.id.download_pb);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
			viewHolder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
			viewHolder.front_rl = convertView.findViewById(R.id.front_rl);
			viewHolder.back_rl = convertView.findViewById(R.id.back_rl);
			viewHolder.select_img = (ImageView) convertView
					.findViewById(R.id.select_img);
			viewHolder.pause_img = (ImageView) convertView
					.findViewById(R.id.pause_img);
			viewHolder.epi_img = (ImageView) convertView
					.findViewById(R.id.epi_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final VideoDownloadInfo info = list.get(position);
		viewHolder.title.setText(info.file_name.replace(".uva", ""));
		// The bar uses a 0..500 scale for finer steps; for example, 2500 of 10000 bytes gives 125.
		// With file_size 0 the max is not set here, and progress is just zeroed.
		if (info.file_size != 0) {
			int temp_percent = (int) ((500 * info.download_progress) / info.file_size);
			viewHolder.download_bar.setMax(500);
			viewHolder.download_bar.setProgress(temp_percent);
		} else {
			viewHolder.download_bar.setProgress(0);
		}
		viewHolder.msl.setOnSwipeChangeListener(this);

		// While another row is swiped open, the first touch only closes it and is consumed, so the
		// row's click does not fire.
		viewHolder.front_rl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (openingSwipe != null) {
					openingSwipe.openView(false);
					return true;
				} else {
					return false;
				}
			}
		});

		viewHolder.epi_img.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(
				info.pic_url.replace("https://", "http://"), viewHolder.pic,
				MyApplication.getAdapterOption());
		viewHolder.progress.setText(getProgressString(info));
		// Grey is the default; paused statuses override it with green, and the reset keeps
		// recycled rows from keeping green.
		viewHolder.status.setTextColor(0xff9da1a6);

		// Statuses 3 and 4 bind identically, as do 1 and 2. Other statuses set no click listener
		// or pause icon here.
		switch (info.download_status) {
		case 3:
			viewHolder.status.setText("已暂停");
			viewHolder.status.setTextColor(0xff97c618);
			// Tapping a paused row queues it again via addToDownloadList, but not while selecting.
			viewHolder.front_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectMode == false) {
						VideoDownloadManager manager = new VideoDownloadManager(
								mCtx, list.get(position));
						manager.addToDownloadList();
					}
				}
			});
			viewHolder.pause_img.setVisibility(View.VISIBLE);
			break;
		case 4:
			viewHolder.status.setText("已暂停");
			viewHolder.status.setTextColor(0xff97c618);
			viewHolder.front_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectMode == false) {
						VideoDownloadManager manager = new VideoDownloadManager(
								mCtx, list.get(position));
						manager.addToDownloadList();
					}
				}
			});
			viewHolder.pause_img.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.status.setText("等待缓存");
			// Tapping a waiting or running row stops it.
			viewHolder.front_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectMode == false) {
						VideoDownloadManager manager = new VideoDownloadManager(
								mCtx, list.get(position));
						manager.stopDownload();
					}
				}
			});
			viewHolder.pause_img.setVisibility(View.GONE);
			break;
		case 2:
			// Speed is divided by 1024 and truncated; for example, 153600 becomes "150KB/s".
			int speed = (int) (info.download_speed / 1024);
			viewHolder.status.setText(speed + "KB/s");
			viewHolder.front_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectMode == false) {
						VideoDownloadManager manager = new VideoDownloadManager(
								mCtx, list.get(position));
						manager.stopDownload();
					}
				}
			});
			viewHolder.pause_img.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Delete is only wired outside select mode; in select mode the swipe itself is disabled
		// below.
		if (selectMode == false) {
			viewHolder.del_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoDownloadManager manager = new VideoDownloadManager(
							mCtx, null);
					ArrayList<VideoDownloadInfo> del = new ArrayList<VideoDownloadInfo>();
					del.add(info);

					manager.deleteDownload(del, true);

					// Forced, because the row being deleted is the open swipe and an unforced
					// refresh would be skipped.
					refreshInfo(true);

					// refreshSdStatus runs one second later, on this thread's Looper, after the
					// delete has had time to act.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mCtx instanceof DownloadActivity) {
								((DownloadActivity) mCtx).refreshSdStatus();
							}
						}
					}, 1000);
				}
			});
		}

		if (selectMode) {
			viewHolder.select_img.setVisibility(View.VISIBLE);
			// The checkbox image is derived from deleteIdArray on each bind, so recycled rows show
			// the right state.
			boolean select = deleteIdArray.contains(info.db_id);
			if (select) {
				viewHolder.select_img.setImageDrawable(mCtx.getResources()
						.getDrawable(R.drawable.button_selected));
			} else {
				viewHolder.select_img.setImageDrawable(mCtx.getResources()
						.getDrawable(R.drawable.button_unchecked));
			}

			final ViewHolder holder = viewHolder;
			viewHolder.select_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle updates only this row's image and the count; the list is not
					// refreshed.
					if (deleteIdArray.contains(info.db_id)) {
						deleteIdArray.remove(info.db_id);
						holder.select_img.setImageDrawable(mCtx.getResources()
								.getDrawable(R.drawable.button_unchecked));
					} else {
						deleteIdArray.add(info.db_id);
						holder.select_img.setImageDrawable(mCtx.getResources()
								.getDrawable(R.drawable.button_selected));
					}
					if (listener != null) {
						listener.onSelectCountChange(deleteIdArray.size());
					}
				}
			});
		} else {
			viewHolder.select_img.setVisibility(View.GONE);
		}
		// Swiping is disabled while selecting, so delete buttons cannot be revealed then.
		viewHolder.msl.setSwipeable(!selectMode);
		return convertView;
	}

	/**
	 * Each side is scaled separately. For example, 5242880 of 104857600 bytes is 5120 KB and
	 * 102400 KB, which become "5.0MB/100.0MB".
	 */
	private String getProgressString(VideoDownloadInfo info) {
		float download_size = (float) info.download_progress / 1024;
		float total_size = (float) info.file_size / 1024;
		String download_m = "KB";
		String total_m = "KB";

		if (download_size > 999) {
			download_size = download_size / 1024;
			download_m = "MB";
		}
		if (download_size > 999) {
			download_size = download_size / 1024;
			download_m = "GB";
		}

		if (total_size > 999) {
			total_size = total_size / 1024;
			total_m = "MB";
		}
		if (total_size > 999) {
			total_size = total_size / 1024;
			total_m = "GB";
		}

		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		String p = decimalFormat.format(download_size);
		String t = decimalFormat.format(total_size);

		return p + download_m + "/" + t + total_m;
	}

	public int getListSize() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns the first row with status 2, or else the first row. On an empty list, get(0) throws
	 * IndexOutOfBoundsException, so callers need a non-empty list.
	 */
	public VideoDownloadInfo getDownloadingInfo() {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).download_status == 2) {
				return list.get(i);
			}
		}
		return list.get(0);
	}

	@Override
	public void onSwipeChange(HorizontalSwipeLayout view, boolean open) {
		if (view == openingSwipe && !open) {
			openingSwipe = null;
		}
		if (open) {
			if (openingSwipe != null && view != openingSwipe) {
				openingSwipe.openView(false);
			}
			openingSwipe = view;
		}
	}

	/**
	 * The forced refresh rebinds every row with the new mode; cleanSelect then empties the
	 * selection and refreshes again.
	 */
	public void setSelectMode(boolean mode) {
		selectMode = mode;
		this.refreshInfo(true);
		this.cleanSelect();
	}

	public void setListener(VideoDownloadAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Selects every row currently loaded, then rebinds so all checkboxes show as selected.
	 */
	public void selectAll() {
		deleteIdArray.clear();
		for (int i = 0; i < list.size(); i++) {
			deleteIdArray.add(list.get(i).db_id);
		}
		if (listener != null) {
			listener.onSelectCountChange(deleteIdArray.size());
		}
		refreshInfo(true);
	}

	/**
	 * Reports a count of 0 to the listener even when nothing was selected.
	 */
	public void cleanSelect() {
		deleteIdArray.clear();
		if (listener != null) {
			listener.onSelectCountChange(0);
		}
		refreshInfo(true);
	}

	/**
	 * Only ids still present in the list are deleted; deleteDownload is called even when del is
	 * empty.
	 */
	public void deleteSelect() {
		VideoDownloadManager manager = new VideoDownloadManager(mCtx, null);
		ArrayList<VideoDownloadInfo> del = new ArrayList<VideoDownloadInfo>();
		for (int i = 0; i < list.size(); i++) {
			VideoDownloadInfo temp = list.get(i);
			long id = temp.db_id;
			if (deleteIdArray.contains(id)) {
				del.add(temp);
			}
		}
		manager.deleteDownload(del, true);
		cleanSelect();

		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mCtx instanceof DownloadActivity) {
					((DownloadActivity) mCtx).refreshSdStatus();
				}
			}
		}, 1000);
	}


	/**
	 * onSelectCountChange goes to the listener from setListener, while onWorkCountChange goes only
	 * to the context when it implements this interface.
	 */
	public interface VideoDownloadAdapterListener {
		void onSelectCountChange(int select_count);

		void onWorkCountChange(int work_count);
	}
}

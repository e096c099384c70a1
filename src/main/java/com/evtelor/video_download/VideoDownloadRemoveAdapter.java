/*
 * Lists stored download records for a multi-select delete screen. In offline mode it keeps records
 * with download_status 0; otherwise it keeps every other status. refreshList rebuilds the
 * DeleteListItem rows from the database. getView binds each row and flips its delete_flag on tap,
 * telling the context when it implements AdapterItemSelectListener. Offline thumbnails are pulled
 * from the local file on a shared pool and posted back through a Handler. refreshList, selectAll
 * and removeSelect never call notifyDataSetChanged, so the list view changes only when the caller
 * triggers that.
 */
package com.evtelor.video_download;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloadRemoveAdapter extends BaseAdapter {

	private ArrayList<DeleteListItem> list;
	private ArrayList<VideoDownloadInfo> delete_list;
	private Context mCtx;
	public VideoDownloadDB mDB;
	private LayoutInflater mInflater;
	private boolean is_offline = true;
	/**
	 * Static, so every adapter instance shares one queue of at most six concurrent frame
	 * extractions; extra tasks wait their turn.
	 */
	public static final ExecutorService bitmapThreadPool = Executors
			.newFixedThreadPool(6);

	/**
	 * The offline flag is fixed for the adapter's lifetime and picks which half of the records
	 * refreshList keeps, so the list is loaded before the first getView.
	 */
	public VideoDownloadRemoveAdapter(Context ctx, boolean _is_offline) {
		mCtx = ctx;
		is_offline = _is_offline;
		mInflater = LayoutInflater.from(mCtx);
		mDB = new VideoDownloadDB(mCtx).open();
		list = new ArrayList<DeleteListItem>();
		delete_list = new ArrayList<VideoDownloadInfo>();
		refreshList();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void refreshList() {
		if (list == null) {
			list = new ArrayList<DeleteListItem>();
		}
		list.clear();

		// Example: statuses [0, 2, 0, 3] give two rows in offline mode and two in the other mode;
		// a null or empty result leaves the list empty.
		ArrayList<VideoDownloadInfo> temp_list = mDB.getAllDownloadInfos();
		if (temp_list == null || temp_list.size() == 0) {
		} else {
			for (int i = 0; i < temp_list.size(); i++) {
				VideoDownloadInfo temp_info = temp_list.get(i);
				if (is_offline) {
					if (temp_info.download_status == 0) {
						list.add(new DeleteListItem(temp_info));
					}
				} else {
					if (temp_info.download_status != 0) {
						list.add(new DeleteListItem(temp_info));
					}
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_localvideo,
					parent, false);

			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.choose = (ImageView) convertView.findViewById(R.id.choose);
			holder.play = (ImageView) convertView.findViewById(R.id.play);
			holder.choose_rl = convertView.findViewById(R.id.choose_rl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind hides play and shows the chooser, because rows come from the same layout that
		// may have been used elsewhere.
		holder.play.setVisibility(View.GONE);
		holder.choose_rl.setVisibility(View.VISIBLE);

		final VideoDownloadInfo info = list.get(position).info;
		// Only the display name drops the ".uva" suffix; the stored file_name is unchanged.
		holder.title.setText(info.file_name.replace(".uva", ""));
		holder.size.setText(getSizeStr(info.file_size));
		String duration_str = "";

		if (is_offline) {
			BitmapRunnable task = new BitmapRunnable(info.save_path
					+ info.file_name, holder.pic);
			// Clearing the drawable stops a recycled row from showing the previous video's frame
			// while extraction runs. The tag marks this task as the latest for the ImageView, so
			// an older task that finishes later is ignored.
			holder.pic.setImageDrawable(null);
			holder.pic.setTag(task);
			bitmapThreadPool.execute(task);
		} else {
			// A zero file_size means nothing is known yet and would divide by zero. Otherwise, for
			// example, 2500 of 10000 bytes gives (int)(100.0F * 2500 / 10000) = "已下载25%".
			if (0 == info.file_size) {
				duration_str = "未开始下载";
			} else {
				duration_str = "已下载"
						+ (int) (100.0F * info.download_progress / info.file_size)
						+ "%";
			}

			ImageLoader.getInstance().displayImage(
					info.pic_url.replace("https://", "http://"), holder.pic,
					MyApplication.getAdapterOption());
		}

		holder.duration.setText(duration_str);
		// Flags live in DeleteListItem, not the view, so a recycled row must be reset to this
		// position's state.
		holder.choose.setSelected(list.get(position).delete_flag);
		holder.choose_rl.setClickable(true);
		final ViewHolder holder2 = holder;
		holder.choose_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean is_select = holder2.choose.isSelected();
				// XOR with true flips the flag; the new value is written to both the image and the
				// list item.
				is_select ^= true;
				holder2.choose.setSelected(is_select);
				list.get(position).delete_flag = is_select;
				if (mCtx instanceof AdapterItemSelectListener) {
					((AdapterItemSelectListener) mCtx).onSelectChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Example: 1536000 bytes is 1500 KB, which is over 999, so it becomes 1.46 and gives "1.46MB".
	 * Values between 999 and 1024 KB show as "0.98MB"-style numbers.
	 */
	private String getSizeStr(float size) {
		String unit = "KB";
		size = size / 1024;
		if (size > 999) {
			size = size / 1024;
			unit = "MB";
		}
		if (size > 999) {
			size = size / 1024;
			unit = "GB";
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String p = decimalFormat.format(size);

		return p + unit;
	}

	public void selectAll(boolean select_all) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).delete_flag = select_all;
		}
	}

	public void removeSelect(boolean delete_file) {
		// This local list shadows the field, and the field is left untouched.
		ArrayList<VideoDownloadInfo> delete_list = new ArrayList<VideoDownloadInfo>();
		for (int i = 0; i < list.size(); i++) {
			DeleteListItem temp = list.get(i);
			if (temp.delete_flag) {
				delete_list.add(temp.info);
			}
		}
		// With nothing flagged, no manager is created and the list is not reloaded.
		if (delete_list.size() == 0) {
			return;
		} else {
			VideoDownloadManager manager = new VideoDownloadManager(mCtx, null);
			manager.deleteDownload(delete_list, delete_file);
			// Reloading builds fresh DeleteListItems, so every remaining row comes back unflagged.
			refreshList();
		}
	}

	public int getSelectCount() {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).delete_flag) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Runs on pool threads. A bad path or failed extraction is printed and yields null, and the
	 * retriever is released in every case.
	 */
	public Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap == null)
			return null;
		// keep only the left half of the frame
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2,
				bitmap.getHeight());
	}

	/**
	 * Pairs a record with its checkbox state; the state survives view recycling but not
	 * refreshList.
	 */
	private class DeleteListItem {
		VideoDownloadInfo info = null;
		boolean delete_flag = false;

		public DeleteListItem(VideoDownloadInfo _info) {
			info = _info;
		}
	}

	public interface AdapterItemSelectListener {
		void onSelectChanged();
	};

	private static class ViewHolder {
		public TextView title;
		public TextView size;
		public TextView duration;
		public ImageView pic;
		public ImageView choose;
		public ImageView play;
		public View choose_rl;
	}

	/**
	 * Bound to the Looper of the thread that builds the adapter, which is where the thumbnail
	 * results are posted.
	 */
	final Handler handler = new Handler();

	private class BitmapRunnable implements Runnable {

		private final ImageView imageView;
		private final String path;

		public BitmapRunnable(String path, ImageView imageView) {
			this.imageView = imageView;
			this.path = path;
		}

		@Override
		public void run() {
			final Bitmap bitmap = getVideoThumbnail(path);
			if (bitmap != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// If the row has been rebound to another task since this one started, the
						// bitmap belongs to another position and is dropped.
						if (imageView.getTag() != BitmapRunnable.this) {
							return;
						}
						imageView.setImageBitmap(bitmap);
						Log.e("set bitmap", path);
					}
				});
			}
		}
	}

}

/*
 * Shows finished video downloads in a list backed by VideoDownloadDB, above a summary row for
 * tasks still in progress and a bar of SD card usage. onCreate opens the database, shares it with
 * VideoDownloadCompleteAdapter, registers for the same update broadcast as the download screen and
 * starts VideoDownloadService when it is not running. updateDownloadingInfo reads working,
 * waiting, paused and errored tasks from the database to fill the summary row. It also stores the
 * waiting-plus-working count, which is passed to VideoCacheDownloadActivity when the row is
 * tapped. The database stays open from onCreate until onDestroy.
 */
package com.evtelor.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatia.playerinterface.Utils;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.L;
import com.evtelor.common.SDCardUtils;
import com.evtelor.video_download.VideoDownloadCompleteAdapter;
import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadInfo;
import com.evtelor.video_download.VideoDownloadService;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * this is download complete Activity
 *
 */
@SuppressLint("NewApi")
public class VideoCacheLocalActivity extends BaseActivity implements View.OnClickListener {

	private UpdateReceive receiver = new UpdateReceive();// 接受下载广播
	private VideoDownloadCompleteAdapter adapter;
	/**
	 * Opened in onCreate and closed in onDestroy; the adapter and updateDownloadingInfo both read
	 * through this one connection.
	 */
	private VideoDownloadDB mDB;
	private ImageView delete;
	private ProgressBar sdcard_progress;
	private TextView sdcard_tips;

	private ListView list;
	private View downloading_view;
	private View no_download_view;
	private View back;

	private View line1;
	private TextView progress_tv;
	private TextView download_info_tv;
	private TextView download_info_tv_2;
	private TextView title_tv;

	private ProgressBar download_pb;

	/**
	 * Counts waiting plus working tasks only, leaving out paused and errored ones. It is sent as
	 * count, so the download screen starts in its start-all state when it is 0.
	 */
	private int cachevideo_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videocache_local);
		delete = (ImageView) findViewById(R.id.delete);
		delete.setClickable(true);
		delete.setOnClickListener(this);
		// Hidden until the adapter is found to have rows.
		delete.setEnabled(false);
		delete.setVisibility(View.GONE);
		downloading_view = findViewById(R.id.downloading_view);
		downloading_view.setClickable(true);
		downloading_view.setOnClickListener(this);
		no_download_view = findViewById(R.id.no_download_view);
		no_download_view.setClickable(true);
		no_download_view.setOnClickListener(this);

		back = findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(this);

		line1 = findViewById(R.id.line1);

		mDB = new VideoDownloadDB(this).open();
		download_info_tv = (TextView) findViewById(R.id.download_info_tv);
		download_info_tv_2 = (TextView) findViewById(R.id.download_info_tv_2);

		title_tv = (TextView) findViewById(R.id.title_tv);
		progress_tv = (TextView) findViewById(R.id.progress_tv);

		download_pb = (ProgressBar) findViewById(R.id.download_pb);
		sdcard_progress = (ProgressBar) findViewById(R.id.sdcardprogress);
		sdcard_progress.setIndeterminate(false);
		sdcard_tips = (TextView) findViewById(R.id.sdcard_tips);

		// Card status is read once here and again after each resume through refreshHandler.
		refreshSdStatus(Utils.isMediaMounted(this));

		// 接受完成下载广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evtelor.activity.videocache.update");
		registerReceiver(receiver, intentFilter);

		if (!checkService()) {
			Intent myIntent = new Intent(this, VideoDownloadService.class);
			startService(myIntent);
		}
		list = (ListView) findViewById(R.id.list);
		adapter = new VideoDownloadCompleteAdapter(this, mDB, list);
		list.setAdapter(adapter);
		// The delete button shows only while the finished list has rows; the same check repeats in
		// onResume and on completion broadcasts.
		if (adapter.getCount() != 0) {
			delete.setEnabled(true);
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setEnabled(false);
			delete.setVisibility(View.GONE);
		}
	}

	public void refreshSdStatus(boolean isMounted) {
		if (isMounted) {
			showSdcardCapacity();
		} else {
			showSdcardLost();
		}
	}

	/**
	 * Same gigabyte conversion and percent as the download screen; a zero total gives progress 0
	 * through the NaN cast.
	 */
	private void showSdcardCapacity() {
		float freesize = (float) (SDCardUtils.getFreeSDSize(this) / (1024.0 * 1024 * 1024));
		float totalsize = (float) (SDCardUtils.getSDTotalSize(this) / (1024.0 * 1024 * 1024));
		L.i("freesize" + freesize + "totalsize" + totalsize);
		DecimalFormat df = new DecimalFormat("0.00");
		String freesizestr = df.format(freesize);
		String usedsizestr = df.format(totalsize - freesize);
		int progress = (int) (((totalsize - freesize) / totalsize) * 100);
		sdcard_progress.setProgress(progress);
		sdcard_progress.setVisibility(View.VISIBLE);
		L.i("progress=" + progress);
		sdcard_tips.setVisibility(View.VISIBLE);
		sdcard_tips.setBackground(null);
		sdcard_tips.setText("占用空间：" + usedsizestr + "G,可用空间" + freesizestr + "G");
	}

	private void showSdcardLost() {

		sdcard_tips.setVisibility(View.VISIBLE);
		sdcard_tips.setText("找不到SD卡！");
	}

	@Override
	protected void onResume() {
		// All three summary views are hidden first, and updateDownloadingInfo then shows the ones
		// that apply.
		downloading_view.setVisibility(View.GONE);
		no_download_view.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		updateDownloadingInfo();
		adapter.refreshInfo();
		if (adapter.getCount() != 0) {
			delete.setEnabled(true);
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setEnabled(false);
			delete.setVisibility(View.GONE);
		}
		// One delayed message re-reads the card status 3 s after resuming. The handler does not
		// resend it, and onPause removes it if it is still pending.
		refreshHandler.sendEmptyMessageDelayed(0, 3000);
		super.onResume();
	}

	private class UpdateReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast refreshes the summary row; the finished list and delete button
			// change only when complete is set.
			updateDownloadingInfo();
			Bundle b = intent.getExtras();
			// 弹出下载完成提示
			if (b != null && b.getBoolean("complete", false)) {
				String file_name = b.getString("file_name", "");
				showMyToast(file_name + "下载完成");
				adapter.refreshInfo();
				if (adapter.getCount() != 0) {
					delete.setEnabled(true);
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setEnabled(false);
					delete.setVisibility(View.GONE);
				}
			}

		}
	}

	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshSdStatus(Utils.isMediaMounted(VideoCacheLocalActivity.this));
		};
	};

	@Override
	protected void onDestroy() {

		// 注销广播并关闭数据库
		unregisterReceiver(receiver);
		mDB.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.delete:
			Intent del_intent = new Intent(this, VideoCacheRemoveActivity.class);
			del_intent.putExtra("delete_local", true);
			// Started without a result, unlike the download screen's delete; delete_local true
			// marks this caller, and onResume refreshes the list on return.
			startActivity(del_intent);
			break;
		case R.id.downloading_view:
		// Both rows open the download screen with cachevideo_count as set by the latest
		// updateDownloadingInfo.
		case R.id.no_download_view:
			Intent download_intent = new Intent();
			download_intent.setClass(this, VideoCacheDownloadActivity.class);
			download_intent.putExtra("count", cachevideo_count);
			startActivity(download_intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 检查下载服务是否已经启动。
	 */
	private boolean checkService() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.evtelor.video_download.VideoDownloadService".equals(service.service
					.getClassName()))
				return true;
		}
		return false;
	}

	private void updateDownloadingInfo() {
		VideoDownloadInfo working_info = mDB.getWorkingDownloadInfo();
		ArrayList<VideoDownloadInfo> wait_list = mDB.getAllWaitDownloadInfos();
		ArrayList<VideoDownloadInfo> pause_list = mDB.getAllPauseDownloadInfos();
		ArrayList<VideoDownloadInfo> error_list = mDB.getAllErrorDownloadInfos();
		VideoDownloadInfo display_info = null;
		int count = 0;
		// The first waiting task is shown unless a working task exists, which replaces it below.
		if (wait_list != null && wait_list.size() != 0) {
			display_info = wait_list.get(0);
			count += wait_list.size();
		}
		if (working_info != null) {
			display_info = working_info;
			count++;
		}
		// Worked example: 2 waiting, 1 working, 3 paused and 0 errored give cachevideo_count 3 and
		// a displayed count of 6.
		cachevideo_count = count;
		if (pause_list != null) {
			count += pause_list.size();
		}
		if (error_list != null) {
			count += error_list.size();
		}
		download_info_tv.setText("正在缓存（" + count + "）");
		download_info_tv_2.setText("正在缓存（" + count + "）");
		line1.setVisibility(View.VISIBLE);
		// With only paused or errored tasks, display_info stays null, so the no-download row
		// appears while the count is still non-zero.
		if (display_info == null) {
			no_download_view.setVisibility(View.VISIBLE);
			downloading_view.setVisibility(View.GONE);
		} else {
			no_download_view.setVisibility(View.GONE);
			downloading_view.setVisibility(View.VISIBLE);
			// The .uva suffix is stripped for the title.
			title_tv.setText(display_info.file_name.replace(".uva", ""));
			progress_tv.setText(getProgressString(display_info));
			// A zero file_size skips the bar update, so nothing divides by zero. Otherwise
			// progress is scaled to MAX_PROGRESS, e.g. 300 of 1200 bytes gives 125 of 500.
			if (display_info.file_size != 0) {
				int temp_percent = (int) (MAX_PROGRESS * display_info.download_progress / display_info.file_size);
				download_pb.setMax(MAX_PROGRESS);
				download_pb.setProgress(temp_percent);
			}

		}
		// An empty total hides all summary views, overriding the choice above.
		if (count == 0) {
			downloading_view.setVisibility(View.GONE);
			no_download_view.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes start as KB from bytes and are divided by 1024 each time they exceed 999, at most
	 * twice. For example, 1572864 bytes is 1536 KB, then 1.50 MB, giving something like
	 * 1.50MB/3.00MB. Each side picks its own unit.
	 */
	private String getProgressString(VideoDownloadInfo info) {
		String download_m = "KB";
		String total_m = "KB";
		float download_size = (float) info.download_progress / 1024;
		float total_size = (float) info.file_size / 1024;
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
		DecimalFormat df = new DecimalFormat("0.00");
		String downloadsizestr = df.format(download_size);
		String totalsizestr = df.format(total_size);
		return downloadsizestr + download_m + "/" + totalsizestr + total_m;
	}

	/**
	 * Scale for download_pb; setMax is applied with it each time progress is drawn.
	 */
	final int MAX_PROGRESS = 500;

	@Override
	protected void onPause() {
		// Drops a pending card-status refresh so it does not run while the screen is paused.
		refreshHandler.removeMessages(0);
		super.onPause();
	}
}

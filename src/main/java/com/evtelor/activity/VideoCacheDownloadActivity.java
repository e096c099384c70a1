/*
 * Shows the list of unfinished video downloads, with one toggle that pauses or resumes all of them
 * and a bar of SD card usage. onCreate wires the views, registers a receiver for the update
 * broadcast and starts VideoDownloadService if it is not already running. Each broadcast then
 * makes the adapter reload its rows and re-reads the card status. The adapter reports counts back
 * through onWorkCountChange, which keeps the to_stop_all flag and the toggle's icon and label in
 * step. The delete button opens VideoCacheRemoveActivity for a result that may close this screen.
 */
package com.evtelor.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatia.playerinterface.Utils;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.L;
import com.evtelor.common.SDCardUtils;
import com.evtelor.video_download.VideoDownloadAdapter;
import com.evtelor.video_download.VideoDownloadManager;
import com.evtelor.video_download.VideoDownloadService;

import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class VideoCacheDownloadActivity extends BaseActivity implements View.OnClickListener,
		VideoDownloadAdapter.VideoDownloadAdapterListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private UpdateReceive receiver = new UpdateReceive();
	private VideoDownloadAdapter download_adapter;
	/**
	 * True when the toggle shows its pause state, so a click pauses every task; false when it
	 * shows the start state. It is set from the launch count, from onWorkCountChange and after
	 * each start or pause.
	 */
	private boolean to_stop_all = true;
	/**
	 * Set while the list is moving; the receiver skips refreshes until the list is idle again.
	 */
	private boolean is_list_scroll = false;

	private ListView downloading_lv;

	private View back;
	private View delete;
	private ImageView all_toggle_img;
	private TextView all_toggle_tv;
	private ProgressBar sdcard_progress;
	private TextView sdcard_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videocache_download);
		getWindow().setFlags(LayoutParams.FLAG_HARDWARE_ACCELERATED,
				LayoutParams.FLAG_HARDWARE_ACCELERATED);
		back = findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(this);
		delete = findViewById(R.id.delete);
		delete.setClickable(true);
		delete.setOnClickListener(this);
		all_toggle_img = (ImageView) findViewById(R.id.all_toggle_img);
		all_toggle_img.setClickable(true);
		all_toggle_img.setOnClickListener(this);
		all_toggle_tv = (TextView) findViewById(R.id.all_toggle_tv);

		sdcard_progress = (ProgressBar) findViewById(R.id.sdcardprogress);
		sdcard_progress.setIndeterminate(false);
		sdcard_tips = (TextView) findViewById(R.id.sdcard_tips);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evtelor.activity.videocache.update");
		registerReceiver(receiver, intentFilter);

		// Starts the download service only when the running-service scan does not find it.
		if (!checkService()) {
			Intent myIntent = new Intent(this, VideoDownloadService.class);
			startService(myIntent);
		}
		int count = 0;
		// With no extras, getExtras() returns null and the lookup throws; the catch leaves count
		// at 0, so the toggle starts in the start-all state.
		try {
			count = getIntent().getExtras().getInt("count", 0);
		} catch (Exception e) {

		}
		// A caller count of 0 switches the toggle to its start-all look before the adapter reports
		// anything.
		if (count == 0) {
			to_stop_all = false;
			all_toggle_img.setImageDrawable(getResources().getDrawable(
					R.drawable.download_play));
			all_toggle_tv.setText(getString(R.string.startAll));
		}

		downloading_lv = (ListView) findViewById(R.id.downloading_lv);
		// The adapter is given this activity, which also implements VideoDownloadAdapterListener
		// for its callbacks.
		download_adapter = new VideoDownloadAdapter(this, downloading_lv);
		downloading_lv.setAdapter(download_adapter);

		downloading_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Refreshing here catches up on broadcasts ignored during the scroll.
				if (scrollState == SCROLL_STATE_IDLE) {
					is_list_scroll = false;
					download_adapter.refreshInfo();
				} else {
					is_list_scroll = true;
				}
				Log.e("SCROLL", scrollState + "");
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSdStatus(Utils.isMediaMounted(this));
		// Rows are reloaded on every return to the screen, and an empty list closes the activity.
		download_adapter.refreshInfo();
		if (download_adapter.getCount() == 0) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.delete:
			Intent intent = new Intent(this, VideoCacheRemoveActivity.class);
			intent.putExtra("delete_local", false);
			// Request code 0 is the one onActivityResult checks; delete_local false sets this
			// caller apart from VideoCacheLocalActivity, which passes true.
			startActivityForResult(intent, 0);
			break;
		case R.id.all_toggle_img:
			toggleAllDownload();
			break;

		default:
			break;
		}
	}

	/**
	 * Shared by onResume and the receiver; picks either the capacity bar or the missing-card text.
	 */
	public void refreshSdStatus(boolean isMounted) {
		if (isMounted) {
			showSdcardCapacity();
		} else {
			showSdcardLost();
		}
	}

	private void showSdcardCapacity() {
		// Bytes are divided by 1024^3 to get gigabytes, e.g. 16106127360 bytes gives 15.00.
		float freesize = (float) (SDCardUtils.getFreeSDSize(this) / (1024.0 * 1024 * 1024));
		float totalsize = (float) (SDCardUtils.getSDTotalSize(this) / (1024.0 * 1024 * 1024));
		L.i("freesize" + freesize + "totalsize" + totalsize);
		DecimalFormat df = new DecimalFormat("0.00");
		String freesizestr = df.format(freesize);
		String usedsizestr = df.format(totalsize - freesize);
		// Used share as a whole percent: 12 G used of 16 G gives 75. A zero total yields NaN,
		// which the int cast turns into 0.
		int progress = (int) (((totalsize - freesize) / totalsize) * 100);
		sdcard_progress.setProgress(progress);
		sdcard_progress.setVisibility(View.VISIBLE);
		L.i("progress=" + progress);
		sdcard_tips.setVisibility(View.VISIBLE);
		sdcard_tips.setBackground(null);
		sdcard_tips.setText("占用空间：" + usedsizestr + "G,可用空间" + freesizestr + "G");
	}

	/**
	 * Only the tip text changes here; the progress bar keeps whatever it last showed.
	 */
	private void showSdcardLost() {

		sdcard_tips.setVisibility(View.VISIBLE);
		sdcard_tips.setText("找不到SD卡！");
	}

	@Override
	public void onWorkCountChange(int count) {
		if (count == 0) {
			all_toggle_img.setImageDrawable(getResources().getDrawable(
					R.drawable.download_play));
			all_toggle_tv.setText(getString(R.string.startAll));
			to_stop_all = false;
		} else {
			all_toggle_img.setImageDrawable(getResources().getDrawable(
					R.drawable.download_pause));
			all_toggle_tv.setText(getString(R.string.stopAll));

			to_stop_all = true;
		}
	}

	@Override
	public void onSelectCountChange(int count) {

	}

	@Override
	protected void onDestroy() {
		// The adapter's database is closed after unregistering; mDB may be null, hence the check.
		unregisterReceiver(receiver);
		if (download_adapter.mDB != null) {
			download_adapter.mDB.close();
		}
		super.onDestroy();
	}

	private class UpdateReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive mid-scroll are dropped, not queued; the idle-scroll refresh
			// makes up for them.
			if (!is_list_scroll && download_adapter != null) {
				download_adapter.refreshInfo();// 刷新任务
				// 弹出下载完成提示
				Bundle b = intent.getExtras();
				// A broadcast with complete set also shows a toast naming file_name, or an empty
				// name when that extra is missing.
				if (b != null && b.getBoolean("complete")) {
					String file_name = b.getString("file_name", "");
					showMyToast(file_name + "下载完成");
				}
				refreshSdStatus(Utils.isMediaMounted(VideoCacheDownloadActivity.this));
			}
		}
	}

	/**
	 * 检查下载服务是否已经启动。
	 */
	private boolean checkService() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lifts the cap on how many running services are returned, so the full
		// class name is matched against all of them.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.evtelor.video_download.VideoDownloadService".equals(service.service
					.getClassName()))
				return true;
		}
		return false;
	}

	private void toggleAllDownload() {
		// Pausing needs no network check; starting depends on the connection type.
		if (to_stop_all) {
			stopAllDownload();
		} else {
			int net = VideoDownloadManager.getNetStatus(this);
			switch (net) {
			// No network shows a toast, mobile data asks first via showNetCheckDlg, and Wi-Fi
			// starts at once; any other status does nothing.
			case VideoDownloadManager.NET_STATUS_INVALID:
				showMyToast("网络连接无效,请检查网络");
				break;
			case VideoDownloadManager.NET_STATUS_MOBILE:
				showNetCheckDlg();
				break;
			case VideoDownloadManager.NET_STATUS_WIFI:
				startAllDownload();
				break;
			default:
				break;
			}
		}
	}

	private void startAllDownload() {
		// A new manager is made per call with a null second argument, and the UI state is set
		// right after startAll returns.
		VideoDownloadManager manager = new VideoDownloadManager(this, null);
		manager.startAll();
		all_toggle_img.setImageDrawable(getResources().getDrawable(
				R.drawable.download_pause));
		all_toggle_tv.setText(getString(R.string.stopAll));
		to_stop_all = true;
		// The toggle stays unclickable for about 500 ms. A background thread sleeps, then posts
		// back to the view, so re-enabling happens on the UI thread.
		all_toggle_img.setClickable(false);
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {

				try {
					Thread.currentThread().sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				all_toggle_img.post(new Runnable() {
					@Override
					public void run() {
						all_toggle_img.setClickable(true);
					}
				});

			}
		}).start();

	}

	private void stopAllDownload() {
		VideoDownloadManager manager = new VideoDownloadManager(this, null);
		manager.pauseAll();
		all_toggle_img.setImageDrawable(getResources().getDrawable(
				R.drawable.download_play));
		all_toggle_tv.setText(getString(R.string.startAll));
		to_stop_all = false;
	}

	private void showNetCheckDlg() {
		// Shown only when starting on mobile data: confirm starts all and dismisses, while cancel
		// or a touch outside only dismisses.
		final Dialog dlg = new Dialog(this, R.style.exitdgnew);
		dlg.setContentView(R.layout.dialog_downloadcheck);

		dlg.setCanceledOnTouchOutside(true);

		dlg.show();
		View positive_btn = dlg.findViewById(R.id.send);

		View negative_btn = dlg.findViewById(R.id.cancle);

		negative_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});

		positive_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAllDownload();
				dlg.dismiss();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求吗来区别
		switch (requestCode) {
		case 0:
			if (RESULT_OK == resultCode) {
				try {
					// Reached only for request code 0 with RESULT_OK. A null data intent or
					// missing extras throws into the catch and the screen stays open; delete_all
					// true closes it.
					boolean delete_all = data.getExtras().getBoolean("delete_all");
					if (delete_all) {
						finish();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			break;
		}

	}

}

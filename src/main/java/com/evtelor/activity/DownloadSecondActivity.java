/*
 * Lists the in-progress downloads of one video, chosen by the video_id extra, and lets the user
 * start or pause all of them, or select and delete entries. The adapter holds the database
 * connection, which this activity closes through adapter.mDB in onDestroy. While resumed, a
 * receiver for the videocache update broadcast refreshes the list unless the user is scrolling,
 * and shows a toast with the file name when a broadcast marks a download complete. Starting all
 * checks the network first: Wi-Fi starts at once, mobile data asks for confirmation in a dialog,
 * and an invalid connection only shows a message.
 */
package com.evtelor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.video_download.VideoDownloadManager;
import com.evtelor.video_download.VideoDownloadSecondAdapter;
import com.evtelor.video_download.VideoDownloadService;

public class DownloadSecondActivity extends BaseActivity implements
		OnClickListener, VideoDownloadSecondAdapter.VideoDownloadAdapterListener {

	private ListView list;
	private VideoDownloadSecondAdapter adapter;
	/**
	 * Stays -1 only if reading the extras throws; in that case no adapter is created and the list
	 * stays empty.
	 */
	private long video_id = -1;
	private TextView select_tv;
	private TextView edit_tv;

	private UpdateReceive receiver = new UpdateReceive();
	/**
	 * Written by the scroll listener and read by the receiver, which skips refreshes while it is
	 * true.
	 */
	private boolean is_list_scroll = false;
	private boolean select_mode = false;
	private View purse_rl;
	private View button_rl;
	private TextView delete_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download_second);

		list = (ListView) findViewById(R.id.list);

		findViewById(R.id.back_img).setOnClickListener(this);

		edit_tv = (TextView) findViewById(R.id.edit_tv);
		edit_tv.setOnClickListener(this);

		button_rl = findViewById(R.id.button_rl);
		purse_rl = findViewById(R.id.purse_rl);

		findViewById(R.id.start_all_btn).setOnClickListener(this);
		findViewById(R.id.stop_all_btn).setOnClickListener(this);

		delete_tv = (TextView) findViewById(R.id.delete_tv);
		delete_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (adapter != null) {
					adapter.deleteSelect();
				}
			}
		});

		select_tv = (TextView) findViewById(R.id.select_tv);
		// Initial handler before any selection change; onSelectCountChange later replaces it with
		// select-all or clear-all depending on the count.
		select_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.selectAll();

			}
		});

		// 获取上级参数
		Bundle extras = getIntent().getExtras();
		try {
			video_id = extras.getLong("video_id");
		} catch (Exception e) {

		}

		// Any state other than idle, including touch scrolling and flinging, counts as scrolling.
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					is_list_scroll = false;
				} else {
					is_list_scroll = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		if (-1 != video_id) {
			adapter = new VideoDownloadSecondAdapter(this, video_id);
			adapter.setListener(this);
			list.setAdapter(adapter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// The database connection belongs to the adapter, so it is closed through the
			// adapter's field rather than one held by this activity.
			adapter.mDB.close();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.back_img: {
			finish();
			break;
		}
		case R.id.edit_tv: {
			togglerSelectMode();
			break;
		}

		case R.id.start_all_btn: {

			// Start and stop do nothing when the list is empty; otherwise the list is refreshed
			// before the manager is called with video_id.
			if (adapter.getListSize() != 0) {
				adapter.refreshInfo(true);
				startAllDownload();
			}
			break;
		}

		case R.id.stop_all_btn: {

			if (adapter.getListSize() != 0) {
				adapter.refreshInfo(true);
				stopAllDownload();
			}
			break;
		}
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {

		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evtelor.activity.videocache.update");
		registerReceiver(receiver, intentFilter);

		if (adapter != null) {
			adapter.refreshInfo(true);
		}
	}

	private class UpdateReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 有滚动操作是不刷新
			if (is_list_scroll) {
				return;
			}

			// The adapter is null when video_id was never read, leaving nothing to refresh.
			if (adapter == null) {
				return;
			}

			adapter.refreshInfo();

			Bundle extras = intent.getExtras();
			if (null != extras) {

				// If a complete broadcast has no file_name, the name defaults to empty and the
				// toast shows only the suffix.
				if (extras.getBoolean("complete", false)) {
					String file_name = extras.getString("file_name", "");
					showMyToast(file_name + "下载完成");
				}
			}
		}

	}

	/**
	 * Changes in the number of running downloads are ignored on this screen.
	 */
	@Override
	public void onWorkCountChange(int count) {
	}

	@Override
	public void onSelectCountChange(int count) {

		delete_tv.setText("删除（" + count + "）");

		// Example: with 3 entries, a count of 3 turns the button into clear-all; an empty list
		// with count 0 keeps select-all because of the second check.
		if (count == adapter.getListSize() && adapter.getListSize() != 0) {

			select_tv.setText("取消全选");
			select_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					adapter.cleanSelect();
				}
			});

		} else {

			select_tv.setText("全选");
			select_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					adapter.selectAll();
				}
			});

		}

	}

	private void togglerSelectMode() {
		select_mode = !select_mode;
		if (select_mode) {
			button_rl.setVisibility(View.VISIBLE);
			purse_rl.setVisibility(View.GONE);
			adapter.setSelectMode(select_mode);
			edit_tv.setText("取消");
		} else {
			button_rl.setVisibility(View.GONE);
			purse_rl.setVisibility(View.VISIBLE);
			adapter.setSelectMode(select_mode);
			edit_tv.setText("编辑");
		}
	}

	private void stopAllDownload() {
		// A new manager is built for each action, with null as its second argument.
		VideoDownloadManager dm = new VideoDownloadManager(this, null);
		dm.pauseEpisode(video_id);
	}

	private void startAllDownload() {
		int netStatus = VideoDownloadManager.getNetStatus(this);
		// Status values other than the three handled cases fall through with no action and no
		// message.
		switch (netStatus) {
		case VideoDownloadManager.NET_STATUS_INVALID:
			showMyToast("网络连接无效,请检查网络");
			break;
		case VideoDownloadManager.NET_STATUS_MOBILE: // mobile network, ask before downloading
			showNetCheckDlg();
			break;
		case VideoDownloadManager.NET_STATUS_WIFI:
			VideoDownloadManager dm = new VideoDownloadManager(this, null);
			dm.startEpisode(video_id);

			// The start button is disabled for about 500 ms, so repeated taps in that window are
			// ignored; the background thread sleeps, then posts the re-enable to the UI thread,
			// because views may only be changed there.
			findViewById(R.id.start_all_btn).setClickable(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					findViewById(R.id.start_all_btn).post(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.start_all_btn).setClickable(true);
						}
					});
				}
			}).start();
			break;
		}
	}

	private void showNetCheckDlg() {

		final Dialog dlg = new Dialog(this, R.style.exitdgnew);
		dlg.setContentView(R.layout.dialog_downloadcheck);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		View positive_btn = dlg.findViewById(R.id.send);
		View negative_btn = dlg.findViewById(R.id.cancle);

		// Cancel, like tapping outside the dialog, only dismisses it and starts nothing.
		negative_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dlg.dismiss();
			}
		});

		positive_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Sets the static permission flag on the service for mobile data, which stays set
				// after the dialog closes, then starts downloads exactly as the Wi-Fi branch does.
				VideoDownloadService.allow_use_mobile_net = true;
				VideoDownloadManager dm = new VideoDownloadManager(
						DownloadSecondActivity.this, null);
				dm.startEpisode(video_id);

				findViewById(R.id.start_all_btn).setClickable(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						findViewById(R.id.start_all_btn).post(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.start_all_btn).setClickable(true);
							}
						});
					}
				}).start();
				dlg.dismiss();
			}
		});
	}

}

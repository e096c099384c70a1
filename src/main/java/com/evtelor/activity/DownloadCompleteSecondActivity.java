/*
 * Shows the finished downloads of one video, chosen by the video_id extra, and lets the user
 * select and delete them. The activity opens its own VideoDownloadDB, passes it to the list
 * adapter and closes it in onDestroy. While resumed, it listens for the videocache update
 * broadcast: every broadcast recomputes the storage label, and only broadcasts marked complete
 * reload the list. The adapter reports selection changes through onSelectCountChange, which
 * rewrites the delete count and switches the select button between select-all and clear-all.
 */
package com.evtelor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.L;
import com.evtelor.common.SDCardUtils;
import com.evtelor.video_download.VideoDownloadCompleteSecondAdapter;
import com.evtelor.video_download.VideoDownloadDB;

import java.text.DecimalFormat;

public class DownloadCompleteSecondActivity extends BaseActivity implements
		OnClickListener, VideoDownloadCompleteSecondAdapter.VideoDownloadCompleteAdapterListener {

	private ListView list;
	private VideoDownloadCompleteSecondAdapter adapter;
	private VideoDownloadDB mDB;
	/**
	 * Stays -1 only if reading the extras throws, as when the intent has no extras at all; a
	 * bundle without the key yields 0 instead.
	 */
	private long video_id = -1;
	private TextView edit_tv;
	/**
	 * Edit mode flag, flipped by the edit button and passed on to the adapter on every toggle.
	 */
	private boolean select_mode = false;
	private TextView space_tv;
	private UpdateReceive receiver = new UpdateReceive();
	private View space_rl;
	private View button_rl;
	private TextView delete_tv;
	private TextView select_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download_complete_second);

		list = (ListView) findViewById(R.id.list);

		findViewById(R.id.back_img).setOnClickListener(this);

		space_tv = (TextView) findViewById(R.id.space_tv);
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		edit_tv.setOnClickListener(this);
		button_rl = findViewById(R.id.button_rl);
		space_rl = findViewById(R.id.space_rl);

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

		// 获取上级参数
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent has no extras; the resulting exception is
		// swallowed and video_id keeps -1, so no adapter is created below.
		try {
			video_id = extras.getLong("video_id");
		} catch (Exception e) {

		}

		// The adapter reads from this same open instance, which is closed in onDestroy.
		mDB = new VideoDownloadDB(this).open();

		if (-1 != video_id) {
			adapter = new VideoDownloadCompleteSecondAdapter(this, mDB, video_id);
			adapter.setListener(this);
			list.setAdapter(adapter);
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

			toggleSelectMode();
			break;
		}

		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evtelor.activity.videocache.update");
		// Registration here is paired with unregistration in onPause, keeping the receiver
		// registered only while resumed; unregistering a receiver that is not registered throws.
		registerReceiver(receiver, intentFilter);

		if (adapter != null) {
			adapter.refreshInfo(true);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		unregisterReceiver(receiver);
	}

	private class UpdateReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Storage figures are refreshed on every update broadcast, while the list is reloaded
			// only when the extras carry complete=true.
			refreshSdStatus(true);

			Bundle extras = intent.getExtras();

			if (null != extras) {

				if (extras.getBoolean("complete", false)) {

					adapter.refreshInfo(true);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		mDB.close();
	}

	@Override
	public void onSelectCountChange(int count) {

		delete_tv.setText("删除（" + count + "）");

		// Example: with 4 items, a count of 4 turns the button into clear-all; with an empty list
		// a count of 0 keeps select-all because of the second check.
		if (count == adapter.getCount() && adapter.getCount() != 0) {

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

	public void refreshSdStatus(boolean ready) {

		// 刷新SD剩余空间
		if (ready) {
			showSdcardCapacity();
		} else {
			showSdcardLost();
		}
	}

	private void showSdcardCapacity() {

		// Both sizes are divided by 2^30 before formatting; for example, scaled values of free
		// 12.5 and total 32 print as used 19.50 and free 12.50, always with two decimals.
		float freesize = (float) (SDCardUtils.getFreeSDSize(this) / 1073741824.0D);
		float totalsize = (float) (SDCardUtils.getSDTotalSize(this) / 1073741824.0D);

		L.i("freesize" + freesize + "totalsize" + totalsize);

		DecimalFormat df = new DecimalFormat("0.00");
		String strFreesize = df.format(freesize);// 格式化后的容量数据
		String strUsedsize = df.format(totalsize - freesize);

		space_tv.setText("已用" + strUsedsize + "G,剩余" + strFreesize + "G可用");
	}

	private void showSdcardLost() {

		space_tv.setText("找不到SD卡！");
	}

	public void toggleSelectMode() {

		// Flips the mode, informs the adapter, then swaps the storage bar for the delete and
		// select buttons and relabels the edit button.
		this.select_mode = !this.select_mode;

		adapter.setSelectMode(this.select_mode);

		if (this.select_mode) {

			space_rl.setVisibility(View.GONE);
			button_rl.setVisibility(View.VISIBLE);
			edit_tv.setText("取消");
		} else {
			space_rl.setVisibility(View.VISIBLE);
			button_rl.setVisibility(View.GONE);
			edit_tv.setText("编辑");
		}
	}
}

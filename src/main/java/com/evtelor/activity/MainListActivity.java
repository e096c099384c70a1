/*
 * Shows the stored video list in a swipe-menu RecyclerView, with a normal mode and a delete mode
 * in which items are selected and removed. The first onResume, and each pull-to-refresh, asks
 * MediaScanner for the list. Results come back through the MediaQueryListener callbacks and are
 * applied on the UI thread. refresh swaps the adapter data, and invalidateMenu then brings the
 * header buttons in line with the adapter's mode and data. The edit, select-all and delete buttons
 * and the confirm dialog drive the adapter's selection and deletion. FolderListActivity can return
 * a new list that replaces the adapter data.
 */
package com.evtelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelor.R;
import com.evtelor.adapter.MainListAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.cache.DiskLruCacheManager;
import com.evtelor.common.L;
import com.evtelor.common.MediaQueryListener;
import com.evtelor.common.MediaScanner;
import com.evtelor.db.DBManager;
import com.evtelor.db.MainListItem;
import com.evtelor.db.PlayRecord;
import com.evtelor.entity.Folder;
import com.evtelor.widget.AlertDialog;

import java.util.ArrayList;

import superlibrary.adapter.SuperBaseAdapter;
import superlibrary.recycleview.SuperRecyclerView;
import superlibrary.recycleview.swipemenu.SuperSwipeMenuRecyclerView;

/**
 * The activity is itself the callback for scan completion, media query results, header clicks and
 * the recycler view's refresh and load-more events.
 */
@SuppressLint("NewApi")
public class MainListActivity extends BaseActivity implements MediaScannerConnection.OnScanCompletedListener, MediaQueryListener, View.OnClickListener, SuperRecyclerView.LoadingListener {
	private static final String TAG = "MainListActivity";
	private static final int SELECT_MODE_ALL = 1;
	private static final int SELECT_MODE_NONE = 2;
	/**
	 * Holds at most one toast, because showToast cancels the previous one before creating the
	 * next.
	 */
	private Toast mToast;
	private MediaScannerConnection mMediaScannerConnection;
	private ImageView back;
	private TextView add;
	private TextView delete;
	private TextView edit;
	private TextView allchoose;
	private View empty;
	private View editvideo;
	private int mDeleteSelectedMode = SELECT_MODE_NONE;
	private MainListAdapter mAdapter;
	/**
	 * Makes onResume query only once; after that, new lists come from pull-to-refresh, scan
	 * completion or the FolderListActivity result.
	 */
	private boolean isFirstQuery = true;
	private boolean isCanStartFolderListActivity = true;
	private SuperSwipeMenuRecyclerView superSwipeMenuRecyclerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_list);
		DiskLruCacheManager.init(getApplicationContext());
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		add=(TextView) findViewById(R.id.add);
		add.setOnClickListener(this);
		delete=(TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		allchoose=(TextView) findViewById(R.id.allchoose);
		allchoose.setOnClickListener(this);
		edit= (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(this);
		empty=findViewById(R.id.empty);
		editvideo=findViewById(R.id.editvideo);

		// initView must run before initAdapter, because initAdapter calls setAdapter on the
		// recycler view that initView looks up; the reverse order would dereference a null field.
		initView();
		initAdapter();
		// The adapter receives the select-all and delete views; onClick also writes their labels.
		mAdapter.allchoose=allchoose;
		mAdapter.deletenumber=delete;
		// A first-run flag in the "3DVideo_common" preferences makes sure the default auto-scan
		// folders are seeded into the database only once; apply then stores false asynchronously.
		SharedPreferences sp = getSharedPreferences("3DVideo_common", Context.MODE_PRIVATE);
		boolean isFirst=sp.getBoolean("isFirst", true);
		if(isFirst){
			DBManager.initDefaultAutoScanFolder(this);//初始化默认扫描的数据库
			SharedPreferences.Editor et = sp.edit();
			et.putBoolean("isFirst",false);
			et.apply();
		}
	}

	private void initView() {
		superSwipeMenuRecyclerView = (SuperSwipeMenuRecyclerView) findViewById(R.id.super_swipemenu_recycle_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		superSwipeMenuRecyclerView.setLayoutManager(layoutManager);
		superSwipeMenuRecyclerView.setRefreshEnabled(true);
		superSwipeMenuRecyclerView.setLoadingListener(this);
		superSwipeMenuRecyclerView.setSwipeDirection(1);
	}

	private void initAdapter() {
		// Created with no data; the list is filled later through changeData.
		mAdapter = new MainListAdapter(this,null);
		mAdapter.setOnItemChildClickListener(new SuperBaseAdapter.OnRecyclerViewItemChildClickListener() {
			@Override
			public void onItemChildClick(SuperBaseAdapter adapter, View view, int position) {
				switch (view.getId()) {
					// The item is read at position and recorded in mDeletedMap before deleteData
					// runs, since position refers to the data as it is before removal. If the list
					// is then empty, the edit button is hidden and the adapter goes back to normal
					// mode.
					case R.id.btDelete:
						L.e("position=" + position + "mAdapter.mData.size()=" + mAdapter.mData.size());
						mAdapter.mDeletedMap.put(mAdapter.mData.get(position), true);
						mAdapter.deleteData(position);
						if (mAdapter.mData == null || mAdapter.mData.size() == 0) {
							edit.setVisibility(View.GONE);
							mAdapter.setMode(MainListAdapter.VIEW_MODE_NORMAL);
						}
						break;
				}
			}
		});
		superSwipeMenuRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isFirstQuery){
			MediaScanner.queryVideoData(this, this, false);
		}
		isFirstQuery = false;
	}

	private void scanVideo(){
		String[] folders = DBManager.getAllAutoScanFolder(this);
		if (folders.length > 0){
		}
		// The query result arrives in onMainListQueryComplete, which also ends the refresh
		// spinner.
		MediaScanner.queryVideoData(this , this , false);//从数据库获取视频列表
	}

	@Override
	public void onScanCompleted(String s , Uri uri) {
		L.i("onScanCompleted s =" + s + ", uri =" + uri);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MediaScanner.queryVideoData(MainListActivity.this , MainListActivity.this , false);
			}
		});
	}

	@Override
	public void onMainListQueryComplete(ArrayList<MainListItem> list , final boolean isManualQuery) {
		L.i("onMainListQueryComplete size =" + list.size());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("way", "onMainListQueryComplete size="+list.size());
				if (list == null || list.size() == 0) {
					edit.setVisibility(View.GONE);
					if(mAdapter.isViewModeNormal()){
						empty.setVisibility(View.VISIBLE);
					}else{
						empty.setVisibility(View.GONE);
					}

				}else{
					empty.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
					editvideo.setVisibility(View.GONE);
					refresh(list , isManualQuery);
				}
				superSwipeMenuRecyclerView.completeRefresh();
			}
		});

	}

	@Override
	public void onFolderQueryComplete(ArrayList<Folder.DataEntityFolder> list , boolean isManualQuery) {
		L.i("onFolderQueryComplete size =" + list.size());

	}

	@Override
	public void onFileListQueryComplete(ArrayList<MainListItem> list , boolean isManualQuery) {
		L.i("onFileListQueryComplete size =" + list.size());

	}

	@Override
	public void onHistoryVideoQueryComplete(ArrayList<PlayRecord> list , boolean isManualQuery) {
	}

	/**
	 * Swaps the adapter data first, so that invalidateMenu sees the new size when it decides
	 * visibility.
	 */
	private void refresh(ArrayList<MainListItem> list, final boolean isManualQuery) {

		mAdapter.changeData(list);

		invalidateMenu();
	}


	@Override
	protected void onStop() {

		MediaScanner.clear(mMediaScannerConnection);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Shared DBManager and MediaScanner state is torn down before the base class finishes
		// destruction.
		DBManager.clear();
		MediaScanner.destroy();
		super.onDestroy();
	}


	@Override
	public void invalidateOptionsMenu() {

		invalidateMenu();
	}

	/**
	 * The view mode first sets the edit label ("编辑" in normal mode, "取消" in delete mode) and
	 * toggles add and editvideo. Data emptiness then overrides that: an empty list hides edit and
	 * editvideo in either mode and shows the placeholder only in normal mode.
	 */
	private void invalidateMenu(){
		if (mAdapter.isViewModeNormal()) {
			edit.setText("编辑");
			add.setVisibility(View.VISIBLE);
			editvideo.setVisibility(View.GONE);
		} else if (mAdapter.isViewModeDelete()) {
			edit.setText("取消");
			add.setVisibility(View.GONE);
			editvideo.setVisibility(View.VISIBLE);

		}

		if (mAdapter.mData == null || mAdapter.mData.size() == 0) {
			edit.setVisibility(View.GONE);
			editvideo.setVisibility(View.GONE);
			if(mAdapter.isViewModeNormal()){
				empty.setVisibility(View.VISIBLE);
			}else{
				empty.setVisibility(View.GONE);
			}
		} else {
			edit.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				doDeleteBack();
				break;
			case R.id.delete:
				// The dialog opens only when at least one item is selected.
				int count = mAdapter.selectCount();
				if(count > 0){
					showDeleteConfirmDialog(count);
				}
				break;
			case R.id.allchoose:
				// The toggle reads the button's own label. Selecting all switches it to "取消全选" and
				// shows the mDeletedMap entry count on delete, for example "删除(3)" for three
				// entries. Unselecting restores both labels.
				if(allchoose.getText().toString().trim().equalsIgnoreCase("全选")){
					mAdapter.selectAll();
					allchoose.setText("取消全选");
					delete.setText("删除("+mAdapter.mDeletedMap.entrySet().size()+")");
				}else{
					mAdapter.unSelectAll();
					allchoose.setText("全选");
					delete.setText("删除");
				}
				break;
			case R.id.add:
				Intent it1 = new Intent(this,FolderListActivity.class);
				// Request code 1000 is the one that onActivityResult matches.
				startActivityForResult(it1,1000);
				break;
			case R.id.edit:
				if(mAdapter.mViewMode == MainListAdapter.VIEW_MODE_NORMAL){
					mAdapter.changeViewMode(MainListAdapter.VIEW_MODE_DELETE);
					invalidateOptionsMenu();
				}else{
					// Leaving delete mode with an empty list shows the toast and returns, so the
					// mode stays delete.
					if (mAdapter.mData.size() == 0) {
						showNoneToast();
						return;
					}
					mAdapter.changeViewMode(MainListAdapter.VIEW_MODE_NORMAL);
					invalidateOptionsMenu();
				}

				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1000 with the custom result code 100 is handled. The "video_list" extra
		// replaces the adapter data, and the placeholder is hidden only when the list has items.
		if(requestCode==1000){
			if(resultCode==100){
				ArrayList<MainListItem> mMainList = data.getParcelableArrayListExtra("video_list");
				L.i("size"+(mMainList==null? "null":mMainList.size()));
				if (null != mMainList && mMainList.size() > 0) {
					empty.setVisibility(View.GONE);
				}
				mAdapter.changeData(mMainList);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh re-runs the media query through scanVideo.
		scanVideo();

	}

	@Override
	public void onLoadMore() {
		// There is no paging here; load-more just ends the recycler view's refresh state.
		superSwipeMenuRecyclerView.completeRefresh();
	}

	private void showToast(String text){
		cancelToast();
		mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		mToast.show();
	}

	private void cancelToast(){
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * Pending cancel messages are removed before a new one is posted, so repeated taps restart the
	 * 1000 ms timer instead of stacking cancels.
	 */
	public void showNoneToast() {
		showToast("列表为空");
		mUIHandler.removeMessages(MSG_CANCEL_TOAST);
		Message delayMsg = mUIHandler.obtainMessage(MSG_CANCEL_TOAST);
		mUIHandler.sendMessageDelayed(delayMsg , 1000);
	}


	static final int MSG_CANCEL_TOAST = 1;
	/**
	 * Created by the field initializer, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	private UIHandler mUIHandler = new UIHandler(this);

	/**
	 * Handles only MSG_CANCEL_TOAST, which cancels the activity's current toast.
	 */
	private static class UIHandler extends Handler {

		private MainListActivity mainListActivity;

		public UIHandler(MainListActivity mainListActivity){
			this.mainListActivity = mainListActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CANCEL_TOAST:
					mainListActivity.cancelToast();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * In normal mode this leaves the screen; in delete mode it only returns to normal mode and
	 * resyncs the header.
	 */
	public void doDeleteBack(){
		if(mAdapter.isViewModeNormal()){
			finish();
		}else{
			mAdapter.changeViewMode(MainListAdapter.VIEW_MODE_NORMAL);
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key first leaves delete mode before it can close the activity.
		if(mAdapter.isViewModeDelete()){
			doDeleteBack();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * The message is filled with the selected count. Confirming dismisses the dialog and passes
	 * the dialog's checkbox state to doDeleteSelected; cancelling only dismisses.
	 */
	private void showDeleteConfirmDialog(int count){

		final AlertDialog ad = new AlertDialog(this);
		ad.setMessage(getResources().getString(
				R.string.delete_video_tip,
				String.valueOf(count)));
		ad.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				mAdapter.doDeleteSelected(ad.isCheckboxChecked());
			}
		});
		ad.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

}

/*
 * Shows the videos of one folder in a two-column grid, lets the user select or deselect them, and
 * commits the choice through the adapter. Data comes from MediaScanner.queryVideoDataInFolder,
 * which calls back onFileListQueryComplete to replace the adapter's list. Pull-to-refresh first
 * rescans the folder through a MediaScannerConnection and queries again from onScanCompleted.
 * invalidateMenu keeps the select-all, done and back icons in step with the adapter's state.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.evtelor.R;
import com.evtelor.adapter.FileListAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.L;
import com.evtelor.common.MediaQueryListener;
import com.evtelor.common.MediaScanner;
import com.evtelor.db.MainListItem;
import com.evtelor.db.PlayRecord;
import com.evtelor.entity.Folder;
import com.evtelor.view.MySwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;

public class FileListActivity extends BaseActivity implements MediaScannerConnection.OnScanCompletedListener,
    MediaQueryListener,View.OnClickListener {

  private static final String TAG = "FileListActivity";
  public static final String KEY_FOLDER = "folder_path";
  public static final String KEY_AUTO_SCAN_FOLDER = "folder_auto_scan";

  public String mCurrentFolder;
  private MediaScannerConnection mMediaScannerConnection;
  private FileListAdapter mAdapter;
  private static final int SELECT_MODE_ALL = 1;
  private static final int SELECT_MODE_NONE = 2;
  /**
   * Follows the last select-all action; invalidateMenu overwrites it from the adapter whenever the
   * adapter exists.
   */
  private int mSelectAllMode= SELECT_MODE_NONE;
  /**
   * Lets onResume skip a query on the first resume, because onCreate has just issued one.
   */
  private boolean isFirstQuery=true;
  private MySwipeRefreshLayout mSwipeRefreshWidget;
  
  private ImageView mBack;
  private ImageView mSelectAll;
  private ImageView mDone;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_list);

    final Intent it = getIntent();
    // Without an intent or a folder path there is nothing to list, so the activity closes before
    // any views are wired.
    if (it == null) {
      finish();
      return;
    }
    mCurrentFolder = it.getStringExtra(KEY_FOLDER);
    if (TextUtils.isEmpty(mCurrentFolder)) {
      finish();
      return;
    }

    mBack = (ImageView)findViewById(R.id.action_back);
    mSelectAll = (ImageView)findViewById(R.id.action_select_all);
    mDone = (ImageView)findViewById(R.id.action_done);
    mBack.setOnClickListener(this);
    mSelectAll.setOnClickListener(this);
    mDone.setOnClickListener(this);
    
    mSwipeRefreshWidget = (MySwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);

    final RecyclerView recyclerView = (RecyclerView)findViewById(android.R.id.list);

    final GridLayoutManager layoutManager =
        new GridLayoutManager(this, 2);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    mSwipeRefreshWidget.setColorSchemeResources(android.R.color.holo_green_light,
        android.R.color.holo_green_light, android.R.color.holo_green_light,
        android.R.color.holo_green_light);
    // 24dp converted to pixels for the screen density, used as the end offset of the refresh
    // spinner.
    int mActionHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        24, getResources().getDisplayMetrics());
    mSwipeRefreshWidget.setProgressViewOffset(false, 0, mActionHeight);
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

      @Override public void onRefresh() {
        scanVideo();
      }
    };

    mSwipeRefreshWidget.setOnRefreshListener(onRefreshListener);

    // Starts empty; the query below fills it through onFileListQueryComplete.
    mAdapter = new FileListAdapter(this, new ArrayList<MainListItem>(), mCurrentFolder);
    recyclerView.setAdapter(mAdapter);
    invalidateMenu();
    // Passing true marks the query as manual, so its completion leaves the refresh spinner as it
    // is.
    MediaScanner.queryVideoDataInFolder(this, mCurrentFolder, this, true);

  }

  @Override protected void onResume() {
    super.onResume();

    //如果文件夹被删除则退出
      final Uri uri = Uri.parse(Uri.encode(mCurrentFolder));
      // The folder path is URI-encoded and parsed back to a path before the existence check; if
      // the folder is gone, the activity closes.
      final File f = new File(uri.getPath());
      if (!f.exists()) {
        finish();
        return;
      }

    if(!isFirstQuery) {
      // Later resumes query again with false, so completion also stops the refresh spinner.
      MediaScanner.queryVideoDataInFolder(this, mCurrentFolder, this, false);

    }
    isFirstQuery=false;
  }

  private void scanVideo(){
    // Passes the previous connection to MediaScanner.clear before starting a new scan and keeping
    // its connection.
    MediaScanner.clear(mMediaScannerConnection);
    mMediaScannerConnection =
        MediaScanner.scanFile(this, new String[] { mCurrentFolder }, null, this);
  }
  
  @Override public void onScanCompleted(String s, Uri uri) {
    Log.d(TAG, "onScanCompleted s =" + s + ", uri =" + uri);
    // The scanner callback can arrive off the main thread, so the query is posted to the UI
    // thread; false makes its completion stop the spinner.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        MediaScanner.queryVideoDataInFolder(FileListActivity.this, mCurrentFolder,
            FileListActivity.this,false);
      }
    });
  }

  @Override
  public void onFileListQueryComplete(ArrayList<MainListItem> arrayList, boolean isManualQuery) {
    mAdapter.changeData(arrayList);
    // Only non-manual queries, from refresh or resume, end the spinner.
    if(!isManualQuery) {
      mSwipeRefreshWidget.setRefreshing(false);
    }
  }
  @Override
  public void onMainListQueryComplete(ArrayList<MainListItem> arrayList, boolean isManualQuery) {
    L.i("FileListActivityonMainListQueryComplete="+arrayList.size());
  }
  @Override
  public void onHistoryVideoQueryComplete(ArrayList<PlayRecord> arrayList, boolean isManualQuery) {

  }
  @Override public void onFolderQueryComplete(ArrayList<Folder.DataEntityFolder> arrayList, boolean isManualQuery) {

  }


  @Override protected void onStop() {
    // Releases the current scan connection each time the screen stops.
    MediaScanner.clear(mMediaScannerConnection);
    super.onStop();
  }

  @Override protected void onDestroy() {
    // the adapter is never created when onCreate finishes early
    if (mAdapter != null) {
      mAdapter.clearDb();
    }
    super.onDestroy();
  }

  /**
   * Sent to invalidateMenu because the toolbar icons are plain views rather than an options menu.
   */
  @Override public void invalidateOptionsMenu() {
    invalidateMenu();
  }

  public boolean invalidateMenu() {
    // The icon first follows mSelectAllMode. When the adapter exists, isSelectAll overrides both
    // the icon and the mode, and isDataModify decides whether done shows and whether back becomes
    // a cancel icon.
    if(mSelectAllMode==SELECT_MODE_ALL){
      mSelectAll.setImageResource(R.drawable.add_banner_icon_no_select);
    }else if(mSelectAllMode==SELECT_MODE_NONE){
      mSelectAll.setImageResource(R.drawable.add_banner_icon_all_select);
    }

    if(mAdapter!=null){
      
      if (mAdapter.isSelectAll()) {
        mSelectAll.setImageResource(R.drawable.add_banner_icon_no_select);
        mSelectAllMode = SELECT_MODE_ALL;
      } else {
        mSelectAll.setImageResource(R.drawable.add_banner_icon_all_select);
        mSelectAllMode = SELECT_MODE_NONE;
      }
      
      if (mAdapter.isDataModify()) {
        
        mDone.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.drawable.home_banner_icon_cancel);
      } else {
        mDone.setVisibility(View.GONE);
        mBack.setImageResource(R.drawable.add_banner_icon_back);
      }
    }
    return true;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.action_back:
        finish();
        break;
      case R.id.action_select_all:
        // Flips the mode and applies it to every item, then refreshes the icons, which read the
        // adapter's state again.
        mSelectAllMode =
            mSelectAllMode== SELECT_MODE_ALL? SELECT_MODE_NONE : SELECT_MODE_ALL;
        if (mSelectAllMode== SELECT_MODE_ALL) {
          mAdapter.selectAll();
        } else {
          mAdapter.unSelectAll();
        }
        invalidateOptionsMenu();
        break;
      case R.id.action_done:
        // doSelect commits the selection before the screen closes; the back action closes without
        // calling it.
        mAdapter.doSelect();
        finish();
        break;
      default:
        break;
    }
  }
}

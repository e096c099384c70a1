/*
 * Shows the device's video folders in a swipe-menu list and lets the user pick videos to hand back
 * to the calling screen. On the first resume it asks MediaScanner for the folders with this
 * activity as the MediaQueryListener. onFolderQueryComplete then fills FolderListAdapter and
 * updates the header buttons through initView(list). Pull-to-refresh rescans the storage
 * subdirectories, and each finished scan path re-runs the same folder query. The header buttons
 * reset or toggle the selection in the adapter. The add button returns mMainList as a result.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.adapter.FolderListAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.FileUtils;
import com.evtelor.common.L;
import com.evtelor.common.MediaQueryListener;
import com.evtelor.common.MediaScanner;
import com.evtelor.db.MainListItem;
import com.evtelor.db.PlayRecord;
import com.evtelor.entity.Folder;

import java.util.ArrayList;
import java.util.List;

import superlibrary.recycleview.SuperRecyclerView;
import superlibrary.recycleview.swipemenu.SuperSwipeMenuRecyclerView;

public class FolderListActivity extends BaseActivity implements MediaScannerConnection.OnScanCompletedListener, MediaQueryListener, View.OnClickListener,SuperRecyclerView.LoadingListener {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extra key under which the add button puts mMainList into the result intent.
     */
    public static final String VIDEO_LIST = "video_list";
    private static final String TAG = "FolderActivity";
    /**
     * Makes onResume run the folder query only on the first resume; later reloads come only from
     * pull-to-refresh.
     */
    private boolean isFirstQuery = true;
    /**
     * 顶部栏 添加按钮
     */
    private TextView add;
    /**
     * 重置按钮
     */
    private TextView reset;
    /**
     * 全选按钮
     */
    private TextView allchoose;
    /**
     * 文件夹列表
     */
    private SuperSwipeMenuRecyclerView superSwipeMenuRecyclerView;
    /**
     * 文件夹列表 适配器
     */
    private FolderListAdapter mAdapter;
    /**
     * 文件夹列表 数据
     */
    private ArrayList<Folder.DataEntityFolder> mList;
    /**
     * 扫描时
     */
    private MediaScannerConnection mMediaScannerConnection;
    /**
     * 返回按钮
     */
    private ImageView back;
    /**
     * 添加全选 根布局
     */
    private View chooseselect;
    /**
     * Returned to the caller under VIDEO_LIST; putParcelableArrayListExtra requires MainListItem
     * to be Parcelable.
     */
    public ArrayList<MainListItem> mMainList = new ArrayList<>();
    /**
     * scanVideo posts what=1 here 4000 ms after a refresh starts; case 1 takes no action.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        reset = (TextView) findViewById(R.id.reset);
        reset.setOnClickListener(this);
        add = (TextView) findViewById(R.id.add);
        add.setOnClickListener(this);
        allchoose = (TextView) findViewById(R.id.allchoose);
        allchoose.setOnClickListener(this);
        chooseselect = findViewById(R.id.chooseselect);
        // initView must run before initAdapter, because initAdapter sets the adapter on the
        // recycler view that initView looks up.
        initView();
        initAdapter();
        // Gives the adapter the select-all and add views; this must follow initAdapter, since
        // mAdapter is null until then.
        mAdapter.allchoose = allchoose;
        mAdapter.addnumber=add;
    }

    private void initView() {
        superSwipeMenuRecyclerView = (SuperSwipeMenuRecyclerView) findViewById(R.id.super_swipemenu_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        superSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        superSwipeMenuRecyclerView.setRefreshEnabled(true);//开启下拉刷新
        // Routes pull-to-refresh to onRefresh and pull-up to onLoadMore.
        superSwipeMenuRecyclerView.setLoadingListener(this);
        superSwipeMenuRecyclerView.setSwipeDirection(1);//设置侧滑菜单方向
    }

    private void initAdapter() {
        mAdapter = new FolderListAdapter(this);
        superSwipeMenuRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstQuery) {
            MediaScanner.queryVideoFolder(this, this, false);
        }
        isFirstQuery = false;

    }

    private void scanVideo() {
        L.i("\u5237\u65b0\u5f00\u59cb");
        mUIHandler.sendEmptyMessageDelayed(1, 4000);

        String[] dirs = FileUtils.getSubDirs("/storage/emulated/0/");
        // Releases the connection from any earlier refresh before replacing the field, so the
        // field tracks only the newest scan; onStop releases the same field.
        MediaScanner.clear(mMediaScannerConnection);
        mMediaScannerConnection = MediaScanner.scanFile(this, dirs, null, this);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {

        L.i("onScanCompleted s =" + s + ", uri =" + uri);
        // The scan callback fires once per scanned path and is not guaranteed to run on the main
        // thread, so each re-query is posted to the UI thread before it touches the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaScanner.queryVideoFolder(FolderListActivity.this, FolderListActivity.this, false);
            }
        });
    }

    /**
     * 主列表查询结束 回调
     *
     * @param list
     * @param start
     */
    @Override
    public void onMainListQueryComplete(ArrayList<MainListItem> list, boolean start) {

    }

    /**
     * 文件夹查询结束 回调
     *
     * @param list
     * @param b
     */
    @Override
    public void onFolderQueryComplete(ArrayList<Folder.DataEntityFolder> list, boolean b) {
        mAdapter.changeData(list);
        // Stops the pull-to-refresh indicator; this is also reached on the first query, where no
        // refresh was started.
        superSwipeMenuRecyclerView.completeRefresh();
        initView(list);
    }

    /**
     * Syncs the header with a folder list. An empty list hides reset and the select bar. Otherwise
     * it compares selected and total video counts. For example, 3 of 5 selected sets the label
     * that onClick treats as select-all and shows the count 3 on add. 5 of 5 sets the other label.
     * If select exceeds all, the label is left unchanged.
     */
    public void initView(List<Folder.DataEntityFolder> list) {
        if (list.size() == 0) {
            reset.setVisibility(View.GONE);
            chooseselect.setVisibility(View.GONE);
        } else {
            reset.setVisibility(View.VISIBLE);
            chooseselect.setVisibility(View.VISIBLE);
            int select = getSelectSize(list);
            int all = getAllSize(list);
            if (select == all) {
                allchoose.setText("\u53d6\u6d88\u5168\u9009");
            } else if (select < all) {
                allchoose.setText("\u5168\u9009");
            }
            if (select == 0) {
                add.setText("\u6dfb\u52a0");
            } else {
                add.setText("\u6dfb\u52a0(" + select + ")");
            }
            // The tag holds the count as an Integer, so it matches the number shown on the button.
            add.setTag(select);
        }
    }


    /**
     * Sums each folder's mOriginalSelectedMap size; a null or empty list gives 0. initView uses
     * this count, while onClick's select-all path counts mSelectedMap through getMeSelectSize.
     */
    public int getSelectSize(List<Folder.DataEntityFolder> list) {
        int selectsize = 0;
        if (list == null || list.size() == 0) {
        } else {
            for (int i = 0; i < list.size(); i++) {
                selectsize = selectsize + list.get(i).mOriginalSelectedMap.size();
            }
        }
        return selectsize;
    }


    public int getMeSelectSize(List<Folder.DataEntityFolder> list) {
        int selectsize = 0;
        if (list == null || list.size() == 0) {
        } else {
            for (int i = 0; i < list.size(); i++) {
                selectsize = selectsize + list.get(i).mSelectedMap.size();
            }
        }
        return selectsize;
    }


    /**
     * Counts every video across folders and skips folders whose getData() is null. For example,
     * folders holding 2, null and 3 give 5.
     */
    public static int getAllSize(List<Folder.DataEntityFolder> list) {
        int selectsize = 0;
        if (list == null || list.size() == 0) {
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getData() == null) {
                } else {
                    selectsize = selectsize + list.get(i).getData().size();
                }
            }
        }
        return selectsize;
    }

    /**
     * 文件列表查询结束 回调
     *
     * @param list
     * @param b
     */
    @Override
    public void onFileListQueryComplete(ArrayList<MainListItem> list, boolean b) {

    }

    /**
     * 历史视频查询结束 回调
     *
     * @param list
     * @param b
     */
    @Override
    public void onHistoryVideoQueryComplete(ArrayList<PlayRecord> list, boolean b) {

    }

    @Override
    protected void onStop() {
        // Releases the current scanner connection before the activity stops, while the field still
        // holds it.
        MediaScanner.clear(mMediaScannerConnection);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onClick(View view) {
        int ids = view.getId();
        switch (ids) {
            case R.id.back:
                finish();
                break;
            case R.id.reset:
                mAdapter.reset();
                // Recomputes the header from the adapter's own list after the reset.
                initView(mAdapter.mList);
                break;
            case R.id.allchoose:

                // The current label decides the branch: text equal to the select-all string, after
                // trimming and ignoring case, selects everything. Any other text clears the
                // selection and zeroes the tag.
                if (allchoose.getText().toString().trim().equalsIgnoreCase("\u5168\u9009")) {
                    mAdapter.selectAll();
                    allchoose.setText("\u53d6\u6d88\u5168\u9009");
                    add.setText("\u6dfb\u52a0(" + getMeSelectSize(mAdapter.mList) + ")");
                    add.setTag(getMeSelectSize(mAdapter.mList));
                } else {
                    mAdapter.unSelectAll();
                    allchoose.setText("\u5168\u9009");
                    add.setText("\u6dfb\u52a0");
                    add.setTag(0);
                }
                break;
            case R.id.add:
                mAdapter.Add();
                // Reuses the launching intent as the result data; the caller receives result code
                // 100.
                Intent intent = getIntent();
                L.i("size" + (mMainList == null ? "null" : mMainList.size()));
                intent.putParcelableArrayListExtra(VIDEO_LIST, mMainList);
                setResult(100, intent);
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        scanVideo();
    }

    @Override
    public void onLoadMore() {
        // Ends the load-more state at once, because the folder list is loaded in one query with no
        // paging.
        superSwipeMenuRecyclerView.completeLoadMore();
    }

}

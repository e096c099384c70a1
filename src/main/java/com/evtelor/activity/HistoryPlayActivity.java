/*
 * Lists stored video watch records in pages of ten, with pull-to-refresh, load-more,
 * swipe-to-delete and clear-all. The empty view and the clear button swap visibility with the
 * data. loadData reads every record from DBManager on each call and slices one page by the 1-based
 * offset, which it also advances. onResume and onRefresh reset offset to 1 before loading.
 * onRefresh also starts a worker thread that resolves a host name and logs the result through
 * handler.
 */
package com.evtelor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.adapter.HistoryVideoAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.NetUtil;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;

import java.util.ArrayList;
import java.util.List;

import superlibrary.adapter.SuperBaseAdapter;
import superlibrary.recycleview.SuperRecyclerView;
import superlibrary.recycleview.swipemenu.SuperSwipeMenuRecyclerView;

/**
 * Turns off lint's API-level checks for the whole class.
 */
@SuppressLint("NewApi")
public class HistoryPlayActivity extends BaseActivity implements View.OnClickListener, SuperRecyclerView.LoadingListener, SuperBaseAdapter.OnItemClickListener {
    /**
     * 返回按钮
     */
    private ImageView back;
    /**
     * 清空按钮
     */
    private TextView clearall;
    /**
     * 历史观看列表  适配器
     */
    private HistoryVideoAdapter swipeMenuAdapter;
    /**
     * 列表为空时显示的视图
     */
    private View empty;
    /**
     * 规定从第几条开始加载数据 初始为1  加载更多时 累加
     */
    private int offset = 1;
    /**
     * 规定一次加载的数据量   为10  加载更多时每次加载十个
     */
    private int pagesize = 10;
    ArrayList<VideoRecord> allRecord;
    private SuperSwipeMenuRecyclerView superSwipeMenuRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_play);
        clearall = (TextView) findViewById(R.id.clearall);
        clearall.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        initView();
        initAdapter();
    }

    private void initView() {
        empty = findViewById(R.id.empty);
        superSwipeMenuRecyclerView = (SuperSwipeMenuRecyclerView) findViewById(R.id.super_swipemenu_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        superSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        superSwipeMenuRecyclerView.setRefreshEnabled(true);
        superSwipeMenuRecyclerView.setLoadMoreEnabled(true);//开启上拉加载
        superSwipeMenuRecyclerView.setLoadingListener(this);
        superSwipeMenuRecyclerView.setSwipeDirection(1);//设置侧滑菜单方向
    }

    private void initAdapter() {
        //初始化适配器
        swipeMenuAdapter = new HistoryVideoAdapter(this, null);
        swipeMenuAdapter.setOnItemClickListener(this);//点击事件
        swipeMenuAdapter.setOnItemChildClickListener(new SuperBaseAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(SuperBaseAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btDelete:
                        swipeMenuAdapter.deleteData(position);
                        // After a swipe delete empties the list, the empty view replaces the clear
                        // button.
                        if(swipeMenuAdapter.mData==null|| swipeMenuAdapter.mData.size()==0){
                            empty.setVisibility(View.VISIBLE);
                            clearall.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        superSwipeMenuRecyclerView.setAdapter(swipeMenuAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume already runs on the main thread, so runOnUiThread runs this block at once
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // offset must be reset before loadData, which advances it; every resume restarts
                // from the first page.
                offset = 1;
                ArrayList<VideoRecord> list = loadData(1,10);
                if(list==null||list.size()==0){
                    empty.setVisibility(View.VISIBLE);
                    clearall.setVisibility(View.GONE);
                }else{
                    empty.setVisibility(View.GONE);
                    clearall.setVisibility(View.VISIBLE);
                    swipeMenuAdapter.setData(list);
                }


            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        DBManager.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int ids = view.getId();
        switch (ids) {
            case R.id.back:
                finish();
                break;
            case R.id.clearall:
                // Only the adapter is asked to clear; the view switch to empty follows right
                // after.
                swipeMenuAdapter.clearAll();
                empty.setVisibility(View.VISIBLE);
                clearall.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Each refresh starts a new thread for networkTask; its result reaches the main thread
        // through handler.
        new Thread(networkTask).start();
        offset = 1;
        ArrayList<VideoRecord> list = loadData(1,10);
        Log.e("way",""+(list==null?"null":list.size()));
        if(list==null||list.size()==0){
            empty.setVisibility(View.VISIBLE);
            clearall.setVisibility(View.GONE);
        }else{
            superSwipeMenuRecyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            clearall.setVisibility(View.VISIBLE);
        }

        // Set even when list is null, so an empty refresh also replaces the adapter's data.
        swipeMenuAdapter.setData(list);
        superSwipeMenuRecyclerView.completeRefresh();
    }

    @Override
    public void onLoadMore() {
        // Loads from the offset left by the previous call; a null or empty page turns on the
        // no-more footer instead of appending.
        ArrayList<VideoRecord> list = loadData(offset,pagesize);
        Log.e("record",""+(list==null?"null":list.size()));
        if(list==null||list.size()==0){
            superSwipeMenuRecyclerView.setNoMore(true);
        }else {
            swipeMenuAdapter.addData(list);
            superSwipeMenuRecyclerView.completeLoadMore();
        }
    }

    /**
     * 每一个item的点击事件
     * @param itemView
     * @param data
     * @param position
     */
    @Override
    public void onItemClick(View itemView, Object data, int position) {
    }
    /**
     * index is 1-based, and the page is copied out of allRecord. With 25 records: (1,10) returns
     * items 1–10 and sets offset to 11; (11,10) returns 11–20 and sets it to 21. (21,10) returns
     * 21–25 and adds size, so offset becomes 46. (46,10) matches neither branch and returns null.
     * No records also returns null.
     */
    public  ArrayList<VideoRecord> loadData(int index, int pagenum) {

        ArrayList<VideoRecord> records = null;
        // Reads the whole table on every call and pages it in memory.
        List<VideoRecord> allRecord = DBManager.queryAllVideoRecord(this);
        if (allRecord == null || allRecord.size() == 0) {
            Log.e("record","null");
        } else {
            int size = allRecord.size();
            Log.e("record","size"+size+"index="+index);
            if (index <= size && size < index + pagenum) {
                offset+=size;
                Log.e("record","size"+size+"index="+index);
                records = new ArrayList<>(allRecord.subList(index-1,size));
            } else if (index <= size && size >= index + pagenum) {
                offset+=pagenum;
                Log.e("record",(size-index)+"offset="+offset+size);
                records = new ArrayList<>(allRecord.subList(index-1, index + pagenum-1));
            }
        }
        return records;
    }

    /**
     * Created on the main thread with the no-arg constructor, so messages from networkTask are
     * handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String value = msg.getData().getString("value");
            Log.e("way", "\u8bf7\u6c42\u7ed3\u679c\u4e3a-->" + value);
        }

    };
    /**
     * Runs on a worker thread: it builds the host name with NetUtil.getHostName and passes the
     * text to handler under "value".
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            String url = "http://blog.example/user/article/details/1";
            String hostName = NetUtil.getHostName(url);
            Message msg = new Message();
            Bundle data = new Bundle();

            data.putString("value", url + "=" + hostName);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
}

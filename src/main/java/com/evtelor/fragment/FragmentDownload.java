/*
 * Shows in-progress video downloads in a list and lets the user start or pause all of them, select
 * rows and delete the selection. A broadcast receiver, registered between onResume and onPause,
 * refreshes the adapter on each cache update unless the list is scrolling. It also toasts the file
 * name when a download completes. Starting all first checks the network: no network gives a toast,
 * Wi-Fi starts at once, and mobile data asks for confirmation in a dialog. Selection changes come
 * back through onSelectCountChange, which relabels and rewires the select and delete controls.
 */
package com.evtelor.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseFragment;
import com.evtelor.video_download.VideoDownloadAdapter;
import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadManager;
import com.evtelor.video_download.VideoDownloadService;

public class FragmentDownload extends BaseFragment implements View.OnClickListener, VideoDownloadAdapter.VideoDownloadAdapterListener {

    private VideoDownloadAdapter adapter;
    /**
     * True while the list is touch-scrolling or flinging. The update receiver skips refreshes
     * during that time.
     */
    private boolean is_list_scroll = false;
    private UpdateReceive receiver = new UpdateReceive();
    private VideoDownloadDB mDB;
    private View v;
    private ListView download_lv;
    private TextView select_tv;
    private TextView delete_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = LayoutInflater.from(act).inflate(R.layout.fragment_download, null);
        download_lv = (ListView) v.findViewById(R.id.download_lv);
        // The adapter is built without this handle; onDestroy closes the adapter's own mDB.
        mDB = new VideoDownloadDB(act).open();
        adapter = new VideoDownloadAdapter(act, download_lv);
        adapter.setListener(this);
        download_lv.setAdapter(adapter);
        download_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, whether touch scroll or fling, counts as scrolling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    is_list_scroll = false;
                } else {
                    is_list_scroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        v.findViewById(R.id.start_all_btn).setOnClickListener(this);
        v.findViewById(R.id.stop_all_btn).setOnClickListener(this);
        select_tv = (TextView) v.findViewById(R.id.select_tv);
        select_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adapter.selectAll();
            }
        });
        delete_tv = (TextView) v.findViewById(R.id.delete_tv);
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adapter.deleteSelect();
            }
        });

        return v;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Mirrors the registration in onResume. Android throws when an unregistered receiver is
        // unregistered, so the two calls must stay paired.
        act.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evtelor.activity.videocache.update");
        act.registerReceiver(receiver, intentFilter);
        // Forces a full refresh, because no broadcasts are received while paused.
        adapter.refreshInfo(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.mDB.close();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
        case R.id.start_all_btn:
            // Both bulk buttons do nothing on an empty list. Otherwise the list is refreshed
            // before the bulk action runs.
            if (adapter.getListSize() != 0) {
                adapter.refreshInfo(true);
                startAllDownload();
            }
            break;
        case R.id.stop_all_btn:
            if (adapter.getListSize() != 0) {
                adapter.refreshInfo(true);
                stopAllDownload();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onWorkCountChange(int count) {

    }

    private class UpdateReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates that arrive during a scroll are dropped, not queued. A later update or the
            // next onResume brings the list up to date.
            if (!is_list_scroll && null != adapter) {
                adapter.refreshInfo();

                Bundle bundle = intent.getExtras();
                // Only extras carrying complete set to true trigger the toast. A missing file_name
                // gives a toast with an empty name.
                if (bundle != null && bundle.getBoolean("complete", false)) {
                    String file_name = bundle.getString("file_name", "");
                    act.showMyToast(file_name + "下载完成");
                }
            }
        }
    }

    /**
     * Select mode hides purse_rl and shows button_rl, which holds the select and delete controls;
     * leaving it swaps them back.
     */
    public void selectMode(boolean mode) {
        adapter.setSelectMode(mode);
        if (mode) {
            v.findViewById(R.id.purse_rl).setVisibility(View.GONE);
            v.findViewById(R.id.button_rl).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.purse_rl).setVisibility(View.VISIBLE);
            v.findViewById(R.id.button_rl).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectCountChange(int count) {
        // The select control's listener is replaced on every call, so its label and action always
        // match the last reported count. Example: with 4 rows and 4 selected it becomes
        // deselect-all, wired to cleanSelect. With 0 rows it stays select-all even though count
        // equals size.
        delete_tv.setText("删除（" + count + "）");
        if (count == adapter.getListSize() && adapter.getListSize() != 0) {
            select_tv.setText("取消全选");
            select_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    adapter.cleanSelect();
                }
            });

        } else {
            select_tv.setText("全选");
            select_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    adapter.selectAll();
                }
            });
        }
    }

    private void stopAllDownload() {
        VideoDownloadManager downloadManager = new VideoDownloadManager(act, null);
        downloadManager.pauseAll();
    }

    private void startAllDownload() {
        // Only the three listed statuses act; any other value does nothing.
        int netCheck = VideoDownloadManager.getNetStatus(act);
        switch (netCheck) {
        case VideoDownloadManager.NET_STATUS_INVALID:
            act.showMyToast("网络连接无效,请检查网络");
            break;
        case VideoDownloadManager.NET_STATUS_WIFI:
            VideoDownloadManager downloadManager = new VideoDownloadManager(act, null);
            downloadManager.startAll();
            // Disables the button for about 500 ms so repeated taps cannot start again at once.
            // The sleep runs on a background thread, so re-enabling is posted to the view, because
            // views may only be changed on the UI thread.
            v.findViewById(R.id.start_all_btn).setClickable(false);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    v.findViewById(R.id.start_all_btn).post(new Runnable() {
                        @Override
                        public void run() {
                            v.findViewById(R.id.start_all_btn).setClickable(true);
                        }
                    });
                }
            }).start();

            break;
        case VideoDownloadManager.NET_STATUS_MOBILE:
            // Nothing starts here; downloads begin only if the user confirms in the dialog.
            showNetCheckDlg();
            return;
        default:
            break;
        }
    }

    private void showNetCheckDlg() {
        final Dialog dlg = new Dialog(act, R.style.netdg);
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
            public void onClick(View view) {
                // A static flag, so the permission outlives this dialog and this fragment. It is
                // set before startAll runs.
                VideoDownloadService.allow_use_mobile_net = true;
                VideoDownloadManager downloadManager = new VideoDownloadManager(act, null);
                downloadManager.startAll();
                // Same 500 ms tap guard as in the Wi-Fi branch, applied to the fragment's start
                // button rather than the dialog.
                v.findViewById(R.id.start_all_btn).setClickable(false);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        v.findViewById(R.id.start_all_btn).post(new Runnable() {
                            @Override
                            public void run() {
                                v.findViewById(R.id.start_all_btn).setClickable(true);
                            }
                        });
                    }
                }).start();
                dlg.dismiss();
            }
        });
    }
}

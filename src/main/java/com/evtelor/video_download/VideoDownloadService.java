/*
 * Runs queued video downloads in the background, with at most one VideoDownloader active at a
 * time, held in a static field shared by every instance of the service. onStartCommand opens
 * VideoDownloadDB and calls checkDBAndDownload, which resumes a working row or else starts the
 * first waiting row. The downloader reports back through the listener callbacks; each one saves
 * the task's state to the database and then tries the next task. Broadcasts from the UI (keyed by
 * an "action" extra) and connectivity changes also go into checkDBAndDownload. The UI is told
 * about changes through updateData and updateComplete. The database is only opened in
 * onStartCommand, so every path that touches db assumes a start command has already arrived.
 */
package com.evtelor.video_download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.common.NetUtils;
import com.evtelor.view.DialogNetTips;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class VideoDownloadService extends Service implements VideoDownloader.VideoDownloaderListener {

    //后台常量
    public static final int NET_WIFI = 0; // wifi连接正常
    public static final int NET_MOBILE = 1; // 3G或GPRS
    public static final int NET_DISCONN = 2; // 网络断开
    /**
     * Starting value of netStatus, and also the value written for an Ethernet connection.
     */
    public static final int NET_UNKNOWN = -1;//第一次启动的状态

    /**
     * Action codes carried in the "action" extra of the RECEIVER broadcast and matched in
     * DownloadServiceReceiver.
     */
    public static final int ACTION_STOP_DOWNLOAD = 1;
    public static final int ACTION_START_DOWNLOAD = 2;
    public static final int ACTION_ADD_DOWNLOAD = 3;

    public static final int ACTION_DELETE_DOWNLOAD = 4;
    public static final int ACTION_STOP_ALL_DOWNLOAD = 5;
    public static final int ACTION_DELETE_ALL_DOWNLOAD = 6;

    public static final int ACTION_START_ALL_DOWNLOAD = 7;
    public static final int ACTION_STOP_EPISODE = 8;


    private static final String TAG = "DOWNLOAD_SERVICE";
    private long download_id = -1;
    private DownloadServiceReceiver receiver;
    private VideoDownloadDB db;
    private Context mCtx;
    private HttpURLConnection httpURLConnection;
    private ConnectivityManager mConnectivityManager;

    /**
     * Static so that it outlives this service instance, which lets onCreate stop a downloader left
     * over from an earlier instance.
     */
    private static VideoDownloader downloader = null;

    public VideoDownloadService() {
        // Created here so the receiver already exists when onCreate registers it.
        receiver = new DownloadServiceReceiver();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is driven only by start commands and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        // Kept so that VideoDownloader instances are built with the service as their context.
        mCtx = this;
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evtelor.video_download.RECEIVER");
        registerReceiver(receiver, filter);
        //监听网络状态变化
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, mFilter);

        //终止之前残留的下载
        if (downloader != null) {
            // The field is static, so this catches a download still running from a previous
            // service instance before the state is reset.
            downloader.stopDownload();
        }

        downloader = null;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");
        // 获取DB
        if (db == null)
            db = new VideoDownloadDB(this).open();
        // 检查数据库并下载
        checkDBAndDownload();
        // onStartCommand can run many times, but the null check above opens the database only on
        // the first call, and each call re-checks for work.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Time of the last UI refresh sent from downloadUpdate, used to throttle progress broadcasts.
     */
    long timestamp = System.currentTimeMillis();

    /*
    * 接口回调
    * */
    @Override
    public void downloadUpdate(VideoDownloadInfo info) {
        // Every progress update is saved, but the UI is refreshed only when more than 1000 ms have
        // passed since the last refresh. For example, updates 300 ms and 900 ms after a refresh
        // are only saved, while one at 1200 ms also broadcasts and resets the timer.
        db.updateDownloadInfo(info);
        long temp_timestamp = System.currentTimeMillis();
        if (temp_timestamp - timestamp > 1000) {
            timestamp = temp_timestamp;
            updateData();
        }
    }

    /**
     * The video_id and sub_id of the task that stopped for lack of network, so the WiFi handler
     * can resume it; -1 means none was recorded.
     */
    private long wait_net_download_id = -1;
    private long wait_net_download_sub_id = -1;

    @Override
    public void downloadStop() {
        // Saves the stopped task's final state. If it stopped with status 4 while the network is
        // invalid, the task is remembered and every waiting row is given the same status 4 before
        // the next task is looked up.
        VideoDownloadInfo stop_info = null;
        if (downloader != null) {
            stop_info = downloader.getDownloadInfo();
            db.updateDownloadInfo(stop_info);
        }

        if (stop_info != null && stop_info.download_status == 4
                && (VideoDownloadManager.getNetStatus(this) == VideoDownloadManager.NET_STATUS_INVALID)) {
            wait_net_download_id = stop_info.video_id;
            wait_net_download_sub_id = stop_info.sub_id;

            //查询所有等待中的任务
            ArrayList<VideoDownloadInfo> wait_list = db.getAllWaitDownloadInfos();
            if (wait_list != null) {
                for (int i = 0; i < wait_list.size(); i++) {
                    VideoDownloadInfo temp = wait_list.get(i);
                    temp.download_status = 4;
                    db.updateDownloadInfo(temp);
                }
            }
        }

        // The UI is refreshed before checkDBAndDownload, which returns true at once if the current
        // downloader still reports isDownload.
        updateData();
        if (!checkDBAndDownload()) {
        }
    }

    @Override
    public void downloadComplete(VideoDownloadInfo info) {
        // Saves the finished state, then broadcasts and notifies with the file name after every
        // ".uva" is removed, for example "ep01.uva" becomes "ep01".
        db.updateDownloadInfo(info);
        //update data to download activity
        updateComplete(info.file_name.replace(".uva", ""));
        showNotification(info.file_name.replace(".uva", ""));
        // Marks the video as downloaded but not yet previewed in VideoDownloadUtils' preferences.
        VideoDownloadUtils.setVideoHasnotPreview(this, info.video_id);
        downloader.stopDownload();
        // Cleared so that the delayed checkDBAndDownload finds no downloader and looks up the next
        // row.
        downloader = null;

        //检查下一个下载
        Handler h = new Handler(Looper.getMainLooper());
        // The next task is looked up one second later, on the main thread, not inside this
        // callback.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!checkDBAndDownload()) {
                }
            }
        }, 1000);
    }


    /**
     * A Handler bound to the thread that created the service, so the toast below is shown on a
     * looper thread whatever thread reports the storage shortage.
     */
    private Handler nFreeSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(getApplicationContext(), "存储空间不足,下载已暂停", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void downloadNoFreeSize() {
        // Shows a toast, pauses every task through VideoDownloadManager, and posts a notification.
        Log.e("SERVICE", "存储空间不足");
        nFreeSizeHandler.sendEmptyMessage(0);
        VideoDownloadManager manager = new VideoDownloadManager(this, null);
        manager.pauseAll();
        showNotificationNoSpace();
    }

    /*
    * 实现方法
    * */
    private boolean checkDBAndDownload() {
        // Returns true if a download is running or was just started, and false when no working or
        // waiting row exists. A downloader that is no longer downloading is stopped and dropped
        // before the lookup.
        if (downloader != null && downloader.isDownload()) {
            return true;
        } else {
            if (downloader != null)
                downloader.stopDownload();
            downloader = null;
            //查询是否有下载任务
            VideoDownloadInfo working = db.getWorkingDownloadInfo();
            if (working != null) {
                downloader = new VideoDownloader(mCtx, working);
                downloader.startDownload();
                updateData();
            } else {
                /**查询等待中的任务*/
                ArrayList<VideoDownloadInfo> waitingList = db.getAllWaitDownloadInfos();
                if (waitingList != null && waitingList.size() != 0) {
                    // Only the first waiting row is started, for example with waiting rows A and
                    // B, A gets status 2 in memory and B keeps waiting. The status is not written
                    // to the database here.
                    VideoDownloadInfo temp = waitingList.get(0);
                    temp.download_status = 2;
                    downloader = new VideoDownloader(mCtx, temp);
                    downloader.startDownload();
                    updateData();
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    private boolean use_mobile_net = false;

    /**
     * On a mobile network the user is asked once per service instance through DialogNetTips.
     * Accepting sets use_mobile_net and starts the download, and cancelling leaves nothing
     * started.
     */
    public void checkNetAddStart() {
        if (NetUtils.isMobile(this)) {
            if (use_mobile_net) {
                checkDBAndDownload();
            } else {
                final DialogNetTips netTips = new DialogNetTips(this, true);
                netTips.yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        use_mobile_net = true;
                        netTips.dismiss();
                        checkDBAndDownload();
                    }
                });
                netTips.cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        use_mobile_net = false;
                        netTips.dismiss();
                    }
                });
                netTips.show();
            }
        } else {
            // On any network other than mobile, the consent is reset so the next mobile session
            // asks again.
            use_mobile_net = false;
            checkDBAndDownload();
        }
    }


    @Override
    public void onDestroy() {
        // The UI is refreshed and both receivers are unregistered. The running downloader is
        // stopped but left in the static field, where the next onCreate finds it.
        updateData();
        if (receiver != null)
            this.unregisterReceiver(receiver);
        if (myNetReceiver != null)
            this.unregisterReceiver(myNetReceiver);
        if (downloader != null) {
            downloader.stopDownload();
        }
        db.close();
        super.onDestroy();
    }

    /*
    * 广播处理
    * */
    private class DownloadServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the command and its targets: info_id is matched against the running row's
            // db_id, and video_id against its video_id.
            Bundle extras = intent.getExtras();
            int action = extras.getInt("action", -1);
            long id = extras.getLong("info_id", -1);
            long video_id = -1;
            try {
                video_id = extras.getLong("video_id", -1);
            } catch (Exception e) {
            }
            Log.i(TAG, "action:" + action);
            switch (action) {
                // Stops the running download only if it is the targeted row; the UI is refreshed
                // either way.
                case ACTION_STOP_DOWNLOAD:
                    if (downloader != null) {
                        if (id == downloader.getDownloadInfo().db_id) {
                            downloader.stopDownload();
                        }
                    }
                    updateData();
                    break;
                case ACTION_START_DOWNLOAD:
                    if (!checkDBAndDownload()) {

                    }
                    break;
                // Only stops the download if it is the one being deleted; the row itself is not
                // removed here.
                case ACTION_DELETE_DOWNLOAD:
                    if (downloader != null) {
                        VideoDownloadInfo temp = downloader.getDownloadInfo();
                        if (temp.db_id == id) {
                            downloader.stopDownload();
                        }
                    }
                    break;
                case ACTION_STOP_ALL_DOWNLOAD:
                    // Stopping the one downloader covers every task, since only one runs. The UI
                    // is refreshed here only when nothing is running.
                    if (downloader != null) {
                        downloader.stopDownload();
                    } else {
                        updateData();
                    }
                    break;
                case ACTION_START_ALL_DOWNLOAD:
                    if (!checkDBAndDownload()) {

                    }
                    break;
                // Matches on video_id alone, so the download stops for any sub_id of that video.
                case ACTION_STOP_EPISODE:
                    if (downloader != null) {
                        VideoDownloadInfo temp = downloader.getDownloadInfo();
                        if (video_id == temp.video_id) {
                            downloader.stopDownload();
                        }
                    }
                    updateData();
                    break;
            }
        }
    }


    /**
     * Public and static, so other classes can read the last network type seen: NET_WIFI,
     * NET_MOBILE, NET_DISCONN, or NET_UNKNOWN for Ethernet.
     */
    public static int netStatus = NET_UNKNOWN;
    private NetworkInfo netInfo;
    public static boolean allow_use_mobile_net = false;

    //监听网络变化
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                // Only WiFi starts any work. Mobile, Ethernet and disconnect just record netStatus
                // and leave any running download alone.
                if (netInfo != null && netInfo.isAvailable()) {
                    netInfo.getTypeName();
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.i("NET CHANGE", "WiFi网络");
                        netStatus = NET_WIFI;
                        allow_use_mobile_net = false;

                        //查询是否是该视频等待网络中
                        VideoDownloadInfo wait_net_info = db.getDownloadInfoByID(wait_net_download_id, wait_net_download_sub_id);
                        // The remembered task is given status 2 only if it is still in status 4
                        // and no other row is working, which keeps a single working task.
                        if (wait_net_info != null && (4 == wait_net_info.download_status)) {
                            VideoDownloadInfo working_info = db.getWorkingDownloadInfo();
                            // 同时没有正在下载的其他任务
                            if (working_info == null) {
                                wait_net_info.download_status = 2;
                                db.updateDownloadInfo(wait_net_info);
                            }
                        }

                        // Every error row is reset to status 1 so that it can be picked up again.
                        ArrayList<VideoDownloadInfo> error_list = db.getAllErrorDownloadInfos();
                        if (error_list != null) {
                            for (int i = 0; i < error_list.size(); i++) {
                                VideoDownloadInfo temp_info = error_list.get(i);
                                temp_info.download_status = 1;
                                db.updateDownloadInfo(temp_info);
                            }
                        }

                        //检查后续
                        updateData();
                        // Refreshes the UI and then tries to start a task, now that WiFi is up.
                        if (!checkDBAndDownload()) {
                        }
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Log.i("NET CHANGE", "有线网络");
                        netStatus = NET_UNKNOWN;
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i("NET CHANGE", "移动网络");
                        netStatus = NET_MOBILE;
                    }
                } else {
                    Log.i("NET CHANGE", "网络断开");
                    netStatus = NET_DISCONN;
                }
            }
        }
    };


    /**
     * Both refresh broadcasts share this action, so one receiver handles them. Here "complete" is
     * false and the file name is empty.
     */
    private void updateData() {
        Intent intent = new Intent();
        intent.putExtra("complete", false);
        intent.putExtra("file_name", "");
        intent.setAction("com.evtelor.activity.videocache.update");
        sendBroadcast(intent);
    }

    /**
     * Same action as updateData, but with "complete" true and the finished file name.
     */
    private void updateComplete(String name) {
        Intent intent = new Intent();
        intent.setAction("com.evtelor.activity.videocache.update");
        intent.putExtra("complete", true);
        intent.putExtra("file_name", name);
        sendBroadcast(intent);
    }

    /**
     * Notification id 0 is shared with the no-space notice, so each new notice replaces the one
     * already shown. Tapping it opens DownloadActivity.
     */
    private void showNotification(String name) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(name + "已下载完成")
                .setContentText("点击打开缓存视频")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher);
        Intent intent = new Intent(this, DownloadActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.build().flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * No content intent is set, so tapping this notice opens nothing.
     */
    private void showNotificationNoSpace() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("存储空间不足")
                .setContentText("存储空间不足，下载已暂停")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher);
        //不需要添加intent
        mBuilder.build().flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0, mBuilder.build());
    }

}

/*
 * Queues video downloads and sends pause, resume and delete commands to VideoDownloadService,
 * keeping the rows of a VideoDownloadDB in step. addToDownloadList is the entry point for one
 * video. It compares the database row with the file on disk, makes sure the save directory exists
 * and checks the network. It then calls startDownload at once on wifi, or after a confirmation
 * dialog on mobile data. Commands reach the service as broadcasts with the action
 * com.evtelor.video_download.RECEIVER, carrying an action code and a row id; several are sent from
 * short-lived threads after a delay that follows a startService call when the service was not
 * found running. The fields inDB and inStorage are set by addToDownloadList and read by
 * startDownload, so startDownload must only run after it, while the static helpers need only a
 * Context.
 */
package com.evtelor.video_download;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.activity.DownloadSecondActivity;
import com.evtelor.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A manager wraps one VideoDownloadInfo and one VideoDownloadDB handle. Each method that opens the
 * handle closes it before returning, and the thread in startDownload opens and closes it on its
 * own.
 */
public class VideoDownloadManager {
    private final String TAG = "VideoDownloadManager";

    /**
     * The video being handled. checkFileInDB can replace it with the stored row, so when a row
     * exists, its fields (db_id included) come from the database after addToDownloadList.
     */
    private VideoDownloadInfo downloadInfo;
    private Context mCtx;
    private VideoDownloadDB mDB;

    /**
     * Set by addToDownloadList. startDownload reads inDB to choose between inserting a new row and
     * updating the stored one; inStorage is only read inside addToDownloadList.
     */
    boolean inDB;
    boolean inStorage;

    /**
     * Results of getNetStatus, which addToDownloadList switches on.
     */
    public static final int NET_STATUS_INVALID = 0x1000;
    public static final int NET_STATUS_WIFI = 0x1001;
    public static final int NET_STATUS_MOBILE = 0x1002;

    /**
     * Only builds the database helper; nothing is opened or checked until a method is called.
     */
    public VideoDownloadManager(Context ctx, VideoDownloadInfo info)
    {
        mCtx = ctx;
        downloadInfo = info;
        mDB = new VideoDownloadDB(ctx);

    }

    public void addToDownloadList()
    {
        // The database check must run first because it may swap downloadInfo for the stored row,
        // and the storage check then tests that row's save_path and file_name.
        inDB = checkFileInDB();
        inStorage = checkFileInStorage();
        Log.e("STATUS",inStorage+","+inDB);
        if(inStorage && inDB)
        {
            // Status 0 is the value treated here as finished, so the user is told and nothing is
            // queued. Any other status is set to 1 and keeps its stored progress.
            if(downloadInfo.download_status == 0)
            {
                Log.i(TAG,downloadInfo.file_name + "已完成下载");
                if(mCtx instanceof  BaseActivity)
                {
                    ((BaseActivity)mCtx).showMyToast("视频已下载");
                }
                return;
            }
            else
            {
                Log.i(TAG,downloadInfo.file_name + "已下载、未完成下载");
                downloadInfo.download_status = 1;
            }
        }
        else if(inStorage && !inDB)
        {
            // With no row to record how far the file got, the file is deleted and the video is
            // queued from scratch as a new row; downloadInfo is still the caller's object here.
            Log.i(TAG,downloadInfo.file_name + "删除存储文件并重新下载");
            File f = new File(downloadInfo.save_path + downloadInfo.file_name);
            if(f.exists())
                f.delete();
        }
        else if(inDB && !inStorage)
        {
            // The row exists but its file is gone, so progress goes back to 0 and status to 1.
            // When neither exists, no branch runs and the caller's info is queued as given.
            Log.i(TAG,downloadInfo.file_name + "新建下载");

            downloadInfo.download_progress = 0;
            downloadInfo.download_status = 1;
        }
        // If the directory cannot be created, nothing is queued and no message is shown.
        if(checkSaveDir())
        {
            // Wifi starts at once, mobile data asks the user first through showNetCheckDlg, and no
            // network only shows a toast.
            switch (getNetStatus())
            {
                case NET_STATUS_INVALID:
                    Log.i(TAG,"当前网络无效");
                    if(mCtx instanceof  BaseActivity)
                    {
                        ((BaseActivity)mCtx).showMyToast("网络异常，请重试！");
                    }
                    break;
                case NET_STATUS_WIFI:
                    Log.i(TAG,"WIFI网络");
                    startDownload();
                    break;
                case NET_STATUS_MOBILE:
                    Log.i(TAG,"移动网络");
                    showNetCheckDlg();
                    break;


            }
        }
    }
    /**
     * Writes the row, makes sure the service is running, then tells it to start this row and fills
     * in the remote file size. Insert or update depends on inDB, so addToDownloadList must have
     * run on the same instance.
     */
    private void startDownload()
    {
        mDB.open();
        if(!inDB)
        {
            // The new row id is kept in downloadInfo so that the start broadcast can name it.
            long id = mDB.addDownloadInfo(downloadInfo);
            downloadInfo.db_id = id;
            Log.e("DB_ID",id+"");
        }
        else
        {
            mDB.updateDownloadInfo(downloadInfo);
        }
        mDB.close();
        Log.e("TAG","check service");
        // The service is started only when checkService does not find it among the running
        // services.
        if(!checkService())
        {
            Intent myIntent = new Intent(mCtx, VideoDownloadService.class);
            mCtx.startService(myIntent);
        }

        // The start command goes out from a separate thread after 500 ms, so this method returns
        // before the service is told. That thread keeps mDB open while it waits.
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                mDB.open();
                try
                {

                    Thread.sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra("action",VideoDownloadService.ACTION_START_DOWNLOAD);
                intent.putExtra("info_id",downloadInfo.db_id);
                intent.setAction("com.evtelor.video_download.RECEIVER");
                mCtx.sendBroadcast(intent);
                // The size lookup is a network call, so it runs on this thread and not the
                // caller's. A result of 0 or -1 is stored as is. Only the size is written, since
                // the service may already be running this row.
                downloadInfo.file_size = getDownloadFileSize(downloadInfo.download_path);
                mDB.updateFileSize(downloadInfo.db_id, downloadInfo.file_size);
                mDB.close();
            }
        }).start();
        // Both download activities show the waiting message, any other BaseActivity shows the
        // added-to-cache-list message, and a context that is not an activity gets no toast.
        if(mCtx instanceof  DownloadActivity)
            ((BaseActivity)mCtx).showMyToast("等待下载");
        else
        if(mCtx instanceof  DownloadSecondActivity)
            ((BaseActivity)mCtx).showMyToast("等待下载");
        else if(mCtx instanceof  BaseActivity){
            ((BaseActivity)mCtx).showMyToast("已添加到缓存列表");
        }
        // Tells listeners of the videocache.update action that the list changed, with complete set
        // to false. It is sent at once, before the delayed start command.
        Intent intent = new Intent();
        intent.putExtra("complete",false);
        intent.putExtra("file_name","");
        intent.setAction("com.evtelor.activity.videocache.update");
        mCtx.sendBroadcast(intent);
    }
    /**
     * True when save_path plus file_name names an existing path. The two parts are joined with no
     * separator, so save_path must end in one: dir/ and a.mp4 give dir/a.mp4, while dir and a.mp4
     * give dira.mp4.
     */
    public boolean checkFileInStorage()
    {
        String file_path = downloadInfo.save_path + downloadInfo.file_name;
        File f = new File(file_path);
        return f.exists();
    }
    /**
     * Looks the video up by video_id and sub_id. When a row is found it replaces downloadInfo, so
     * later steps use its db_id, status, progress and paths rather than the caller's values.
     */
    public boolean checkFileInDB()
    {
        mDB.open();
        boolean exists = false;

        VideoDownloadInfo temp = mDB.getDownloadInfoByID(downloadInfo.video_id,downloadInfo.sub_id);
        mDB.close();
        if(temp!=null)
        {
            exists = true;
            downloadInfo = temp;
        }
        return exists;
    }
    /**
     * get current network status: NET_STATUS_MOBILE if mobile is connected or connecting,
     * otherwise NET_STATUS_WIFI if wifi is connected or connecting, otherwise NET_STATUS_INVALID
     */
    public int getNetStatus()
    {
        // getNetworkInfo returns null for a network type the device does not support, and a null
        // state matches neither test below.
        ConnectivityManager conn_manager;
        conn_manager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State gprs =  conn_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conn_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = conn_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : conn_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if ( gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING ) {
            return NET_STATUS_MOBILE;
        }
        if ( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING ) {
            return NET_STATUS_WIFI;
        }
        return NET_STATUS_INVALID;
    }
    /**
     * Same test as the instance method, for callers that hold only a Context.
     */
    public static int getNetStatus(Context ctx)
    {
        ConnectivityManager conn_manager;
        conn_manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State gprs =  conn_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : conn_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = conn_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : conn_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if ( gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING ) {
            return NET_STATUS_MOBILE;
        }
        if ( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING ) {
            return NET_STATUS_WIFI;
        }
        return NET_STATUS_INVALID;
    }
    /*
     * 检查文件存储路径是否存在
     */
    private boolean checkSaveDir()
    {
        // A path that already exists passes with no further check. Otherwise mkdirs creates it
        // along with any missing parents, and a failed creation is logged and returns false.
        File f = new File(downloadInfo.save_path);
        if ( !f.exists()) {                                //判断路径是否存在
            boolean success = f.mkdirs();                    //创建路径
            if ( !success ) {
                Log.e(TAG,"checkSaveDir(String save_dir):路径创建失败" + downloadInfo.save_path);
                return false;


            }
        }
        return true;
    }
    /**
     * Shown only on mobile data. Cancel or a tap outside just closes the dialog. Confirm first
     * sets the static allow_use_mobile_net flag on VideoDownloadService and only then calls
     * startDownload.
     */
    private void showNetCheckDlg()
    {
        final Dialog dlg = new Dialog(mCtx, R.style.exitdgnew);
        dlg.setContentView(R.layout.dialog_downloadcheck);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        View positive_btn =  dlg.findViewById(R.id.send);
        View negative_btn =  dlg.findViewById(R.id.cancle);

            /*取消按钮设置点击*/

        negative_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

            /*确定按钮设置点击*/
        positive_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                VideoDownloadService.allow_use_mobile_net = true;
                startDownload();
                dlg.dismiss();
            }
        });
    }
    /**
     * Scans all running services, with no limit on their count, for VideoDownloadService by its
     * full class name. Callers start the service only when this returns false.
     */
    private boolean checkService()
    {
        boolean is_working = false;
        ActivityManager myManager=(ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);

        for (int i = 0; i<runningService.size();i++)
        {
            if ("com.evtelor.video_download.VideoDownloadService".equals(runningService.get(i).service.getClassName()))
            {
                is_working = true;
                Log.e(TAG,"Service is run");
                break;
            }
        }
        if (!is_working)
        {
            Log.e(TAG,"Service is not run");
        }
        return is_working;

    }
    /**
     * Static twin of checkService without the logging, for code that has only a Context.
     */
    public static boolean checkService(Context ctx)
    {
        boolean is_working = false;
        ActivityManager myManager=(ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);

        for (int i = 0; i<runningService.size();i++)
        {
            if ("com.evtelor.video_download.VideoDownloadService".equals(runningService.get(i).service.getClassName()))
            {
                is_working = true;
                break;
            }
        }
        return is_working;

    }
    /**
     * The row is stored with status 3, the value pauseAll also writes, before the stop command is
     * broadcast. The stored state is therefore set whatever the service does with that command.
     */
    public void stopDownload()
    {
        downloadInfo.download_status = 3;
        mDB.open();
        mDB.updateDownloadInfo(downloadInfo);
        mDB.close();
        Intent intent = new Intent();
        intent.putExtra("action",VideoDownloadService.ACTION_STOP_DOWNLOAD);
        intent.putExtra("info_id",downloadInfo.db_id);
        intent.setAction("com.evtelor.video_download.RECEIVER");
        mCtx.sendBroadcast(intent);
        if(mCtx instanceof  BaseActivity)
            ((BaseActivity)mCtx).showMyToast("暂停下载");
    }
    /**
     * Returns what FileInputStream.available reports for the file. It gives 0 when the file is
     * missing or when opening or reading fails, and the finally block closes the stream whenever
     * it was opened.
     */
    public static long getFileSize(File file)
     {
      long size = 0;
         if (file.exists())
         {
             FileInputStream fis = null;
             try
             {
                fis = new FileInputStream(file);
                size = fis.available();
            }
            catch (FileNotFoundException e)
             {
                 e.printStackTrace();
             }
            catch (IOException e)
             {
              e.printStackTrace();
             }
            finally
             {
              if (fis != null)
              {
                  try
                  {
                      fis.close();
                  }
                  catch (IOException e)
                  {
                      e.printStackTrace();
                  }
              }
             }
        }
        else
         {
             Log.e("获取文件大小","文件不存在!");
         }
         return size;
     }
    /**
     * Asks the server for the length of downloadUrl, with a 10 s connect timeout and a 20 s read
     * timeout. It returns the length when known, -1 when the server gives none, and 0 when the URL
     * is malformed or the connection fails.
     */
    public static long getDownloadFileSize(String downloadUrl)
    {
        long contentLength = 0;
        try
        {
            URL myURL = new URL(downloadUrl);
            URLConnection conn = myURL.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.connect();
             // 获取文件大小
             contentLength = conn.getContentLength();
             // getContentLength gives -1 when the length is unknown or above Integer.MAX_VALUE, so
             // a negative value falls through to parsing the header as a long. A 5000000000-byte
             // file is reported in full this way.
             if(contentLength>=0)
             {
                 return contentLength;
             }
             String lengthHeader = conn.getHeaderField("Content-Length");
             if (lengthHeader == null)
             {
                 // With no header, contentLength is still the -1 from getContentLength.
                 return contentLength;
             }
             try
             {
                 // A header that fails to parse leaves the -1 in place.
                 contentLength = Long.parseLong(lengthHeader);
             }
             catch (Exception ex)
             {
             }
        }
        catch (Exception e)
        {
            return 0;
        }
         return  contentLength;
    }

    /**
     * Removes each listed row and, with delete_file, its file too. The row currently downloading
     * is handled separately: its file is removed only after the service has been sent the delete
     * command.
     */
    public void deleteDownload(ArrayList<VideoDownloadInfo> info_list,boolean delete_file)
    {
        long working_id = -1;
        mDB.open();
        // working_id stays -1 when no row is in progress.
        if(mDB.getWorkingDownloadInfo()!=null)
        {
            working_id = mDB.getWorkingDownloadInfo().db_id;
        }
        for(int i=0;i<info_list.size();i++)
        {
            final VideoDownloadInfo info = info_list.get(i);
            // The row is removed before any file work, whether or not it is the working row.
            mDB.removeDownload(info.db_id);
            //如果该下载线程已经存在，或者等待，不能删除文件
            if(working_id==info.db_id)
            {
                // For the working row the file delete waits 500 ms, then sends the delete command,
                // then waits 2000 ms more before removing the file. Without delete_file, the
                // service gets no command for this row.
                final VideoDownloadInfo working_info = info;
                if(delete_file)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(500);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("action", VideoDownloadService.ACTION_DELETE_DOWNLOAD);
                            intent.putExtra("info_id", working_info.db_id);
                            intent.setAction("com.evtelor.video_download.RECEIVER");
                            mCtx.sendBroadcast(intent);
                            try
                            {
                                Thread.sleep(2000);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            File f = new File(working_info.save_path + working_info.file_name);
                            if (f.exists())
                            {
                                f.delete();
                            }
                        }
                    }).start();
                }

            }
            else if(delete_file)
            {
                // Rows that are not in progress have their file deleted at once.
                File f = new File(info.save_path + info.file_name);
                f.delete();
            }
            File file = mCtx.getFilesDir();
            String path = file.getAbsolutePath();
            Log.e("psth",path);
        }
        mDB.close();
        // Sent once after all listed rows are removed, possibly before the working row's delayed
        // file delete has run.
        Intent intent = new Intent();
        intent.putExtra("complete",false);
        intent.putExtra("file_name","");
        intent.setAction("com.evtelor.activity.videocache.update");
        mCtx.sendBroadcast(intent);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Sets every waiting row and the working row to status 3. The stop-all command is broadcast,
     * with info_id -1 rather than a row id, only when a row was in progress.
     */
    public void pauseAll()
    {
        mDB.open();
        ArrayList<VideoDownloadInfo> waiting_list = mDB.getAllWaitDownloadInfos();
        if(waiting_list!=null && waiting_list.size()!=0)
        {
            for(int i=0;i<waiting_list.size();i++)
            {
                VideoDownloadInfo temp = waiting_list.get(i);
                temp.download_status = 3;
                mDB.updateDownloadInfo(temp);
            }
        }
        VideoDownloadInfo working_info = mDB.getWorkingDownloadInfo();
        if(working_info!=null)
        {
            working_info.download_status = 3;
            mDB.updateDownloadInfo(working_info);
            Intent intent = new Intent();
            intent.putExtra("action",VideoDownloadService.ACTION_STOP_ALL_DOWNLOAD);
            intent.putExtra("info_id",-1l);
            intent.setAction("com.evtelor.video_download.RECEIVER");
            mCtx.sendBroadcast(intent);
        }
        mDB.close();
        if(mCtx instanceof  BaseActivity)
            ((BaseActivity)mCtx).showMyToast("全部暂停");
        Log.e("MANAGER","PAUSEALL");
    }

    /**
     * Sets every row whose status is not 0 to 1, paused rows included, and leaves rows at 0 alone.
     * Then it starts the service if needed and broadcasts the start-all command after 500 ms. For
     * example, rows at 0, 3 and 1 end as 0, 1 and 1.
     */
    public void startAll()
    {
        mDB.open();
        ArrayList<VideoDownloadInfo> list = mDB.getAllDownloadInfos();
        if(list!=null && list.size()!=0)
        {
            for(int i=0;i<list.size();i++)
            {
                VideoDownloadInfo info = list.get(i);
                if(info.download_status!=0)
                {
                    info.download_status=1;
                    mDB.updateDownloadInfo(info);
                }
            }
        }
        mDB.close();
        if(!checkService())
        {
            Intent myIntent = new Intent(mCtx, VideoDownloadService.class);
            mCtx.startService(myIntent);
        }
        if(mCtx instanceof  BaseActivity)
            ((BaseActivity)mCtx).showMyToast("全部开始");
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                try
                {
                    Thread.sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra("action",VideoDownloadService.ACTION_START_ALL_DOWNLOAD);
                intent.putExtra("info_id",-1l);
                intent.setAction("com.evtelor.video_download.RECEIVER");
                mCtx.sendBroadcast(intent);
                Log.e("MANAGER","STARTALL_THREAD");

            }
        }).start();
    }
    /**
     * Looks the video up with sub_id -1.
     */
    public static String getPathById(long video_id,Context ctx)
    {
        return getPathById(video_id,-1,ctx);
    }
    /**
     * Returns the local file path only for a row with status 0, the value treated as finished; a
     * missing row or any other status gives null. It opens its own database handle, so it needs no
     * manager instance.
     */
    public static String getPathById(long video_id,long sub_id,Context ctx)
    {
        VideoDownloadDB mDB = new VideoDownloadDB(ctx).open();
        VideoDownloadInfo info = mDB.getDownloadInfoByID(video_id,sub_id);
        mDB.close();
        if(info!=null && info.download_status==0)
        {
            return info.save_path+info.file_name;
        }
        else
            return null;
    }
    /**
     * Like pauseAll but limited to rows whose video_id matches, so rows of other videos keep their
     * status.
     */
    public void pauseEpisode(long video_id)
    {
        mDB.open();
        ArrayList<VideoDownloadInfo> waiting_list = mDB.getAllWaitDownloadInfos();
        if(waiting_list!=null && waiting_list.size()!=0)
        {
            for(int i=0;i<waiting_list.size();i++)
            {
                VideoDownloadInfo temp = waiting_list.get(i);
                if(video_id ==temp.video_id) {
                    temp.download_status = 3;
                    mDB.updateDownloadInfo(temp);
                }
            }
        }
        // The working row is paused only when it belongs to this video. The video_id goes in the
        // action 8 broadcast.
        VideoDownloadInfo working_info = mDB.getWorkingDownloadInfo();
        if(working_info!=null && video_id == working_info.video_id)
        {
            working_info.download_status = 3;
            mDB.updateDownloadInfo(working_info);
            Intent intent = new Intent();
            intent.putExtra("action",VideoDownloadService.ACTION_STOP_EPISODE);
            intent.putExtra("info_id",-1l);
            intent.putExtra("video_id",video_id);
            intent.setAction("com.evtelor.video_download.RECEIVER");
            mCtx.sendBroadcast(intent);
        }
        mDB.close();
        if(mCtx instanceof  BaseActivity)
            ((BaseActivity)mCtx).showMyToast("全部暂停");
    }

    /**
     * Like startAll but limited to rows of video_id, each one not at status 0 being set to 1. The
     * delayed broadcast carries ACTION_START_DOWNLOAD with info_id -1 and no video_id extra.
     */
    public void startEpisode(final long video_id)
    {
        mDB.open();
        ArrayList<VideoDownloadInfo> list = mDB.getAllDownloadInfos();
        if(list!=null && list.size()!=0)
        {
            for(int i=0;i<list.size();i++)
            {
                VideoDownloadInfo info = list.get(i);
                if(video_id ==info.video_id)
                {
                    if (info.download_status != 0)
                    {
                        info.download_status = 1;
                        mDB.updateDownloadInfo(info);
                    }
                }
            }
        }
        mDB.close();
        if(!checkService())
        {
            Intent myIntent = new Intent(mCtx, VideoDownloadService.class);
            mCtx.startService(myIntent);
        }
        if(mCtx instanceof  BaseActivity)
            ((BaseActivity)mCtx).showMyToast("全部开始");
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                try
                {
                    Thread.sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra("action",VideoDownloadService.ACTION_START_DOWNLOAD);
                intent.putExtra("info_id",-1l);
                intent.setAction("com.evtelor.video_download.RECEIVER");
                mCtx.sendBroadcast(intent);
                Log.e("MANAGER","STARTALL_THREAD");

            }
        }).start();
    }
}

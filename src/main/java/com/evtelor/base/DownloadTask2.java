/*
 * Downloads an update APK in the background, resuming from a byte count saved through
 * MyApplication, and launches the system installer when the file is complete. onPreExecute runs on
 * the UI thread and sets savePath and saveFileName, which doInBackground needs. It also skips the
 * download when the file already matches its recorded full length. Progress goes either to the
 * DialogNetTips views (ifShow true) or to a status-bar notification. The notification fields,
 * downloadCount2 and ifnotification are shared across the callbacks, and a failure in dialog mode
 * turns the button into a retry that starts a fresh task.
 */
package com.evtelor.base;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evtelor.R;
import com.evtelor.common.DownloadService;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.Utils;
import com.evtelor.view.DialogNetTips;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask2 extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Last whole percentage reached; set to 100 when the file is found already complete, and left
     * unchanged when the first chunk still rounds to 0%.
     */
    public int downloadCount2;
    /**
     * 已下载长度的存储键
     */
    public static final String APKLENGTH = "3dsosolenthlong";
    /**
     * 安装请求码
     */
    public static final int RQINSTALL = 0x4E2A;
    public static final int RSINSTALL = 0x4E2B;

    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Notification id used by every notify and cancel call here, so each progress, failure or
     * completion notice replaces the previous one.
     */
    public static int DOWNLOADINT = 0;
    public boolean isNotEnaugh = true;
    /**
     * Set when the APK turns out to be complete already; onPostExecute then cancels the
     * notification instead of posting a "download finished" notice.
     */
    private boolean ifnotification = false;
    String saveFileName;
    String version;
    public String savePath;
    public BaseActivity act;
    public boolean ifShow;
    private DialogNetTips pg;
    public int unum;

    /**
     * A null or empty version becomes "", so the file name is just the fixed suffix. The dialog is
     * dereferenced in onPostExecute whenever show is true.
     */
    public DownloadTask2(BaseActivity act, String ver, boolean show, DialogNetTips diolig) {
        this.version = ver;
        if (TextUtils.isEmpty(ver)) {
            version = "";
        }
        this.act = act;
        ifShow = show;
        pg = diolig;
    }

    @Override
    protected void onPreExecute() {
        // Example: version "12" gives saveFileName ".../3dsoso/12threedsoso.apk" under external
        // storage.
        savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/3dsoso";
        L.i("savePath" + savePath);
        saveFileName = savePath + "/" + version + "threedsoso.apk";
        File file = new File(saveFileName);
        // Full length recorded for this exact file name by setApkFullLength after a completed
        // download; it is compared with the file on disk below.
        int length = MyApplication.getApkFullLength(act, saveFileName);

        notificationManager = NotificationManagerCompat.from(act.getApplicationContext());
        // 删除上次的下载完成通知
        notificationManager.cancel(DOWNLOADINT);

        builder = new NotificationCompat.Builder(act.getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("正在下载")
                .setContentText("下载进度：" + 0 + "%");
        builder.setAutoCancel(true);

        Log.e("update_test", file.exists() + "," + file.length() + "," + length);
        // A file whose size equals the recorded full length is not fetched again:
        // onPostExecute(true) is called directly to start the installer. cancel(false) marks the
        // task cancelled, so AsyncTask sends the background result to onCancelled rather than
        // calling onPostExecute a second time.
        if (file.exists() && length > 0 && file.length() == length) {
            ifnotification = true;
            downloadCount2 = 100;
            onPostExecute(true);
            cancel(false);
        } else if (!ifShow) {
            // The 0% notification is posted only in notification mode and only when a download is
            // actually needed.
            notificationManager.notify(DOWNLOADINT, builder.build());
        }
        if (!ifShow) {
        }
        // In dialog mode the update button is hidden and the progress area is shown.
        if (ifShow) {
            if (pg != null) {
                pg.updatenow.setVisibility(View.GONE);
                if (pg.left_view != null)
                    pg.left_view.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        L.i("开始下载");
        boolean ifReture = true;
        // Resume offset: the byte count saved after every write in the copy loop, used only if the
        // file on disk still agrees with it.
        int startsize = getLength();
        L.i("startsize=" + startsize);
        RandomAccessFile apk = null;
        InputStream is = null;
        try {
            // Needs an SD card and more than 104,857,600 bytes free; otherwise the thrown
            // exception is caught below and the task returns false.
            if (Utils.checkIsHasSdcard() && Utils.freeSpaceOnSd() > 100 * 1024 * 1024) {

                L.i("开始下载1");
                long apkFileLength = 0;
                File file = new File(savePath);
                // A newly created directory cannot hold a partial file, so the download starts
                // from byte 0.
                if (!file.exists()) {
                    file.mkdir();
                    startsize = 0;
                } else if (file.exists()) {
                    // Each file whose name is not contained in saveFileName is deleted. When the
                    // target file's size differs from the saved count, it is deleted and the
                    // download restarts at 0. Example: saved 500000 but file 480000 gives
                    // startsize 0.
                    File[] getFile = file.listFiles();
                    for (File f : getFile) {
                        if (f.isFile() && !saveFileName.contains(f.getName())) {
                            f.delete();
                        } else if (f.isFile() && saveFileName.contains(f.getName())) {
                            apkFileLength = f.length();
                            L.i("apkFileLength" + apkFileLength);
                            if (apkFileLength != startsize) {
                                startsize = 0;
                                f.delete();
                            }

                        }
                    }
                }
                L.i("开始下载2");
                // Mode "rwd" writes file content synchronously, so the count saved after each
                // chunk matches data already written.
                apk = new RandomAccessFile(saveFileName,
                        "rwd");
                // An empty or newly created file forces a full download, whatever count was saved.
                if (apk.length() == 0) {
                    startsize = 0;
                }
                L.i("开始下载3");
                URL url = new URL(MyApplication.update.upLoadUrl);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(20 * 1000);
                // With this Range header, getContentLength reports only the bytes remaining after
                // startsize, not the whole file size.
                conn.addRequestProperty("Range", "bytes=" + startsize + "-");
                conn.connect();
                int updateTotalSize = conn.getContentLength();
                L.i("updateTotalSize=" + updateTotalSize);
                // No usable length while a matching file was seen in the directory is taken as
                // already finished; nothing is read.
                if (updateTotalSize <= 0 && apkFileLength > 0) {
                    L.i("已经下好了");
                    downloadCount2 = 100;
                    ifnotification = true;
                    return true;
                }
                // A missing Content-Range header means the server sent the whole file instead of a
                // range, so the file is truncated and writing restarts at offset 0.
                if (startsize > 0 && conn.getHeaderField("Content-Range") == null) {
                    startsize = 0;
                    apk.setLength(0);
                }
                is = conn.getInputStream();
                if (is == null) {
                    throw new RuntimeException("stream is null");
                }

                // 当前下载长度
                int totalSize = startsize;
                // Converts the remaining length into the full size. Example: startsize 400000 and
                // content length 600000 give 1000000, and writing begins at offset 400000.
                updateTotalSize = updateTotalSize + startsize;
                int downloadCount = 0;
                apk.seek(totalSize);
                byte[] buffer = new byte[4096];
                int readsize = 0;
                L.i("开始下载4");
                while ((readsize = is.read(buffer)) > 0) {

                    apk.write(buffer, 0, readsize);
                    totalSize += readsize;

                    // Saving after every chunk lets a later task resume from here if this one
                    // stops.
                    MyApplication.setApkLenth(act, totalSize,
                            APKLENGTH);

                    // The long multiply keeps totalSize*100 from overflowing int past 21,474,836
                    // bytes. Progress is published only when the percentage rises. Example: 250000
                    // of 1000000 gives 25.
                    if (downloadCount == 0
                            || totalSize * 100L / updateTotalSize > downloadCount) {
                        downloadCount = (int) (totalSize * 100L / updateTotalSize);
                        downloadCount2 = downloadCount;
                        if (downloadCount2 > 0) {
                            publishProgress(downloadCount);
                        }
                    }
                    // At 100% the full length is stored under the file name, which lets
                    // onPreExecute skip a later download, and the loop stops.
                    if (downloadCount == 100) {
                        MyApplication.setApkFullLength(act, totalSize, saveFileName);
                        ifReture = true;
                        break;
                    }
                }
                // A stream that ends early gives false; the partial file and the saved count stay
                // for a later resume.
                if (totalSize < updateTotalSize) {
                    ifReture = false;
                }
                // A failed close turns the result into false; the finally block closes both again
                // through closeQuietly.
                try {
                    is.close();
                    apk.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                throw new Exception("空间不足");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(apk);
        }

        return ifReture;
    }

    /**
     * Closes c if it is not null and only logs a failure, so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes written so far, as saved under APKLENGTH; it seeds startsize in doInBackground.
     */
    public int getLength() {
        int value = MyApplication.getApkLenth(act,
                APKLENGTH);
        return value;
    }

    /**
     * Runs on the UI thread for each publishProgress call. The dialog bar and text are updated
     * when present. Notification mode rebuilds the builder each time and reposts under
     * DOWNLOADINT, replacing the previous notice.
     */
    protected void onProgressUpdate(Integer... values) {

        if (pg != null && pg.left != null) {
            pg.left.setProgress(values[0]);
            if (pg.update_tv != null) pg.update_tv.setText(values[0] + "%");
        }
        if (!ifShow) {
            notificationManager = NotificationManagerCompat.from(act.getApplicationContext());
            builder = new NotificationCompat.Builder(act.getApplicationContext());
            builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("正在下载");
            builder.setAutoCancel(true);
            builder.setContentText("下载进度：" + values[0] + "%");
            builder.setProgress(100, values[0], false);
            notificationManager.notify(DOWNLOADINT, builder.build());
            Log.e("way", "onProgressUpdate" + "values[0]=" + downloadCount2 + "values[0]=" + values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Success in dialog mode dismisses the dialog; pg must be non-null whenever ifShow is
        // true.
        if (ifShow && result) {
            pg.dismiss();
        }
        if (!result) {
            // Failure in dialog mode hides the progress area and turns the update button into a
            // retry.
            if (ifShow) {
                L.i("下载异常");
                if (pg.left_view != null)
                    pg.left_view.setVisibility(View.GONE);
                pg.updatenow.setText("更新异常，请重试");
                pg.updatenow
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 0 from NetUtils shows a dialog asking whether to continue
                                // on a mobile network. Otherwise a new task is built and executed,
                                // since an AsyncTask instance runs only once, and it is stored in
                                // pg.task.
                                if (NetUtils.getType(act) == 0) {
                                    new DialogNetTips(act, DialogNetTips.DGTYPE.DownLoad, pg.updt, "您正在使用移动网络，是否继续？", pg).show();
                                } else {
                                    DownloadTask2 tk = new DownloadTask2(act, pg.updt.versionNum + pg.updt.cid, ifShow, pg);
                                    pg.task = tk;
                                    tk.execute();
                                }
                            }
                        });
                pg.updatenow.setVisibility(View.VISIBLE);
            } else {
                notificationManager = NotificationManagerCompat.from(act.getApplicationContext());
                builder = new NotificationCompat.Builder(act.getApplicationContext());
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setContentTitle("下载失败");
                builder.setAutoCancel(true);
                notificationManager.notify(DOWNLOADINT, builder.build());
            }
        } else {
            // Success builds an ACTION_VIEW intent for the APK with the MIME type from
            // DownloadService; FLAG_ACTIVITY_NEW_TASK is added to it.
            if (!TextUtils.isEmpty(saveFileName)) {
                File apkFile = new File(saveFileName);

                String type = DownloadService.getMIMEType(apkFile);
                L.i("apk类型type=" + type);

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // 安装应用
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), type);
                // Tapping the completion notice opens the installer. If ifnotification is set, the
                // notice is cancelled instead. In both modes the installer is also started at once
                // with request code RQINSTALL.
                if (!ifShow) {
                    notificationManager = NotificationManagerCompat.from(act.getApplicationContext());
                    builder = new NotificationCompat.Builder(act.getApplicationContext());
                    builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("正在下载");
                    PendingIntent pi = PendingIntent.getActivity(act, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pi);
                    builder.setContentTitle("下载完成，点击更新");
                    builder.setContentText("下载进度：" + 100 + "%");
                    builder.setProgress(100, 100, false);
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                    builder.setAutoCancel(true);

                    if (!ifnotification)
                        notificationManager.notify(DOWNLOADINT, builder.build());
                    else
                        notificationManager.cancel(DOWNLOADINT);

                    act.startActivityForResult(intent, RQINSTALL);

                } else {
                    act.startActivityForResult(intent, RQINSTALL);
                }

            }
        }

    }


    /**
     * Reposts the current builder with a tap-to-install intent; notificationManager and builder
     * are first set in onPreExecute, so it must run after that.
     */
    public void updateNotification() {
        if (!TextUtils.isEmpty(saveFileName)) {
            File apkFile = new File(saveFileName);

            String type = DownloadService.getMIMEType(apkFile);
            L.i("apk类型type=" + type);

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 安装应用
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), type);

            PendingIntent pi = PendingIntent.getActivity(act, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            notificationManager.notify(DOWNLOADINT, builder.build());
        }
    }

    /**
     * Reposts the builder as it stands; it has the same precondition as updateNotification.
     */
    public void createNotification() {
        notificationManager.notify(DOWNLOADINT, builder.build());
    }
}

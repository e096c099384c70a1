/*
 * Loads a video's poster into an ImageView off the UI thread and caches it as "<video_id>.jpg" in
 * a fixed directory. A shared pool of six threads runs the work. A download is written to a
 * temporary file and then renamed, so a partly written file is never taken as the cached poster.
 * The finished image is posted back through a Handler created with the factory.
 * deleteDownloadThumbnail removes the cached file.
 */
package com.evtelor.video_download;

import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloadThumbnailFactory {

    /**
     * Static, so every factory shares the same six worker threads.
     */
    public static final ExecutorService bitmapThreadPool = Executors.newFixedThreadPool(6);
    /**
     * Bound to the looper of the thread that builds the factory, which must therefore have one;
     * setImageURI runs on that thread.
     */
    private Handler handler = new Handler();

    public void setDownloadThumbnail(ImageView mThumbnail, VideoDownloadInfo current_video) {
        bitmapThreadPool.execute(new GetPicURIThread(mThumbnail, current_video));
    }

    private class GetPicURIThread implements Runnable {
        private final ImageView v;
        private final VideoDownloadInfo info;

        public GetPicURIThread(ImageView v, VideoDownloadInfo info) {
            this.v = v;
            this.info = info;
        }

        @Override
        public void run() {
            Uri uri = null;
            VideoDownloadInfo info = this.info;
            // A failed mkdirs is ignored; the temp file then cannot be opened, and the catch block
            // handles the failure.
            File dir = new File("/data/data/com.evtelor/files/uva/cachePic/");
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                }
            }
            VideoDownloadInfo recordInfo = this.info;
            String pic_file_path = "/data/data/com.evtelor/files/uva/cachePic/" + this.info.video_id + ".jpg";
            File f = new File(pic_file_path);
            if (f.exists()) {
                // 取出本地缓存的海报图片的路径
                uri = Uri.fromFile(f);
            } else {
                // The thread id makes the temp name unique per thread, for example video 42 on
                // thread 17 writes "42.jpg.17.tmp", so two loads of the same poster never share a
                // temp file.
                File tmp = new File(pic_file_path + "." + Thread.currentThread().getId() + ".tmp");
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    String pic_url = this.info.pic_url;
                    URL url = new URL(pic_url);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Only a 200 response is saved; any other code leaves no file, and the view
                    // keeps its current image.
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                        fos = new FileOutputStream(tmp);
                        byte[] buffer = new byte[1024 * 10];
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        is.close();
                        fos.close();
                        // If the rename fails, the temp file is removed. The cache file may still
                        // exist from another thread, which is checked below.
                        if (!tmp.renameTo(f)) {
                            tmp.delete();
                        }
                    }
                } catch (Exception e) {
                    // 如果下载失败，删除脏数据
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                } finally {
                    // These close calls cover the exception path, where the streams above were not
                    // closed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (f.exists()) {
                    uri = Uri.fromFile(f);
                }
            }
            // The view is updated only when a cached file exists.
            if (uri != null) {
                final Uri result_uri = uri;
                // 在主线程显示海报图片
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setImageURI(result_uri);
                    }
                });
            }
        }
    }

    /**
     * Removes the cached poster, so the next setDownloadThumbnail for this video downloads it
     * again.
     */
    public static void deleteDownloadThumbnail(VideoDownloadInfo info) {
        String pic_file_path = "/data/data/com.evtelor/files/uva/cachePic/" + info.video_id + ".jpg";
        File f = new File(pic_file_path);
        if (f.exists()) {
            f.delete();
        }
    }
}

/*
 * Downloads a remote file on a background thread into save_path + file_name, resuming from the
 * bytes already on disk through an HTTP Range request. startDownload takes the context as listener
 * when it implements VideoDownloaderListener, sets is_download and starts a thread that runs
 * download(). download() writes into the shared VideoDownloadInfo (size, progress, speed and
 * status: 0 done, 3 paused, 4 error) and reports through the listener. stopDownload only clears
 * flags, so the read loop ends at its next check. Each run of download() ends with downloadStop
 * from its finally block, even after downloadComplete or downloadNoFreeSize.
 */
package com.evtelor.video_download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.evtelor.common.SDCardUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

public class VideoDownloader {

    private VideoDownloadInfo info;
    private boolean is_download = false;
    private Context mCtx;
    private VideoDownloaderListener listener = null;
    public static Thread download_thread;
    private HttpURLConnection httpURLConnection;
    private boolean saveSDCard = false;
    private String extPath = "";

    /**
     * Static counter that each download() run increments. A run keeps looping only while count
     * still equals the value it took, so starting another download from any instance ends the
     * older loop after its current read.
     */
    private static int count = 0;

    public VideoDownloader(Context ctx, VideoDownloadInfo info) {
        this.mCtx = ctx;
        this.info = info;
        // SECONDARY_STORAGE names a removable storage root. When save_path lies under it, free
        // space is measured on that root with StatFs instead of through SDCardUtils.
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        boolean hasSecondaryStorage = !TextUtils.isEmpty(secondaryStorage);
        if (hasSecondaryStorage) {
            extPath = secondaryStorage;
            saveSDCard = info.save_path.startsWith(extPath);
        }
    }

    public boolean isDownload() {
        return is_download;
    }

    public VideoDownloadInfo getDownloadInfo() {
        return info;
    }

    public void startDownload() {
        // Listener callbacks happen only when the Context itself implements the interface;
        // otherwise the download runs silently.
        if (mCtx instanceof VideoDownloaderListener) {
            listener = (VideoDownloaderListener) mCtx;
        }
        is_download = true;
        // download_thread is static and shared by every instance. A thread an instance started
        // before ends on its own once count has moved on or its is_download is false.
        download_thread = new Thread(new Runnable() {
            public void run() {
                download();
            }
        });
        download_thread.start();
    }

    @SuppressLint("NewApi")
    private void download() {
        int current_count;
        // Incrementing and reading inside the class lock gives two runs that start together
        // distinct values of current_count.
        synchronized (VideoDownloader.class) {
            count++;
            current_count = count;
        }
        long temp_download_speed = 0;
        long temp_timestamp = 0;
        temp_timestamp = System.currentTimeMillis();
        info.download_speed = temp_download_speed;
        RandomAccessFile outputStream = null;
        InputStream inputStream = null;

        try {
            // save_path is joined to file_name with no separator, so it must already end with one.
            File outFile = new File(info.save_path + info.file_name);
            Log.i("save path", info.save_path + info.file_name);
            outputStream = new RandomAccessFile(outFile, "rw");

            // The length already on disk is the resume point. For example, 5000 bytes on disk
            // means writing from offset 5000 and requesting "bytes=5000-".
            long startPosition = VideoDownloadManager.getFileSize(outFile);
            outputStream.seek(startPosition);
            httpURLConnection = (HttpURLConnection) new URL(info.download_path).openConnection();
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setConnectTimeout(10000);
            // Identity encoding keeps the reported length equal to the raw bytes written, which
            // the offsets and the completion check rely on.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            httpURLConnection.setRequestProperty("Range", "bytes=" + startPosition + "-");
            if (startPosition > 0 && httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The server sent the whole body, so writing starts again from the beginning.
                startPosition = 0;
                outputStream.setLength(0);
                outputStream.seek(0);
            }

            // The total is the remaining length plus what is already on disk. For example, a 206
            // reply with length 7000 after 5000 stored bytes gives 12000.
            long updateTotalSize = httpURLConnection.getContentLength() + startPosition;
            boolean lengthKnown = httpURLConnection.getContentLength() >= 0;

            // getContentLength gives -1 when the length is missing or too large for an int.
            // Parsing the header as a long recovers sizes over 2 GB.
            if (httpURLConnection.getContentLength() < 0) {
                String size = httpURLConnection.getHeaderField("Content-Length");
                if (size != null) {
                    try {
                        updateTotalSize = Long.parseLong(size) + startPosition;
                        lengthKnown = true;
                    } catch (Exception e) {
                    }
                }
            }

            Log.i("updateTotalSize", updateTotalSize + "");
            inputStream = httpURLConnection.getInputStream();
            info.file_size = updateTotalSize;
            // 400 KB read buffer; each read writes at most this many bytes.
            byte[] buffer = new byte[1024 * 400];
            int len = 0;
            long curSize = startPosition;
            while (is_download && current_count == count) {
                // On the mobile network without permission, the thrown ConnectException goes to
                // the catch below and sets status 4.
                if (VideoDownloadService.netStatus == VideoDownloadService.NET_MOBILE && !VideoDownloadService.allow_use_mobile_net) {
                    throw new ConnectException();
                }
                if ((len = inputStream.read(buffer)) != -1) {
                    // Free space is checked before each write. If it is smaller than the bytes
                    // just read, everything is closed and downloadNoFreeSize fires, and status is
                    // left unchanged.
                    if (saveSDCard) {
                        StatFs stat = new StatFs(extPath);
                        long freesize = 0;
                        long availableBlocks = stat.getAvailableBlocksLong();
                        freesize = stat.getBlockSizeLong() * availableBlocks;
                        if (freesize < len) {//内存空间不足
                            inputStream.close();
                            outputStream.close();
                            is_download = false;
                            httpURLConnection.disconnect();
                            if (listener != null) {
                                listener.downloadNoFreeSize();
                            }
                            return;
                        }
                    } else {
                        // The value from SDCardUtils is compared directly against len, the byte
                        // count of this read.
                        float freesize = SDCardUtils.getFreeSDSize(mCtx);
                        if (freesize < len) {//内存空间不足
                            inputStream.close();
                            outputStream.close();
                            is_download = false;
                            httpURLConnection.disconnect();
                            if (listener != null) {
                                listener.downloadNoFreeSize();
                            }
                            return;
                        }
                    }
                    outputStream.write(buffer, 0, len);
                    curSize += len;
                    info.download_progress = curSize;
                    // With a known length, completion is detected once written bytes reach the
                    // total, without waiting for end of stream, and progress is capped at the
                    // total.
                    if (lengthKnown && updateTotalSize <= curSize) {
                        info.download_progress = updateTotalSize;
                        info.download_status = 0;
                        inputStream.close();
                        outputStream.close();
                        is_download = false;
                        httpURLConnection.disconnect();
                        if (listener != null) {
                            listener.downloadComplete(info);
                        }
                        return;
                    }

                    // Bytes are summed until at least one second has passed, and then published.
                    // For example, reads of 409600 bytes at 0.3 s, 0.6 s and 1.05 s publish
                    // 1228800 at 1.05 s.
                    long now_timestamp = System.currentTimeMillis();
                    temp_download_speed += len;
                    if (now_timestamp - temp_timestamp >= 1000) {
                        info.download_speed = temp_download_speed;
                        temp_download_speed = 0;
                        temp_timestamp = now_timestamp;
                    }
                    if (listener != null) {
                        listener.downloadUpdate(info);
                    }
                } else if (!lengthKnown) {
                    info.file_size = curSize;
                    info.download_status = 0;
                    if (listener != null) {
                        listener.downloadComplete(info);
                    }
                    return;
                } else {
                    break;
                }
            }
            // 3: paused
            info.download_status = 3;
            inputStream.close();
            outputStream.close();

        } catch (ConnectException e) {
            Log.e("ConnectException!!!", "" + e.toString());
            // 4: error
            info.download_status = 4;
        } catch (SocketException e) {
            Log.e("SocketException!!!", "" + e.toString());
            info.download_status = 4;
        } catch (Exception e) {
            Log.e("Exception!!!", "" + e.toString());
            info.download_status = 4;
        } finally {
            // Whatever the outcome, the flag is cleared, the connection dropped and both streams
            // closed again with close errors ignored, and downloadStop is sent.
            is_download = false;
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            if (listener != null) {
                listener.downloadStop();
            }
        }
    }

    /**
     * Only flags are set here. The thread sees them after its current read returns, and the static
     * download_thread field is cleared even if it refers to another instance's thread.
     */
    public void stopDownload() {
        info.download_status = 3;
        is_download = false;
        download_thread = null;
    }

    /**
     * All callbacks are invoked on the download thread, not the thread that called startDownload.
     */
    public interface VideoDownloaderListener {
        void downloadUpdate(VideoDownloadInfo info);

        void downloadComplete(VideoDownloadInfo info);

        void downloadStop();

        void downloadNoFreeSize();
    }

}

/*
 * Fetches each comma-separated image URL, decodes it into a bitmap and saves it as PNG in an
 * "adcache" folder under the app cache directory. onPreExecute must run first, because it sets
 * savePath and creates the folder. After each save the file path is stored under the "ADPATH"
 * preference and every other file in the folder is deleted. doInBackground returns false for null
 * or empty input and stops at the first image that fails.
 */
package com.evtelor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evtelor.common.L;
import com.evtelor.common.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImagesDownLoadTask extends AsyncTask<Void, Integer, Boolean> {
    public Context act;
    /**
     * Stays null when the constructor gets a null or empty string; doInBackground then returns
     * false.
     */
    String[] path;

    /**
     * Example: "a,b" gives two URLs, fetched in that order.
     */
    public ImagesDownLoadTask(Context act, String paths) {
        this.act = act;
        if (!TextUtils.isEmpty(paths)) {
            path = paths.split(",");
        }
    }

    public String savePath;

    @Override
    protected void onPreExecute() {
        savePath = act.getCacheDir().getAbsolutePath() + "/adcache";
        File f = new File(savePath);
        if (!f.exists()) {
            L.e("ad", savePath + "不存在");
            f.mkdir();
        }
    }


    @Override
    protected Boolean doInBackground(Void... arg0) {

        L.e("ad", "path=" + (path == null ? 0 : path.length));
        if (path != null && path.length > 0) {
            for (int i = 0; i < path.length; i++) {
                // An empty returned path marks a failed image and ends the loop with false, so
                // later URLs are not fetched.
                String temp = saveImageFromUrl(path[i], i);
                if (TextUtils.isEmpty(temp))
                    return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns the saved file's path, or "" when any IOException occurs, including a failed decode.
     */
    public String saveImageFromUrl(String url, int n) {
        L.e("ad", "url=" + url);
        String filePath = "";
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL uRL = new URL(url);
            conn = (HttpURLConnection) uRL.openConnection();
            is = conn.getInputStream();
            // decodeStream returns null for data it cannot decode; that case is thrown so it
            // returns "".
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null)
                throw new IOException("image decode failed: " + url);
            // The name is the text after the last "/". Example: a URL ending in "/img/a.png" gives
            // "a.png". The data is written as PNG whatever the extension.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            L.e("ad", "fileName=" + fileName);
            filePath = savePath + "/" + fileName;
            L.e("ad", "filePath=" + filePath);
            fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            is.close();
            conn.disconnect();
            if (!TextUtils.isEmpty(filePath)) {
                // Each saved image overwrites ADPATH, so after several URLs it holds the last
                // saved path.
                PreferenceUtils.setPrefString(act, "ADPATH", filePath);
                String cachepath = PreferenceUtils.getPrefString(act, "ADPATH", "");
                File file = new File(savePath);
                if (file.exists()) {
                    File[] getFile = file.listFiles();
                    // Deletes every file whose absolute path does not contain filePath, so only
                    // the newest image stays; with several URLs each save removes the one before.
                    for (File f : getFile) {
                        L.e("ad", "f.getAbsolutePath()=" + f.getAbsolutePath() + "filePath=" + filePath);
                        if (f.isFile() && !f.getAbsolutePath().contains(filePath)) {
                            f.delete();
                        }
                    }
                }
                L.e("ad", "保存数据到=" + cachepath);
            }
        } catch (IOException e) {

            e.printStackTrace();
            filePath = "";
        } finally {
            // Releases the stream, file and connection when an exception skips the closes above.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
        }

        return filePath;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }

}

/*
 * Downloads a single image in the background into the app's cache folder "actioncache" and records
 * where it was saved. onPreExecute makes sure the folder exists on the UI thread before
 * doInBackground writes into it. onPostExecute stores the saved file path in preferences under
 * "ACTIONPATH" plus the id and sets MyApplication.showAction from the result.
 */
package com.evtelor.base;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evtelor.common.L;
import com.evtelor.common.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ActionImageDownloadTask extends
		AsyncTask<Void, Integer, Boolean> {
	String path;
    private Context act;
	private String filePath;
	private String savePath;
	private String action_id;
	
	/**
	 * Only the first comma-separated entry is kept, e.g. "a/x.png,b/y.png" downloads a/x.png; an
	 * empty string leaves path null, so the task fails.
	 */
	public ActionImageDownloadTask(Context act,String paths,String id) {
		super();
		this.act = act;
		action_id = id;
		if (!TextUtils.isEmpty(paths)) {
			path=paths.split(",")[0];
		}
		
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (!TextUtils.isEmpty(path)) {
			return downloadByUrl(path)?true:false;
		}else {
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// savePath must be set here, before doInBackground runs, because downloadByUrl builds
		// filePath from it.
		savePath = act.getCacheDir().getAbsolutePath() + "/actioncache";
		File f=new File(savePath);
		if (!f.exists()) {
			L.e("ad", savePath+"不存在");
			f.mkdir();
		}
	
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		// A failed or skipped download clears showAction, so no stale path is saved.
		if (!aBoolean) {
			MyApplication.showAction=false;
		}else {
			PreferenceUtils.setPrefString(act, "ACTIONPATH"+action_id, filePath);
			MyApplication.showAction=true;
		}
	}
	
    private boolean downloadByUrl(String urlStr){
        // The file is named after the last URL segment, e.g. ".../img/banner.jpg" becomes
        // actioncache/banner.jpg. Any old copy is deleted first.
        String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        filePath = savePath + "/" + fileName;
        File file = new File(filePath);
        if (file.exists()) {
			file.delete();
		}
        InputStream is = null;
        OutputStream os = null;
        try {
        URL url = new URL(urlStr);
        URLConnection con = url.openConnection();
        is = con.getInputStream();
        byte[] bs = new byte[1024*4];
        int len;

          os = new FileOutputStream(file);
          // Copies in 4 KB chunks until read returns -1. Any exception falls through to the
          // finally block, which closes both streams, and the method returns false.
          while ((len = is.read(bs,0,bs.length)) != -1) {
            os.write(bs, 0, len);
            os.flush();
          }
          os.close();
          is.close();
        return true;
      } catch (Exception e) {
      } finally {
        try { if (os != null) os.close(); } catch (Exception e) { }
        try { if (is != null) is.close(); } catch (Exception e) { }
      }
      return false;
      
    }
}

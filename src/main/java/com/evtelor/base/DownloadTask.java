/*
 * Downloads the update APK in the background, shows progress when asked to, and then launches the
 * system installer for it. onPreExecute sets the save folder and file name (version +
 * "threedsoso.apk") and creates the progress dialog. doInBackground clears other files from the
 * folder, reuses a finished download if one is found, or streams the file, publishing percentages
 * as it goes. A download counts as good only if the APK's package name and signatures match the
 * installed app. onPostExecute either opens the file with ACTION_VIEW or reports the failure.
 */
package com.evtelor.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evtelor.common.DownloadService;
import com.evtelor.common.L;
import com.evtelor.common.Utils;
import com.evtelor.view.DialogUpdate;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * 更新apk下载任务
 * 
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	public BaseActivity act;
	public static final String APKLENGTH = "3dsosolenthlong";
	public boolean isNotEnaugh = true;
	public String savePath;
	String saveFileName;
	String version;
	public int unum;
	public boolean ifShow ;

	/**
	 * A null or empty version becomes "", so the file name is then just "threedsoso.apk".
	 */
	public DownloadTask(BaseActivity act, String ver, boolean show) {
		super();
		version=ver;
		if (TextUtils.isEmpty(ver)) {
			version="";
		}
		this.act = act;
		ifShow = show;
	}

	@Override
	protected void onPreExecute() {
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/"
				+ "3dsoso";
		L.i("savePath" + savePath);
		 saveFileName = savePath + "/"+ version + "threedsoso"+
				 ".apk";
		if (ifShow && progressDialog == null) {
			progressDialog = new DialogUpdate(act);
			progressDialog.show();
		}

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		System.out.println("开始下载");
		long totalSize = 0;
		int downloadCount = 0;
		boolean ifReture = true;
		RandomAccessFile apkFile = null;
		InputStream mysInput = null;
		File dirPath = null;
		try {
			URL myURL = new URL(MyApplication.update.upLoadUrl);

			URLConnection conn = myURL.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.connect();
			int updateTotalSize = conn.getContentLength();

			// When the SD card has more free space than the download needs, savePath moves to
			// "/sdcard/3dsoso/". saveFileName keeps the path set in onPreExecute.
			if (Utils.checkIsHasSdcard()
					&& Utils.freeSpaceOnSd() > updateTotalSize) {
				savePath = "/sdcard/3dsoso/";
				dirPath = new File(savePath);
				if (!dirPath.exists()) {
					dirPath.mkdir();
				}
				// 准备将要更新的APK写到SDCard中

			}
			L.i("updateTotalSize=" + updateTotalSize);

			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdir();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();

				// Deletes every file whose name is not part of saveFileName. A file with a
				// matching name, the expected length and a matching signature ends the task early
				// with success; any other matching file is deleted and downloaded again.
				for (File f : files) {
					if (f.isFile() && !saveFileName.contains(f.getName())) {
						f.delete();
					} else if (f.isFile()
							&& saveFileName.contains(f.getName())
							&& f.length() == updateTotalSize
							&& f.length() > 0) {
						if (hasSameSignature(saveFileName)) {
							L.i("检测到已经下载好");
							return true;
						}
						f.delete();
					}
				}
			}

			// "rwd" writes content synchronously, and setLength(0) truncates any earlier data.
			apkFile = new RandomAccessFile(saveFileName, "rwd");
			apkFile.setLength(0);
			mysInput = conn.getInputStream();
			if (mysInput == null) {
				throw new RuntimeException("stream is null");
			}
			byte[] buffer = new byte[4096];
			int readsize = 0;

			while ((readsize = mysInput.read(buffer)) > 0) {
				apkFile.write(buffer, 0, readsize);
				totalSize += readsize;
				L.i("totalSize += readsize" + totalSize);
				// Progress is published only when the whole-number percentage rises, e.g. with
				// 2000 bytes in total, 500 bytes read gives 25. A content length of 0 makes this
				// division throw, and the catch returns false.
				if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) > downloadCount) {
					downloadCount = (int) (totalSize * 100 / updateTotalSize);
					publishProgress(downloadCount);
				}
				if (downloadCount == 100) {
					break;
				}
			}
			ifReture = true;
		} catch (Exception e) {
			L.i(e.getMessage());
			closeQuietly(mysInput);
			closeQuietly(apkFile);
			return false;
		}

		try {
			mysInput.close();
			apkFile.close();

		} catch (Exception e) {

		}
		// Even a complete download fails here unless its signature matches the installed app.
		return ifReture && hasSameSignature(saveFileName);
	}

	/**
	 * Closes a stream that may be null and ignores errors, so cleanup on the error path cannot
	 * throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the signatures from the APK file and from the installed package. It is true only when
	 * the package names match and the signature arrays are equal; an unreadable or unsigned
	 * archive, or any exception, gives false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = act.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(act.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return act.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressDialog != null) {
			progressDialog.increaseProgressBar(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// With the progress dialog in use, a failure ends the whole app after the toast; otherwise
		// only a toast is shown.
		if (!result) {
			if (ifShow) {
				Toast.makeText(act, "下载异常，程序已退出", Toast.LENGTH_SHORT)
						.show();
				L.i("下载异常");
				MyApplication.getInstance().exit();
			} else {
				Toast.makeText(act, "下载异常，停止更新", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!TextUtils.isEmpty(saveFileName)) {
				File apkFile = new File(saveFileName);
				String type = DownloadService.getMIMEType(apkFile);
				L.i("apk类型type=" + type);
				Intent intent = new Intent();
				// NEW_TASK is set so the installer opens as its own task, using the MIME type that
				// DownloadService derives from the file.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), type);
				act.startActivity(intent);
			}

		}

	}

	/**
	 * Created in onPreExecute only when ifShow is true; while it is null, progress updates are
	 * ignored.
	 */
	public DialogUpdate progressDialog;

}

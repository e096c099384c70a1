/*
 * One shared instance is installed by init as the process-wide default handler; on each uncaught
 * exception it writes a log file and then passes the exception to the handler it replaced. init
 * must run before any crash, because writing the file needs the stored context.
 */
package com.evtelor.common;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception with the device data to crash/crash-TIME.log in the cache dir,
 * then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// The application context is kept, so no activity stays referenced by this static
		// instance.
		mContext = context.getApplicationContext();
		// Calling init a second time must not store this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// When there was no previous handler, the crash is only written to the log file.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		File dir = new File(mContext.getCacheDir(), "crash");
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time=" + time + " thread=" + thread.getName());
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT
					+ " version=" + AppUtils.getVersionName(mContext));
			ex.printStackTrace(pw);
		} catch (IOException e) {
			L.e("CrashHandler", "cannot write crash log: " + e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}

/*
 * Keeps one process-wide disk cache of byte arrays keyed by URL, built on OkHttp's DiskLruCache.
 * init stores the Context and closes any open cache; openCache then lazily creates the cache in a
 * "cache" subfolder on first use. writeToCache and readFromCache both go through openCache, so
 * init must run before either of them. Each entry holds a single value at index 0, and clear
 * closes the cache and drops the Context.
 */
package com.evtelor.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.evtelor.common.ConstantApp;

import java.io.File;
import java.io.IOException;

import okhttp3.internal.Util;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 数据缓存管理类
 */
public class DiskLruCacheManager {
    private static final String TAG = "DiskLruCacheManager";

    /**
     * 1024 * 1024 * 30 = 31,457,280 bytes; once the stored total passes this, DiskLruCache evicts
     * least recently used entries.
     */
    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 30;

    /**
     * Shared by every call. Null means the cache is not yet opened, or was closed by init or
     * clear, and openCache reopens it on the next use.
     */
    private static DiskLruCache sDiskLruCache = null;
    private static Context sContext;
    /**
     * Index of the only value in each entry; it must stay below the value count of 1 passed to
     * DiskLruCache.create.
     */
    private static final int ENTRY_DATA = 0;

    public static void init(Context c) {
        sContext = c;
        // Closing before dropping the reference releases the open journal, so the next openCache
        // builds a fresh instance with the newly stored Context.
        if (sDiskLruCache != null) {
            try {
                sDiskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sDiskLruCache = null;
    }

    /**
     * 关闭缓存并释放context
     */
    public static void clear() {
        sContext = null;
        if (sDiskLruCache != null) {
            try {
                sDiskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sDiskLruCache = null;
    }

    public static DiskLruCache openCache() {
        if (sDiskLruCache == null) {
            // A null directory, or one mkdirs cannot create, leaves the cache null, so write and
            // read then report failure instead of throwing.
            File cacheDir = getDiskCacheDir(sContext, ConstantApp.CACHE_Folder);
            if (cacheDir != null) {
                boolean isExistDir = cacheDir.exists();
                if (!isExistDir) {
                    isExistDir = cacheDir.mkdirs();
                }
                if (isExistDir) {
                    Log.d(TAG, "cacheDir =" + cacheDir + ", isExistDir =" + true);
                    // The app version code is passed as the cache version, and the value count of
                    // 1 matches ENTRY_DATA.
                    sDiskLruCache = DiskLruCache.create(FileSystem.SYSTEM, cacheDir, getAppVersion(sContext), 1, MAX_CACHE_SIZE);
                }
            }
        }
        return sDiskLruCache;
    }

    public static boolean writeToCache(String url, byte[] data) {
        boolean writeToCache = false;
        // MD5 hex turns any URL into a fixed 32-character lowercase key that DiskLruCache accepts,
        // whatever characters the URL holds.
        String key = Util.md5Hex(url);
        DiskLruCache cache = openCache();
        if (cache != null) {
            try {
                DiskLruCache.Editor editor = cache.edit(key);
                // edit returns null while another edit of the same key is open, in which case
                // nothing is written and false is returned.
                if (editor != null) {
                    // 保存数据
                    BufferedSink bufferedSink = Okio.buffer(editor.newSink(ENTRY_DATA));
                    try {
                        bufferedSink.write(data);
                        // Closing the sink before commit pushes the buffered bytes into the entry
                        // file; the quiet close in finally only matters when write or commit
                        // threw.
                        bufferedSink.close();
                        editor.commit();
                    } finally {
                        Util.closeQuietly(bufferedSink);
                        // Discards a half-written entry when commit was not reached, so a failed
                        // write leaves no partial value behind.
                        editor.abortUnlessCommitted();
                    }
                    // Flushing writes the journal out, so the new entry is recorded on disk right
                    // away.
                    cache.flush();
                    Log.d(TAG,"writeToVideoCache " + key);
                    writeToCache = true;
                }
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return writeToCache;
    }

    public static byte[] readFromCache(String url) {
        byte[] data = null;
        String key = Util.md5Hex(url);
        DiskLruCache cache = openCache();
        if (cache != null) {
            try {
                DiskLruCache.Snapshot snapshot = cache.get(key);
                // A null snapshot is a cache miss, and the method then returns null.
                if (snapshot != null) {
                    try {
                        BufferedSource bufferedSource = Okio.buffer(snapshot.getSource(ENTRY_DATA));
                        data = bufferedSource.readByteArray();
                    } finally {
                        // The whole value is read into memory first; closing the snapshot then
                        // releases its open source.
                        Util.closeQuietly(snapshot);
                    }
                    Log.d(TAG,"readFromVideoCache " + key);
                }
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    // 获取应用的缓存目录
    private static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = null;
        // The internal cache directory is used only when external storage is both unmounted and
        // removable. Otherwise the external cache directory is used, and it can be null, which
        // yields null here.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                cachePath = dir.getPath();
            }
        }
        return cachePath == null ? null : new File(cachePath + File.separator + uniqueName);
    }

    // 获取当前应用版本号
    private static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to version 1 when the package lookup fails.
        return 1;
    }

}

package com.evtelor.db;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Environment;

import java.util.Date;
import java.util.List;

/**
 * Static access to the local database: watch records, local play records, the local video list
 * and the auto-scan folders. The database stays open for the application; clear() only drops the
 * session and its cached entities.
 */
public class DBManager {

    public static final String DATABASE_NAME = "evtelor-db";
    private static Context appContext;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    private DBManager() {
    }

    /**
     * Opens the database on first use, and again for a new Application.
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        Context app = context.getApplicationContext();
        if (daoMaster == null || app != appContext) {
            appContext = app;
            daoMaster = new DaoMaster(new DaoMaster.OpenHelper(app, DATABASE_NAME).getWritableDb());
            daoSession = null;
        }
        if (daoSession == null) {
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * Clears the cached entities and drops the session; the next call starts a new one.
     */
    public static synchronized void clear() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
    }

    // ---- 播放历史 ----

    /**
     * Returns the new row id. A record without a date is stamped with the current time.
     */
    public static long insertVideoRecord(Context context, VideoRecord record) {
        if (record.getUpdate() == null) {
            record.setUpdate(new Date());
        }
        return getDaoSession(context).getVideoRecordDao().insert(record);
    }

    public static void deleteVideoRecord(Context context, String title) {
        if (title != null) {
            VideoRecordDao dao = getDaoSession(context).getVideoRecordDao();
            dao.deleteInTx(dao.queryBuilder().where(VideoRecordDao.Properties.Title.eq(title)).list());
        }
    }

    /**
     * The newest record with this title, or null.
     */
    public static VideoRecord querySingleVideoRecord(Context context, String title) {
        if (title == null) {
            return null;
        }
        return getDaoSession(context).getVideoRecordDao().queryBuilder().where(VideoRecordDao.Properties.Title.eq(title))
                .orderDesc(VideoRecordDao.Properties.Id).limit(1).unique();
    }

    /**
     * All records, newest first.
     */
    public static List<VideoRecord> queryAllVideoRecord(Context context) {
        return getDaoSession(context).getVideoRecordDao().queryBuilder().orderDesc(VideoRecordDao.Properties.Id).list();
    }

    public static void deleteAllVideoRecord(Context context) {
        getDaoSession(context).getVideoRecordDao().deleteAll();
    }

    /**
     * The record saved last, or null when there is none.
     */
    public static VideoRecord getLastRecord(Context context) {
        return getDaoSession(context).getVideoRecordDao().queryBuilder().orderDesc(VideoRecordDao.Properties.Id)
                .limit(1).unique();
    }

    // ---- 本地播放记录 ----

    public static List<PlayRecord> queryAllPlayRecord(Context context) {
        return getDaoSession(context).getPlayRecordDao().loadAll();
    }

    public static void deletePlayRecord(Context context, String path) {
        PlayRecordDao dao = getDaoSession(context).getPlayRecordDao();
        dao.deleteInTx(dao.queryBuilder().where(PlayRecordDao.Properties.Path.eq(path)).list());
    }

    // ---- 手动添加的本地视频 ----

    /**
     * Returns the new row id, or -1 when the path is already listed.
     */
    public static long insertMainListItem(Context context, MainListItem item) {
        try {
            return getDaoSession(context).getMainListItemDao().insert(item);
        } catch (SQLiteConstraintException e) {
            return -1L;
        }
    }

    public static void deleteMainListItem(Context context, String path) {
        MainListItemDao dao = getDaoSession(context).getMainListItemDao();
        dao.deleteInTx(dao.queryBuilder().where(MainListItemDao.Properties.Data.eq(path)).list());
    }

    public static void deleteMainListItem(Context context, MainListItem item) {
        deleteMainListItem(context, item.getData());
    }

    public static boolean hasMainListItem(Context context, String path) {
        return getDaoSession(context).getMainListItemDao().queryBuilder()
                .where(MainListItemDao.Properties.Data.eq(path)).count() > 0;
    }

    /**
     * All listed items, the last added first.
     */
    public static List<MainListItem> queryAllMainListDesc(Context context) {
        return getDaoSession(context).getMainListItemDao().queryBuilder().orderDesc(MainListItemDao.Properties.Id).list();
    }

    // ---- 自动扫描的文件夹 ----

    /**
     * Registers the camera, movies and download folders of the external storage.
     */
    public static void initDefaultAutoScanFolder(Context context) {
        String root = Environment.getExternalStorageDirectory().getPath();
        String[] defaults = {root + "/DCIM/Camera/", root + "/Movies/", root + "/Download/"};
        for (String path : defaults) {
            insertAutoScanFolder(context, new AutoScanFolder(null, path, 0));
        }
    }

    /**
     * The folder paths, an empty array when there are none.
     */
    public static String[] getAllAutoScanFolder(Context context) {
        List<AutoScanFolder> list = queryAllAutoScanFolder(context);
        String[] paths = new String[list.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = list.get(i).getPath();
        }
        return paths;
    }

    public static boolean hasAutoScanFolder(Context context, String path) {
        return getDaoSession(context).getAutoScanFolderDao().queryBuilder()
                .where(AutoScanFolderDao.Properties.Path.eq(path)).count() > 0;
    }

    /**
     * Returns the new row id, or -1 when the folder is already registered.
     */
    public static long insertAutoScanFolder(Context context, AutoScanFolder folder) {
        try {
            return getDaoSession(context).getAutoScanFolderDao().insert(folder);
        } catch (SQLiteConstraintException e) {
            return -1L;
        }
    }

    public static void deleteAutoScanFolder(Context context, String path) {
        AutoScanFolderDao dao = getDaoSession(context).getAutoScanFolderDao();
        dao.deleteInTx(dao.queryBuilder().where(AutoScanFolderDao.Properties.Path.eq(path)).list());
    }

    public static void deleteAutoScanFolder(Context context, AutoScanFolder folder) {
        deleteAutoScanFolder(context, folder.getPath());
    }

    public static List<AutoScanFolder> queryAllAutoScanFolder(Context context) {
        return getDaoSession(context).getAutoScanFolderDao().queryBuilder().orderAsc(AutoScanFolderDao.Properties.Id).list();
    }
}

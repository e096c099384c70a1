/*
 * Keeps one shared DaoMaster, DaoSession and FavoriteDao for the favorites database and runs
 * static queries through them. Each static operation reaches the DAO through getFavoriteDao. On
 * first use that builds the chain lazily, master then session then DAO, and caches each link in
 * the singleton. clear tears the chain down and closes the database, and the next query rebuilds
 * it from whatever Context that query passes.
 */
package com.evtelor.favorite.db;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDBManager {

    public static final String DATABASE_NAME = "evtelor-favorite-db";
    private static final String TAG = FavoriteDBManager.class.getSimpleName();
    private static FavoriteDBManager sDBManager;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private FavoriteDao favoriteDao;

    private FavoriteDBManager() {

    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public void setDaoMaster(DaoMaster daoMaster) {
        this.daoMaster = daoMaster;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void setFavoriteDao(FavoriteDao favoriteDao) {
        this.favoriteDao = favoriteDao;
    }

    public static FavoriteDBManager getInstance() {
        if (sDBManager == null) {
            sDBManager = new FavoriteDBManager();
        }
        return sDBManager;
    }

    /**
     * The Context is used only when no master is cached; later calls return the cached master
     * whatever context they pass. The database is opened writable, which the inserts and deletes
     * below need.
     */
    private static DaoMaster getDaoMaster(Context context) {
        if (getInstance().getDaoMaster() == null) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, null);
            getInstance().setDaoMaster(new DaoMaster(helper.getWritableDatabase()));
        }
        return getInstance().getDaoMaster();
    }

    private static DaoSession getDaoSession(Context context) {
        if (getInstance().getDaoSession() == null) {
            getInstance().setDaoSession(getDaoMaster(context).newSession());
        }
        return getInstance().getDaoSession();
    }

    /**
     * Does nothing if no session exists. Otherwise, while holding the session's lock, it empties
     * the session cache, drops the DAO and session references, closes the database and finally
     * drops the master.
     */
    public static void clear() {
        if (getInstance().getDaoSession() != null) {
            synchronized (getInstance().getDaoSession()) {
                // 清空所有缓存数据
                getInstance().getDaoSession().clear();
                // 释放所有资源
                getInstance().setFavoriteDao(null);
                getInstance().setDaoSession(null);
                if (getInstance().getDaoMaster() != null) {
                    getInstance().getDaoMaster().getDatabase().close();
                }
                getInstance().setDaoMaster(null);
            }
        }
    }

    private static FavoriteDao getFavoriteDao(Context context) {
        if (getInstance().getFavoriteDao() == null) {
            getInstance().setFavoriteDao(getDaoSession(context).getFavoriteDao());
        }
        return getInstance().getFavoriteDao();
    }

    public static List<Favorite> queryAllFavorite(Context context) {
        return getFavoriteDao(context).queryBuilder().orderDesc(FavoriteDao.Properties.Id).list();
    }

    /**
     * Calls clearReduplicate once per stored row, so a video stored n times loses one copy per
     * call until one remains. Example: ids 1, 2 and 3 all hold video 7. The first call deletes id
     * 1, the second deletes id 2, and the third sees only id 3 and stops, leaving the newest row.
     */
    public static synchronized void clearReduplicates(Context context) {
        ArrayList<Favorite> list = (ArrayList<Favorite>) queryAllFavorite(context);

        if (list != null && list.size() > 0) {
            for (Favorite item : list) {
                clearReduplicate(context, item.getVideo_id());
            }
        }
    }

    /**
     * Sorted by ascending id, so index 0 is the oldest row. Only that one row is removed per call,
     * and a video with zero or one row is left untouched.
     */
    public static synchronized void clearReduplicate(Context context, int video_id) {
        List<Favorite> list = getFavoriteDao(context).queryBuilder().where(FavoriteDao.Properties.Video_id.eq(video_id)).orderAsc(FavoriteDao.Properties.Id).list();

        if (list != null && list.size() > 1) {
            deleteFavorite(context, list.get(0));
        }
    }

    public static synchronized void deleteFavorite(Context context, Favorite record) {
        getFavoriteDao(context).delete(record);
    }

    public static Favorite queryFavoriteByVideoId(Context context, int video_id) {
        return getFavoriteDao(context).queryBuilder().where(FavoriteDao.Properties.Video_id.eq(video_id)).unique();
    }

    /**
     * Returns the DAO's insert result, or -1 when the insert breaks a database constraint. Other
     * exceptions are not caught.
     */
    public static long insertFavorite(Context context, Favorite record) {
        long row = -1;

        try {
            row = getFavoriteDao(context).insert(record);
        } catch (SQLiteConstraintException e) {
            row = -1;
        }

        return row;
    }

}

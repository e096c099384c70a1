/*
 * Keeps one process-wide holder of the push-message database objects and offers static helpers to
 * query, insert, update, delete and de-duplicate UMengMsg rows. Every helper gets its DAO through
 * a lazy chain. getUMengMsgDao builds the session if needed, getDaoSession builds the master if
 * needed, and getDaoMaster opens a writable database. Each object is cached on the singleton after
 * its first use. clear() closes the database and drops all three cached objects, so the next
 * helper call rebuilds the chain from the given Context.
 */
package com.evtelor.notification.db;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述</b>：数据库操作类,同一时刻，数据库连接与session必然处于某种对应关系，由此使用单例模式<br>
 */
public class NotificationDBManager {

    //DATABASE_NAME
    public static final String DATABASE_NAME = "evtelor-notification-db";
    private static final String TAG = "NotificationDBManager";
    /**
     * The cached master, session and DAO start out null. The private getters fill them in order
     * and clear() sets them back to null.
     */
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private UMengMsgDao uMengMsgDao;

    // 私有化构造函数
    private NotificationDBManager() {
    }
    // getter&setter
    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public UMengMsgDao getUMengMsgDao() {
        return uMengMsgDao;
    }

    public void setDaoMaster(DaoMaster daoMaster) {
        this.daoMaster = daoMaster;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void setUMengMsgDao(UMengMsgDao uMengMsgDao) {
        this.uMengMsgDao = uMengMsgDao;
    }

    private static NotificationDBManager sDBManager;

    /**
     * 获取单例引用
     *
     * @return
     */
    public static NotificationDBManager getInstance() {
        if (sDBManager == null) {
            sDBManager = new NotificationDBManager();
        }
        return sDBManager;
    }

    /**
     * Opens the writable database through the package's SQLiteOpenHelper only when no master is
     * cached. Later calls ignore their Context.
     */
    private static DaoMaster getDaoMaster(Context context) {
        if (getInstance().getDaoMaster() == null) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            getInstance().setDaoMaster(daoMaster);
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
     * Does nothing when no session is cached. Otherwise it empties the session's entity cache,
     * closes the underlying database and nulls all three references.
     */
    public static void clear() {
        if (getInstance().getDaoSession() != null) {
            synchronized (getInstance().getDaoSession()) {
                getInstance().getDaoSession().clear();
                getInstance().getDaoMaster().getDatabase().close();
                // The DAO must be nulled along with the session and master. A cached DAO would
                // keep the closed database, and getUMengMsgDao would return it instead of
                // rebuilding.
                getInstance().setUMengMsgDao(null);
                getInstance().setDaoSession(null);
                getInstance().setDaoMaster(null);
            }
        }
    }

    /**
     * This is the entry point of the lazy chain, so a single call can create the master, the
     * session and the DAO.
     */
    private static UMengMsgDao getUMengMsgDao(Context context) {
        if (getInstance().getUMengMsgDao() == null) {
            getInstance().setUMengMsgDao(getDaoSession(context).getUMengMsgDao());
        }
        return getInstance().getUMengMsgDao();
    }

    /**
     * 所有推送消息
     *
     * @param context
     * @return
     */
    public static List<UMengMsg> queryAllUMengMsg(Context context) {
        // Lists rows newest-inserted first, by descending Id.
        return getUMengMsgDao(context).queryBuilder().orderDesc(UMengMsgDao.Properties.Id)
                .list();
    }
    /**
     * 获取所有推送消息，按接收时间倒序
     *
     * @param context
     * @return
     */
    public static List<UMengMsg> queryAllUMengMsgOrderByReveicedTime(Context context) {
        return getUMengMsgDao(context).queryBuilder().orderDesc(UMengMsgDao.Properties.Received_time)
                .list();
    }
    /**
     * 去除UMengMsg冗余
     * @param context
     */
    public synchronized static void clearReduplicates(Context context){
        ArrayList<UMengMsg> arrayList = (ArrayList<UMengMsg>) queryAllUMengMsg(context);
        if(null != arrayList && arrayList.size()>0){
            // One call is made for every row, so a msg_id held by three rows gets three calls. The
            // first call deletes the lowest Id, the second deletes the next, and the third finds
            // one row and stops. Only the highest Id survives.
            for(UMengMsg umengmsg : arrayList){
                clearReduplicate(context,umengmsg.getMsg_id());
            }
        }
    }
    /**
     * 去除UMengMsg冗余
     * @param context
     */
    public synchronized static void clearReduplicate(Context context,String msg_id){
        List<UMengMsg> lstUMengMsg = getUMengMsgDao(context).queryBuilder()
                .where(UMengMsgDao.Properties.Msg_id.eq(msg_id)).orderAsc(UMengMsgDao.Properties.Id).list();
        // Each call deletes only the row with the lowest Id, and only when at least two rows share
        // the msg_id.
        if(null != lstUMengMsg && lstUMengMsg.size() > 1){
            deleteUMengMsg(context,lstUMengMsg.get(0));
        }
    }

    /**
     * 根据Msg_id查询
     *
     * @param context
     * @param msg_id
     * @return
     */
    public static UMengMsg queryUMengMsgByMsgId(Context context, String msg_id) {
        // unique() returns the single matching row, or null when none matches. Duplicate msg_id
        // rows can be thinned first with clearReduplicates.
        return getUMengMsgDao(context).queryBuilder().where(UMengMsgDao.Properties.Msg_id.eq(msg_id))
                .unique();
    }

    /**
     * 删除某消息
     *
     * @param context
     * @param umengMsg
     */
    public synchronized static void deleteUMengMsg(Context context, UMengMsg umengMsg) {
        getUMengMsgDao(context).delete(umengMsg);
    }

    /**
     * 删除全部推送消息
     *
     * @param context
     */
    public synchronized static void deleteAllUMengMsg(Context context) {
        getUMengMsgDao(context).deleteAll();
    }

    /**
     * 插入消息
     *
     * @param context
     * @param umengmsg
     * @return
     */
    public static long insertUMengMsg(Context context, UMengMsg umengmsg) {
        // Stays -1 when the insert breaks a table constraint, because that exception is caught.
        // Any other exception reaches the caller.
        long id = -1L;
        try {
            id = getUMengMsgDao(context).insert(umengmsg);
        } catch (SQLiteConstraintException se) {
        }
        return id;
    }

    /**
     * 更新消息
     *
     * @param context
     * @param umengmsg
     */
    public synchronized static void updateUMengMsg(Context context, UMengMsg umengmsg) {
        getUMengMsgDao(context).update(umengmsg);
    }

    /**
     * 是否存在未处理消息，UNTREATED　未处理消息，包括，user_dismiss和user_non_action
     *
     * @param context
     * @return
     */
    public static boolean HasUntreatedUMengMsg(Context context) {
        // Runs two separate queries, one for each user_action value.
        List<UMengMsg> list_close = getUMengMsgDao(context).queryBuilder()
                .where(UMengMsgDao.Properties.User_action.eq("user_dismiss"))
                .orderAsc(UMengMsgDao.Properties.Id).list();
        List<UMengMsg> list_non_action = getUMengMsgDao(context).queryBuilder()
                .where(UMengMsgDao.Properties.User_action.eq("user_non_action"))
                .orderAsc(UMengMsgDao.Properties.Id).list();
        // Returns true as soon as either list holds at least one row. For example, a single
        // "user_non_action" row with no dismissed rows gives true.
        return ((null == list_close || list_close.size() == 0)
                && (null == list_non_action || list_non_action.size() == 0)) ? false : true;

    }

}

/*
 * Defines the local database's schema version 1 with four tables and hands out sessions over them.
 * OpenHelper opens the named database and runs createAllTables when the database is first created.
 * The constructor then registers the four DAO classes so their configurations fill daoConfigMap,
 * and each newSession call passes that map to a DaoSession. A DaoMaster must therefore be built on
 * an open Database before any session exists.
 */
package com.evtelor.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the local database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to AbstractDaoMaster, so the two agree on one version
     * number.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        VideoRecordDao.createTable(db, ifNotExists);
        PlayRecordDao.createTable(db, ifNotExists);
        MainListItemDao.createTable(db, ifNotExists);
        AutoScanFolderDao.createTable(db, ifNotExists);
    }

    /**
     * Opens the named database and creates every table on first use.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false here because a newly created database holds no tables, so a
            // plain CREATE TABLE succeeds.
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VideoRecordDao.class);
        registerDaoClass(PlayRecordDao.class);
        registerDaoClass(MainListItemDao.class);
        registerDaoClass(AutoScanFolderDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}

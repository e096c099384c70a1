/*
 * Builds, for one database connection, a DAO for each of the four entities and registers it under
 * its entity class, so generic session calls on an entity reach the matching DAO. The constructor
 * takes the shared configurations from DaoMaster and gives this session its own copy of each, with
 * a cache of the requested identity scope; clear() empties those four caches.
 */
package com.evtelor.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity for a single database connection; clear() drops cached entities so
 * later reads go back to the database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoRecordDaoConfig;
    private final DaoConfig playRecordDaoConfig;
    private final DaoConfig mainListItemDaoConfig;
    private final DaoConfig autoScanFolderDaoConfig;

    private final VideoRecordDao videoRecordDao;
    private final PlayRecordDao playRecordDao;
    private final MainListItemDao mainListItemDao;
    private final AutoScanFolderDao autoScanFolderDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each configuration is cloned so this session's identity scope stays apart from other
        // sessions built from the same map. get() returns null for a DAO class DaoMaster never
        // registered, and the clone call would then throw.
        videoRecordDaoConfig = daoConfigMap.get(VideoRecordDao.class).clone();
        videoRecordDaoConfig.initIdentityScope(type);

        playRecordDaoConfig = daoConfigMap.get(PlayRecordDao.class).clone();
        playRecordDaoConfig.initIdentityScope(type);

        mainListItemDaoConfig = daoConfigMap.get(MainListItemDao.class).clone();
        mainListItemDaoConfig.initIdentityScope(type);

        autoScanFolderDaoConfig = daoConfigMap.get(AutoScanFolderDao.class).clone();
        autoScanFolderDaoConfig.initIdentityScope(type);

        // The scopes above are set up before the DAOs are built, since each DAO is handed its
        // configuration at construction.
        videoRecordDao = new VideoRecordDao(videoRecordDaoConfig, this);
        playRecordDao = new PlayRecordDao(playRecordDaoConfig, this);
        mainListItemDao = new MainListItemDao(mainListItemDaoConfig, this);
        autoScanFolderDao = new AutoScanFolderDao(autoScanFolderDaoConfig, this);

        registerDao(VideoRecord.class, videoRecordDao);
        registerDao(PlayRecord.class, playRecordDao);
        registerDao(MainListItem.class, mainListItemDao);
        registerDao(AutoScanFolder.class, autoScanFolderDao);
    }

    public void clear() {
        // Only the cached entities are dropped; the DAOs and their configurations stay usable.
        videoRecordDaoConfig.clearIdentityScope();
        playRecordDaoConfig.clearIdentityScope();
        mainListItemDaoConfig.clearIdentityScope();
        autoScanFolderDaoConfig.clearIdentityScope();
    }

    public VideoRecordDao getVideoRecordDao() {
        return videoRecordDao;
    }

    public PlayRecordDao getPlayRecordDao() {
        return playRecordDao;
    }

    public MainListItemDao getMainListItemDao() {
        return mainListItemDao;
    }

    public AutoScanFolderDao getAutoScanFolderDao() {
        return autoScanFolderDao;
    }

}

/*
 * Gives one database session access to the push-message DAO. The constructor copies that DAO's
 * config from the map it receives, gives the copy its own identity scope, and registers the DAO
 * for UMengMsg entities. clear() empties that scope.
 */
package com.evtelor.notification.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig uMengMsgDaoConfig;

    private final UMengMsgDao uMengMsgDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The copy gives this session a config of its own, so the identity scope set up next
        // belongs to this session and not to the shared map entry.
        uMengMsgDaoConfig = daoConfigMap.get(UMengMsgDao.class).clone();
        uMengMsgDaoConfig.initIdentityScope(type);

        uMengMsgDao = new UMengMsgDao(uMengMsgDaoConfig, this);

        registerDao(UMengMsg.class, uMengMsgDao);
    }
    
    public void clear() {
        uMengMsgDaoConfig.getIdentityScope().clear();
    }

    public UMengMsgDao getUMengMsgDao() {
        return uMengMsgDao;
    }

}

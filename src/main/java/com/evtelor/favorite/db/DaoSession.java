/*
 * Gives one database a session holding a single favorite DAO. The constructor clones that DAO's
 * config from the master's map, gives the clone an identity scope of the requested type, builds
 * the DAO on it and registers it for Favorite. clear empties that scope.
 */
package com.evtelor.favorite.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig favoriteDaoConfig;

    private final FavoriteDao favoriteDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Throws NullPointerException if the map has no FavoriteDao entry.
        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);

        registerDao(Favorite.class, favoriteDao);
    }

    public void clear() {
        // Drops only cached entities; database rows stay.
        favoriteDaoConfig.getIdentityScope().clear();
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

}

/*
 * Sets up the greenDAO session for ServiceResult entities. The constructor takes the
 * ServiceResultDao config from the map as a clone, gives that clone an identity scope of the
 * requested type, and builds and registers the DAO so the session hands ServiceResult entities to
 * it.
 */
package com.belvatec.futbol.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig serviceResultDaoConfig;

    private final ServiceResultDao serviceResultDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        serviceResultDaoConfig = daoConfigMap.get(ServiceResultDao.class).clone();
        serviceResultDaoConfig.initIdentityScope(type);

        serviceResultDao = new ServiceResultDao(serviceResultDaoConfig, this);

        registerDao(ServiceResult.class, serviceResultDao);
    }
    
    /**
     * Discards the entities cached in this session's identity scope.
     */
    public void clear() {
        serviceResultDaoConfig.getIdentityScope().clear();
    }

    public ServiceResultDao getServiceResultDao() {
        return serviceResultDao;
    }

}

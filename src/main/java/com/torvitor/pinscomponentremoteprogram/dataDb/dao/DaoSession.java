/*
 * Builds the greenDAO session that owns the single DAO for ParamBackup rows, giving that DAO a
 * private copy of the shared table config with its own identity scope; clear() empties that scope.
 */
package com.torvitor.pinscomponentremoteprogram.dataDb.dao;

import com.torvitor.pinscomponentremoteprogram.dataDb.model.ParamBackup;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig paramBackupDaoConfig;

    private final ParamBackupDao paramBackupDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope puts the scope on this session's copy and leaves the
        // shared map's config untouched for other sessions.
        paramBackupDaoConfig = daoConfigMap.get(ParamBackupDao.class).clone();
        paramBackupDaoConfig.initIdentityScope(type);

        paramBackupDao = new ParamBackupDao(paramBackupDaoConfig, this);

        // Registering lets the base session's entity-typed calls find this DAO by the ParamBackup
        // class.
        registerDao(ParamBackup.class, paramBackupDao);
    }

    public void clear() {
        paramBackupDaoConfig.clearIdentityScope();
    }

    public ParamBackupDao getParamBackupDao() {
        return paramBackupDao;
    }

}

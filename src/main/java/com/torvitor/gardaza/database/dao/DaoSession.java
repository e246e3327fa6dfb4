package com.torvitor.gardaza.database.dao;

import com.torvitor.gardaza.database.model.ParamBackup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig paramBackupDaoConfig;
    private final ParamBackupDao paramBackupDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        paramBackupDaoConfig = daoConfigMap.get(ParamBackupDao.class).clone();
        paramBackupDaoConfig.initIdentityScope(type);
        paramBackupDao = new ParamBackupDao(paramBackupDaoConfig, this);
        registerDao(ParamBackup.class, paramBackupDao);
    }

    public ParamBackupDao getParamBackupDao() {
        return paramBackupDao;
    }
}

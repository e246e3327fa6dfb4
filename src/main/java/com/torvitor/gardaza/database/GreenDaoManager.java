package com.torvitor.gardaza.database;

import com.torvitor.gardaza.database.dao.DaoMaster;
import com.torvitor.gardaza.database.dao.DaoSession;
import com.torvitor.gardaza.utils.FileUtils;
import com.torvitor.pinscomponentremoteprogram.dataDb.GreenDaoContext;

/**
 * Opens the app database once (main.db under /PINS/GardaZa/paramBackup/) and hands out its
 * session.
 */
public class GreenDaoManager {
    private static GreenDaoManager mInstance;
    private static DaoMaster mDaoMaster;
    private static volatile DaoSession mDaoSession;

    private GreenDaoManager(SQLiteOpenHelper.UpdateLinstener linstener) {
        String dbName = FileUtils.getSdcardPath("/PINS/GardaZa/paramBackup/") + "main.db";
        SQLiteOpenHelper helper = new SQLiteOpenHelper(new GreenDaoContext(), dbName, null);
        helper.setUpdateLinstener(linstener);
        mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * @param linstener told when an upgrade starts and ends
     */
    public static synchronized GreenDaoManager build(SQLiteOpenHelper.UpdateLinstener linstener) {
        if (mInstance == null) {
            mInstance = new GreenDaoManager(linstener);
        }
        return mInstance;
    }

    public static DaoSession getSession() {
        return mDaoSession;
    }
}

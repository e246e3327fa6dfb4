/*
 * Lazily created singleton that opens the greenDAO database once and keeps its DaoMaster and
 * DaoSession in static fields. The first build call, with or without a listener, creates the
 * helper on a main.db path from FileUtils.getSdcardPath, opens it writable, which runs any
 * upgrade, and starts a session. Later calls return the same instance and ignore their listener.
 * getMaster and getSession return null until a build call has run.
 */
package com.torvitor.pinscomponentremoteprogram.dataDb;

import com.torvitor.base_common.utils.FileUtils;
import com.torvitor.pinscomponentremoteprogram.dataDb.dao.DaoMaster;
import com.torvitor.pinscomponentremoteprogram.dataDb.dao.DaoSession;

/*
**数据库管理类
 */
public class GreenDaoManager {


    private static volatile GreenDaoManager mInstance = null;
    private static volatile DaoMaster mDaoMaster = null;
    private static volatile DaoSession mDaoSession = null;


    private GreenDaoManager(SQLiteOpenHelper.UpdateLinstener linstener){
        if(mInstance == null){
            String dbName = FileUtils.getSdcardPath("/PINS/GardaZa/startEndTime/main.db");
            GreenDaoContext myContext = new GreenDaoContext();
            SQLiteOpenHelper helper = new SQLiteOpenHelper(myContext,dbName,null);
            // The listener must be attached before getWritableDatabase, because that call is what
            // triggers onUpgrade when the version changes.
            helper.setUpdateLinstener(linstener);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    public static GreenDaoManager build(){
        if(mInstance == null){
            // Double-checked locking on the class; the volatile field lets other threads see the
            // fully constructed instance.
            synchronized (GreenDaoManager.class){
                if(mInstance == null){
                    mInstance = new GreenDaoManager(null);
                }
            }
        }
        return mInstance;
    }


    /*
    @param linstener:数据库升级监听
    */
    public static GreenDaoManager build(SQLiteOpenHelper.UpdateLinstener linstener){
        if(mInstance == null){
            synchronized (GreenDaoManager.class){
                if(mInstance == null){
                    mInstance = new GreenDaoManager(linstener);
                }
            }
        }
        return mInstance;
    }


    /*
    获取master对象
     */
    public static DaoMaster getMaster(){
        return mDaoMaster;
    }

    /*
    获取session对象
     */
    public static DaoSession getSession(){
        return mDaoSession;
    }



}

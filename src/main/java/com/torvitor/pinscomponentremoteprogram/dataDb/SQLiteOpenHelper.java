/*
 * greenDAO open helper whose onUpgrade migrates the ParamBackup table through MigrationHelper. It
 * brackets the migration with an optional listener, calling startUpdate before it and endUpdate
 * after it on both success and failure.
 */
package com.torvitor.pinscomponentremoteprogram.dataDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torvitor.pinscomponentremoteprogram.dataDb.dao.DaoMaster;
import com.torvitor.pinscomponentremoteprogram.dataDb.dao.ParamBackupDao;

import org.greenrobot.greendao.database.Database;

public class SQLiteOpenHelper extends DaoMaster.OpenHelper {

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Null unless setUpdateLinstener is called; each callback checks it first.
     */
    private UpdateLinstener linstener;

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if(linstener != null){
            linstener.startUpdate();
        }
        // Migrates the ParamBackupDao table; an exception is printed and rethrown so the
        // upgrade is rolled back and the version is not bumped.
        try {
            //把需要备份的表传入
            MigrationHelper.getInstance().migrate(db,
                    ParamBackupDao.class);
        } catch (Exception e) {
            e.printStackTrace();
            // endUpdate is sent before rethrowing, so the listener sees the end of the update even
            // when the migration fails.
            if(linstener != null){
                linstener.endUpdate();
            }
            throw new RuntimeException(e);
        }

        if(linstener != null){
            linstener.endUpdate();
        }
    }

    public void setUpdateLinstener(UpdateLinstener linstener){
        this.linstener = linstener;
    }
    public interface UpdateLinstener{
        void startUpdate();
        void endUpdate();
    }
}

package com.torvitor.gardaza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torvitor.gardaza.database.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database. An upgrade rebuilds the tables between the listener's startUpdate and
 * endUpdate.
 */
public class SQLiteOpenHelper extends DaoMaster.OpenHelper {
    private UpdateLinstener linstener;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if (linstener != null) {
            linstener.startUpdate();
        }
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        if (linstener != null) {
            linstener.endUpdate();
        }
    }

    public void setUpdateLinstener(UpdateLinstener linstener) {
        this.linstener = linstener;
    }

    public interface UpdateLinstener {
        void startUpdate();

        void endUpdate();
    }
}

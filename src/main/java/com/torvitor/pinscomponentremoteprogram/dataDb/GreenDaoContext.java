/*
 * Application-backed context that lets SQLite open a database by full file path. getDatabasePath
 * uses the name itself as the path and creates missing parent directories, and both
 * openOrCreateDatabase overloads open that resolved file directly.
 */
package com.torvitor.pinscomponentremoteprogram.dataDb;

import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.torvitor.base_common.utils.SystemTools;

import java.io.File;

public class GreenDaoContext extends ContextWrapper {
    public GreenDaoContext() {
        super(SystemTools.getApplication());
    }

    /**
     * 获得数据库路径，父目录不存在则创建
     */
    @Override
    public File getDatabasePath(String name) {

        // name must be a path with a parent directory, as GreenDaoManager supplies; a bare file
        // name has no parent to check.
        File dbFile = new File(name);
        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }

        return dbFile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {

        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}

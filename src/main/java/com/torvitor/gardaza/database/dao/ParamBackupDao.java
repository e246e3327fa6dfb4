package com.torvitor.gardaza.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvitor.gardaza.database.model.ParamBackup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * The table of parameter backups. The key is the creation Date, stored as epoch milliseconds in
 * an INTEGER PRIMARY KEY column.
 */
public class ParamBackupDao extends AbstractDao<ParamBackup, Date> {

    public static final String TABLENAME = "ParamBackup";

    public static class Properties {
        public final static Property CreateDate = new Property(0, Date.class, "createDate", true, "createDate");
        public final static Property Param = new Property(1, byte[].class, "param", false, "param");
        public final static Property Model = new Property(2, int.class, "model", false, "model");
        public final static Property PatientId = new Property(3, String.class, "patientId", false, "patientId");
    }

    public ParamBackupDao(DaoConfig config) {
        super(config);
    }

    public ParamBackupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ParamBackup\" (" +
                "\"createDate\" INTEGER PRIMARY KEY ," +
                "\"param\" BLOB," +
                "\"model\" INTEGER NOT NULL ," +
                "\"patientId\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ParamBackup\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ParamBackup entity) {
        stmt.clearBindings();
        if (entity.getCreateDate() != null) {
            stmt.bindLong(1, entity.getCreateDate().getTime());
        }
        if (entity.getParam() != null) {
            stmt.bindBlob(2, entity.getParam());
        }
        stmt.bindLong(3, entity.getModel());
        if (entity.getPatientId() != null) {
            stmt.bindString(4, entity.getPatientId());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ParamBackup entity) {
        stmt.clearBindings();
        if (entity.getCreateDate() != null) {
            stmt.bindLong(1, entity.getCreateDate().getTime());
        }
        if (entity.getParam() != null) {
            stmt.bindBlob(2, entity.getParam());
        }
        stmt.bindLong(3, entity.getModel());
        if (entity.getPatientId() != null) {
            stmt.bindString(4, entity.getPatientId());
        }
    }

    @Override
    public Date readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : new Date(cursor.getLong(offset));
    }

    @Override
    public ParamBackup readEntity(Cursor cursor, int offset) {
        return new ParamBackup(
                cursor.isNull(offset) ? null : new Date(cursor.getLong(offset)),
                cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, ParamBackup entity, int offset) {
        entity.setCreateDate(cursor.isNull(offset) ? null : new Date(cursor.getLong(offset)));
        entity.setParam(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setModel(cursor.getInt(offset + 2));
        entity.setPatientId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Date updateKeyAfterInsert(ParamBackup entity, long rowId) {
        return entity.getCreateDate();
    }

    @Override
    public Date getKey(ParamBackup entity) {
        return entity != null ? entity.getCreateDate() : null;
    }

    @Override
    public boolean hasKey(ParamBackup entity) {
        return entity.getCreateDate() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

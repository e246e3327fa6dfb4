/*
 * Maps ParamBackup objects to the ParamBackup SQLite table for greenDAO. It creates and drops the
 * table, writes an entity's fields into statement slots, and rebuilds entities from cursor rows.
 * The column order is fixed by Properties, createTable, both bindValues overloads and both
 * readEntity methods, and all of them must stay in step. The creation date, stored as epoch
 * milliseconds, is the primary key.
 */
package com.torvitor.pinscomponentremoteprogram.dataDb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torvitor.pinscomponentremoteprogram.dataDb.model.ParamBackup;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ParamBackupDao extends AbstractDao<ParamBackup, java.util.Date> {

    public static final String TABLENAME = "ParamBackup";

    /**
     * Ordinals 0 to 7 are the column positions used by the cursor reads. The boolean flag's column
     * is named SELECT and is quoted in the SQL because SELECT is an SQL keyword.
     */
    public static class Properties {
        public final static Property CreateDate = new Property(0, java.util.Date.class, "createDate", true, "createDate");
        public final static Property Param = new Property(1, byte[].class, "param", false, "param");
        public final static Property Model = new Property(2, int.class, "model", false, "model");
        public final static Property PatientId = new Property(3, String.class, "patientId", false, "patientId");
        public final static Property DeviceSn = new Property(4, String.class, "deviceSn", false, "deviceSn");
        public final static Property InsBody = new Property(5, String.class, "insBody", false, "insBody");
        public final static Property Reset_ins_body = new Property(6, String.class, "reset_ins_body", false, "reset_ins_body");
        public final static Property Select = new Property(7, Boolean.class, "select", false, "SELECT");
    }


    public ParamBackupDao(DaoConfig config) {
        super(config);
    }

    public ParamBackupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because createDate is INTEGER PRIMARY KEY, SQLite uses it as the row id. model is the
        // only NOT NULL column, which matches its primitive int field.
        db.execSQL("CREATE TABLE " + constraint + "\"ParamBackup\" (" +
                "\"createDate\" INTEGER PRIMARY KEY ," + // 0: createDate
                "\"param\" BLOB," + // 1: param
                "\"model\" INTEGER NOT NULL ," + // 2: model
                "\"patientId\" TEXT," + // 3: patientId
                "\"deviceSn\" TEXT," + // 4: deviceSn
                "\"insBody\" TEXT," + // 5: insBody
                "\"reset_ins_body\" TEXT," + // 6: reset_ins_body
                "\"SELECT\" INTEGER);"); // 7: select
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ParamBackup\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ParamBackup entity) {
        // Null fields are skipped rather than bound, so without this clear a slot left over from
        // the previous entity would be reused. A cleared slot is written as NULL.
        stmt.clearBindings();

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Bind slots are 1-based, one above the Properties ordinal; a date 1500 ms after the
            // epoch is stored as 1500.
            stmt.bindLong(1, createDate.getTime());
        }

        byte[] param = entity.getParam();
        if (param != null) {
            stmt.bindBlob(2, param);
        }
        // Bound with no null check because model is a primitive.
        stmt.bindLong(3, entity.getModel());

        String patientId = entity.getPatientId();
        if (patientId != null) {
            stmt.bindString(4, patientId);
        }

        String deviceSn = entity.getDeviceSn();
        if (deviceSn != null) {
            stmt.bindString(5, deviceSn);
        }

        String insBody = entity.getInsBody();
        if (insBody != null) {
            stmt.bindString(6, insBody);
        }

        String reset_ins_body = entity.getReset_ins_body();
        if (reset_ins_body != null) {
            stmt.bindString(7, reset_ins_body);
        }

        Boolean select = entity.getSelect();
        if (select != null) {
            // true is stored as 1 and false as 0; a null flag leaves the column NULL.
            stmt.bindLong(8, select ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ParamBackup entity) {
        stmt.clearBindings();

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(1, createDate.getTime());
        }

        byte[] param = entity.getParam();
        if (param != null) {
            stmt.bindBlob(2, param);
        }
        stmt.bindLong(3, entity.getModel());

        String patientId = entity.getPatientId();
        if (patientId != null) {
            stmt.bindString(4, patientId);
        }

        String deviceSn = entity.getDeviceSn();
        if (deviceSn != null) {
            stmt.bindString(5, deviceSn);
        }

        String insBody = entity.getInsBody();
        if (insBody != null) {
            stmt.bindString(6, insBody);
        }

        String reset_ins_body = entity.getReset_ins_body();
        if (reset_ins_body != null) {
            stmt.bindString(7, reset_ins_body);
        }

        Boolean select = entity.getSelect();
        if (select != null) {
            stmt.bindLong(8, select ? 1L : 0L);
        }
    }

    @Override
    public java.util.Date readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so offset plus 0 is
        // createDate.
        return cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0));
    }

    /**
     * @inheritdoc
     */
    @Override
    public ParamBackup readEntity(Cursor cursor, int offset) {
        // A NULL createDate gives a null key. select is true for any non-zero stored value, so 1
        // reads as true and 0 as false.
        ParamBackup entity = new ParamBackup( //
                cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)), // createDate
                cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // param
                cursor.getInt(offset + 2), // model
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // patientId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceSn
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // insBody
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // reset_ins_body
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // select
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ParamBackup entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same per-column rules
        // as the constructor-based read above.
        entity.setCreateDate(cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)));
        entity.setParam(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        // No NULL check is made because the column is declared NOT NULL.
        entity.setModel(cursor.getInt(offset + 2));
        entity.setPatientId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceSn(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInsBody(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReset_ins_body(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSelect(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final java.util.Date updateKeyAfterInsert(ParamBackup entity, long rowId) {
        // The key is the entity's own date rather than rowId; since createDate is the row id
        // column, an entity inserted with a date keeps that value as its key.
        return entity.getCreateDate();
    }

    /**
     * @inheritdoc
     */
    @Override
    public java.util.Date getKey(ParamBackup entity) {
        if (entity != null) {
            return entity.getCreateDate();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ParamBackup entity) {
        // Entities built by the timestamping constructors have a key from the start; only the
        // no-argument constructor or setCreateDate(null) leaves it missing.
        return entity.getCreateDate() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

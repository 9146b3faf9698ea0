/*
 * Maps ServiceResult objects to the SERVICE_RESULT SQLite table through greenDAO's AbstractDao,
 * keyed by the Name string. The Properties indexes, the column order in createTable, the bind
 * positions in bindValues and the cursor offsets in the read methods all follow the same order:
 * Name, Result, LastModifiedDate, Hash. Changing any one of them means changing all of them.
 * AbstractDao calls bindValues when writing and readKey or readEntity when loading rows.
 */
package com.belvatec.futbol.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ServiceResultDao extends AbstractDao<ServiceResult, String> {

    /**
     * The same name is also written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "SERVICE_RESULT";

    /**
     * Properties of entity ServiceResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Name is flagged as the primary key; its index 0 matches cursor offset 0 and bind
         * position 1.
         */
        public final static Property Name = new Property(0, String.class, "Name", true, "NAME");
        public final static Property Result = new Property(1, String.class, "Result", false, "RESULT");
        public final static Property LastModifiedDate = new Property(2, String.class, "LastModifiedDate", false, "LAST_MODIFIED_DATE");
        public final static Property Hash = new Property(3, String.class, "Hash", false, "HASH");
    }


    public ServiceResultDao(DaoConfig config) {
        super(config);
    }
    
    public ServiceResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SERVICE_RESULT'
        // (...), so running it against an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SERVICE_RESULT' (" + //
                "'NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: Name
                "'RESULT' TEXT," + // 1: Result
                "'LAST_MODIFIED_DATE' TEXT," + // 2: LastModifiedDate
                "'HASH' TEXT);"); // 3: Hash
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERVICE_RESULT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ServiceResult entity) {
        // Bindings are cleared first because the statement is reused between entities; a null
        // field is then skipped, which leaves its parameter as SQL NULL instead of the value bound
        // for an earlier entity.
        stmt.clearBindings();
 
        String Name = entity.getName();
        if (Name != null) {
            // SQLite parameters are 1-based, so Name binds at position 1 even though it is read at
            // cursor offset 0.
            stmt.bindString(1, Name);
        }
 
        String Result = entity.getResult();
        if (Result != null) {
            stmt.bindString(2, Result);
        }
 
        String LastModifiedDate = entity.getLastModifiedDate();
        if (LastModifiedDate != null) {
            stmt.bindString(3, LastModifiedDate);
        }
 
        String Hash = entity.getHash();
        if (Hash != null) {
            stmt.bindString(4, Hash);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, and the key is that
        // first column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ServiceResult readEntity(Cursor cursor, int offset) {
        ServiceResult entity = new ServiceResult( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Result
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // LastModifiedDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // Hash
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ServiceResult entity, int offset) {
        // Fills an existing instance in place, using the same offsets as the constructing
        // readEntity.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setResult(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastModifiedDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ServiceResult entity, long rowId) {
        // The key is the caller-supplied Name, so the SQLite rowId is not used.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ServiceResult entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

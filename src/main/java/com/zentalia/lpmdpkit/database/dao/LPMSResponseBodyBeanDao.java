/*
 * A greenDAO DAO mapping LPMSResponseBodyBean to one table whose text primary key is the URL.
 * Properties ordinals, the createTable columns, the 1-based bind indexes and the cursor offsets
 * all follow the same order: URL, SOURCE, E_TAG, RESULT, TIME. Changing one of them means changing
 * all of them. Both bindValues variants leave null strings unbound, so they are stored as NULL.
 */
package com.zentalia.lpmdpkit.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zentalia.lpmdpkit.database.bean.LPMSResponseBodyBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.database.DaoSession;

/**
 * DAO of the cached music service answers (table LPMSRESPONSE_BODY_BEAN), keyed by the request URL.
 */
public class LPMSResponseBodyBeanDao extends AbstractDao<LPMSResponseBodyBean, String> {

    public static final String TABLENAME = "LPMSRESPONSE_BODY_BEAN";

    /** The entity's columns, in the order of the table. */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the column order of the table; true marks URL as the primary
         * key.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Source = new Property(1, String.class, "source", false, "SOURCE");
        public final static Property ETag = new Property(2, String.class, "eTag", false, "E_TAG");
        public final static Property Result = new Property(3, String.class, "result", false, "RESULT");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
    }

    public LPMSResponseBodyBeanDao(DaoConfig config) {
        super(config);
    }

    public LPMSResponseBodyBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, calling this on a database that already has the table does not fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME is NOT NULL because the entity holds it as a primitive long, so it always has a
        // value.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," +
                "\"SOURCE\" TEXT," +
                "\"E_TAG\" TEXT," +
                "\"RESULT\" TEXT," +
                "\"TIME\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, LPMSResponseBodyBean entity) {
        // Cleared first so a null field does not keep the previous entity's value in the reused
        // statement; an unbound parameter reads as NULL.
        stmt.clearBindings();
        // Bind indexes are 1-based, one above each property's ordinal.
        bindString(stmt, 1, entity.getUrl());
        bindString(stmt, 2, entity.getSource());
        bindString(stmt, 3, entity.getETag());
        bindString(stmt, 4, entity.getResult());
        // Always bound, since a primitive long cannot be null.
        stmt.bindLong(5, entity.getTime());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LPMSResponseBodyBean entity) {
        stmt.clearBindings();
        if (entity.getUrl() != null) stmt.bindString(1, entity.getUrl());
        if (entity.getSource() != null) stmt.bindString(2, entity.getSource());
        if (entity.getETag() != null) stmt.bindString(3, entity.getETag());
        if (entity.getResult() != null) stmt.bindString(4, entity.getResult());
        stmt.bindLong(5, entity.getTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the URL column at the row's base offset.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public LPMSResponseBodyBean readEntity(Cursor cursor, int offset) {
        // Constructor order differs from column order. With offset 0, source comes from column 1
        // and url from column 0.
        return new LPMSResponseBodyBean(
                string(cursor, offset + 1),
                string(cursor, offset),
                string(cursor, offset + 2),
                string(cursor, offset + 3),
                cursor.getLong(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, LPMSResponseBodyBean entity, int offset) {
        // Same column mapping as the constructor path, but filling an existing entity in place.
        entity.setUrl(string(cursor, offset));
        entity.setSource(string(cursor, offset + 1));
        entity.setETag(string(cursor, offset + 2));
        entity.setResult(string(cursor, offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
    }

    private static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected final String updateKeyAfterInsert(LPMSResponseBodyBean entity, long rowId) {
        return entity.getUrl();
    }

    @Override
    public String getKey(LPMSResponseBodyBean entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getUrl() : null;
    }

    @Override
    public boolean hasKey(LPMSResponseBodyBean entity) {
        // False for an entity with no URL.
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps GaeaGamePerson entities to rows of one SQLite table and back for greenDAO's AbstractDao,
 * keyed by a nullable Long id in the _id column. The column order set by Properties, the CREATE
 * TABLE statement, bindValues and both readEntity methods must all agree. Property ordinal n is
 * statement bind index n+1, because SQLiteStatement counts from 1, and cursor column offset+n.
 * Null fields are left unbound, so they are stored as NULL. A missing id lets SQLite assign the
 * rowid, which updateKeyAfterInsert writes back into the entity.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GAEA_GAME_PERSON (greenDAO's generated form).
 */
public class GaeaGamePersonDao extends AbstractDao<GaeaGamePerson, Long> {

    public static final String TABLENAME = "GAEA_GAME_PERSON";

    /**
     * Properties of entity GaeaGamePerson.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which readEntity relies on; the last is the
         * SQL column name, and true marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Nick_name = new Property(2, String.class, "nick_name", false, "NICK_NAME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Pwd = new Property(4, String.class, "pwd", false, "PWD");
        public final static Property User_id = new Property(5, String.class, "user_id", false, "USER_ID");
        public final static Property Account_type = new Property(6, String.class, "account_type", false, "ACCOUNT_TYPE");
        public final static Property Account_last_interface = new Property(7, String.class, "account_last_interface", false, "ACCOUNT_LAST_INTERFACE");
    }

    public GaeaGamePersonDao(DaoConfig config, DBDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id declared INTEGER PRIMARY KEY is SQLite's rowid alias, so inserting a row whose id is
        // NULL gets a key assigned automatically.
        db.execSQL("CREATE TABLE " + constraint + "'GAEA_GAME_PERSON' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'NICK_NAME' TEXT," + // 2: nick_name
                "'NAME' TEXT," + // 3: name
                "'PWD' TEXT," + // 4: pwd
                "'USER_ID' TEXT," + // 5: user_id
                "'ACCOUNT_TYPE' TEXT," + // 6: account_type
                "'ACCOUNT_LAST_INTERFACE' TEXT);"); // 7: account_last_interface
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GAEA_GAME_PERSON'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GaeaGamePerson entity) {
        // The statement is reused across entities and a null field skips its bind. Without this
        // clear, that column would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, that is NULL, so an insert lets SQLite pick the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Indexes 2 to 8 are each property's ordinal plus one.
        bindString(stmt, 2, entity.getType());
        bindString(stmt, 3, entity.getNick_name());
        bindString(stmt, 4, entity.getName());
        bindString(stmt, 5, entity.getPwd());
        bindString(stmt, 6, entity.getUser_id());
        bindString(stmt, 7, entity.getAccount_type());
        bindString(stmt, 8, entity.getAccount_last_interface());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block. For example, with offset 0 it is
        // read from column 0; a non-zero offset lets one cursor row hold columns for more than one
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GaeaGamePerson readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first. A NULL _id therefore yields a null Long rather
        // than the 0 that getLong would return.
        GaeaGamePerson entity = new GaeaGamePerson( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nick_name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pwd
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user_id
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // account_type
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // account_last_interface
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GaeaGamePerson entity, int offset) {
        // Refills an existing entity in place from the same column layout. Every field is
        // overwritten, NULL columns included, which set the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNick_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPwd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccount_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccount_last_interface(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GaeaGamePerson entity, long rowId) {
        // The rowid SQLite returned becomes the entity's id, so an entity inserted with a null id
        // can afterwards be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GaeaGamePerson entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao accept update calls for this entity type.
        return true;
    }

}

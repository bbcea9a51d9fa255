/*
 * Keeps one greenDAO session over the account database for the whole process. A placeholder
 * instance with no database exists only to reach getSession. getSession builds the
 * SQLiteOpenHelper on first use, opens a writable database and wraps it in the real session, which
 * it keeps in a static field. Callers must take their DAO from the returned session, because the
 * placeholder's getGaeaGamePersonDao returns null.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The greenDAO session of the account database (table GAEA_GAME_PERSON). getInstance() is where
 * callers start; it holds no database itself: getSession(context) opens the database on its first
 * call and gives the one session over it from then on.
 */
public class DBDaoSession extends AbstractDaoSession {
    private static final String TAG = "DBDaoSession";
    private static final String DB_NAME = "gaeagame_person.db";
    private static final int SCHEMA_VERSION = 1;

    /**
     * Built with a null database, so its DAO field is null and it is only good for calling
     * getSession.
     */
    private static final DBDaoSession instance = new DBDaoSession(null);
    /**
     * Shared by every caller; it is only read or written inside the class lock in getSession.
     */
    private static DBDaoSession session;

    private final GaeaGamePersonDao gaeaGamePersonDao;

    private DBDaoSession(SQLiteDatabase db) {
        super(db);
        // The placeholder path: without a database, no DaoConfig is made and no DAO is registered.
        if (db == null) {
            gaeaGamePersonDao = null;
            return;
        }
        DaoConfig gaeaGamePersonDaoConfig = new DaoConfig(db, GaeaGamePersonDao.class);
        // Session scope means that loading the same row twice through this session returns the
        // same entity object.
        gaeaGamePersonDaoConfig.initIdentityScope(IdentityScopeType.Session);
        gaeaGamePersonDao = new GaeaGamePersonDao(gaeaGamePersonDaoConfig, this);
        registerDao(GaeaGamePerson.class, gaeaGamePersonDao);
    }

    public static DBDaoSession getInstance() {
        return instance;
    }

    /**
     * The session over the account database, which the first call opens (and creates).
     */
    public DBDaoSession getSession(Context context) {
        // Locking on the class makes the first open happen only once, even when threads race.
        synchronized (DBDaoSession.class) {
            if (session == null) {
                // The application context keeps the static session from holding on to an Activity.
                SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, SCHEMA_VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        GaeaLog.i(TAG, "Creating tables for schema version " + SCHEMA_VERSION);
                        GaeaGamePersonDao.createTable(db, false);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // With SCHEMA_VERSION at 1 this cannot run; raising the version would
                        // erase every stored account.
                        GaeaLog.i(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
                        GaeaGamePersonDao.dropTable(db, true);
                        onCreate(db);
                    }
                };
                // getWritableDatabase creates the file and runs onCreate on the first open. If it
                // throws, session stays null and the next call tries again.
                session = new DBDaoSession(helper.getWritableDatabase());
            }
            return session;
        }
    }

    public GaeaGamePersonDao getGaeaGamePersonDao() {
        return gaeaGamePersonDao;
    }
}

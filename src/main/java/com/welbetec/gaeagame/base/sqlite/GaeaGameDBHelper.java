/*
 * Opens one SQLite database for the process through ORMLite and creates a table for each class in
 * TABLES on first open. getInstance keeps a single helper tied to the application context. Raising
 * DATABASE_VERSION triggers onUpgrade, which drops every listed table and recreates it, so stored
 * rows are lost.
 */
package com.welbetec.gaeagame.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welbetec.gaeagame.base.android.bean.GaeaGameAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.bean.GaeaGameUnionConfig;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.sql.SQLException;

/**
 * The SDK's account database (gaeagame.db): the tables of the four bean classes, through ORMLite.
 */
public class GaeaGameDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "GaeaGameDBHelper";
    private static final String DATABASE_NAME = "gaeagame.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Adding a bean class here is enough for its table to be created and dropped along with the
     * others. The array order is the creation order.
     */
    private static final Class<?>[] TABLES = {GaeaGameAccount.class, GaeaGameGaeaAccount.class,
            GaeaGameGaeaAccountTwice.class, GaeaGameUnionConfig.class};
    private static GaeaGameDBHelper instance;

    private GaeaGameDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized GaeaGameDBHelper getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the static instance from holding an activity.
            // Later calls ignore their context argument.
            instance = new GaeaGameDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // An SQLException ends the loop, so tables after the failing one are not created; the
            // error is only logged.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            GaeaLog.e(TAG, "create tables: " + e);
        }
    }

    /**
     * A new schema version starts from empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // true makes ORMLite ignore errors while dropping, for example for a table that
                // was never created.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            GaeaLog.e(TAG, "drop tables: " + e);
        }
        // Recreation runs even if a drop failed part way.
        onCreate(database, connectionSource);
    }
}

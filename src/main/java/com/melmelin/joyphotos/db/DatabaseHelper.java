/*
 * Opens the app's SQLite database through ORMLite and hands out a single shared helper. getHelper
 * binds that helper to the application context, so callers may pass any Context. When the database
 * file is first created, onCreate builds the anniversary table from AnniversayData's annotations.
 */
package com.melmelin.joyphotos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melmelin.joyphotos.db.datamodel.AnniversayData;

import java.sql.SQLException;

/**
 * The app's SQLite database, opened through ORMLite. It holds the anniversary table only. One
 * helper is kept per application context.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "joyphotos.db";
    /**
     * Raising this number makes SQLite call onUpgrade on devices that hold an older file.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper helper;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity. The method is synchronized so two threads calling it
        // at once cannot build two helpers.
        if (helper == null || helper.context != appContext) {
            helper = new DatabaseHelper(appContext);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AnniversayData.class);
        } catch (SQLException e) {
            Log.e("DatabaseHelper", "onCreate", e);
            // Rethrown so that a failure to create the table reaches whoever opened the database
            // instead of leaving it without the table.
            throw new RuntimeException(e);
        }
    }

    /**
     * There is only version 1, so nothing to upgrade yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}

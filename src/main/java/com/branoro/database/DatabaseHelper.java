/*
 * Opens the app's SQLite database through ORMLite and keeps one helper per application object; the
 * DAO classes fetch it with getHelper before asking for a table's DAO. onCreate makes every table
 * listed in TABLES. onUpgrade drops them all and calls onCreate again, so a version change loses
 * every stored row.
 */
package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.model.CategoryInfo;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleHistoryInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceRichTextInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.model.UserInfo;

import java.sql.SQLException;

/**
 * ORMLite helper for the app's database. One instance per application, so every DAO shares
 * one connection source and a transaction can span several of them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    protected static final String DATABASE_NAME = "branoro.db";

    /**
     * Raising this runs onUpgrade, which drops every table and recreates it.
     */
    protected static final int DATABASE_VERSION = 2;

    /**
     * Every table the helper makes and drops; an entity left out of this array gets no table on
     * create or upgrade.
     */
    private static final Class<?>[] TABLES = {UserInfo.class, CategoryInfo.class,
            ModuleInfo.class, ModuleHistoryInfo.class, MessageInfo.class,
            ServiceSubscribeInfo.class, ServiceMessageInfo.class, ServiceRichTextInfo.class};

    private static DatabaseHelper helper;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * The helper of the application that context belongs to; a new application gets a new one.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity: a call with a different application context replaces the cached
        // helper, while any context of the same application reuses it.
        if (helper == null || helper.appContext != appContext) {
            helper = new DatabaseHelper(appContext);
        }
        return helper;
    }

    public Dao<ModuleInfo, Integer> getModuleDao() throws SQLException {
        return getDao(ModuleInfo.class);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves an existing table as it is, so running this over a
            // partly built database adds only the missing tables.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // The SQLException is wrapped because the overridden method cannot throw a checked
            // exception.
            throw new RuntimeException("Can't create database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors true, a table that is already gone does not stop the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException("Can't drop database", e);
        }
    }
}

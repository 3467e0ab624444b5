/*
 * Opens the local SQLite file map.db through ORMLite and keeps one table of SnRecordInfo rows.
 */
package com.branoro.map.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.log.FxLog;
import com.branoro.map.module.SnRecordInfo;

public class MapDatabaseHelper extends OrmLiteSqliteOpenHelper {

    protected static final String DATABASE_NAME = "map.db";

    /**
     * Raising this number makes onUpgrade run on devices that hold an older file.
     */
    protected static final int DATABASE_VERSION = 1;

    public MapDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            FxLog.d(getClass(), "onCreate");
            // Any failure is rethrown unchecked, so opening the database fails instead of carrying
            // on without the table.
            TableUtils.createTableIfNotExists(connectionSource,
                    SnRecordInfo.class);
        } catch (Exception e) {
            FxLog.e("Can't create database:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVerion, int newVersion) {
        try {
            FxLog.i(getClass(), "onUpgrade");
            // An upgrade drops the SnRecordInfo table and recreates it empty, so all stored
            // records are lost; for example, going from version 1 to 2 clears every row.
            if (newVersion > oldVerion) {
                TableUtils.dropTable(connectionSource, SnRecordInfo.class, true);
                onCreate(db, connectionSource);
            }
        } catch (Exception e) {
            FxLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}

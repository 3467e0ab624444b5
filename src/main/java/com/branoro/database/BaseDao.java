package com.branoro.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.CoreInjectApplication;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Base of the DAO beans: the injected context and the DAO of the table.
 */
@EBean
public abstract class BaseDao<T, ID> {

    @RootContext
    protected Context context;

    public abstract Dao<T, ID> getDao() throws SQLException;

    /**
     * The running application, for the current user's uid.
     */
    public CoreInjectApplication getApplication() {
        return (CoreInjectApplication) context.getApplicationContext();
    }
}

/*
 * Returns the ServiceRichTextInfo table's DAO from the shared helper; callers use ORMLite's own
 * Dao methods, as no query of its own is added.
 */
package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.branoro.model.ServiceRichTextInfo;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;

/**
 * 服务号图文持久化类
 */
@EBean(scope = EBean.Scope.Singleton)
public class ServiceRichTextDao extends BaseDao<ServiceRichTextInfo, Integer> {

    @Override
    public Dao<ServiceRichTextInfo, Integer> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getDao(ServiceRichTextInfo.class);
    }
}

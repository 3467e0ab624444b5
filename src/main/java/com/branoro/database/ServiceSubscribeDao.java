package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.branoro.model.ServiceSubscribeInfo;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 已订阅服务号持久化类
 */
@EBean(scope = EBean.Scope.Singleton)
public class ServiceSubscribeDao extends BaseDao<ServiceSubscribeInfo, String> {

    @Override
    public Dao<ServiceSubscribeInfo, String> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getDao(ServiceSubscribeInfo.class);
    }

    /**
     * 所有订阅, by initial letter (the group list's index expects that order)
     */
    public List<ServiceSubscribeInfo> queryForAll() throws SQLException {
        return getDao().queryBuilder().orderBy("letter", true).query();
    }

    /**
     * 该服务号的订阅, or null when not subscribed
     */
    public ServiceSubscribeInfo queryForSid(String sid) throws SQLException {
        return getDao().queryForId(sid);
    }
}

package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.branoro.model.ServiceMessageInfo;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 服务号消息持久化类. Every query is limited to the current user's messages.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ServiceMessageDao extends BaseDao<ServiceMessageInfo, Integer> {

    @Override
    public Dao<ServiceMessageInfo, Integer> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getDao(ServiceMessageInfo.class);
    }

    /**
     * One page of the service's messages to the current user, newest first: skips offset
     * messages, returns at most limit.
     */
    public List<ServiceMessageInfo> queryPageForSid(String sid, int offset, int limit) throws SQLException {
        QueryBuilder<ServiceMessageInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", new SelectArg(getApplication().getUid())).and()
                .eq("service_id", new SelectArg(sid));
        builder.orderBy("createTime", false).orderBy("message_id", false);
        builder.offset((long) offset).limit((long) limit);
        return builder.query();
    }
}

/*
 * Stores users and changes one user's head icon through an update query on the shared helper's
 * DAO.
 */
package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.branoro.model.UserInfo;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;

/**
 * 用户持久化类
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserDao extends BaseDao<UserInfo, String> {

    @Override
    public Dao<UserInfo, String> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getDao(UserInfo.class);
    }

    /**
     * 更新用户头像
     */
    public void updateHeadIcon(String uid, String headicon) throws SQLException {
        UpdateBuilder<UserInfo, String> builder = getDao().updateBuilder();
        // Sets only the headicon column on rows whose user_id equals uid; when no row matches,
        // nothing changes and no row is added.
        builder.updateColumnValue("headicon", headicon);
        builder.where().eq("user_id", uid);
        builder.update();
    }
}

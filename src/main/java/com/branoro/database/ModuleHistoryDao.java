/*
 * Keeps open counts per user and per module in the history table. increaseCount reads the user's
 * row for a module, makes one when missing, adds one and stamps the time. deleteForModuleId
 * removes a module's rows.
 */
package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.branoro.model.ModuleHistoryInfo;
import com.branoro.model.ModuleInfo;

import java.sql.SQLException;
import java.util.Date;

import org.androidannotations.annotations.EBean;

/**
 * 模块使用记录持久化类
 */
@EBean(scope = EBean.Scope.Singleton)
public class ModuleHistoryDao extends BaseDao<ModuleHistoryInfo, Integer> {

    @Override
    public Dao<ModuleHistoryInfo, Integer> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getDao(ModuleHistoryInfo.class);
    }

    /**
     * 记录一次打开: the current user's count for this module goes up by one.
     */
    public void increaseCount(ModuleInfo module) throws SQLException {
        String uid = getApplication().getUid();
        // With no row for this user and module, a new one is filled with the uid, module id and
        // identifier.
        ModuleHistoryInfo history = getDao().queryBuilder().where().eq("user_id", uid).and()
                .eq("module_id", module.getId()).queryForFirst();
        if (history == null) {
            history = new ModuleHistoryInfo();
            history.setUser(uid);
            history.setModuleId(module.getId());
            history.setIdentifier(module.getIdentifier());
        }
        history.setCount(history.getCount() + 1);
        history.setUpdateTime(new Date());
        // createOrUpdate inserts a new row or updates the one read above; a row read with count 4
        // is saved with 5.
        getDao().createOrUpdate(history);
    }

    /**
     * 删除该模块的使用记录
     */
    public void deleteForModuleId(int moduleId) throws SQLException {
        DeleteBuilder<ModuleHistoryInfo, Integer> builder = getDao().deleteBuilder();
        // Deletes every user's rows for the module, not just the current user's.
        builder.where().eq("module_id", moduleId);
        builder.delete();
    }
}

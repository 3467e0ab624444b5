package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * 分类持久化类
 */
@EBean(scope = EBean.Scope.Singleton)
public class CategoryDao extends BaseDao<CategoryInfo, String> {

    @Bean
    ModuleDao moduleDao;

    @Override
    public Dao<CategoryInfo, String> getDao() throws SQLException {
        // Same helper, so the same connection source, as ModuleDao: AppBean syncs both in one
        // transaction.
        return DatabaseHelper.getHelper(context).getDao(CategoryInfo.class);
    }

    /**
     * 删除所有分类
     */
    public void deleteAll() throws SQLException {
        TableUtils.clearTable(getDao().getConnectionSource(), CategoryInfo.class);
    }

    /**
     * 查询所有分类, in the order they were stored
     */
    public List<CategoryInfo> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    /**
     * 查询含有模块的分类: each with the current user's shown modules; categories without any are
     * left out.
     */
    public List<CategoryInfo> queryWithModule() throws SQLException {
        List<CategoryInfo> result = new ArrayList<CategoryInfo>();
        for (CategoryInfo category : queryAll()) {
            List<ModuleInfo> modules = moduleDao.queryForCategory(category.getId());
            if (!modules.isEmpty()) {
                category.setModules(modules);
                result.add(category);
            }
        }
        return result;
    }
}

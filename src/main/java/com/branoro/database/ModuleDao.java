/*
 * Reads and writes ModuleInfo rows for the signed-in user through an ORMLite DAO, and the class is
 * exposed as a singleton AndroidAnnotations bean. Each method gets a fresh DAO from getDao(),
 * builds a query, delete or update with a where clause, and runs it straight away, so no query
 * state is kept between calls. Apart from deleteAll and queryForIdentifierNoUser, each filtering
 * method adds a user_id condition taken from getApplication().getUid(), which keeps users' rows
 * apart in one shared table. The methods differ only in which flags (hidden, installed, updatable,
 * favorited and the auto* columns) they require and how they sort.
 */
package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.log.FxLog;
import com.branoro.model.ModuleInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EBean;

/**
 * 应用持久化类
 */
@EBean(scope = EBean.Scope.Singleton)
public class ModuleDao extends BaseDao<ModuleInfo, Integer> {

    /**
     * No DAO is held in a field: every method calls this again, so each call fetches the DAO from
     * the helper bound to the inherited context, and a SQLException from the helper reaches the
     * caller.
     */
    @Override
    public Dao<ModuleInfo, Integer> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getModuleDao();
    }

    /**
     * 查询该用户下对应identifier的数量
     */
    public long count(String identifier) throws SQLException {
        // insert relies on this count to skip identifiers the current user already has, so 0 means
        // the identifier is free for this user even if another user stores it.
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and().eq("identifier", identifier);
        return builder.countOf();
    }

    /**
     * 查询每个目录下的所有模块的数量
     */
    public long countByCategory(String categoryId) throws SQLException {
        // Uses the same filter as queryForCategory, so for one categoryId the count equals the
        // size of that list, and hidden modules are left out of both.
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().eq("hidden", false);
        return builder.countOf();
    }

    /**
     * 删除所有模块
     */
    public void deleteAll() throws SQLException {
        // Clears the whole table with no user_id filter, so rows of every user are removed, unlike
        // the per-user deleteForIdentifier.
        TableUtils.clearTable(getDao().getConnectionSource(), ModuleInfo.class);
    }

    /**
     * 删除所有该应用
     */
    public void deleteForIdentifier(String identifier) throws SQLException {
        // Only the current user's rows with this identifier are deleted; other users' rows with
        // the same identifier remain.
        DeleteBuilder<ModuleInfo, Integer> builder = getDao().deleteBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("identifier", identifier);
        builder.delete();
    }

    /**
     * 查询该用户的所有模块列表
     */
    public List<ModuleInfo> queryForAll() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid());
        return builder.query();
    }

    /**
     * 查询该用户的所有未隐藏模块列表
     */
    public List<ModuleInfo> queryForAllShow() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("hidden", false);
        return builder.query();
    }

    /**
     * 删除module_id重复的模块记录
     */
    public void deleteSame() throws SQLException {
        // The grouping is scoped to the current user, so only rows of one user that share a
        // module_id count as duplicates.
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid());
        // 根据某个字段group将查询出来的结果合并并查询出来，结合count(column)
        builder.groupBy("module_id").having("count(module_id)>1");

        // Grouping returns one row per module_id that occurs more than once, so each pass removes
        // only one row per group; the query runs again until no group has more than one row.
        List<ModuleInfo> query = builder.query();
        // Example: if module_id 7 appears 3 times, the first pass deletes one row (2 left), the
        // second deletes another (1 left), and the third query is empty, so the loop ends.
        while (!query.isEmpty()) {
            for (ModuleInfo moduleInfo : query) {
                // ORMLite deletes this row by its id field, so only the one returned
                // representative is removed per group.
                getDao().delete(moduleInfo);
            }
            query = builder.query();
        }
    }

    /**
     * 查询模块给搜索
     */
    public List<ModuleInfo> queryForSearch(String name) throws SQLException {
        // The name is wrapped in % on both sides to match anywhere in the column; any % or _
        // inside name also acts as a LIKE wildcard.
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and().like("name", "%" + name + "%").and()
                .eq("hidden", false);
        return builder.query();
    }

    /**
     * 查找对应identifier
     */
    public ModuleInfo queryForIdentifier(String identifier) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("identifier", identifier);
        // queryForFirst returns null when nothing matches; with no orderBy, which of several
        // matching rows comes back is left to the database.
        return builder.queryForFirst();
    }


    /**
     * 查找对应identifier的数量
     */
    public long countForIdentifier(String identifier) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("identifier", identifier);
        return builder.countOf();
    }


    /**
     * 查询首页对应目录下的模块
     */
    public List<ModuleInfo> queryForMain(String categoryId) throws SQLException {
        // Stricter than queryForCategory: the home screen list also requires installed to be true.
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().eq("installed", true).and()
                .eq("hidden", false);
        return builder.query();
    }

    /**
     * 查询每个目录下的所有模块列表
     */
    public List<ModuleInfo> queryForCategory(String categoryId) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().eq("hidden", false);
        return builder.query();
    }


    /**
     * 查询对应目录下的未安装的模块
     */
    public List<ModuleInfo> queryForUnstall(String categoryId) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // hidden is not filtered here or in queryForInstall, so hidden modules are included in
        // both lists.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().eq("installed", false);
        return builder.query();
    }

    /**
     * 查询对应目录下的已安装的模块
     */
    public List<ModuleInfo> queryForInstall(String categoryId) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().eq("installed", true);
        return builder.query();
    }

    /**
     * 查询需要更新的模块
     */
    public List<ModuleInfo> queryForUpdateable() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // Covers all categories; the overload below adds a category_id condition to the same
        // flags.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("updatable", true).and().eq("installed", true).and()
                .eq("hidden", false);
        return builder.query();
    }

    /**
     * 查询对应目录下需要更新的模块
     */
    public List<ModuleInfo> queryForUpdateable(String categoryId) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().eq("updatable", true).and()
                .eq("installed", true).and().eq("hidden", false);
        return builder.query();
    }

    /**
     * 查询需要更新的已收藏模块
     */
    public List<ModuleInfo> queryForFavUpdateable() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // Same as queryForUpdateable() plus favorited, so its result is a subset of that list.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("updatable", true).and().eq("installed", true).and().eq("favorited", true).and()
                .eq("hidden", false);
        return builder.query();
    }

    /**
     * 查询已收藏的
     */
    public List<ModuleInfo> queryForFavorited() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("favorited", true).and().eq("hidden", false);
        // false makes the order descending, so the row with the largest favTime comes first.
        builder.orderBy("favTime", false);
        return builder.query();
    }

    /**
     * 将该用户所有模块的收藏排序号清零
     */
    public void clearSort() throws SQLException {
        // Resets favSortNum to 0 for every row of the user, favorited or not; afterwards the first
        // sort key in queryForFavoritedBySort ties and sortingWeight alone decides the order.
        UpdateBuilder<ModuleInfo, Integer> builder = getDao().updateBuilder();
        builder.updateColumnValue("favSortNum", 0);
        builder.where().eq("user_id", getApplication().getUid());
        builder.update();
    }

    /**
     * 查询已收藏的应用给展示和自动调用的
     */
    public List<ModuleInfo> queryForFavoritedBySort() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("favorited", true).or().eq("feDisplay", true).and()
                .eq("user_id", getApplication().getUid()).and().eq("hidden", false);
        // Rows sort by favSortNum ascending, then by sortingWeight descending as a tiebreak; for
        // example, two rows with favSortNum 1 and weights 5 and 9 come out as weight 9, then
        // weight 5.
        builder.orderBy("favSortNum", true);
        builder.orderBy("sortingWeight", false);
        // prepare() builds the statement once just to log its SQL text, and query() then builds
        // and runs it again.
        FxLog.d("queryForFavoritedBySort sql=" + builder.prepare().getStatement());
        return builder.query();
    }

    /**
     * 查询需要自动下载的模块
     */
    public List<ModuleInfo> queryForAutoDownload() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // Only modules not yet installed qualify; hidden is not checked, so hidden modules can be
        // returned.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("autoDownload", true).and().eq("installed", false);
        return builder.query();
    }

    /**
     * 查询需要自动更新的模块
     */
    public List<ModuleInfo> queryForAutoUpdate() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // installed and hidden are not checked; only autoUpdate and updatable must both be true.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("autoUpdate", true).and().eq("updatable", true);
        return builder.query();
    }


    /**
     * 查询自动加入收藏的模块
     */
    public List<ModuleInfo> queryForAutoFav() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // Requiring favorited to be false means a module drops out of this list once it has been
        // favorited.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("autoFav", true).and().eq("favorited", false).and().eq("hidden", false);
        return builder.query();
    }

    /**
     * 查询自动跳转的模块　
     */
    public List<ModuleInfo> queryForAutoShow() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // The overload taking asc applies the same filter and adds sorting by sortingWeight.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("isAutoShow", true).and().eq("hidden", false);
        return builder.query();
    }

    /**
     * 通过模块id进行更新应用数据,传递一个HashMap
     * 进行更新而非单个字段,如果要更新多个字段建议使用此方式
     *
     * @param map    更新的条件对
     * @param moduleId 通过moduleId去更新字段
     * @throws SQLException
     */
    public void update(int moduleId, HashMap<String, Object> map) throws SQLException {
        // param check
        if (moduleId <= 0 || map.isEmpty()) {
            // A non-positive moduleId or an empty map returns without writing anything and without
            // an error; a null map throws NullPointerException at isEmpty().
            return;
        }
        UpdateBuilder<ModuleInfo, Integer> builder = getDao().updateBuilder();
        // update fields
        if (!map.isEmpty()) {
            Iterator<?> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                // Each map entry becomes one SET column = value with the key used as the column
                // name; for example {"installed": true, "favSortNum": 3} updates both columns in
                // one statement.
                builder.updateColumnValue(String.valueOf(entry.getKey()), entry.getValue());
            }
        }

        // where user_id and module_id match
        builder.where().eq("user_id", getApplication().getUid()).and().eq("module_id", moduleId);
        builder.update();
    }

    /**
     * Skips insertion when the user already has a row with the same identifier; createIfNotExists
     * then also checks for an existing row by the id field before creating one.
     */
    public void insert(ModuleInfo info) throws SQLException {
        if (count(info.getIdentifier()) > 0)
            return;
        // createIfNotExists 此方法是第一次存入，在存入 返回一个刚加入或者数据库里的Obejct；
        getDao().createIfNotExists(info);
    }


    /**
     * 通过分组id查询
     *
     * @param groupId
     * @throws SQLException
     */
    public List<ModuleInfo> queryByGroupId(String groupId) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // groupId is passed as the LIKE pattern as given, with no % added, so any % or _ it
        // contains acts as a wildcard.
        builder.where().eq("user_id", getApplication().getUid()).and()
                .like("groupId", groupId);
        return builder.query();
    }

    /**
     * 通过业务编码查询模块
     *
     * @param serviceNo
     * @throws SQLException
     */
    public ModuleInfo queryByServiceNo(String serviceNo) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .like("serviceNo", serviceNo);
        // Like queryByGroupId, serviceNo is the LIKE pattern as given; the first match is
        // returned, or null if none matches.
        return builder.queryForFirst();
    }

    /**
     * 查询所有模块的业务编码
     *
     * @throws SQLException
     */
    public Set<String> queryForServiceNo() throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.selectColumns("serviceNo");
        builder.where().eq("user_id", getApplication().getUid());
        // selectColumns plus queryRaw gives one String[] per row holding only serviceNo at index
        // 0, so no ModuleInfo objects are built.
        List<String[]> dataList = builder.queryRaw().getResults();
        Set<String> serviceNoSet = new HashSet<String>();
        for (String[] strings : dataList) {
            if (strings != null) {
                // The set merges repeated service numbers, and a null serviceNo column value is
                // added as a null element.
                serviceNoSet.add(strings[0]);
            }
        }
        return serviceNoSet;
    }

    /***
     * 根据模块类别查询模块
     *
     * @param categoryId
     * @throws SQLException
     */
    public List<ModuleInfo> queryByCategory(String categoryId) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId);
        // No hidden or installed condition, so every module of the user in the category is
        // returned.
        return builder.query();
    }

    /**
     * 根据模块类别和是否隐藏查询并根据权重排序
     *
     * @param categoryId
     * @throws SQLException
     */
    public List<ModuleInfo> queryByCategory(String categoryId, boolean asc, boolean isHidden) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().eq("hidden", isHidden);
        builder.orderBy("sortingWeight", asc);
        return builder.query();
    }

    /**
     * 根据模块类别查询并根据权重排序,排除钱包自身
     *
     * @param categoryId
     * @throws SQLException
     */
    public List<ModuleInfo> queryForWallet(String categoryId) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId).and().isNotNull("identifier").and().ne("identifier", "com.branoro.wallet");
        builder.orderBy("sortingWeight", false);
        return builder.query();
    }


    /**
     * 根据模块类别查询并根据权重排序
     *
     * @param categoryId
     * @throws SQLException
     */
    public List<ModuleInfo> queryByCategory(String categoryId, boolean asc) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("category_id", categoryId);
        // Same rows as queryByCategory(categoryId), ordered by sortingWeight in the direction
        // given by asc.
        builder.orderBy("sortingWeight", asc);
        return builder.query();
    }

    /**
     * 查询该用户所有模块并根据权重排序
     *
     * @throws SQLException
     */
    public List<ModuleInfo> query(boolean asc) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid());
        // asc true gives the lowest sortingWeight first; false gives the highest first.
        builder.orderBy("sortingWeight", asc);
        return builder.query();
    }

    /**
     * 查询自动跳转的模块并根据权重排序　
     */
    public List<ModuleInfo> queryForAutoShow(boolean asc) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", getApplication().getUid()).and()
                .eq("isAutoShow", true).and().eq("hidden", false);
        // Same filter as queryForAutoShow(), with the result ordered by sortingWeight.
        builder.orderBy("sortingWeight", asc);
        return builder.query();
    }

    /**
     * 根据identifier查询对应的模块
     *
     * @param identifier
     * @throws SQLException
     */
    public ModuleInfo queryForIdentifierNoUser(String identifier) throws SQLException {
        QueryBuilder<ModuleInfo, Integer> builder = getDao().queryBuilder();
        // Has no user_id condition, so it can return a row stored for another user, or null if no
        // row has this identifier.
        builder.where().eq("identifier", identifier);
        return builder.queryForFirst();
    }

}

/*
 * Stores SnRecordInfo rows in map.db and answers whether a user has more than three records for a
 * given time value.
 */
package com.branoro.map.database;

import com.j256.ormlite.dao.Dao;
import com.branoro.database.BaseDao;
import com.branoro.map.module.SnRecordInfo;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class SnRecordDao extends BaseDao<SnRecordInfo,Integer> {

    private MapDatabaseHelper mHelper;

    @Override
    public Dao<SnRecordInfo, Integer> getDao() throws SQLException {

        // The helper is created on first use from context, which SnRecordDao_ sets before handing
        // out the instance.
        if (mHelper == null)
        {
            mHelper = new MapDatabaseHelper(context);
        }
        return mHelper.getDao(SnRecordInfo.class);
    }

    /**
     * Counts the rows matching both uid and time. Three rows give false and four give true; a SQL
     * error leaves the count at 0, which also gives false.
     */
    public boolean queryHasFill(String uid, String time){
        long total = 0;

        try {
            String sql="select count(*) from SnRecordInfo where uid=? and time=?";

            total = getDao().queryRawValue(sql,uid,time);

            if(total > 3)
                return true;
            else
                return false;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (total > 3) {
            return true;
        }
        else
            return false;
    }

    /**
     * A null record is ignored and a SQL error is only printed, so callers cannot tell whether the
     * row was written.
     */
    public void add(SnRecordInfo snRecordInfo) {
        try {
            if(snRecordInfo!=null)
                getDao().create(snRecordInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Maps one row of ModuleHistoryTable through ORMLite: a usage counter for one user and one module,
 * with the time it was last updated. Every field is written through a setter, and count is the
 * only one that can also be read back.
 */
package com.branoro.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 模块使用记录: how often a user opened a module, and when last.
 */
@DatabaseTable(tableName = "ModuleHistoryTable")
public class ModuleHistoryInfo {

    @DatabaseField(generatedId = true, columnName = "history_id")
    private int id;

    /**
     * Both user_id and module_id are indexed, so filters on either column can use an index instead
     * of scanning the table.
     */
    @DatabaseField(columnName = "user_id", index = true)
    private String user;

    @DatabaseField(columnName = "module_id", index = true)
    private int moduleId;

    @DatabaseField(columnName = "identifier")
    private String identifier;

    @DatabaseField(columnName = "count")
    private int count;

    /**
     * DATE_LONG stores the time as epoch milliseconds in a numeric column.
     */
    @DatabaseField(columnName = "updateTime", dataType = DataType.DATE_LONG)
    private Date updateTime;

    public void setUser(String user) {
        this.user = user;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * ORMLite entity and Serializable model of a category, keyed by category_id. Name, summary and
 * icon are stored as columns. The modules list has no @DatabaseField, so it exists only in memory
 * after parsing or setModules, and it is carried along when the object is serialized, for example
 * as a fragment argument.
 */
package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 应用分类. The server sends each category with its modules; the table keeps the category only,
 * its modules live in ModuleTable under category_id.
 */
@DatabaseTable(tableName = "CategoryTable")
public class CategoryInfo implements Serializable {

    /**
     * id = true makes the server's id the primary key rather than a generated number, so it must
     * be set before the row is stored.
     */
    @DatabaseField(columnName = "category_id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "summary")
    private String summary;

    @DatabaseField(columnName = "icon")
    private String icon;

    /**
     * Not persisted; a category loaded from the table has null here until setModules is called.
     */
    private List<ModuleInfo> modules;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ModuleInfo> getModules() {
        return modules;
    }

    public void setModules(List<ModuleInfo> modules) {
        this.modules = modules;
    }

    /**
     * Marks every module of this category native (plugin) or not.
     */
    public void setIsNative(boolean isNative) {
        // A null list and null entries are skipped, so calling this before modules are set does
        // nothing.
        if (modules != null) {
            for (ModuleInfo module : modules) {
                if (module != null) {
                    module.setIsNative(isNative);
                }
            }
        }
    }
}

/*
 * ORMLite row for ServiceRichTextTable, the child side of ServiceMessageInfo's rich-text
 * collection. ORMLite gathers the items into that collection by the message_id column, so message
 * must be set before the row is created, or the item belongs to no message.
 */
package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One news item (图文) of a service message, at a 1-based index within it.
 */
@DatabaseTable(tableName = "ServiceRichTextTable")
public class ServiceRichTextInfo extends BaseDaoEnabled<ServiceRichTextInfo, Integer> implements Serializable {

    @DatabaseField(generatedId = true, columnName = "richtext_id")
    private int id;

    /**
     * Not auto-refreshed: on a loaded item, message has only its id filled in.
     */
    @DatabaseField(columnName = "message_id", foreign = true, index = true)
    private ServiceMessageInfo message;

    /**
     * Stored as sort_index, the order column that ServiceMessageInfo names, so a message's items
     * come back sorted by this value in ascending order.
     */
    @DatabaseField(columnName = "sort_index")
    private int index;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "picUrl")
    private String picUrl;

    @DatabaseField(columnName = "url")
    private String url;

    public ServiceMessageInfo getMessage() {
        return message;
    }

    public void setMessage(ServiceMessageInfo message) {
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

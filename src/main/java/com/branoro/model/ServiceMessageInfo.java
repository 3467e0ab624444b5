/*
 * ORMLite row for ServiceMessageTable; through BaseDaoEnabled, an instance that has its DAO set
 * can create, update or refresh itself. Only the subscription is loaded automatically as a whole
 * object with the message. The rich-text items are read eagerly along with the message, ordered by
 * their sort_index column.
 */
package com.branoro.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * One chat message of a service account, stored per user: sent by the user (send) or received. type 0 is text
 * (content), 1 a news item and 2 several news items (richTexts, in index order).
 */
@DatabaseTable(tableName = "ServiceMessageTable")
public class ServiceMessageInfo extends BaseDaoEnabled<ServiceMessageInfo, Integer> implements Serializable {

    @DatabaseField(generatedId = true, columnName = "message_id")
    private int id;

    /**
     * Without foreignAutoRefresh, a loaded message holds a UserInfo with only its id filled in.
     */
    @DatabaseField(columnName = "user_id", foreign = true, index = true)
    private UserInfo user;

    /**
     * foreignAutoRefresh fetches the whole ServiceSubscribeInfo row by its service_id each time a
     * message is loaded.
     */
    @DatabaseField(columnName = "service_id", foreign = true, foreignAutoRefresh = true, index = true)
    private ServiceSubscribeInfo subscribe;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "send")
    private boolean send;

    @DatabaseField(columnName = "type")
    private int type;

    /**
     * Defaults to the moment of construction; a message read from the table gets the stored value
     * instead. It is stored as indexed epoch milliseconds, so sorting by time is a numeric sort.
     */
    @DatabaseField(columnName = "createTime", dataType = DataType.DATE_LONG, index = true)
    private Date createTime = new Date();

    /**
     * Filled, when the message is read through a DAO, from the ServiceRichTextTable rows whose
     * message_id matches this message's id.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "sort_index")
    private Collection<ServiceRichTextInfo> richTexts;

    public int getId() {
        return id;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public ServiceSubscribeInfo getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(ServiceSubscribeInfo subscribe) {
        this.subscribe = subscribe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Collection<ServiceRichTextInfo> getRichTexts() {
        return richTexts;
    }
}

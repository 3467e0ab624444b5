/*
 * ORMLite entity of a stored push message, with each row tied to a user through a foreign key in
 * user_id. Extending BaseDaoEnabled lets a message that has a DAO attached update or refresh
 * itself. New messages start unread and are stamped with the time the object was built.
 */
package com.branoro.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 推送消息, stored per user. type is one of MessageDao.MessageType; identifier is the module
 * identifier (APP) or the service id (SER_NO).
 */
@DatabaseTable(tableName = "MessageTable")
public class MessageInfo extends BaseDaoEnabled<MessageInfo, Integer> implements Serializable {

    /**
     * Assigned by the database on insert; it stays 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = "message_id")
    private int message_id;

    /**
     * foreign = true stores only the user's id in user_id; a loaded message has a UserInfo with
     * just that id filled in until the user is refreshed.
     */
    @DatabaseField(columnName = "user_id", foreign = true, index = true)
    private UserInfo user;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "type", index = true)
    private String type;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "identifier", index = true)
    private String identifier;

    /**
     * The push payload's "extras" as JSON text.
     */
    @DatabaseField(columnName = "extras")
    private String extrasString;

    @DatabaseField(columnName = "read", index = true)
    private boolean read = false;

    /**
     * DATE_LONG stores milliseconds since the epoch, so the column orders numerically; the default
     * is the moment the object was built, not the moment it is saved.
     */
    @DatabaseField(columnName = "updateTime", dataType = DataType.DATE_LONG, index = true)
    private Date updateTime = new Date();

    public int getMessage_id() {
        return message_id;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getExtrasString() {
        return extrasString;
    }

    public void setExtrasString(String extrasString) {
        this.extrasString = extrasString;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Reads and changes stored messages with ORMLite builders on the shared helper's DAO, binding the
 * current uid from the application into each user filter. Lists come from newestFirst, which
 * orders by update time and then message id, both descending. queryForLasetUpdate folds that
 * ordered list into one row per conversation. Counts and the read flag are handled by count and
 * update queries rather than by loading rows.
 */
package com.branoro.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.branoro.model.MessageInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * 消息持久化类. Every query is limited to the current user's messages.
 */
@EBean(scope = EBean.Scope.Singleton)
public class MessageDao extends BaseDao<MessageInfo, Integer> {

    /**
     * 消息类型: application, system, service account and wallet messages.
     */
    public enum MessageType {
        /**
         * Queries compare the type column with a constant's name, so a stored value must equal,
         * for example, "SER_NO" exactly.
         */
        APP, SYS, SER_NO, WALLET
    }

    @Override
    public Dao<MessageInfo, Integer> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getDao(MessageInfo.class);
    }

    /**
     * A new SelectArg per call binds the uid as a parameter rather than writing it into the SQL.
     */
    private SelectArg currentUser() {
        return new SelectArg(getApplication().getUid());
    }

    private QueryBuilder<MessageInfo, Integer> newestFirst() throws SQLException {
        QueryBuilder<MessageInfo, Integer> builder = getDao().queryBuilder();
        // message_id breaks ties between messages with the same updateTime, so their order is
        // fixed.
        builder.orderBy("updateTime", false).orderBy("message_id", false);
        return builder;
    }

    /**
     * 会话列表: the newest message of each conversation, newest first. All system messages are
     * one conversation; the others are one per type and identifier.
     */
    public List<MessageInfo> queryForLasetUpdate() throws SQLException {
        QueryBuilder<MessageInfo, Integer> builder = newestFirst();
        builder.where().eq("user_id", currentUser());
        Map<String, MessageInfo> latest = new LinkedHashMap<String, MessageInfo>();
        for (MessageInfo message : builder.query()) {
            // A system message keys as "SYS" whatever its identifier; an app message with
            // identifier "a1" keys as "APP/a1", so each app forms its own conversation.
            String key = MessageType.SYS.toString().equals(message.getType()) ? message.getType()
                    : message.getType() + "/" + message.getIdentifier();
            // The rows arrive newest first and the LinkedHashMap keeps insertion order, so the
            // first message seen for a key is its newest and the result stays sorted newest first.
            if (!latest.containsKey(key)) {
                latest.put(key, message);
            }
        }
        return new ArrayList<MessageInfo>(latest.values());
    }

    /**
     * 系统消息, newest first
     */
    public List<MessageInfo> queryForSys() throws SQLException {
        QueryBuilder<MessageInfo, Integer> builder = newestFirst();
        builder.where().eq("user_id", currentUser()).and()
                .eq("type", MessageType.SYS.toString());
        return builder.query();
    }

    /**
     * 该应用的消息, newest first
     */
    public List<MessageInfo> queryForApp(String identifier) throws SQLException {
        QueryBuilder<MessageInfo, Integer> builder = newestFirst();
        builder.where().eq("user_id", currentUser()).and()
                .eq("type", MessageType.APP.toString()).and().eq("identifier", new SelectArg(identifier));
        return builder.query();
    }

    /**
     * 搜索消息: title or content contains the keyword, newest first
     */
    public List<MessageInfo> queryForSearch(String keyword) throws SQLException {
        QueryBuilder<MessageInfo, Integer> builder = newestFirst();
        // The keyword goes into the pattern as given, so a % or _ inside it acts as a LIKE
        // wildcard.
        String pattern = "%" + keyword + "%";
        Where<MessageInfo, Integer> where = builder.where();
        where.and(where.eq("user_id", currentUser()),
                where.or(where.like("title", new SelectArg(pattern)),
                        where.like("content", new SelectArg(pattern))));
        return builder.query();
    }

    /**
     * 未读消息数
     */
    public long countForUnread() throws SQLException {
        QueryBuilder<MessageInfo, Integer> builder = getDao().queryBuilder();
        // Counts across all message types, unlike the per-identifier counts below.
        builder.where().eq("user_id", currentUser()).and().eq("read", false);
        return builder.countOf();
    }

    /**
     * 该应用的未读消息数
     */
    public long queryUnreadForApp(String identifier) throws SQLException {
        return countUnread(MessageType.APP, identifier);
    }

    /**
     * 该服务号的未读消息数
     */
    public long queryUnreadForSer(String sid) throws SQLException {
        return countUnread(MessageType.SER_NO, sid);
    }

    private long countUnread(MessageType type, String identifier) throws SQLException {
        QueryBuilder<MessageInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("user_id", currentUser()).and()
                .eq("type", type.toString()).and()
                .eq("identifier", new SelectArg(identifier)).and().eq("read", false);
        return builder.countOf();
    }

    /**
     * 将该服务号的消息置为已读, returning how many were unread
     */
    public int updateUnreadForSer(String sid) throws SQLException {
        UpdateBuilder<MessageInfo, Integer> builder = getDao().updateBuilder();
        builder.updateColumnValue("read", true);
        // Only rows still unread match, so the returned count is how many changed, and it is 0
        // when nothing was unread.
        builder.where().eq("user_id", currentUser()).and()
                .eq("type", MessageType.SER_NO.toString()).and()
                .eq("identifier", new SelectArg(sid)).and().eq("read", false);
        return builder.update();
    }

    /**
     * 删除消息
     */
    public void deleteForMessageId(int messageId) throws SQLException {
        DeleteBuilder<MessageInfo, Integer> builder = getDao().deleteBuilder();
        // Matches on the message id alone, not on the user.
        builder.where().eq("message_id", messageId);
        builder.delete();
    }
}

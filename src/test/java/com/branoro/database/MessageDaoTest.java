/*
 * Seeds a message table for alice and one message for bob, then checks MessageDao's conversation
 * list, unread counts and search for the current user, alice. setUp wires the DAO to the test
 * application by hand and makes alice current before any query.
 */
package com.branoro.database;

import static org.junit.Assert.assertEquals;

import com.branoro.database.MessageDao.MessageType;
import com.branoro.model.MessageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DbTestApplication.class)
public class MessageDaoTest {

    private DbTestApplication app;
    private MessageDao dao;

    @Before
    public void setUp() throws Exception {
        app = (DbTestApplication) RuntimeEnvironment.getApplication();
        dao = new MessageDao();
        // The context is set by hand, since no injection runs here.
        dao.context = app;
        app.setCurrentUser(DbTestApplication.user("alice"));
        add("alice", MessageType.SYS, "sys-1", "Maintenance tonight", 100);
        add("alice", MessageType.APP, "com.a.mail", "New mail", 200);
        add("alice", MessageType.SYS, "sys-2", "Password expires", 300);
        add("alice", MessageType.APP, "com.a.mail", "Second mail", 400);
        add("alice", MessageType.SER_NO, "s1", "Weekly news", 250);
        add("alice", MessageType.SER_NO, "s1", "Daily news", 260);
        add("bob", MessageType.APP, "com.a.mail", "Bob's mail", 500);
    }

    /**
     * Each row is saved through the DAO that MessageDao gives, with the update time in
     * milliseconds so the order follows the time argument.
     */
    private void add(String uid, MessageType type, String identifier, String title, long time) throws Exception {
        MessageInfo m = new MessageInfo();
        m.setUser(DbTestApplication.user(uid));
        m.setType(type.toString());
        m.setIdentifier(identifier);
        m.setTitle(title);
        m.setContent("body of " + title);
        m.setUpdateTime(new Date(time));
        m.setDao(dao.getDao());
        m.create();
    }

    @Test
    public void conversationListHoldsTheNewestMessageOfEachConversationNewestFirst() throws Exception {
        // System messages form one conversation, and mail and s1 form one each. Their newest times
        // are 300, 400 and 260, which gives the order mail, system, s1, and bob's 500 is left out.
        List<MessageInfo> list = dao.queryForLasetUpdate();
        assertEquals(3, list.size());
        assertEquals("Second mail", list.get(0).getTitle());
        assertEquals("Password expires", list.get(1).getTitle());
        assertEquals("Daily news", list.get(2).getTitle());

        assertEquals(2, dao.queryForSys().size());
        assertEquals("Second mail", dao.queryForApp("com.a.mail").get(0).getTitle());
    }

    @Test
    public void unreadCountsFollowReadingAndDeleting() throws Exception {
        // All six of alice's messages start unread; bob's is not counted.
        assertEquals(6, dao.countForUnread());
        assertEquals(2, dao.queryUnreadForApp("com.a.mail"));

        // Marking s1 read returns the two rows it changed, and a second call finds none left.
        assertEquals(2, dao.updateUnreadForSer("s1"));
        assertEquals(0, dao.updateUnreadForSer("s1"));
        assertEquals(4, dao.countForUnread());

        // Newest first, so this is Second mail.
        MessageInfo mail = dao.queryForApp("com.a.mail").get(0);
        mail.setRead(true);
        mail.update();
        assertEquals(1, dao.queryUnreadForApp("com.a.mail"));

        // Index 1 is New mail, alice's last unread mail; deleting it leaves 6 − 2 − 1 − 1 = 2
        // unread.
        dao.deleteForMessageId(dao.queryForApp("com.a.mail").get(1).getMessage_id());
        assertEquals(0, dao.queryUnreadForApp("com.a.mail"));
        assertEquals(2, dao.countForUnread());
    }

    @Test
    public void searchMatchesTitleOrContentOfTheCurrentUser() throws Exception {
        // New mail and Second mail match, newest first, and bob's mail is not searched.
        List<MessageInfo> found = dao.queryForSearch("mail");
        assertEquals(2, found.size());
        assertEquals("Second mail", found.get(0).getTitle());
        assertEquals("Daily news", dao.queryForSearch("body of Daily").get(0).getTitle());
        assertEquals(0, dao.queryForSearch("Bob's").size());
    }
}

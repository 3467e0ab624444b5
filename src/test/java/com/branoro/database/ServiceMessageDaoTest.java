/*
 * Fills two services with 26 timed messages each, the newest of each belonging to bob. It adds a
 * news message for s0 with two rich-text items, then pages through s0 for alice. It checks
 * newest-first order, item order by index, the subscription joined into each message, and how
 * subscriptions are ordered.
 */
package com.branoro.database;

import static org.junit.Assert.assertEquals;

import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceRichTextInfo;
import com.branoro.model.ServiceSubscribeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DbTestApplication.class)
public class ServiceMessageDaoTest {

    @Test
    public void pagesOfAServiceComeNewestFirstWithTheirNewsInOrderToTheCurrentUserOnly() throws Exception {
        ServiceMessageDao dao = new ServiceMessageDao();
        dao.context = RuntimeEnvironment.getApplication();
        ((DbTestApplication) dao.context).setCurrentUser(DbTestApplication.user("alice"));
        ServiceRichTextDao richTextDao = new ServiceRichTextDao();
        richTextDao.context = dao.context;
        ServiceSubscribeDao subscribeDao = new ServiceSubscribeDao();
        subscribeDao.context = dao.context;

        ServiceSubscribeInfo[] subs = new ServiceSubscribeInfo[2];
        for (int s = 0; s < 2; s++) {
            subs[s] = new ServiceSubscribeInfo();
            subs[s].setServiceId("s" + s);
            subs[s].setServiceName("Service " + s);
            // s0 gets letter B and s1 gets A, so s1 comes first when subscriptions are read back
            // below.
            subs[s].setLetter(s == 0 ? "B" : "A");
            subscribeDao.getDao().create(subs[s]);
        }
        for (int i = 0; i < 26; i++) {
            for (ServiceSubscribeInfo sub : subs) {
                ServiceMessageInfo message = new ServiceMessageInfo();
                // Round 25 is bob's, so alice holds s0-0 to s0-24, created at 0 to 24 seconds.
                message.setUser(DbTestApplication.user(i < 25 ? "alice" : "bob")); // bob's chat is newest
                message.setSubscribe(sub);
                message.setContent(sub.getServiceId() + "-" + i);
                message.setCreateTime(new Date(1000L * i));
                message.setDao(dao.getDao());
                message.create();
            }
        }
        // At 30 seconds this news message is the newest of alice's s0 rows.
        ServiceMessageInfo news = new ServiceMessageInfo();
        news.setUser(DbTestApplication.user("alice"));
        news.setSubscribe(subs[0]);
        news.setType(2);
        news.setCreateTime(new Date(1000L * 30));
        news.setDao(dao.getDao());
        news.create();
        // Items are created with index 2 first, so reading news 1 first shows they are ordered by
        // index.
        for (int i = 2; i >= 1; i--) {
            ServiceRichTextInfo item = new ServiceRichTextInfo();
            item.setMessage(news);
            item.setIndex(i);
            item.setTitle("news " + i);
            item.setDao(richTextDao.getDao());
            item.create();
        }

        // Offset 0 gives the news message and then s0-24 down to s0-16, 10 rows in all.
        List<ServiceMessageInfo> first = dao.queryPageForSid("s0", 0, 10);
        assertEquals(10, first.size());
        Iterator<ServiceRichTextInfo> items = first.get(0).getRichTexts().iterator();
        assertEquals("news 1", items.next().getTitle());
        assertEquals("news 2", items.next().getTitle());
        assertEquals("s0-24", first.get(1).getContent());
        assertEquals("Service 0", first.get(1).getSubscribe().getServiceName());
        assertEquals("s0-16", first.get(9).getContent());

        // Alice has 26 s0 rows; offset 20 gives positions 20 to 25, that is s0-5 down to s0-0.
        List<ServiceMessageInfo> last = dao.queryPageForSid("s0", 20, 10);
        assertEquals(6, last.size());
        assertEquals("s0-0", last.get(5).getContent());

        assertEquals("s1", subscribeDao.queryForAll().get(0).getServiceId());
        assertEquals("Service 0", subscribeDao.queryForSid("s0").getServiceName());
    }
}

/*
 * Runs ServiceBean against a StubServer that serves the files under stubs/server/data, and checks
 * each step through the events it posts and the rows its DAOs hold. setUp starts the server,
 * points URL.MXP at it and clears the beans' singletons so they are rebuilt for this test's App.
 * It then registers the test on the default EventBus. The onEvent handlers put what arrives into a
 * blocking queue, and the test reads that queue in order with nextEvent and loaded. tearDown waits
 * for background work before it stops the server.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.branoro.CoreInjectApplication;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.ServiceMessageDao;
import com.branoro.database.ServiceMessageDao_;
import com.branoro.database.ServiceRichTextDao_;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.database.UserDao_;
import com.branoro.map.activity.StartScreens;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceRichTextInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;
import com.branoro.rest.MdRestClient_;
import com.branoro.rest.MdRestErrorHandler_;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * ServiceBean against the server stand-in: bob is subscribed to "hr" (2 of its 4 messages
 * fetched) and "it"; "travel" has no messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceBeanTest.App.class)
public class ServiceBeanTest {

    /** An application with only what LoginBean and ServiceBean ask of it. */
    public static class App extends CoreInjectApplication {
        /**
         * Built lazily and then kept, so every bean that asks gets the same client.
         */
        private MdRestClient restClient;

        @Override
        public MdRestClient getRestClient() {
            // The root URL is read only when the client is first built, so URL.MXP must already
            // point at the stub server by then.
            if (restClient == null) {
                restClient = new MdRestClient_(this);
                restClient.setRootUrl(URL.MXP);
                restClient.setRestErrorHandler(MdRestErrorHandler_.getInstance_(this));
            }
            return restClient;
        }

        @Override
        public String getLastUid() {
            return "";
        }

        @Override
        public String getVisitorUid() {
            return "";
        }

        @Override
        public UserInfo getCurrentUser() {
            // Reads the inherited mCurrentUser field instead of a stored user, so the user is
            // whatever that field holds, before and after the login step.
            return mCurrentUser;
        }

        @Override
        public AppBean getAppBean() {
            return null;
        }
    }

    private StubServer server;
    private ServiceBean serviceBean;
    private ServiceSubscribeDao subscribeDao;
    private ServiceMessageDao messageDao;
    /**
     * Handlers may run off the test thread, so a blocking queue lets nextEvent wait for them.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        // The server is started with 0, and the value it returns becomes the port in the root URL.
        URL.MXP = "http://127.0.0.1:" + server.start(0);
        URL.APPKEY = "map-android";
        // The beans are process-wide singletons; each test gets them built for its application.
        for (Class<?> c : new Class<?>[]{ServiceBean_.class, LoginBean_.class, RyConfigBean_.class,
                ApplicationBean_.class, UserDao_.class, ServiceSubscribeDao_.class, ServiceMessageDao_.class,
                ServiceRichTextDao_.class}) {
            // Nulling the static instance_ field makes the next getInstance_ build a fresh bean
            // bound to this test's application.
            Field f = c.getDeclaredField("instance_");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Without this, sticky events left by an earlier test would be delivered as soon as this
        // test registers.
        EventBus.getDefault().removeAllStickyEvents();
        App app = (App) RuntimeEnvironment.getApplication();
        serviceBean = ServiceBean_.getInstance_(app);
        subscribeDao = ServiceSubscribeDao_.getInstance_(app);
        messageDao = ServiceMessageDao_.getInstance_(app);
        // Registered last, after the beans are built; an event posted before registering would not
        // reach the queue.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Lets background work end before the server stops, so it does not run against a closed
        // port or spill into the next test.
        StartScreens.awaitBackground();
        server.stop();
    }

    /**
     * Only the state is queued, so loaded can compare it directly with an MdEvent.Status.
     */
    public void onEvent(MdEvent.SerivceSubscribeLoadEvent event) {
        events.add(event.getState());
    }

    public void onEvent(MdEvent.SerivceSubscribeChangeEvent event) {
        events.add(event);
    }

    public void onEvent(MdEvent.SerivceMessageChangeEvent event) {
        events.add(event);
    }

    public void onEvent(MdEvent.LoginEvent event) {
        events.add(event);
    }

    private Object nextEvent() throws InterruptedException {
        // poll returns null after 20 seconds with no event, and the assertion turns that into a
        // failure.
        Object event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    /** Waits for the load and change events of a (re)load; gives the stored service ids. */
    private List<String> loaded(MdEvent.Status expected) throws Exception {
        // Each load posts its state first and then a change event; the ids are read only after
        // both arrive.
        assertEquals(expected, nextEvent());
        assertEquals(MdEvent.SerivceSubscribeChangeEvent.class, nextEvent().getClass());
        List<String> sids = new ArrayList<String>();
        for (ServiceSubscribeInfo info : subscribeDao.queryForAll()) {
            sids.add(info.getServiceId());
        }
        return sids;
    }

    @Test
    public void subscriptionsAndMessagesFollowTheServer() throws Exception {
        // Signed out: nothing is asked or stored.
        serviceBean.loadService();
        // Signed out, the load still posts Fail and a change event, and the store stays empty.
        assertEquals(new ArrayList<String>(), loaded(MdEvent.Status.Fail));

        LoginBean_.getInstance_(RuntimeEnvironment.getApplication()).doLogin("bob", "bob123");
        // The login result arrives as an event, and it must be Success before loadService can
        // fetch bob's list.
        assertEquals(MdEvent.Status.Success, ((MdEvent.LoginEvent) nextEvent()).getState());
        serviceBean.loadService();
        assertEquals(Arrays.asList("hr", "it"), loaded(MdEvent.Status.Success));

        ServiceSubscribeInfo travel = new ServiceSubscribeInfo();
        travel.setServiceId("travel");
        // Subscribing triggers a reload, so the same pair of events follows and travel joins hr
        // and it.
        serviceBean.subscribe(travel);
        assertEquals(Arrays.asList("hr", "it", "travel"), loaded(MdEvent.Status.Success));
        // The row is looked up by service id, and removing it reloads the list without it.
        serviceBean.delSubscribe(subscribeDao.queryForSid("it"));
        assertEquals(Arrays.asList("hr", "travel"), loaded(MdEvent.Status.Success));

        // The two messages of "hr" bob has not fetched, stored with their news, newest first.
        serviceBean.fetchMessage(subscribeDao.queryForSid("hr"));
        // A single change event marks the end of the fetch.
        assertEquals(MdEvent.SerivceMessageChangeEvent.class, nextEvent().getClass());
        List<ServiceMessageInfo> stored = messageDao.queryPageForSid("hr", 0, 10);
        assertEquals(2, stored.size());
        // The type 2 message, which has rich-text news, is first; the type 1 message comes second.
        assertEquals(2, stored.get(0).getType());
        // Copied into a list so its items can be read by position.
        List<ServiceRichTextInfo> news = new ArrayList<ServiceRichTextInfo>(stored.get(0).getRichTexts());
        assertEquals("Training on Tuesday", news.get(0).getTitle());
        assertEquals(2, news.get(1).getIndex());
        assertEquals(1, stored.get(1).getType());

        // A history page comes from the server, newest first, and is not stored.
        List<ServiceMessageInfo> page = serviceBean.fetchHistory("hr", 1);
        // Page 1 holds all four of hr's messages, and the last is the oldest.
        assertEquals(4, page.size());
        assertEquals(2, page.get(0).getRichTexts().size());
        assertEquals("Welcome to HR Assistant.", page.get(3).getContent());
        assertEquals(0, serviceBean.fetchHistory("hr", 2).size());
        // The store still holds only the two fetched messages, so history pages are not saved.
        assertEquals(2, messageDao.queryPageForSid("hr", 0, 10).size());
    }
}

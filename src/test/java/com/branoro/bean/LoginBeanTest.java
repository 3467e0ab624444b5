/*
 * Tests LoginBean against a StubServer that is started once for the class and reached through a
 * real MdRestClient_. Before each test, the static instances of the beans and the user DAO are
 * cleared and sticky events are removed, so each test builds them for its own application. The
 * login helper starts a sign-in and polls for the sticky LoginEvent that reports success or
 * failure. The tests then check what the user table and RyConfiguration hold after a sign-in, a
 * refused password and a sign-out.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.branoro.CoreInjectApplication;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.UserDao_;
import com.branoro.map.activity.StartScreens;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;
import com.branoro.rest.MdRestClient_;
import com.branoro.rest.MdRestErrorHandler_;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AlgorithmUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * LoginBean against the server stand-in: sign-in, a refused password, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginBeanTest.App.class)
public class LoginBeanTest {

    /** An application with only what LoginBean asks of it (MapApplication joins later). */
    public static class App extends CoreInjectApplication {
        /**
         * Built on first use and then kept, so each bean that asks the application for a client
         * gets the same one, pointed at the stub server.
         */
        private MdRestClient restClient;

        @Override
        public MdRestClient getRestClient() {
            if (restClient == null) {
                restClient = new MdRestClient_(this);
                // base is static and set in @BeforeClass, which runs before any test asks for the
                // client.
                restClient.setRootUrl(base);
                restClient.setRestErrorHandler(MdRestErrorHandler_.getInstance_(this));
            }
            return restClient;
        }

        @Override
        public String getLastUid() {
            // Reads the last uid from the same configuration that LoginBean writes, so a
            // successful sign-in shows up here.
            return RyConfigBean_.getInstance_(this).getConfiguration().getString("sys_last_login_uid");
        }

        @Override
        public String getVisitorUid() {
            return "";
        }

        @Override
        public UserInfo getCurrentUser() {
            // mCurrentUser comes from CoreInjectApplication; the tests read it to see whether a
            // sign-in set the user or a sign-out cleared it.
            return mCurrentUser;
        }

        @Override
        public AppBean getAppBean() {
            return null;
        }
    }

    public static class LogoutListener {
        /**
         * Counts down on the first LogoutEvent; the test waits on it because sign-out completes
         * off the calling thread.
         */
        final CountDownLatch logout = new CountDownLatch(1);

        public void onEvent(MdEvent.LogoutEvent event) {
            logout.countDown();
        }
    }

    private static StubServer server;
    private static String base;
    private App app;
    private LoginBean loginBean;
    private RyConfiguration configuration;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        // The port that start returns goes into the base URL that the REST client uses.
        base = "http://127.0.0.1:" + server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The beans are process-wide singletons; each test gets them built for its application.
        for (Class<?> c : new Class<?>[]{LoginBean_.class, RyConfigBean_.class, ApplicationBean_.class, UserDao_.class}) {
            // Each listed class keeps its singleton in a static instance_ field; setting it to
            // null makes the next getInstance_ build a new one.
            Field f = c.getDeclaredField("instance_");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A LoginEvent left sticky by an earlier test would end the polling in login at once, with
        // the wrong result.
        EventBus.getDefault().removeAllStickyEvents();
        // The cast holds because @Config makes App this run's application.
        app = (App) RuntimeEnvironment.getApplication();
        loginBean = LoginBean_.getInstance_(app);
        configuration = RyConfigBean_.getInstance_(app).getConfiguration();
    }

    private MdEvent.LoginEvent login(String user, String password) throws InterruptedException {
        // doLogin returns before the outcome is known; the result arrives later as a sticky event.
        loginBean.doLogin(user, password);
        // Polls every 50 ms for up to 20 seconds; if nothing arrives, event stays null and the
        // assertion fails with "no LoginEvent".
        long end = System.currentTimeMillis() + 20000;
        MdEvent.LoginEvent event;
        while ((event = EventBus.getDefault().getStickyEvent(MdEvent.LoginEvent.class)) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull("no LoginEvent", event);
        return event;
    }

    @After
    public void awaitBackground() {
        // Lets background work from this test finish before the next test clears the singletons it
        // may still use.
        StartScreens.awaitBackground();
    }

    @Test
    public void signInStoresUserAndSession() throws Exception {
        assertEquals(MdEvent.Status.Success, login("bob", "bob123").getState());

        assertEquals("Bob Li", UserDao_.getInstance_(app).getDao().queryForId("bob").getCn());
        assertEquals("bob", app.getCurrentUser().getUid());
        assertEquals("bob", configuration.getString("sys_last_login_uid"));
        // The name part of the stored jid is the uid, and getUserJid returns that same jid.
        assertEquals("bob", com.lannonix.unicorn.tools.XMPPUtils.parseName(configuration.getString("sys_last_login_jid")));
        assertEquals(configuration.getString("sys_last_login_jid"), configuration.getUserJid());
        assertTrue(configuration.getString("user_sessionkey").length() > 0);
        assertTrue(configuration.getString("user_ssotoken").length() > 0);
        // The roles are kept as one comma-separated string, as the server sent them.
        assertEquals("staff,sales", configuration.getString("user_rolestag"));
        // Stored encrypted, read back as MapService does for the sign-in again.
        String stored = configuration.getString("user_password");
        // The password is not stored as typed; AlgorithmUtils.decryptString gives back the
        // original.
        assertTrue(!"bob123".equals(stored));
        assertEquals("bob123", AlgorithmUtils.decryptString(stored));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        assertEquals(MdEvent.Status.Fail, login("bob", "nope").getState());

        assertNull(app.getCurrentUser());
        // A refused sign-in writes neither the last uid nor the jid; both read as empty strings.
        assertEquals("", configuration.getString("sys_last_login_uid"));
        assertEquals("", configuration.getUserJid());
        // The toast is shown through the main looper, so it is idled before the latest toast is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        login("bob", "bob123");
        LogoutListener listener = new LogoutListener();
        EventBus.getDefault().register(listener);
        // The finally block unregisters the listener even if the wait times out, since the bus is
        // shared by every test.
        try {
            loginBean.doLogout();
            assertTrue(listener.logout.await(20, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertNull(app.getCurrentUser());
        assertEquals("", configuration.getUserJid());
        assertEquals("", configuration.getString("sys_last_login_jid"));
        // The session key is read with the uid as the first argument; after sign-out it reads
        // empty.
        assertEquals("", configuration.getString("bob", "user_sessionkey"));
        // The sign-in screen still offers the last user.
        assertEquals("bob", configuration.getString("sys_last_login_uid"));
    }
}

/*
 * Runs the messages fragment in a bare FragmentActivity under a minimal application that reports
 * alice as the last user and offers no REST client or app bean. setUp resets the process-wide
 * EventBus default and both DAO singletons by reflection, sets alice as the current user and
 * deletes all messages. The test then stores a module and four messages, posts a
 * PushMessageChangeEvent so the fragment reloads, and reads the rows through the adapter that the
 * pull-to-refresh list wraps with its headers.
 */
package com.branoro.map.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.CoreInjectApplication;
import com.branoro.bean.AppBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.MessageDao;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The messages tab: one row a conversation, newest first, with its unread count; it reloads on
 * a pushed-message change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTabTest.App.class)
public class MessageTabTest {

    /** A signed-in user, alice, and nothing else the tab does not ask for. */
    public static class App extends CoreInjectApplication {
        @Override
        public String getLastUid() {
            return "alice";
        }

        @Override
        public String getVisitorUid() {
            return "";
        }

        /**
         * mCurrentUser is set in setUp through setCurrentUser, so this returns alice.
         */
        @Override
        public UserInfo getCurrentUser() {
            return mCurrentUser;
        }

        @Override
        public MdRestClient getRestClient() {
            // Returns null, so any use of the REST client by the tab would throw and fail the
            // test.
            return null;
        }

        @Override
        public AppBean getAppBean() {
            return null;
        }
    }

    private App app;
    private UserInfo alice;

    @Before
    public void setUp() throws Exception {
        // The DAOs and the default EventBus (its main-thread poster) are process-wide: each test
        // gets them built for its application and looper.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With defaultInstance null, the next EventBus.getDefault() call builds a fresh bus.
        bus.set(null, null);
        for (Class<?> c : new Class<?>[]{MessageDao_.class, ModuleDao_.class}) {
            Field f = c.getDeclaredField("instance_");
            f.setAccessible(true);
            // With instance_ null, getInstance_ builds the DAO again against this test's
            // application.
            f.set(null, null);
        }
        app = (App) RuntimeEnvironment.getApplication();
        alice = new UserInfo();
        alice.setUid("alice");
        app.setCurrentUser(alice);
        MessageDao_.getInstance_(app).getDao().deleteBuilder().delete();
    }

    private void store(String type, String identifier, String title, boolean read, long time) throws Exception {
        MessageInfo m = new MessageInfo();
        m.setUser(alice);
        m.setType(type);
        m.setIdentifier(identifier);
        m.setTitle(title);
        m.setContent(title);
        m.setRead(read);
        // The update time orders the rows newest first; the stored times are 1000 to 4000
        // milliseconds.
        m.setUpdateTime(new Date(time));
        MessageDao_.getInstance_(app).getDao().create(m);
    }

    /**
     * Advances the main looper in 30 steps of 100 ms, with a 10 ms real sleep between steps so
     * that work off the main thread gets real time to finish.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationsNewestFirstWithUnreadCounts() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment fragment = MessageFragment_.builder().build();
        // commitNow attaches the fragment synchronously, before the first idle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        View root = fragment.getView();
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // With no messages stored, the empty layout is visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_layout).getVisibility());

        ModuleInfo orders = new ModuleInfo();
        orders.setUser("alice");
        orders.setIdentifier("com.branoro.orders");
        // The module's name becomes the row title of its app messages.
        orders.setName("Orders");
        ModuleDao_.getInstance_(app).getDao().create(orders);
        // The system row holds Maintenance (1000, read) and New version (3000, unread), so its
        // count is 1. The orders row holds Order 7 (2000) and Order 8 (4000), both unread, so its
        // count is 2.
        store(MessageDao.MessageType.SYS.toString(), "", "Maintenance", true, 1000);
        store(MessageDao.MessageType.APP.toString(), "com.branoro.orders", "Order 7", false, 2000);
        store(MessageDao.MessageType.SYS.toString(), "", "New version", false, 3000);
        store(MessageDao.MessageType.APP.toString(), "com.branoro.orders", "Order 8", false, 4000);
        // The posted event makes the fragment reload from the DAOs.
        EventBus.getDefault().post(new MdEvent.PushMessageChangeEvent());
        idle();

        // The orders (newest at 4000), then the system notices; the list's headers aside.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("Orders", text(first, R.id.title_tv));
        assertEquals("Order 8", text(first, R.id.content_tv));
        assertEquals("2", text(first, R.id.count_tv));
        View second = adapter.getView(1, null, list);
        // The system notices row is titled from a string resource rather than a module name.
        assertEquals(app.getString(R.string.messages_system_notice), text(second, R.id.title_tv));
        assertEquals("New version", text(second, R.id.content_tv));
        assertEquals("1", text(second, R.id.count_tv));
        // Once rows exist, the empty layout is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.empty_layout).getVisibility());
    }
}

package com.branoro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.RyConfigBean_;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.database.UserDao_;
import com.branoro.map.R;
import com.branoro.map.bean.JPushBean_;
import com.branoro.model.ModuleInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Push after a sign-in against the server stand-in: the device is registered with the user's
 * alias and tags, and a JPush message broadcast is stored, notified and counted.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private static StubServer server;
    private static String base;
    private MapApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        base = "http://127.0.0.1:" + server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        app = MapApplication_.getInstance();
        // The beans are process-wide singletons: each test gets them built for its application.
        for (Class<?> c : new Class<?>[]{JPushBean_.class, LoginBean_.class, RyConfigBean_.class, ApplicationBean_.class,
                UserDao_.class, MessageDao_.class, ModuleDao_.class, PluginBean_.class}) {
            Field f = c.getDeclaredField("instance_");
            f.setAccessible(true);
            Object old = f.get(null);
            if (old != null && EventBus.getDefault().isRegistered(old)) {
                EventBus.getDefault().unregister(old);
            }
            f.set(null, null);
        }
        EventBus.getDefault().removeAllStickyEvents();
        JPushBean_.getInstance_(app);
        app.getRestClient().setRootUrl(base);
        LoginBean_.getInstance_(app).doLogin("alice", "alice123");
        long end = System.currentTimeMillis() + 20000;
        MdEvent.LoginEvent event;
        while ((event = EventBus.getDefault().getStickyEvent(MdEvent.LoginEvent.class)) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull("no sign-in", event);
        assertEquals(MdEvent.Status.Success, event.getState());
        idle(300);
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** A custom message as the JPush SDK delivers it. */
    private void push(String json) throws InterruptedException {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        idle(300);
    }

    private long unread() throws Exception {
        return MessageDao_.getInstance_(app).countForUnread();
    }

    private String lastNotificationTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        return shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void signInRegistersAndPushesAreStoredNotifiedAndCounted() throws Exception {
        SharedPreferences jpush = app.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
        assertEquals("alice", jpush.getString("alias", null));
        assertTrue(jpush.getStringSet("tags", null).containsAll(Arrays.asList("alice", "android", "staff")));

        MessageDao_.getInstance_(app).getDao().deleteBuilder().delete();
        push("{\"type\":\"SYS\",\"title\":\"Maintenance\",\"content\":\"Tonight at ten\"}");
        assertEquals(1, unread());
        assertEquals(app.getString(R.string.messages_system_notice), lastNotificationTitle());

        // An APP message counts only for a module the user has; its notification bears the name.
        push("{\"type\":\"APP\",\"title\":\"New order\",\"identifier\":\"com.branoro.none\"}");
        assertEquals(1, unread());
        ModuleInfo orders = new ModuleInfo();
        orders.setUser("alice");
        orders.setIdentifier("com.branoro.orders");
        orders.setName("Orders");
        ModuleDao_.getInstance_(app).getDao().create(orders);
        push("{\"type\":\"APP\",\"title\":\"New order\",\"identifier\":\"com.branoro.orders\"}");
        assertEquals(2, unread());
        assertEquals("Orders", lastNotificationTitle());
    }
}

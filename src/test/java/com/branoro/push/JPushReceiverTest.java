/*
 * Signs alice in directly, then checks that JPush registration stored her alias and tags in the
 * "jpush_stub" preferences. It also checks that custom-message broadcasts are stored, counted as
 * unread and notified. push() sends a broadcast shaped like the SDK's and idles 300 ms, so the
 * receiver and its writes finish before the asserts run. The test runs one sequence of pushes, so
 * each unread count builds on the ones before it.
 */
package com.branoro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.map.activity.StartScreens;
import com.branoro.model.ModuleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push after a sign-in against the server stand-in: the device is registered with the user's
 * alias and tags, and a JPush message broadcast is stored, notified and counted.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private StartScreens screens;
    private MapApplication app;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("alice", "alice123");
        // Leaves time for the registration that follows sign-in to be written.
        screens.idle(300);
    }

    @After
    public void stop() {
        screens.stop();
    }

    /** A custom message as the JPush SDK delivers it. */
    private void push(String json) throws InterruptedException {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        screens.idle(300);
    }

    private long unread() throws Exception {
        // Counts unread messages of every type, not only those of the last push.
        return MessageDao_.getInstance_(app).countForUnread();
    }

    /** The titles of the notifications shown so far. */
    private List<String> notificationTitles() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a notification without a title into "null" instead of skipping
            // it.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    @Test
    public void signInRegistersAndPushesAreStoredNotifiedAndCounted() throws Exception {
        SharedPreferences jpush = app.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
        assertEquals("alice", jpush.getString("alias", null));
        assertTrue(jpush.getStringSet("tags", null).containsAll(Arrays.asList("alice", "android", "staff")));

        // Empties the message table so the unread counts start at zero.
        MessageDao_.getInstance_(app).getDao().deleteBuilder().delete();
        push("{\"type\":\"SYS\",\"title\":\"Maintenance\",\"content\":\"Tonight at ten\"}");
        assertEquals(1, unread());
        // A SYS message is notified under the system-notice string, not under its own title.
        assertEquals(Arrays.asList(app.getString(R.string.messages_system_notice)), notificationTitles());

        // An APP message counts only for a module the user has; its notification bears the name.
        push("{\"type\":\"APP\",\"title\":\"New order\",\"identifier\":\"com.branoro.none\"}");
        // An identifier with no module row for the user is neither counted nor notified, so the
        // counts stay at 1.
        assertEquals(1, unread());
        assertEquals(1, notificationTitles().size());
        ModuleInfo orders = new ModuleInfo();
        orders.setUser("alice");
        orders.setIdentifier("com.branoro.orders");
        orders.setName("Orders");
        // Adds a module row for alice, so the next APP push with this identifier is accepted.
        ModuleDao_.getInstance_(app).getDao().create(orders);
        push("{\"type\":\"APP\",\"title\":\"New order\",\"identifier\":\"com.branoro.orders\"}");
        assertEquals(2, unread());
        // The APP notification's title is the module's name.
        assertTrue(notificationTitles().contains("Orders"));

        // The extra identifier id as a number tells the sheets apart as well.
        push("{\"type\":\"SYS\",\"title\":\"Leave\",\"identifier\":\"leave\",\"extras\":{\"extra_identifier_id\":7}}");
        assertEquals(3, unread());
        // Stored as the identifier, a dot and the number: "leave" and 7 give "leave.7".
        assertEquals(1, MessageDao_.getInstance_(app).getDao().queryForEq("identifier", "leave.7").size());
    }
}

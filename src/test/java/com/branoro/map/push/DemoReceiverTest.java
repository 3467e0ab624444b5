/*
 * Sends a YunBa push broadcast to DemoReceiver and checks what it leaves behind: the events it
 * posts, the rows in the DAOs and the notification count. setUp registers this test on the default
 * EventBus before bob signs in, so the login event is not lost. The onEvent handlers all feed one
 * blocking queue. next() drains that queue while idling the main looper, so work posted to the
 * main thread runs on the test thread.
 */
package com.branoro.map.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.branoro.bean.LoginBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.MessageDao_;
import com.branoro.database.ServiceMessageDao_;
import com.branoro.map.activity.StartScreens;

import de.greenrobot.event.EventBus;

import io.yunba.android.manager.YunBaManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A YunBa push as the SDK delivers it, a broadcast, reaching DemoReceiver (registered as MapService
 * registers it) for bob signed in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoReceiverTest {

    private StartScreens screens;
    private Context app;
    /**
     * Written only by the onEvent handlers and read only through next(). Most handlers queue the
     * event object itself, but the load handler queues just its state.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        screens = new StartScreens(0);
        app = screens.app;
        EventBus.getDefault().register(this);
        LoginBean_.getInstance_(app).doLogin("bob", "bob123");
        // The first queued item must be the login event, and its state must be Success.
        assertEquals(MdEvent.Status.Success, ((MdEvent.LoginEvent) next()).getState());
        ServiceBean_.getInstance_(app).loadService();
        // Compared with the Status itself, because the load handler queues getState() and not the
        // event.
        assertEquals(MdEvent.Status.Success, next());
        // Drops one more item that sign-in and loading leave in the queue, so the test's next()
        // calls see only what the broadcast causes.
        next();
    }

    @After
    public void tearDown() {
        // The default bus is a process-wide singleton, so unregistering keeps this instance and
        // its queue from receiving events in later tests.
        EventBus.getDefault().unregister(this);
        screens.stop();
    }

    public void onEvent(MdEvent.LoginEvent event) {
        events.add(event);
    }

    public void onEvent(MdEvent.SerivceSubscribeLoadEvent event) {
        // Only the state is queued, which lets setUp compare it straight to Status.Success.
        events.add(event.getState());
    }

    public void onEvent(MdEvent.SerivceSubscribeChangeEvent event) {
        events.add(event);
    }

    public void onEvent(MdEvent.SerivceMessageChangeEvent event) {
        events.add(event);
    }

    public void onEvent(MdEvent.PushMessageChangeEvent event) {
        events.add(event);
    }

    private Object next() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Object event;
        // Polls in 20 ms slices for up to 20 s, running queued main-looper work between polls. The
        // loop stops as soon as an item arrives or the deadline passes; a timeout leaves event
        // null.
        while ((event = events.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no event", event);
        return event;
    }

    private int notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts every notification posted so far, as recorded by the Robolectric shadow of the
        // manager.
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void yunbaServiceMessageFetchesTheServiceMessagesWithoutNotification() throws Exception {
        IntentFilter filter = new IntentFilter(YunBaManager.MESSAGE_RECEIVED_ACTION);
        // The filter needs the package category, so it matches only broadcasts that add that same
        // category, as the one below does.
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new DemoReceiver(), filter);
        app.sendBroadcast(new Intent(YunBaManager.MESSAGE_RECEIVED_ACTION).addCategory(app.getPackageName())
                .putExtra(YunBaManager.MQTT_MSG, "{\"type\":\"SER_NO\",\"identifier\":\"hr\",\"title\":\"News\"}"));
        // The stored push and the fetched service messages, in either order.
        Set<Class<?>> posted = new HashSet<Class<?>>(Arrays.asList(next().getClass(), next().getClass()));
        assertEquals(new HashSet<Class<?>>(Arrays.<Class<?>>asList(MdEvent.PushMessageChangeEvent.class,
                MdEvent.SerivceMessageChangeEvent.class)), posted);
        // Both messages fetched for account hr fit in the first page of ten.
        assertEquals(2, ServiceMessageDao_.getInstance_(app).queryPageForSid("hr", 0, 10).size());
        // The pushed message is the only unread one.
        assertEquals(1, MessageDao_.getInstance_(app).countForUnread());
        // A SER_NO push is stored and fetched but raises no notification.
        assertEquals(0, notifications());
    }
}

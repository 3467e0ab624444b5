package com.branoro.map.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.RyConfigBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ServiceMessageDao_;
import com.branoro.database.ServiceRichTextDao_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.database.UserDao_;
import com.branoro.map.bean.JPushBean_;

import de.greenrobot.event.EventBus;

import io.yunba.android.manager.YunBaManager;

import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A YunBa push as the SDK delivers it, a broadcast, reaching DemoReceiver (registered as MapService
 * registers it) for bob signed in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoReceiverTest {

    private StubServer server;
    private Context app;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/server/data"));
        URL.MXP = "http://127.0.0.1:" + server.start(0);
        // The beans are process-wide singletons; each test gets them built for its application.
        for (Class<?> c : new Class<?>[]{JPushBean_.class, ServiceBean_.class, LoginBean_.class,
                RyConfigBean_.class, ApplicationBean_.class, PluginBean_.class, UserDao_.class, MessageDao_.class,
                ModuleDao_.class, ServiceSubscribeDao_.class, ServiceMessageDao_.class, ServiceRichTextDao_.class}) {
            Field f = c.getDeclaredField("instance_");
            f.setAccessible(true);
            Object old = f.get(null);
            if (old != null && EventBus.getDefault().isRegistered(old)) {
                EventBus.getDefault().unregister(old);
            }
            f.set(null, null);
        }
        EventBus.getDefault().removeAllStickyEvents();
        app = RuntimeEnvironment.getApplication();
        MapApplication_.getInstance().getRestClient().setRootUrl(URL.MXP);
        EventBus.getDefault().register(this);
        LoginBean_.getInstance_(app).doLogin("bob", "bob123");
        assertEquals(MdEvent.Status.Success, ((MdEvent.LoginEvent) next()).getState());
        ServiceBean_.getInstance_(app).loadService();
        assertEquals(MdEvent.Status.Success, next());
        next();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(MdEvent.LoginEvent event) {
        events.add(event);
    }

    public void onEvent(MdEvent.SerivceSubscribeLoadEvent event) {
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
        while ((event = events.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no event", event);
        return event;
    }

    private int notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void yunbaServiceMessageFetchesTheServiceMessagesWithoutNotification() throws Exception {
        IntentFilter filter = new IntentFilter(YunBaManager.MESSAGE_RECEIVED_ACTION);
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new DemoReceiver(), filter);
        app.sendBroadcast(new Intent(YunBaManager.MESSAGE_RECEIVED_ACTION).addCategory(app.getPackageName())
                .putExtra(YunBaManager.MQTT_MSG, "{\"type\":\"SER_NO\",\"identifier\":\"hr\",\"title\":\"News\"}"));
        // The stored push and the fetched service messages, in either order.
        Set<Class<?>> posted = new HashSet<Class<?>>(Arrays.asList(next().getClass(), next().getClass()));
        assertEquals(new HashSet<Class<?>>(Arrays.<Class<?>>asList(MdEvent.PushMessageChangeEvent.class,
                MdEvent.SerivceMessageChangeEvent.class)), posted);
        assertEquals(2, ServiceMessageDao_.getInstance_(app).queryPageForSid("hr", 0, 10).size());
        assertEquals(1, MessageDao_.getInstance_(app).countForUnread());
        assertEquals(0, notifications());
    }
}

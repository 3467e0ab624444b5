/*
 * Follows MapService's effects in the running app under Robolectric. It checks the YunBa topics
 * kept in a shared-preferences set, the DAO rows, the home screen's badge and account row, a cold
 * restart with a stored user, and sign-out. Each test gets a fresh StartScreens in setUp that is
 * stopped in tearDown. Asynchronous results are awaited with screens.idleUntil on a condition
 * instead of being asserted right away.
 */
package com.branoro.map.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.LoginBean_;
import com.branoro.common.config.URL;
import com.branoro.common.constans.IntentConstants;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ServiceMessageDao_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.map.activity.LoginActivity;
import com.branoro.map.activity.MainActivity_;
import com.branoro.map.activity.StartScreens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import io.yunba.android.manager.YunBaManager;

import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MapService against the server stand-in: started by the sign-in screen and on a cold start with
 * the stored user, it signs in, loads the modules and service accounts, subscribes their YunBa
 * topics and takes their pushes; signing out stops it and YunBa.
 */
@RunWith(RobolectricTestRunner.class)
public class MapServiceTest {

    private StartScreens screens;
    private MapApplication app;

    @Before
    public void setUp() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    private Set<String> topics() {
        // Stays null until the "topics" set has been written, so callers check for null before
        // calling contains.
        return app.getSharedPreferences("yunba_stub", Context.MODE_PRIVATE).getStringSet("topics", null);
    }

    /** alice signs in on the sign-in screen; the service it starts has subscribed her accounts. */
    private void signIn() throws Exception {
        screens.signIn((LoginActivity) screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)),
                "alice", "alice123");
        // Account topics are named SER_NO_ followed by the account identifier, so SER_NO_it shows
        // that alice's account it has been subscribed.
        assertTrue("accounts subscribed", screens.idleUntil(() -> topics() != null && topics().contains("SER_NO_it")));
    }

    @Test
    public void signInStartsTheServiceWhichLoadsModulesAndAccountsAndSubscribesTheirTopics() throws Exception {
        signIn();
        assertTrue(app.isLogin());
        // Besides the account topic, the set holds the user id, "android", the app key and
        // "staff".
        assertTrue(topics().containsAll(Arrays.asList("alice", "android", URL.APPKEY, "staff")));
        assertFalse(topics().contains("SER_NO_hr")); // bob's account, not alice's
        assertNotNull(ServiceSubscribeDao_.getInstance_(app).queryForSid("it"));
        // Modules may finish loading after the topics are subscribed, so this waits rather than
        // asserting at once.
        assertTrue(screens.idleUntil(() -> !ModuleDao_.getInstance_(app).queryForAll().isEmpty()));
    }

    @Test
    public void yunbaPushOfAnAccountFetchesItsMessagesAndTheChatMarksThemRead() throws Exception {
        signIn();
        MainActivity_ home = screens.open(IntentBuilder.buildMain("push"));
        final View badge = home.findViewById(R.id.msg_count_tv);
        // The unread badge stays hidden while nothing is unread.
        assertEquals(View.GONE, badge.getVisibility());

        // Shaped like the SDK's broadcast: the received action, the package category, and the JSON
        // under MQTT_MSG.
        app.sendBroadcast(new Intent(YunBaManager.MESSAGE_RECEIVED_ACTION).addCategory(app.getPackageName())
                .putExtra(YunBaManager.MQTT_MSG, "{\"type\":\"SER_NO\",\"identifier\":\"it\",\"title\":\"Mail outage tonight\"}"));
        // Waits until exactly one message for account it has been fetched and stored.
        assertTrue("fetched", screens.idleUntil(() -> ServiceMessageDao_.getInstance_(app).queryPageForSid("it", 0, 10).size() == 1));
        assertTrue("unread shown", screens.idleUntil(() -> badge.getVisibility() == View.VISIBLE
                && home.findViewById(R.id.empty_layout).getVisibility() == View.GONE));
        // The tab's row: the account's name and its unread count.
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Asking for the position just past the header views gives the first data row.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("IT Help Desk", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        // The count shows the single message pushed above.
        assertEquals("1", ((TextView) row.findViewById(R.id.count_tv)).getText().toString());

        // The chat marks the account's messages read and posts that on its injected bus.
        screens.open(IntentBuilder.buildServiceChat("it"));
        // Opening the chat marks the message read, which hides the badge again.
        assertTrue("read", screens.idleUntil(() -> badge.getVisibility() == View.GONE));
    }

    @Test
    public void coldStartWithTheStoredUserSignsInAgainWithoutTheSignInScreen() throws Exception {
        LoginBean_.getInstance_(app).doLogin("alice", "alice123");
        assertTrue(screens.idleUntil(app::isLogin));
        // Clearing the current user keeps the stored credentials while no one is signed in.
        app.setCurrentUser(null); // a new process: the stored user, no one signed in

        screens.open(screens.launcher());
        // The launcher screen must go straight on to MainActivity_ and not to the sign-in screen.
        assertEquals(MainActivity_.class.getName(), screens.open(screens.nextStarted()).getClass().getName());
        // Runs the services started so far, so the service can sign the stored user in again.
        screens.runServices();
        assertTrue("signed in again", screens.idleUntil(app::isLogin));
        assertEquals("alice", app.getUid());
        // Drains every activity started so far; none of them may carry the sign-in action.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(IntentConstants.INTENT_ACTION_LoginActivity, started.getAction());
        }
    }

    @Test
    public void signingOutStopsTheServiceAndYunba() throws Exception {
        signIn();
        assertFalse(YunBaManager.isStopped(app));
        LoginBean_.getInstance_(app).doLogout();
        // Logging out starts a service; this waits until that start is queued.
        assertTrue(screens.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        // runServices returns the service it ran, here the MapService that handles the stop.
        MapService service = (MapService) screens.runServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse("a stopped service hears no more events", EventBus.getDefault().isRegistered(service));
        // YunBa's stop may only take effect after queued work runs, hence the wait.
        assertTrue("YunBa stopped", screens.idleUntil(() -> YunBaManager.isStopped(app)));
    }
}

/*
 * Before each test, signs alice in, empties the message and module tables, stores an Orders module
 * and delivers three pushes as broadcasts: two system messages and one app message for
 * com.branoro.orders, all unread. The tests then open either the message list for one
 * conversation, built from a stored message, or the search screen, and drive them through list
 * rows and buttons. Reads go through the ListView unwrapped from the pull-to-refresh wrapper,
 * whose header and footer rows are subtracted from counts and added to positions.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.database.MessageDao;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Message screens for alice against the server stand-in, pushes delivered as JPush broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    private StartScreens screens;
    private MapApplication app;
    private MessageDao messages;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("alice", "alice123");
        messages = MessageDao_.getInstance_(app);
        messages.getDao().deleteBuilder().delete();
        ModuleDao_.getInstance_(app).getDao().deleteBuilder().delete();
        // The app push below names this identifier, so the module is in the table before that push
        // arrives.
        ModuleInfo orders = new ModuleInfo();
        orders.setUser("alice");
        orders.setIdentifier("com.branoro.orders");
        orders.setName("Orders");
        ModuleDao_.getInstance_(app).getDao().create(orders);
        push("{\"type\":\"SYS\",\"title\":\"Maintenance\",\"content\":\"Tonight at ten\"}");
        push("{\"type\":\"SYS\",\"title\":\"New version\",\"content\":\"Version 2 is out\"}");
        push("{\"type\":\"APP\",\"title\":\"New order\",\"identifier\":\"com.branoro.orders\"}");
        // Three unread messages show that each broadcast was stored before any test runs.
        assertEquals(3, messages.countForUnread());
    }

    @After
    public void stop() {
        screens.stop();
    }

    private void push(String json) throws InterruptedException {
        // Adds the app's package name as the category, then idles 300 ms so the message is handled
        // before the caller goes on.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        screens.idle(300);
    }

    private static ListView list(MessageListActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    /** Taps the row of the position (in the conversation's messages) as the user does. */
    private static void tap(ListView list, int position) {
        // Header rows come before the data, so position 0 here is the first message; with one
        // header, for example, the tap goes to list row 1.
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
    }

    @Test
    public void systemMessagesAreReadSelectedAndDeletedInEditMode() throws Exception {
        // The first system message opens the system conversation, which holds both system pushes.
        MessageListActivity screen = screens.open(MapIntentBuilder.buildMessageList(messages.queryForSys().get(0)));
        final ListView list = list(screen);
        assertTrue(screens.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
        // The later push, New version, is the first data row, so rows run newest first.
        assertEquals("New version", ((MessageInfo) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
        // Opening the conversation marks its two messages read, and the app message keeps the
        // count at 1.
        assertTrue("marked read", screens.idleUntil(() -> messages.countForUnread() == 1));

        // Edit, tap the newest, delete: the other one stays and edit mode ends.
        screen.findViewById(R.id.action_edit).performClick();
        View bottom = screen.findViewById(R.id.bottom_layout);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Position 0 is New version, so Maintenance is the one left.
        tap(list, 0);
        screen.findViewById(R.id.delete).performClick();
        // Polled until both hold: one system message is left and the bottom bar is hidden.
        assertTrue(screens.idleUntil(() -> messages.queryForSys().size() == 1 && bottom.getVisibility() == View.GONE));
        assertEquals("Maintenance", messages.queryForSys().get(0).getTitle());

        // Edit, select all, delete: the conversation is empty.
        screen.findViewById(R.id.action_edit).performClick();
        screen.findViewById(R.id.select).performClick();
        screen.findViewById(R.id.delete).performClick();
        View empty = screen.findViewById(R.id.empty_layout);
        assertTrue(screens.idleUntil(() -> messages.queryForSys().isEmpty() && empty.getVisibility() == View.VISIBLE));
        // Deleting all system messages leaves the app conversation's message in place.
        assertEquals(1, messages.queryForApp("com.branoro.orders").size());
    }

    @Test
    public void moduleMessageOpensItsModule() throws Exception {
        MessageListActivity screen = screens.open(MapIntentBuilder.buildMessageList(messages.queryForApp("com.branoro.orders").get(0)));
        final ListView list = list(screen);
        assertTrue(screens.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
        tap(list, 0);
        // The started intent is passed through resolve before its component class is read.
        Intent next = screens.resolve(screens.nextStarted());
        assertEquals(ModuleWebActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("com.branoro.orders", next.getStringExtra("identifier"));
        // The list screen finishes once it has opened the module.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchFindsMessagesByAWordAndNothingForAnUnknownOne() throws Exception {
        MessageSearchActivity screen = screens.open(MapIntentBuilder.buildMessageSearch());
        EditText search = (EditText) screen.findViewById(R.id.search);
        final ListAdapter results = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        final View empty = screen.findViewById(R.id.empty_layout);
        // Lower-case tonight finds Maintenance, whose content reads Tonight at ten, so the match
        // ignores case.
        search.setText("tonight");
        assertTrue(screens.idleUntil(() -> results.getCount() == 1 && empty.getVisibility() == View.GONE));
        assertEquals("Maintenance", ((MessageInfo) results.getItem(0)).getTitle());
        search.setText("holiday");
        assertTrue(screens.idleUntil(() -> results.getCount() == 0 && empty.getVisibility() == View.VISIBLE));
    }
}

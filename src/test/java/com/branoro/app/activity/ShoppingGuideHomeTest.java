/*
 * End-to-end tests of the shopping-guide home screen, driven through StartScreens against a stub
 * server. Setup opens the login screen and signs in the shopping-guide user. It checks that the
 * next activity started is MainActivity_, opens it, and waits until the module sync fills the
 * business grid. It then drains the started intents left over, so each test reads only the intents
 * its own clicks cause. The tests check the tiles and their order, where each tile leads, and how
 * a push message opens the messages screen.
 */
package com.branoro.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.app.module.DgInfo;
import com.branoro.bean.PluginBean_;
import com.branoro.common.constans.IntentConstants;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.map.activity.LoginActivity;
import com.branoro.map.activity.StartScreens;
import com.branoro.map.bean.JPushBean_;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home of the shopping-guide users against the server stand-in: carol (role daogou) signs in
 * and gets it; it shows its tiles, a tile opens its target, a push opens her messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingGuideHomeTest {

    private StartScreens screens;
    private MainActivity home;
    /**
     * Feature tiles are a fixed set; bis shows the business modules that the sync brings for the
     * signed-in user.
     */
    private GridView features;
    private GridView bis;

    @Before
    public void carolSignsIn() throws Exception {
        screens = new StartScreens(0);
        LoginActivity login = screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity));
        screens.signIn(login, "carol", "carol123");
        // The intent the login screen started on success; the assertion fails if sign-in routed
        // anywhere but the home activity.
        Intent next = screens.nextStarted();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        home = screens.open(next);
        features = (GridView) home.findViewById(R.id.gridView_features);
        bis = (GridView) home.findViewById(R.id.gridView_bis);
        // The module sync fills the business modules.
        assertTrue(screens.idleUntil(() -> bis.getAdapter().getCount() > 0));
        // Pops started intents until the queue is empty, so the first intent a test reads comes
        // from its own action.
        while (shadowOf(screens.app).getNextStartedActivity() != null) {
            // drop what opened so far
        }
    }

    @After
    public void stop() {
        screens.stop();
    }

    /**
     * Reads the names in adapter order; each item is a DgInfo, so the order asserted is the order
     * the activity bound.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((DgInfo) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private Intent click(GridView grid, String name) throws Exception {
        // Fails with the tile name as the message when the tile is absent, instead of clicking
        // position -1.
        int position = names(grid).indexOf(name);
        assertTrue(name, position >= 0);
        // Builds the tile's view from the adapter and passes the position as both position and id,
        // as a tap on that tile would. The next started intent is then returned, or null when the
        // click started nothing.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(screens.app).getNextStartedActivity();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsFeatureTilesAndTheUsersModules() throws Exception {
        assertEquals("[Promotions, Materials, Messages, Survey, Statistics, Inventory]", names(features).toString());
        // The tile view shows the DgInfo name in name_tv, so the adapter's view and its data agree
        // for the first tile.
        assertEquals("Promotions", text(features.getAdapter().getView(0, null, features), R.id.name_tv));
        // carol holds no sales role, so the sync gives her no Orders.
        assertEquals(View.VISIBLE, bis.getVisibility());
        List<String> modules = names(bis);
        assertTrue(modules.toString(), modules.contains("To-do") && modules.contains("Scanner") && !modules.contains("Orders"));
    }

    @Test
    public void tilesOpenTheirTargets() throws Exception {
        Intent web = click(features, "Promotions");
        assertEquals(IntentConstants.INTENT_ACTION_ModuleWebActivity, web.getAction());
        // Web tiles open ModuleWebActivity, which learns the module to show from the "identifier"
        // extra.
        assertEquals("com.branoro.msd.iSales.promotion", web.getStringExtra("identifier"));

        // A tile with an action hands it to the module it opens.
        assertEquals("com.branoro.msd.iSales.tool-and-downloaded", click(features, "Materials").getStringExtra("identifier"));
        // Reads back the action that the Materials tile handed over: getExtra takes a one-element
        // JSON array and returns an object whose "extra" holds it under "action".
        assertEquals("DownloadedMaterials", PluginBean_.getInstance_(screens.app)
                .getExtra(screens.app, new JSONArray("[\"w\"]")).getJSONObject("extra").getString("action"));

        assertEquals("com.branoro.todo", click(bis, "To-do").getStringExtra("identifier"));
        // Messages is not a web module; it opens MessageActivity_ directly by component.
        assertEquals(MessageActivity_.class.getName(), click(features, "Messages").getComponent().getClassName());

        // A feature still to come opens nothing and says so.
        assertNull(click(features, "Statistics"));
        // The test expects the toast text, since the click started no intent.
        assertTrue(screens.toastShown("Coming soon"));

        // The upload layout is outside both grids, but it also opens a module, the sales report,
        // through the same identifier extra.
        home.findViewById(R.id.dg_upload_layout).performClick();
        assertEquals("com.branoro.msd.iSales.salesReport", screens.nextStarted().getStringExtra("identifier"));
    }

    @Test
    public void pushNotificationOpensTheMessagesWithIt() throws Exception {
        // An APP message counts only for a module the sync installed.
        assertNotNull(ModuleDao_.getInstance_(screens.app).queryForIdentifier("com.branoro.todo"));
        // An APP message for that module, given to handleMessage directly as the JSON a push would
        // carry.
        JPushBean_.getInstance_(screens.app).handleMessage(screens.app,
                "{\"type\":\"APP\",\"identifier\":\"com.branoro.todo\",\"title\":\"New task\",\"content\":\"Check order 42\"}");

        NotificationManager nm = (NotificationManager) screens.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        assertEquals(1, notifications.size());
        // Unwraps the notification's PendingIntent to the intent it would fire; tapping must open
        // MessageActivity_.
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity_.class.getName(), open.getComponent().getClassName());

        MessageActivity messages = screens.open(open);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The list has pull-to-refresh header and footer views, so only rows between them count;
        // the wait ends once one message row is bound.
        assertTrue(screens.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first data row comes right after the headers. Its title is the module's name, To-do,
        // not the push title "New task"; its body is the push content.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("To-do", text(row, R.id.title_tv));
        assertEquals("Check order 42", text(row, R.id.content_tv));
        // With a row present, the empty-list placeholder must be hidden.
        assertEquals(View.GONE, messages.findViewById(R.id.empty_layout).getVisibility());
    }
}

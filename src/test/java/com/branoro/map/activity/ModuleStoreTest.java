package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.common.config.URL;
import com.branoro.common.constans.IntentConstants;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.CategoryDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store screens of a signed-in user (bob) against the server stand-in: a category's module
 * list, the search, a module's detail, the debug lists and the module chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStoreTest {

    private static final String TODO = "com.branoro.todo", NOTICE = "com.branoro.notice", ORDERS = "com.branoro.orders";

    private StartScreens screens;
    private MapApplication app;

    @Before
    public void signInAndSync() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        Field root = URL.class.getDeclaredField("DOWNLOAD_ROOT");
        root.setAccessible(true);
        root.set(null, app.getRestClient().getRootUrl());
        LoginBean_.getInstance_(app).doLogin("bob", "bob123");
        assertTrue("signed in", screens.idleUntil(() -> {
            MdEvent.LoginEvent event = EventBus.getDefault().getStickyEvent(MdEvent.LoginEvent.class);
            return event != null && event.getState() == MdEvent.Status.Success;
        }));
        app.getAppBean().loadApp();
        assertTrue("synced", screens.idleUntil(() -> module(TODO) != null && module(TODO).isInstalled()));
    }

    @After
    public void stop() {
        screens.stop();
    }

    private ModuleInfo module(String identifier) throws Exception {
        return ModuleDao_.getInstance_(app).queryForIdentifier(identifier);
    }

    /** The server serves a newer version of the module; the next sync marks it updatable. */
    private void newVersion(String identifier, String version) throws Exception {
        for (JsonObject c : screens.server.store.categories()) {
            for (JsonElement m : c.getAsJsonArray("modules")) {
                if (m.getAsJsonObject().get("identifier").getAsString().equals(identifier)) {
                    m.getAsJsonObject().addProperty("version", version);
                    m.getAsJsonObject().addProperty("build", 9);
                }
            }
        }
        app.getAppBean().loadApp();
        assertTrue(screens.idleUntil(() -> module(identifier).isUpdatable()));
    }

    private static View row(ListView list, String identifier) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (identifier.equals(((ModuleInfo) list.getAdapter().getItem(i)).getIdentifier())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static String button(ListView list, String identifier) {
        View row = row(list, identifier);
        return row == null ? null : ((Button) row.findViewById(R.id.state_btn)).getText().toString();
    }

    private static int position(ListView list, String identifier) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (identifier.equals(((ModuleInfo) list.getAdapter().getItem(i)).getIdentifier())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listInstallsUpdatesAllUninstallsAndOpensTheDetail() throws Exception {
        CategoryInfo office = CategoryDao_.getInstance_(app).getDao().queryForId("office");
        ModuleListActivity list = screens.open(IntentBuilder.buildModuleList(office));
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertTrue(screens.idleUntil(() -> rows.getAdapter().getCount() == 2));
        assertEquals("Uninstall", button(rows, TODO));

        row(rows, NOTICE).findViewById(R.id.state_btn).performClick();
        assertTrue(screens.idleUntil(() -> "Uninstall".equals(button(rows, NOTICE))));
        assertTrue(module(NOTICE).isInstalled());

        newVersion(NOTICE, "1.1.0");
        list.findViewById(R.id.action_all_update).performClick();
        assertTrue(screens.idleUntil(() -> "1.1.0".equals(module(NOTICE).getVersion()) && !module(NOTICE).isUpdatable()));

        row(rows, NOTICE).findViewById(R.id.state_btn).performClick();
        assertTrue(screens.idleUntil(() -> "Install".equals(button(rows, NOTICE))));
        assertTrue(!module(NOTICE).isInstalled() && !screens.server.store.installed("bob").contains(NOTICE));

        int p = position(rows, TODO);
        rows.performItemClick(null, p, p);
        Intent next = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_ModuleDetailActivity, next.getAction());
        assertEquals(TODO, next.getStringExtra("identifier"));
    }

    @Test
    public void searchFindsModulesByNameAndNoneForAnUnknownWord() throws Exception {
        ModuleSearchActivity search = screens.open(IntentBuilder.buildModuleSearch());
        ListView rows = (ListView) search.findViewById(R.id.listView);
        EditText field = (EditText) search.findViewById(R.id.search);
        field.setText("ord");
        assertTrue(screens.idleUntil(() -> rows.getAdapter().getCount() == 1 && row(rows, ORDERS) != null));
        assertEquals("Orders", ((TextView) row(rows, ORDERS).findViewById(R.id.name_tv)).getText().toString());
        field.setText("xyz");
        assertTrue(screens.idleUntil(() -> rows.getAdapter().getCount() == 0
                && search.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE));
    }
}

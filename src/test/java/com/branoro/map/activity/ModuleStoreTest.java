/*
 * Signs bob in and syncs the apps before each test, waiting until the to-do module is stored and
 * installed. The tests drive the store screens against the test server: a category's module list
 * with install, update-all and uninstall, the name search, a module's detail with favourite,
 * update and start, the two debug lists, and the module chooser in its single and multiple modes.
 * Row helpers search the adapter for a module by identifier and build a fresh row view on each
 * call, so polled assertions see the adapter's current data. newVersion edits the server's module
 * data in place and resyncs until the module is marked updatable.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.ModuleBean_;
import com.branoro.common.constans.IntentConstants;
import com.branoro.database.CategoryDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.widget.dynamicgrid.DynamicGridView;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicGridView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

    private static final String TODO = "com.branoro.todo", NOTICE = "com.branoro.notice", ORDERS = "com.branoro.orders",
            SCANNER = "com.branoro.scanner";

    private StartScreens screens;
    private MapApplication app;

    @Before
    public void signInAndSync() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("bob", "bob123");
        app.getAppBean().loadApp();
        // Checks for a stored record first, since the sync may not have written it yet.
        assertTrue("synced", screens.idleUntil(() -> module(TODO) != null && module(TODO).isInstalled()));
    }

    @After
    public void stop() {
        screens.stop();
    }

    /**
     * Queries the module table on each call, so polled conditions see the latest stored state
     * rather than an object read earlier.
     */
    private ModuleInfo module(String identifier) throws Exception {
        return ModuleDao_.getInstance_(app).queryForIdentifier(identifier);
    }

    /** The server serves a newer version of the module, not updated by itself; the next sync marks it updatable. */
    private void newVersion(String identifier, String version) throws Exception {
        // Every category's module entries are searched, so a module listed under more than one
        // category is changed in each of them.
        for (JsonObject c : screens.server.store.categories()) {
            for (JsonElement m : c.getAsJsonArray("modules")) {
                if (m.getAsJsonObject().get("identifier").getAsString().equals(identifier)) {
                    m.getAsJsonObject().addProperty("version", version);
                    m.getAsJsonObject().addProperty("build", 9);
                    // The JSON objects are changed in place, so the next sync reads the new
                    // values.
                    m.getAsJsonObject().addProperty("autoUpdate", false);
                }
            }
        }
        app.getAppBean().loadApp();
        // Blocks until the resync has marked the module updatable, so callers can press update
        // straight away.
        assertTrue(screens.idleUntil(() -> module(identifier).isUpdatable()));
    }

    /**
     * Returns a newly built row for the first item with the identifier, or null when none matches;
     * getView gets no recycled view, so each call reflects the adapter's current data.
     */
    private static View row(ListView list, String identifier) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (identifier.equals(((ModuleInfo) list.getAdapter().getItem(i)).getIdentifier())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * Text of the row's state button, for example Install or Uninstall, or null when the module
     * has no row.
     */
    private static String button(ListView list, String identifier) {
        View row = row(list, identifier);
        return row == null ? null : ((Button) row.findViewById(R.id.state_btn)).getText().toString();
    }

    /**
     * Adapter position of the module, or -1 when it is not listed.
     */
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
        // The office category lists two modules, among them to-do and notices.
        CategoryInfo office = CategoryDao_.getInstance_(app).getDao().queryForId("office");
        ModuleListActivity list = screens.open(IntentBuilder.buildModuleList(office));
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertTrue(screens.idleUntil(() -> rows.getAdapter().getCount() == 2));
        // To-do was installed by the setup sync, so its button offers Uninstall.
        assertEquals("Uninstall", button(rows, TODO));

        // The state button installs a module that is not installed; the wait polls a fresh row
        // until its label turns to Uninstall.
        row(rows, NOTICE).findViewById(R.id.state_btn).performClick();
        assertTrue(screens.idleUntil(() -> "Uninstall".equals(button(rows, NOTICE))));
        assertTrue(module(NOTICE).isInstalled());

        newVersion(NOTICE, "1.1.0");
        // Update-all must move notices to 1.1.0 and clear its updatable mark.
        list.findViewById(R.id.action_all_update).performClick();
        assertTrue(screens.idleUntil(() -> "1.1.0".equals(module(NOTICE).getVersion()) && !module(NOTICE).isUpdatable()));

        row(rows, NOTICE).findViewById(R.id.state_btn).performClick();
        assertTrue(screens.idleUntil(() -> "Install".equals(button(rows, NOTICE))));
        // The uninstall is checked both in the local table and in bob's installed list on the
        // server.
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
    @Test
    public void detailShowsSnapshotsTogglesTheFavouriteUpdatesAndStarts() throws Exception {
        // Orders is installed through the module bean directly, so the detail screen starts from
        // an installed 2.1.0 with the server offering 2.2.0.
        ModuleBean_.getInstance_(app).install(module(ORDERS));
        assertTrue(screens.idleUntil(() -> module(ORDERS).isInstalled()));
        newVersion(ORDERS, "2.2.0");
        // The home screen is opened first, so its favourites grid can be watched for the new
        // favourite.
        MainActivity_ home = screens.open(IntentBuilder.buildMain("login"));
        DynamicGridView grid = ((PullToRefreshDynamicGridView) home.findViewById(R.id.gridView)).getRefreshableView();

        ModuleDetailActivity detail = screens.open(IntentBuilder.buildModuleDetail(ORDERS));
        TextView version = (TextView) detail.findViewById(R.id.app_version);
        RecyclerView shots = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // While an update is pending, the version line shows the installed and offered versions
        // joined by an arrow; the detail also shows one screenshot.
        assertTrue(screens.idleUntil(() -> "Version 2.1.0->2.2.0".equals(version.getText().toString())
                && shots.getAdapter() != null && shots.getAdapter().getItemCount() == 1));
        assertEquals("Orders", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());

        detail.findViewById(R.id.fav_layout).performClick();
        // The favourite toggle is checked both by the detail's label and by orders appearing in
        // the home grid.
        assertTrue(screens.idleUntil(() -> "Remove from favourites".equals(((TextView) detail.findViewById(R.id.fav_iv)).getText().toString())
                && shows(grid, ORDERS)));

        detail.findViewById(R.id.update_layout).performClick();
        // After the update, only the installed version shows and the update row is hidden.
        assertTrue(screens.idleUntil(() -> "Version 2.2.0".equals(version.getText().toString())
                && detail.findViewById(R.id.update_layout).getVisibility() == View.GONE));

        // Clears intents queued by earlier steps, so nextStarted returns the one the start button
        // fires.
        shadowOf(app).clearNextStartedActivities();
        detail.findViewById(R.id.btn_start).performClick();
        Intent next = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_ModuleWebActivity, next.getAction());
        assertEquals(ORDERS, next.getStringExtra("identifier"));

        // A native module opens in the plug-in host's screen.
        ModuleDetailActivity scanner = screens.open(IntentBuilder.buildModuleDetail(SCANNER));
        assertTrue(screens.idleUntil(() -> "Scanner".equals(((TextView) scanner.findViewById(R.id.app_name)).getText().toString())));
        // Unlike orders, scanner is native, so start targets the native module screen by class
        // rather than by an action.
        scanner.findViewById(R.id.btn_start).performClick();
        next = screens.nextStarted();
        assertEquals(ModuleNativeActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(SCANNER, next.getStringExtra("identifier"));
    }

    /**
     * Null adapter items are skipped before the cast to ModuleInfo.
     */
    private static boolean shows(DynamicGridView grid, String identifier) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object m = grid.getAdapter().getItem(i);
            if (m != null && identifier.equals(((ModuleInfo) m).getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void debugListsShowTheWebFoldersAndTheNativeModulesAndOpenOne() throws Exception {
        ListView web = (ListView) screens.open(DebugActivity_.intent(app).get()).findViewById(R.id.listView);
        // One web entry is expected, and clicking it opens to-do with from set to debug.
        assertEquals(1, web.getAdapter().getCount());
        web.performItemClick(null, 0, 0);
        Intent next = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_ModuleWebActivity, next.getAction());
        assertEquals("debug", next.getStringExtra("from"));
        assertEquals(TODO, next.getStringExtra("identifier"));

        // Scanner is installed first, so the native debug list has an entry.
        ModuleBean_.getInstance_(app).install(module(SCANNER));
        assertTrue(screens.idleUntil(() -> module(SCANNER).isInstalled()));
        ListView natives = (ListView) screens.open(DebugNativeActivity_.intent(app).get()).findViewById(R.id.listView);
        assertEquals(1, natives.getAdapter().getCount());
        // The native list's items are identifier strings, not ModuleInfo objects.
        assertEquals(SCANNER, natives.getAdapter().getItem(0));
        natives.performItemClick(null, 0, 0);
        next = screens.nextStarted();
        assertEquals(ModuleNativeActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(SCANNER, next.getStringExtra("identifier"));
    }

    /** Taps the category, then the module, in the chooser. */
    private void pick(Activity chooser, String category, String identifier) throws Exception {
        ListView modules = openCategory(chooser, category);
        int p = position(modules, identifier);
        modules.performItemClick(modules.getAdapter().getView(p, null, modules), p, p);
    }

    /** Taps the category in the chooser; its modules' list. */
    private ListView openCategory(Activity chooser, String category) throws Exception {
        ListView categories = (ListView) chooser.findViewById(R.id.listView);
        // The chooser first lists the three categories.
        assertTrue(screens.idleUntil(() -> categories.getAdapter().getCount() == 3));
        for (int i = 0; i < 3; i++) {
            if (category.equals(((CategoryInfo) categories.getAdapter().getItem(i)).getId())) {
                // There is no break: the loop runs over all three categories and clicks only the
                // one with the matching id.
                categories.performItemClick(null, i, i);
            }
        }
        // The chooser puts a new list view in place of the category list, so the wait requires a
        // different view holding two modules before it is returned.
        assertTrue(screens.idleUntil(() -> chooser.findViewById(R.id.listView) != categories
                && ((ListView) chooser.findViewById(R.id.listView)).getAdapter().getCount() == 2));
        // Looked up again, since the view held by categories is no longer the shown list.
        return (ListView) chooser.findViewById(R.id.listView);
    }

    @Test
    public void chooserReturnsOneModuleOrTheCheckedOnesOnDone() throws Exception {
        // In single mode, picking a module returns it at once as widgetInfo and finishes the
        // chooser.
        ModuleChooserActivity one = screens.open(IntentBuilder.buildModuleChooser(false, null));
        pick(one, "office", TODO);
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        assertEquals(TODO, ((ModuleInfo) shadowOf(one).getResultIntent().getSerializableExtra("widgetInfo")).getIdentifier());
        assertTrue(one.isFinishing());

        // Multiple mode, with to-do passed in as already chosen.
        ModuleChooserActivity many = screens.open(IntentBuilder.buildModuleChooser(true, new ArrayList<String>(Arrays.asList(TODO))));
        pick(many, "office", NOTICE);
        // Back leaves the office module list for the categories, so reopening office shows whether
        // the check survived.
        many.onBackPressed();
        ListView office = openCategory(many, "office");
        View notice = office.getAdapter().getView(position(office, NOTICE), null, office);
        assertTrue("the choice shows on return", ((CheckBox) notice.findViewById(R.id.checkbox)).isChecked());
        many.findViewById(R.id.action_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(many).getResultCode());
        // Only notices is returned in wids; to-do, passed in at the start, is not part of the
        // result.
        assertEquals(Arrays.asList(NOTICE), Arrays.asList(shadowOf(many).getResultIntent().getStringArrayExtra("wids")));
    }
}

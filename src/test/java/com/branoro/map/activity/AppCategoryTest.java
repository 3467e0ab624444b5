/*
 * Signs bob in through the login screen, syncs the apps and waits until three categories with
 * modules are stored, then opens the category store and checks its list. The store's rows are read
 * straight from its adapter, their names are compared as a sorted set, and a click on the sales
 * row must start the module list with that category attached.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.common.constans.IntentConstants;
import com.branoro.database.CategoryDao_;
import com.branoro.map.R;
import com.branoro.model.CategoryInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

/** The app store lists the categories that hold modules and opens a category's module list. */
@RunWith(RobolectricTestRunner.class)
public class AppCategoryTest {

    private StartScreens screens;

    @Before
    public void start() throws Exception {
        screens = new StartScreens(0);
    }

    @After
    public void stop() {
        screens.stop();
    }

    @Test
    public void listsTheCategoriesWithModulesAndOpensOne() throws Exception {
        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "bob", "bob123");
        // Takes the screen started by the sign-in off the queue, so the later nextStarted call
        // returns the one the row click starts.
        screens.nextStarted();
        MapApplication_.getInstance().getAppBean().loadApp();
        assertTrue(screens.idleUntil(() -> CategoryDao_.getInstance_(screens.app).queryWithModule().size() == 3));

        AppCategoryActivity store = screens.open(new Intent(IntentConstants.INTENT_ACTION_AppCategoryActivity));
        ListView list = (ListView) store.findViewById(R.id.listView);
        assertTrue(screens.idleUntil(() -> list.getAdapter().getCount() == 3));
        assertEquals(View.GONE, store.findViewById(R.id.empty_layout).getVisibility());
        // A sorted set makes the check independent of row order, because its toString lists the
        // names alphabetically.
        TreeSet<String> names = new TreeSet<String>();
        // Position of the sales row, left at -1 if no row has that id.
        int sales = -1;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name_tv)).getText().toString());
            if ("sales".equals(((CategoryInfo) list.getAdapter().getItem(i)).getId())) {
                sales = i;
            }
        }
        assertEquals("[Office, Sales, Tools]", names.toString());

        // With a null view, the click passes the position as both the position and the row id.
        list.performItemClick(null, sales, sales);
        Intent next = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_ModuleListActivity, next.getAction());
        assertEquals("sales", ((CategoryInfo) next.getSerializableExtra("category")).getId());
    }
}

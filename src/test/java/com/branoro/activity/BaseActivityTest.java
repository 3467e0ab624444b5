/*
 * Robolectric tests of BaseActivity through two subclasses. Screen sets a title, adds two menu
 * items and registers for sticky events. Bare turns the action bar off before super.onCreate. The
 * first test checks three things: a sticky String and a later plain one reach Screen in order; the
 * menu items become buttons in the custom action bar and send clicks back to
 * onOptionsItemSelected; and destroying the activity unregisters it from the default EventBus. The
 * second test checks that Bare has no action bar of either kind and no bus registration.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.CoreInjectApplication;
import com.branoro.bean.AppBean;
import com.branoro.map.R;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseActivityTest.App.class)
public class BaseActivityTest {

    /**
     * Application used by both activities; each accessor returns an empty string or null, so
     * BaseActivity runs with no user, REST client or app bean.
     */
    public static class App extends CoreInjectApplication {
        public String getLastUid() { return ""; }
        public String getVisitorUid() { return ""; }
        public UserInfo getCurrentUser() { return null; }
        public MdRestClient getRestClient() { return null; }
        public AppBean getAppBean() { return null; }
    }

    /**
     * Records each String event and each selected item id, so the test can check what reached the
     * activity and in what order.
     */
    public static class Screen extends BaseActivity {
        final List<String> got = new ArrayList<String>();
        final List<Integer> selected = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate; the test expects this title in the custom action bar's
            // title view.
            setTheme(R.style.MapStyle);
            setTitle("Settings");
            super.onCreate(savedInstanceState);
            // Registering here is what delivers the String posted before setup, as a sticky event,
            // ahead of any later plain post.
            registerStickyEvent();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(0, 7, 0, "Edit");
            // Item 8 has an icon, and the test casts its button to ImageView; item 7 has only a
            // title and is read as a TextView.
            menu.add(0, 8, 0, "Scan").setIcon(R.drawable.dg_icon_survey);
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            // Returns true without calling super, so recording the id is the only effect of a
            // click.
            return true;
        }

        /**
         * EventBus picks handlers by method name; onEventMainThread receives each String posted to
         * the default bus, on the main thread.
         */
        public void onEventMainThread(String event) {
            got.add(event);
        }
    }

    public static class Bare extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppStyle);
            // Set before super.onCreate; the second test expects this to leave both
            // getCustomActionBar and getSupportActionBar null.
            noActionBar = true;
            super.onCreate(savedInstanceState);
        }
    }

    @After
    public void clearSticky() {
        // The default EventBus lives for the whole process, so a sticky String left here would
        // reach the next test's Screen when it registers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void screenGetsEventsAndItsActionBarShowsTheMenu() {
        // Posted before the activity exists, so Screen can only get it as a sticky event when it
        // registers.
        EventBus.getDefault().postSticky("sticky");
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        // Runs queued main-thread deliveries so the sticky event is recorded before "posted" is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post("posted");
        assertEquals("[sticky, posted]", screen.got.toString());

        // The title and the menu's item show in the custom action bar; its button reaches the screen.
        assertEquals("Settings", screen.getCustomActionBar().getTitleView().getText().toString());
        ViewGroup tools = (ViewGroup) screen.getCustomActionBar().getToolbarView();
        assertEquals("Edit", ((TextView) tools.getChildAt(0)).getText().toString());
        // A click on the button built for item 7 should reach Screen.onOptionsItemSelected with
        // that id.
        tools.getChildAt(0).performClick();
        assertEquals(7, (int) screen.selected.get(0));
        // The icon item's button takes a new icon, from a resource or a bitmap.
        ImageView scan = (ImageView) tools.getChildAt(1);
        screen.getCustomActionBar().setMenuIcon(8, R.drawable.dg_icon_message);
        assertEquals(R.drawable.dg_icon_message, shadowOf(scan.getDrawable()).getCreatedFromResId());
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        screen.getCustomActionBar().setMenuIcon(8, icon);
        assertSame(icon, ((BitmapDrawable) scan.getDrawable()).getBitmap());

        // After destroy the bus must not hold the activity; otherwise later posts would still
        // reach a finished screen.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void screenWithoutHandlersOrActionBar() {
        Bare bare = Robolectric.buildActivity(Bare.class).setup().get();
        assertNull(bare.getCustomActionBar());
        assertNull(bare.getSupportActionBar());
        assertFalse(EventBus.getDefault().isRegistered(bare));
    }
}

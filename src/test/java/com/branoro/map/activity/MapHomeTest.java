package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.model.ModuleInfo;
import com.branoro.widget.dynamicgrid.DynamicGridView;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicGridView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map home after a sign-in against the server stand-in: four tabs, the favourites grid with
 * drag to reorder, and a start from a push that opens the messages tab whose badge follows.
 * The MMP variant's home has the self-service work tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MapHomeTest {

    private StartScreens screens;
    private MapApplication app;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("alice", "alice123");
        MessageDao_.getInstance_(app).getDao().deleteBuilder().delete();
        ModuleDao_.getInstance_(app).getDao().deleteBuilder().delete();
        screens.idle(300);
    }

    @After
    public void stop() {
        screens.stop();
    }

    /** The home as IntentBuilder.buildMain(from) opens it, resolved through the manifest. */
    private MainActivity_ open(String from) throws InterruptedException {
        Intent intent = IntentBuilder.buildMain(from).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(MainActivity_.class.getName(), name);
        MainActivity_ home = Robolectric.buildActivity(MainActivity_.class, intent.setClassName(app, name)).setup().get();
        screens.idle(500);
        return home;
    }

    private static void assertTab(MainActivity_ home, int button, int container) {
        assertTrue(((RadioButton) home.findViewById(button)).isChecked());
        for (int id : new int[]{R.id.container_app, R.id.container_message, R.id.container_found, R.id.container_me}) {
            assertEquals(id == container ? View.VISIBLE : View.GONE, home.findViewById(id).getVisibility());
        }
    }

    private void favourite(String identifier, String name, int sort) throws Exception {
        ModuleInfo m = new ModuleInfo();
        m.setUser("alice");
        m.setIdentifier(identifier);
        m.setName(name);
        m.setModuleType(2);
        m.setFavorited(true);
        m.setFavSortNum(sort);
        ModuleDao_.getInstance_(app).getDao().create(m);
    }

    private static void touch(View view, int action, View at) {
        float x = at.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void homeShowsTabsAndFavouritesAndStoresADraggedOrder() throws Exception {
        favourite("com.branoro.todo", "To-do", 1);
        favourite("com.branoro.notice", "Notices", 2);
        MainActivity_ home = open("login");
        assertTab(home, R.id.app_rbtn, R.id.container_app);

        DynamicGridView grid = ((PullToRefreshDynamicGridView) home.findViewById(R.id.gridView)).getRefreshableView();
        assertEquals(3, grid.getAdapter().getCount()); // the two favourites and the add tile
        assertEquals("To-do", ((ModuleInfo) grid.getAdapter().getItem(0)).getName());

        // Long press on To-do, move onto Notices, lift: the new order is stored.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
        assertTrue("order stored", screens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<ModuleInfo> stored = ModuleDao_.getInstance_(app).queryForFavoritedBySort();
                return stored.get(0).getIdentifier().equals("com.branoro.notice")
                        && stored.get(1).getIdentifier().equals("com.branoro.todo");
            }
        }));

        home.findViewById(R.id.me_rbtn).performClick();
        assertTab(home, R.id.me_rbtn, R.id.container_me);
        assertEquals("Alice Chen", ((android.widget.TextView) home.findViewById(R.id.name)).getText().toString());
        assertEquals("alice", ((android.widget.TextView) home.findViewById(R.id.number)).getText().toString());
        home.findViewById(R.id.found_rbtn).performClick();
        assertTab(home, R.id.found_rbtn, R.id.container_found);

        // The images loaded over time are kept on disk up to 1000 files, the least recently used going.
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        for (int i = 0; i <= 1000; i++) {
            cache.save("http://127.0.0.1/icon" + i + ".png", new ByteArrayInputStream(new byte[]{1}), null);
        }
        assertTrue(screens.idleUntil(() -> cache.getDirectory().list((dir, name) -> !name.startsWith("journal")).length == 1000));
    }

    /** A variant without the add tile (MAP_OUT): the last favourite, held and let go, shows its delete mark. */
    @Test
    public void lastFavouriteShowsItsDeleteMarkWithoutTheAddTile() throws Exception {
        URL.APP_PACKAGENAME = "com.branoro.map.en";
        favourite("com.branoro.todo", "To-do", 1);
        favourite("com.branoro.notice", "Notices", 2);
        DynamicGridView grid = ((PullToRefreshDynamicGridView) open("login").findViewById(R.id.gridView)).getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
        screens.idle(300);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.del_iv).getVisibility());
    }

    @Test
    public void pushStartOpensMessagesAndTheBadgeFollowsABroadcast() throws Exception {
        MainActivity_ home = open("push");
        assertTab(home, R.id.message_rbtn, R.id.container_message);
        assertEquals(View.GONE, home.findViewById(R.id.msg_count_tv).getVisibility());

        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"type\":\"SYS\",\"title\":\"Maintenance\"}"));
        final View badge = home.findViewById(R.id.msg_count_tv);
        final View empty = home.findViewById(R.id.empty_layout);
        assertTrue("badge and list follow", screens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && empty.getVisibility() == View.GONE;
            }
        }));
    }

    /** Waits for a showing alert dialog with the title (the home may show others, e.g. the update), not the one before. */
    private AlertDialog dialog(String title, AlertDialog before) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        assertTrue(title, screens.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d != before && d.isShowing() && d instanceof AlertDialog
                        && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * The MMP variant's work tab on sign-in: alice's unread notices are shown and, until she agrees,
     * the legal notice; Cancel signs her out to the sign-in screen, OK agrees and the login message
     * follows, which she then gets at once.
     */
    @Test
    public void mmpWorkTabAsksForTheLegalNoticeUntilAgreedThenShowsTheLoginMessage() throws Exception {
        URL.APP_PACKAGENAME = "com.branoro.mmp"; // the variant's package, as URL.init records it
        ActivityController<MainActivity_> first = Robolectric.buildActivity(MainActivity_.class,
                screens.resolve(IntentBuilder.buildMain("login").setPackage(app.getPackageName()))).setup();
        AlertDialog legal = dialog(app.getString(R.string.ess_legal), null);
        assertTrue("notices", screens.idleUntil(() -> first.get().findViewById(R.id.app_count_tv).getVisibility() == View.VISIBLE));
        legal.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent signIn = screens.nextStarted();
        assertEquals(LoginActivity_.class.getName(), screens.resolve(signIn).getComponent().getClassName());
        assertTrue(screens.idleUntil(() -> !app.isLogin()));
        first.destroy(); // finished by Cancel, as Android then destroys it

        screens.signIn(screens.open(signIn), "alice", "alice123");
        screens.open(screens.nextStarted());
        dialog(app.getString(R.string.ess_legal), legal).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog message = dialog("Welcome back", null);
        assertEquals("Your payslip of this month is ready.", shadowOf(message).getMessage().toString());
        assertTrue(screens.server.store.data.getAsJsonObject("ess").getAsJsonArray("legalAgreed").contains(new JsonPrimitive("alice")));

        screens.signInDirectly("alice", "alice123"); // again, as MapService does on a cold start
        dialog("Welcome back", message);
    }

    /** The MMP work tab's store, rebuilt on several module changes at once, shows each category once. */
    @Test
    public void mmpStoreShowsEachCategoryOnceAfterRebuilds() throws Exception {
        URL.APP_PACKAGENAME = "com.branoro.mmp";
        app.getAppBean().loadApp();
        assertTrue(screens.idleUntil(() -> ModuleDao_.getInstance_(app).queryForIdentifier("com.branoro.scanner") != null));
        MainActivity_ home = open("login");
        for (int i = 0; i < 5; i++) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent());
        }
        screens.idle(1000);
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.ll_app_store)).getChildCount()); // Office, Tools
    }
}

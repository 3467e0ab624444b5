/*
 * Before each test, signs carol in, syncs the apps until the scanner module is stored and starts
 * the plug-in host; both are stopped afterwards. The one test opens the native module screen four
 * times. The first two opens launch the scanner and count uses in the module history. An empty
 * identifier, and then a package stripped of its launchable activity, each close the screen with a
 * toast.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ModuleHistoryDao_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A native module opened by a signed-in user (carol): downloaded and installed through the
 * plug-in host the first time, then launched from its launcher intent; an empty identifier closes
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleNativeActivityTest {

    private static final String SCANNER = "com.branoro.scanner";

    private StartScreens screens;
    private PluginHost host;
    private MapApplication app;

    @Before
    public void signInAndSync() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("carol", "carol123");
        app.getAppBean().loadApp();
        // The scanner record must exist before the test opens the module by identifier.
        assertTrue("synced", screens.idleUntil(() -> ModuleDao_.getInstance_(app).queryForIdentifier(SCANNER) != null));
        host = PluginHost.start();
    }

    @After
    public void stop() {
        host.stop();
        screens.stop();
    }

    private ModuleNativeActivity open(String identifier) throws Exception {
        return screens.open(ModuleNativeActivity_.intent(app).identifier(identifier).get());
    }

    @Test
    public void installsOnFirstOpenThenLaunchesAndCountsEachUse() throws Exception {
        ModuleNativeActivity first = open(SCANNER);
        Intent launch = screens.nextStarted();
        // The launch targets the scanner's MainActivity and carries the host app's package name as
        // the packageName extra.
        assertEquals(SCANNER + ".MainActivity", launch.getComponent().getClassName());
        assertEquals(app.getPackageName(), launch.getStringExtra("packageName"));
        assertTrue(first.isFinishing());

        ModuleNativeActivity again = open(SCANNER);
        assertTrue(again.isFinishing());
        assertEquals(SCANNER, screens.nextStarted().getComponent().getPackageName());
        // Each of the two successful opens adds one to the history count, giving 2.
        assertEquals(2, ModuleHistoryDao_.getInstance_(app).getDao().queryForEq("identifier", SCANNER).get(0).getCount());

        assertTrue(open("").isFinishing());
        assertEquals("模块参数不对", ShadowToast.getTextOfLatestToast());

        // A package without a launchable activity is not opened.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(SCANNER, SCANNER + ".MainActivity"));
        // With the intent filter of MainActivity cleared, the package has no launchable activity,
        // so the screen closes with a different toast.
        assertTrue(open(SCANNER).isFinishing());
        assertEquals("不能打开此模块", ShadowToast.getTextOfLatestToast());
    }
}

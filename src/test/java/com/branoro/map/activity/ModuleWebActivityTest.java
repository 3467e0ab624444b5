/*
 * Each test signs in without the sign-in screen and empties the module table. It then opens the
 * web module screen, either through the screens helper for an identifier or from IntentBuilder's
 * intent. The checks read the WebView that the screen put first in its container, the URL its
 * shadow last loaded, and the history count.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.common.config.URL;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ModuleHistoryDao_;
import com.branoro.helper.IntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web module of a signed-in user opens in the Cordova screen from IntentBuilder's intent: an
 * installed one loads its index.html and counts in the history; an identifier the user has no
 * module for closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleWebActivityTest {

    private static final String ID = "com.branoro.webtest";

    private StartScreens screens;
    private MapApplication app;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("alice", "alice123");
        // Every module row is removed, so no row left from another test decides which case a test
        // sees.
        ModuleDao_.getInstance_(app).getDao().deleteBuilder().delete();
    }

    @After
    public void stop() {
        screens.stop();
    }

    @Test
    public void installedModuleLoadsItsIndex() throws Exception {
        ModuleWebActivity_ screen = screens.openWebModule(ID, "web test");

        WebView web = (WebView) screen.container.getChildAt(0);
        assertEquals(URL.getSDFile(ID), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        // One opening gives a count of exactly 1 in this identifier's history row; get(0) needs
        // that row, so a missing row fails with an exception rather than an assertion.
        assertEquals(1, ModuleHistoryDao_.getInstance_(app).getDao().queryForEq("identifier", ID).get(0).getCount());
    }

    @Test
    public void unknownModuleClosesTheScreen() throws Exception {
        // setPackage limits the intent to the app's own package, so it resolves to the app's
        // module screen.
        ModuleWebActivity_ screen = screens.open(IntentBuilder.buildModuleWeb("com.branoro.nosuchmodule").setPackage(app.getPackageName()));
        assertTrue(screen.isFinishing());
    }
}

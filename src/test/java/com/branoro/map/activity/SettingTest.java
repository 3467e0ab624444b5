/*
 * Each test signs in through the sign-in screen, opens home from the started intent, then taps the
 * me tab and its settings entry and keeps the settings screen it gets. The tests then cover the
 * language sheet, which restarts the settings screen and the home, and clearing the cache folder.
 * They also cover signing out, checked against the server's session map read by reflection, the
 * lock settings, and the about screen's version check and download. The default Locale is saved
 * when the test object is built and restored after each test, so a language switch does not carry
 * into the next test.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SettingBean_;
import com.branoro.common.config.URL;
import com.branoro.common.constans.IntentConstants;
import com.branoro.common.util.FileUtil;
import com.branoro.map.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/** The settings screen, opened from the "me" tab after a sign-in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Locale initial = Locale.getDefault();
    private StartScreens screens;
    private SettingActivity settings;

    @Before
    public void openFromTheMeTab() throws Exception {
        screens = new StartScreens(0);
        screens.signIn(screens.open(new Intent(IntentConstants.INTENT_ACTION_LoginActivity)), "alice", "alice123");
        MainActivity home = screens.open(screens.nextStarted());
        home.findViewById(R.id.me_rbtn).performClick();
        home.findViewById(R.id.setting).performClick();
        Intent intent = screens.nextStarted();
        // The action is checked before opening, so a wrong entry fails here rather than as a cast
        // error in open.
        assertEquals(IntentConstants.INTENT_ACTION_SettingActivity, intent.getAction());
        settings = screens.open(intent);
    }

    @After
    public void stop() {
        screens.stop();
        Locale.setDefault(initial);
    }

    @Test
    public void languageSheetSwitchesChineseAndBack() throws Exception {
        // Labels start in English: the lock shows "Off" and the language shows "English".
        assertEquals("Off", text(settings, R.id.setting_account_lock));
        assertEquals("English", text(settings, R.id.setting_language_value));
        // pickLanguage returns a new settings screen; the old one is finishing, so the labels are
        // read from the new one.
        SettingActivity zh = pickLanguage(settings, "中文");
        assertEquals("中文", text(zh, R.id.setting_language_value));
        assertEquals("已关闭", text(zh, R.id.setting_account_lock));
        Intent home = screens.nextStarted(); // the home starts again in the new language, as the root of a new task
        assertEquals(IntentConstants.INTENT_ACTION_MainActivity, home.getAction());
        // The whole flags int is compared, so the home intent must carry exactly NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // Switching back from the Chinese screen brings the English lock label back.
        SettingActivity en = pickLanguage(zh, "English");
        assertEquals("Off", text(en, R.id.setting_account_lock));
    }

    @Test
    public void clearingTheCacheEmptiesTheFolderUnpacksTheWebFilesAndShowsTheNewSize() throws Exception {
        // A 3000-byte file of zeros in the package folder is content that the clear must remove.
        File junk = new File(URL.PACKAGEPATH, "junk.bin");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[3000]);
        out.close();
        File cordovaJs = new File(URL.PACKAGEPATH, "www/cordova.js");
        new File(URL.PACKAGEPATH, "www").mkdirs();
        // The Cordova script is deleted beforehand, or was never there, so finding it afterwards
        // shows the clear unpacked the web files again.
        assertTrue(cordovaJs.delete() || !cordovaJs.exists());

        settings.findViewById(R.id.setting_cache_ll).performClick();
        // The latest alert is the confirm dialog; its positive button starts the clear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(screens.idleUntil(() -> !junk.exists() && cordovaJs.isFile()));
        // The label is compared with FileUtil's own text for 0 bytes, so the check follows that
        // method's unit format.
        assertEquals(FileUtil.convertFileSize(0), text(settings, R.id.setting_cache));
    }

    @Test
    public void signOutEndsTheSessionAndOpensSignIn() throws Exception {
        // The sign-in in setup leaves one server session; signing out must empty the map.
        assertEquals(1, sessions().size());
        settings.findViewById(R.id.config_exit).performClick();
        assertEquals(IntentConstants.INTENT_ACTION_LoginActivity, screens.nextStarted().getAction());
        assertTrue(settings.isFinishing());
        assertTrue(sessions().isEmpty());
        assertFalse(MapApplication_.getInstance().isLogin());
    }

    @Test
    public void lockSettingsTurnThePatternOffAndOnAndResetOpensSetLock() throws Exception {
        // With both flags set, the lock screen treats a pattern as set and on, so the reset row is
        // visible.
        SettingBean pattern = SettingBean_.getInstance_(screens.app);
        pattern.setLockPatternSet(true);
        pattern.setLockPatternEnable(true);
        settings.findViewById(R.id.setting_account_ll).performClick();
        Intent intent = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_SettingLockActivity, intent.getAction());
        SettingLockActivity lock = screens.open(intent);
        View reset = lock.findViewById(R.id.setting_lock_reset_ll);
        View lockSwitch = lock.findViewById(R.id.setting_lock_switch);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Each switch click flips the enable flag in SettingBean; while the flag is off, the reset
        // row is INVISIBLE, keeping its space.
        lockSwitch.performClick();
        assertFalse(pattern.isLockPatternEnable());
        assertEquals(View.INVISIBLE, reset.getVisibility());
        lockSwitch.performClick();
        assertTrue(pattern.isLockPatternEnable());
        reset.performClick();
        assertEquals(IntentConstants.INTENT_ACTION_SetLockActivity, screens.nextStarted().getAction());
    }

    @Test
    public void aboutShowsTheVersionsThenDownloadsTheNewApkAndStartsItsInstall() throws Exception {
        settings.findViewById(R.id.setting_about_ll).performClick();
        SettingAboutActivity about = screens.open(screens.nextStarted());
        // The current version text is built from URL.APP_VERSION; the offered version comes from
        // the server and is awaited.
        assertEquals("Version " + URL.APP_VERSION, text(about, R.id.setting_about_current_version));
        assertTrue(screens.idleUntil(() -> "9.0.0".equals(text(about, R.id.setting_about_version))));

        about.findViewById(R.id.setting_about_version_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = screens.nextStarted();
        // The install intent is a VIEW on the APK's MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file, whose name carries the offered version, must match the server's APK byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/map-9.0.0.apk")),
                Files.readAllBytes(Paths.get(URL.PACKAGEPATH, "MAP9.0.0.apk")));
    }

    private SettingActivity pickLanguage(SettingActivity from, String language) throws Exception {
        from.findViewById(R.id.setting_languages_ll).performClick();
        // The 200 ms idle lets the language sheet appear before its views are searched by text.
        screens.idle(200);
        ArrayList<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, language, View.FIND_VIEWS_WITH_TEXT);
        // The first view with the label text is clicked; a missing label fails with
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        Intent again = screens.nextStarted();
        assertEquals(IntentConstants.INTENT_ACTION_SettingActivity, again.getAction());
        // Picking a language finishes the old screen and starts a new settings screen, which is
        // opened and returned.
        assertTrue(from.isFinishing());
        return screens.open(again);
    }

    private Map<?, ?> sessions() throws Exception {
        // The session map is a private field of the server's store, so it is read by reflection.
        Field field = screens.server.store.getClass().getDeclaredField("sessions");
        field.setAccessible(true);
        // The field is read while holding the store's monitor; the map returned is the store's own
        // object, so later size and isEmpty calls see the sign-out.
        synchronized (screens.server.store) {
            return (Map<?, ?>) field.get(screens.server.store);
        }
    }

    private static String text(android.app.Activity screen, int id) {
        // The view at id must be a TextView, or the cast throws ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

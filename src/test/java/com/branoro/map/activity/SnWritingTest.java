/*
 * Drives the two SN screens that MapIntentBuilder's intents open, under Robolectric with a user
 * already signed in, an ApplianceStandIn listening on its default port and the device's Wi-Fi scan
 * seeded with one access point. Each test opens a screen through StartScreens, turns the main
 * looper until the list, dialog or toast it expects appears, and then checks what the appliance
 * received or that the screen refused and finished. The module-screen test first seeds today's
 * SnRecordDao_ rows so that one more write reaches the point where a further open is refused. The
 * polling test checks that the list stops refreshing once the screen is destroyed.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.common.util.PreferencesUtil;
import com.branoro.map.R;
import com.branoro.map.database.SnRecordDao_;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.map.module.SnRecordInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApplianceStandIn;

/**
 * The SN screens opened from MapIntentBuilder's intents, with the device's scan reporting the
 * appliance's access point and the appliance stand-in on this machine (the setting
 * sn_appliance_host): joining the AP connects, Write sends the SN and the read-back confirms it;
 * the Wi-Fi module screen also restarts the module, records the write and keeps the day's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class SnWritingTest {

    /**
     * SN22 has 22 characters and SN32 has 32: the appliance screen is written with the first, the
     * module screen with the second, and a 10-character SN is refused below.
     */
    private static final String SN22 = "0000A1B2C3D4E5F6G7H8J9";
    private static final String SN32 = "0000A1B2C3D4E5F6G7H8J9K0L1M2N3P4";

    private StartScreens screens;
    private MapApplication app;
    private ApplianceStandIn appliance;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets StubServer take a free port, so each test gets its own server.
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        // Signing in through LoginBean skips the sign-in screen and sets the uid that the seeded
        // records below use.
        screens.signInDirectly("alice", "alice123");
        appliance = new ApplianceStandIn();
        appliance.start(ApplianceStandIn.DEFAULT_PORT);
        PreferencesUtil.setValue(app, "sn_appliance_host", "127.0.0.1");
        // Exactly one access point is seeded, because write() waits for a list of exactly one row.
        setScanResults("midea_ac_0001");
    }

    @After
    public void tearDown() throws Exception {
        // The appliance is stopped first; screens.stop() then waits for the app's background work
        // before it ends the server.
        appliance.stop();
        screens.stop();
    }

    /** Opens the screen, taps the listed access point and Write, and waits for the success toast. */
    private Activity write(android.content.Intent intent, String sn) throws Exception {
        // setPackage lets StartScreens.resolve find the screen for the intent's action in the
        // manifest.
        Activity screen = screens.open(intent.setPackage(app.getPackageName()));
        assertEquals(sn, ((TextView) screen.findViewById(R.id.device_sn)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.wifi_hot);
        // The list fills from the scan in the background, so the looper is turned for up to 20 s
        // until the row appears.
        assertTrue("AP listed", screens.idleUntil(() -> list.getAdapter().getCount() == 1));
        TextView ssid = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.wifi_ssid);
        assertEquals("midea_ac_0001", ssid.getText().toString());
        // Tapping row 0 opens the connection dialog, whose send button stays disabled until the AP
        // is joined.
        list.performItemClick(null, 0, 0);
        Button button = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.state_and_send_packet);
        assertTrue("connected", screens.idleUntil(button::isEnabled));
        button.performClick();
        assertTrue(screens.toastShown(app.getString(R.string.sn_wifi_tip)));
        // The toast alone is not enough: the appliance must hold exactly the SN the screen showed.
        assertEquals(sn, appliance.sn());
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void applianceScreenWritesAndReadsBackTheSn() throws Exception {
        write(MapIntentBuilder.buildWifiap(SN22), SN22);
    }

    @Test
    public void moduleScreenRestartsRecordsAndKeepsTheDaysLimit() throws Exception {
        // Today's date is formatted in the same yyyy-MM-dd form that setTime receives, so the
        // three seeded rows count as today's writes.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SnRecordDao_ dao = SnRecordDao_.getInstance_(app);
        // The table is emptied so that the count of 4 checked after the write is 3 seeded rows
        // plus 1 written.
        dao.getDao().deleteBuilder().delete();
        for (int i = 0; i < 3; i++) {
            SnRecordInfo info = new SnRecordInfo();
            info.setSn(SN22);
            info.setUid(app.getUid());
            info.setTime(today);
            dao.add(info);
        }
        write(MapIntentBuilder.buildStampWifiap(SN32), SN32);
        assertTrue("recorded", screens.idleUntil(() -> dao.getDao().countOf() == 4));

        // A second open for the same SN, now with four rows for today, is refused with
        // sn_wifi_tip_more and the screen finishes.
        Activity refused = screens.open(MapIntentBuilder.buildStampWifiap(SN32).setPackage(app.getPackageName()));
        assertTrue(screens.toastShown(app.getString(R.string.sn_wifi_tip_more)));
        assertTrue(refused.isFinishing());
    }

    @Test
    public void listPollingEndsWithTheScreen() throws Exception {
        for (android.content.Intent intent : new android.content.Intent[] {MapIntentBuilder.buildWifiap(SN22), MapIntentBuilder.buildStampWifiap(SN32)}) {
            // The scan is reset to one AP on each round, because the previous round ends with two.
            setScanResults("midea_ac_0001");
            android.content.Intent explicit = screens.resolve(intent.setPackage(app.getPackageName()));
            // The controller is built here rather than through open() so that the test can pause,
            // stop and destroy the screen itself.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(explicit.getComponent().getClassName()).asSubclass(Activity.class), explicit).setup();
            ListView list = (ListView) screen.get().findViewById(R.id.wifi_hot);
            assertTrue("AP listed", screens.idleUntil(() -> list.getAdapter().getCount() == 1));
            // Pending background work ends before the screen is destroyed, so no refresh already
            // in flight can change the count afterwards.
            StartScreens.awaitBackground();
            screen.pause().stop().destroy();
            // A second AP appears after destruction; if polling were still running, the 3 s of
            // looper turns would grow the list to 2.
            setScanResults("midea_ac_0001", "midea_ac_0002");
            screens.idle(3000);
            assertEquals(1, list.getAdapter().getCount());
        }
    }

    private void setScanResults(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult ap = new ScanResult();
            ap.SSID = ssid;
            ap.level = -40;
            results.add(ap);
        }
        // Robolectric's shadow WifiManager hands this list back from getScanResults.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    @Test
    public void wrongSnLengthIsRefused() throws Exception {
        // A 10-character SN gets the sn_wifi_tip_scan_fail toast and the screen finishes.
        Activity screen = screens.open(MapIntentBuilder.buildWifiap("0000A1B2C3").setPackage(app.getPackageName()));
        assertTrue(screens.toastShown(app.getString(R.string.sn_wifi_tip_scan_fail)));
        assertTrue(screen.isFinishing());
    }
}

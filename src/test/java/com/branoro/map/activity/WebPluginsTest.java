/*
 * Drives the Cordova plug-ins of a web module the way its page would. setUp signs in, clears the
 * stored modules, opens the module screen and performs the gap_init handshake to obtain the bridge
 * secret. Each test runs exec through call() and then uses answer(), which idles while polling the
 * bridge's queued messages for the one carrying that call id. Both methods append to the shared
 * page buffer, so a reply returned directly by exec is found just like one retrieved later. When a
 * plug-in starts another screen, the test opens it, acts on it, and passes its result back to the
 * module screen with receiveResult.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.GaodeMapBean;
import com.branoro.bean.GaodeMapBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.common.config.URL;
import com.branoro.common.constans.IntentConstants;
import com.branoro.common.util.MD5Util;
import com.branoro.database.MessageDao.MessageType;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.model.CategoryInfo;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.widget.lock.LockPatternView;
import com.google.zxing.BarcodeFormat;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.apache.cordova.ExposedJsApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The Cordova plug-ins of a web module, called as the module's page calls them: cordova.js's
 * bridge handshake (the gap_init prompt to the screen's web view), exec on the screen's
 * _cordovaNative, the answers the page fetches from the bridge. A signed-in user's installed
 * module is open in ModuleWebActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPluginsTest {

    private static final String ID = "com.branoro.webtest", TODO = "com.branoro.todo";

    private StartScreens screens;
    private MapApplication app;
    private ModuleWebActivity_ screen;
    private ExposedJsApi bridge;
    /**
     * Bridge secret from the gap_init prompt; every exec and retrieveJsMessages call must pass it.
     */
    private int secret;
    /**
     * Makes call ids unique within a test; for example, the second MideaUser call gets the id
     * "MideaUser2".
     */
    private int calls;
    /**
     * Every bridge reply so far, in the length-prefixed form. It is never cleared, so answer()
     * rescans earlier messages too.
     */
    private final StringBuilder page = new StringBuilder();

    @Before
    public void openModule() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("alice", "alice123");
        ModuleDao_.getInstance_(app).getDao().deleteBuilder().delete();
        screen = screens.openWebModule(ID, "web test");

        // The web view is the container's first child, and the bridge is the JavaScript interface
        // registered on it as _cordovaNative.
        WebView web = (WebView) screen.container.getChildAt(0);
        bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
        // The prompt result's callback does nothing; only the string result set by the chrome
        // client is read.
        JsPromptResult init = new JsPromptResult(r -> { });
        // The "gap_init:0" prompt is answered with the bridge secret as a decimal string, which is
        // parsed below.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, URL.getSDFile(ID), "", "gap_init:0", init);
        secret = Integer.parseInt(init.getStringResult());
    }

    @After
    public void stop() {
        screens.stop();
    }

    /** The page's cordova.exec(ok, fail, service, action, args); returns the call's id. */
    private String call(String service, String action, String args) throws Exception {
        String id = service + (++calls);
        // exec may reply at once; keeping that text in page lets answer() find replies that never
        // pass through retrieveJsMessages.
        String answered = bridge.exec(secret, service, action, id, args);
        page.append(answered == null ? "" : answered);
        return id;
    }

    /**
     * The page's answer to the call (waits up to 20 s): the bridge message "S01 id payload" (ok)
     * or "F09 id payload" (failed).
     */
    private String answer(String id) throws Exception {
        String[] found = new String[1];
        // Each time the condition is checked, it drains the bridge queue into page and rescans
        // page from the start.
        screens.idleUntil(() -> {
            String more = bridge.retrieveJsMessages(secret, false);
            page.append(more == null ? "" : more);
            // messages are "<length> <message>", one after another
            for (int at = 0; at < page.length(); ) {
                int space = page.indexOf(" ", at);
                // For example, with page "10 S01 Map1 x": at=0, space=2, end=2+1+10=13, and the
                // message is "S01 Map1 x".
                int end = space + 1 + Integer.parseInt(page.substring(at, space));
                String message = page.substring(space + 1, end);
                // The id is matched with a space on each side, so "MideaUser1" does not match
                // inside "MideaUser10". The last matching message wins.
                if (message.contains(" " + id + " ")) {
                    found[0] = message;
                }
                at = end;
            }
            return found[0] != null;
        });
        assertNotNull("answer to " + id, found[0]);
        return found[0];
    }

    @Test
    public void userGivesTheSignedInUserAndFailsSignedOut() throws Exception {
        String user = answer(call("MideaUser", "getUser", "[]"));
        // "S01" marks a successful reply; its JSON payload carries the signed-in uid.
        assertTrue(user, user.startsWith("S01") && user.contains("\"uid\":\"alice\""));

        LoginBean_.getInstance_(app).doLogout();
        // The second call is made only after the app reports signed out.
        assertTrue(screens.idleUntil(() -> !app.isLogin()));
        String none = answer(call("MideaUser", "getUser", "[]"));
        assertTrue(none, none.startsWith("F") && none.contains(app.getString(R.string.tips_plugin_userinfo_fail)));
    }

    @Test
    public void showPdfOpensThePdfScreenWhichLoadsEachPdfOfTheServer() throws Exception {
        // The %d is filled with 1 and 2 to give two PDFs. The file checked below, under
        // oa/doc7/2-pdfview.pdf, follows the sys, fd and page parameters.
        String url = app.getRestClient().getRootUrl() + "/mapservice/download/files/doc.pdf?id=7&sys=oa&fd=doc7&page=%d&midea=1";
        call("MideaUser", "showPdf", "[{\"url\":\"" + String.format(url, 1) + "\"},{\"url\":\"" + String.format(url, 2) + "\"}]");
        Intent shown = screens.nextStarted();
        assertEquals(PdfDisplayActivity_.class.getName(), shown.getComponent().getClassName());

        PdfDisplayActivity_ pdf = screens.open(shown);
        // tv_amount shows the count of PDFs passed in, here 2.
        assertEquals("2", pdf.tv_amount.getText().toString());
        assertTrue("first loaded", screens.idleUntil(() -> pdf.bt_next.isEnabled()));
        assertTrue(pdf.container.getChildAt(0) instanceof PDFView);
        // The first PDFView is kept so the wait can tell when the second PDF's view has replaced
        // it; an enabled bt_next is taken as the loaded signal.
        View first = pdf.container.getChildAt(0);
        pdf.bt_next.performClick();
        assertEquals("2", pdf.tv_pageno.getText().toString());
        assertTrue("second loaded", screens.idleUntil(() -> pdf.container.getChildAt(0) != first && pdf.bt_next.isEnabled()));
        assertTrue(new File(URL.PACKAGEPATH + "/oa/doc7/2-pdfview.pdf").isFile());
    }

    @Test
    public void mapLocatesTheDeviceAndFindsTheNearestPlacesFirst() throws Exception {
        // The bean's geocoder field is private; reflection reaches it so that its shadow returns
        // both places for the lookup.
        Field field = GaodeMapBean.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address far = place("Far Cafe", 23.0, 113.0);
        Address near = place("Near Cafe", 22.80, 113.29);
        // Far is listed first, so the location reply carries "Far Cafe street" even though Near is
        // closer to the fix.
        shadowOf((Geocoder) field.get(GaodeMapBean_.getInstance_(app))).setFromLocation(Arrays.asList(far, near));

        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setLocationEnabled(true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String id = call("MideaMap", "location", "[]");
        call("MideaMap", "stopUpdatingLocation", "[]"); // another call while the fix is awaited
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.8);
        fix.setLongitude(113.3);
        fix.setTime(System.currentTimeMillis());
        // The fix (22.8, 113.3) is 0.01° of longitude from Near Cafe (22.80, 113.29) and 0.2°/0.3°
        // from Far Cafe (23.0, 113.0), which the getPois ordering check relies on.
        device.simulateLocation(fix);
        String located = answer(id);
        assertTrue(located, located.startsWith("S01") && located.contains("\"address\":\"Far Cafe street\"")
                && located.contains("\"latitude\":22.8"));

        // The nearer place must appear first in the reply, and at an index above 0.
        String pois = answer(call("MideaMap", "getPois", "[\"Cafe\",10,0,22.8,113.3,\"\"]"));
        assertTrue(pois, pois.indexOf("Near Cafe") > 0 && pois.indexOf("Near Cafe") < pois.indexOf("Far Cafe"));
    }

    /**
     * Builds a geocoder result whose address line is the name plus " street", which the location
     * reply is checked against.
     */
    private static Address place(String name, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, name + " street");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    @Test
    public void barcodeAnswersTheTextAndFormatTypedIntoTheScanner() throws Exception {
        String id = call("MideaBarcode", "scan", "[]");
        // The scan call starts the scanner for a result, and the test opens that intent as a
        // screen.
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity scanner = screens.open(asked.intent);
        // The scanner form is reached by child position: the text field, then the format spinner,
        // then a button row whose second child is pressed.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("6901234567892");
        ((Spinner) form.getChildAt(1)).setSelection(BarcodeFormat.EAN_13.ordinal());
        ((ViewGroup) form.getChildAt(2)).getChildAt(1).performClick();
        // The scanner's result code and intent go back to the module screen, so the plug-in can
        // answer the pending call.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        String scanned = answer(id);
        assertTrue(scanned, scanned.contains("\"text\":\"6901234567892\"") && scanned.contains("\"format\":\"EAN_13\""));
    }

    @Test
    public void datePickerStartsAtTheGivenDateAndAnswersThePickedOneAndBackCancels() throws Exception {
        // "3/15/2024" is month/day/year, as the picker check below confirms.
        String show = "[{\"mode\":\"date\",%s\"date\":\"3/15/2024/10/30\",\"minDate\":0,\"maxDate\":0}]";
        for (String type : new String[]{"", "\"type\":\"day\","}) { // without a type the day is picked, as with "day"
            String id = call("DatePickerPlugin", "show", String.format(show, type));
            screens.idle(100);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            DatePicker picker = (DatePicker) shadowOf(dialog).getView();
            // DatePicker months are zero-based, so the date 3/15/2024 shows as year 2024, month 2,
            // day 15.
            assertEquals(Arrays.asList(2024, 2, 15), Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
            picker.updateDate(2024, 2, 16);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String picked = answer(id);
            // Picking the 16th gives "2024-03-16 " with a one-based month; the trailing space
            // shows that more text follows the date.
            assertTrue(picked, picked.startsWith("S01") && picked.contains("2024-03-16 "));
        }

        String id = call("DatePickerPlugin", "show", String.format(show, ""));
        screens.idle(100);
        // Backing out of the dialog must fail the call.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        assertTrue(answer(id).startsWith("F"));
    }

    @Test
    public void commonReachesTheScreenAnswersTheLockCheckAndCountsUnreadMessages() throws Exception {
        // Each reply is awaited before the action bar is checked, so the plug-in's change has
        // already been applied.
        answer(call("MideaCommon", "showTitle", "[]"));
        assertTrue(screen.getSupportActionBar().isShowing());
        answer(call("MideaCommon", "hideTitle", "[]"));
        assertFalse(screen.getSupportActionBar().isShowing());

        // Two unread messages and one read message for ID; the reply ends with " n2", Cordova's
        // message encoding of the number 2.
        for (boolean read : new boolean[]{false, false, true}) {
            MessageInfo m = new MessageInfo();
            m.setUser(app.getCurrentUser());
            m.setType(MessageType.APP.toString());
            m.setIdentifier(ID);
            m.setTitle("news");
            m.setRead(read);
            MessageDao_.getInstance_(app).getDao().create(m);
        }
        String unread = answer(call("MideaCommon", "getMessageUnread", "[\"" + ID + "\"]"));
        assertTrue(unread, unread.endsWith(" n2"));

        // The stored pattern is the MD5 of "0125"; drawing cells 0, 1, 2, 5 matches it, so the
        // reply ends with " s1", the string "1".
        SettingBean_.getInstance_(app).setLockPattern(MD5Util.getMd5("0125"));
        String id = call("MideaCommon", "authPassword", "[]");
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(IntentConstants.INTENT_ACTION_SettingUnlockActivity, asked.intent.getAction());
        SettingUnlockActivity unlock = screens.open(asked.intent);
        screens.draw((LockPatternView) unlock.findViewById(R.id.lock_view), 0, 1, 2, 5);
        shadowOf(screen).receiveResult(asked.intent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        assertTrue(answer(id).endsWith(" s1"));

        app.getAppBean().loadApp();
        assertTrue(screens.idleUntil(() -> ModuleDao_.getInstance_(app).queryForIdentifier(TODO) != null));
        id = call("MideaCommon", "selectWidget", "[false]");
        asked = shadowOf(screen).getNextStartedActivityForResult();
        ModuleChooserActivity chooser = screens.open(asked.intent);
        ListView categories = (ListView) chooser.findViewById(R.id.listView);
        assertTrue(screens.idleUntil(() -> categories.getAdapter().getCount() > 0));
        categories.performItemClick(null, position(categories, "office"), 0);
        // Choosing a category swaps a new list view into R.id.listView, which is detected as a
        // view different from the categories list.
        assertTrue(screens.idleUntil(() -> chooser.findViewById(R.id.listView) != categories));
        ListView modules = (ListView) chooser.findViewById(R.id.listView);
        assertTrue(screens.idleUntil(() -> modules.getAdapter().getCount() > 0));
        int p = position(modules, TODO);
        // A row view built from the adapter is passed with the module click, unlike the category
        // click.
        modules.performItemClick(modules.getAdapter().getView(p, null, modules), p, p);
        shadowOf(screen).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String chosen = answer(id);
        assertTrue(chosen, chosen.startsWith("S01") && chosen.contains("\"identifier\":\"" + TODO + "\""));

        answer(call("MideaCommon", "exit", "[]"));
        // exit finishes the module screen.
        assertTrue(screen.isFinishing());
    }

    /** Position of the category (by id) or module (by identifier) in the chooser's list. */
    private static int position(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (id.equals(item instanceof CategoryInfo ? ((CategoryInfo) item).getId() : ((ModuleInfo) item).getIdentifier())) {
                return i;
            }
        }
        throw new AssertionError(id + " not listed");
    }

    @Test
    public void saleReadsFilesAsBase64AndOpensFeedback() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // Four bytes are written to a cache file; the reply must hold them as one NO_WRAP Base64
        // string inside {"base64":[...]}.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        String read = answer(call("MideaSale", "getBase64s", "[\"" + photo.getAbsolutePath() + "\"]"));
        assertTrue(read, read.contains("{\"base64\":[\"" + Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.NO_WRAP) + "\"]}"));

        call("MideaSale", "showFeedback", "[]");
        assertEquals(FeedbackActiviy_.class.getName(), screens.resolve(screens.nextStarted()).getComponent().getClassName());
    }
}

package com.branoro.map.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.map.activity.ModuleWebActivity_;
import com.branoro.map.activity.StartScreens;
import com.branoro.map.bean.SnBean;
import com.branoro.map.bean.SnBean_;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.map.rest.SnRestClient;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.MideaCordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The MideaSale plug-in called by a sales web module open in the Cordova screen, over the page's
 * bridge (config.xml's service): snDecode reads the SSID and SN of QR codes; scanWifi asks the SN
 * server stand-in and opens the SN screen or answers the server's message (or, with the server
 * unreachable, an error).
 */
@RunWith(RobolectricTestRunner.class)
public class MideaSalePluginTest {

    private static final String ID = "com.branoro.sale";

    private StartScreens screens;
    private MapApplication app;
    private CordovaBridge bridge;
    private int secret;
    private int calls;
    private SnRestClient sn;

    @Before
    public void openSalesPage() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("alice", "alice123");
        ModuleWebActivity_ page = screens.openWebModule(ID, "sales");
        Field appView = MideaCordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        Field engineBridge = SystemWebViewEngine.class.getDeclaredField("bridge");
        engineBridge.setAccessible(true);
        bridge = (CordovaBridge) engineBridge.get(((CordovaWebView) appView.get(page)).getEngine());
        secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///", "", "gap_init:0"));
        Field client = SnBean.class.getDeclaredField("snRestClient");
        client.setAccessible(true);
        sn = (SnRestClient) client.get(SnBean_.getInstance_(app));
        sn.setRootUrl(app.getRestClient().getRootUrl() + "/sn");
    }

    @After
    public void stop() {
        screens.stop();
    }

    /**
     * Calls the plug-in as the page's cordova.exec does over the bridge, and polls the bridge for
     * the answer: "S" or "F", then the encoded message.
     */
    private String call(String action, Object... args) throws Exception {
        String id = "MideaSale" + (++calls);
        StringBuilder out = new StringBuilder(Objects.toString(bridge.jsExec(secret, "MideaSale", action, id, new JSONArray(Arrays.asList(args)).toString()), ""));
        assertTrue("answered", screens.idleUntil(() -> out.append(Objects.toString(bridge.jsRetrieveJsMessages(secret, false), "")).indexOf(" " + id + " ") > 0));
        int at = out.indexOf(" " + id + " ");
        return out.charAt(out.lastIndexOf(" ", at - 1) + 1) + out.substring(at + id.length() + 2);
    }

    @Test
    public void snDecodeGivesSsidAndSn() throws Exception {
        JSONObject json = new JSONObject(call("snDecode", "http://qr.example/?cd=0000a1b2c3d4e5f6g7h8j9&SSID=midea_ac_00A1").substring(1));
        assertEquals("midea_ac_00A1", json.getString("ssid"));
        assertEquals("0000A1B2C3D4E5F6G7H8J9", json.getString("sn"));

        // An encrypted SN can't be decoded without the key: an empty SN, the SSID from the code's end.
        String encrypted = call("snDecode", "http://qr.example/?cd=0123456789012345678901234567890123456789");
        assertEquals('S', encrypted.charAt(0));
        json = new JSONObject(encrypted.substring(1));
        assertEquals("midea_ac_6789", json.getString("ssid"));
        assertEquals("", json.getString("sn"));
    }

    @Test
    public void scanWifiOpensTheSnScreenOrAnswersTheServersMessage() throws Exception {
        assertEquals('S', call("scanWifi", "0000A1B2C3D4E5F6G7H8J9", true, "e1").charAt(0));
        Intent started = screens.nextStarted();
        assertEquals(MapIntentBuilder.buildWifiap("x").getAction(), started.getAction());
        assertEquals("0000A1B2C3D4E5F6G7H8J9", started.getStringExtra(MapIntentBuilder.EXTRA_SALE_SN));
        call("scanWifi", "0000A1B2C3D4E5F6G7H8J9K0L1M2N3P4", false, "e1");
        assertEquals(MapIntentBuilder.buildStampWifiap("x").getAction(), screens.nextStarted().getAction());

        assertEquals("FsThis SN may not be written", call("scanWifi", "9999A1B2C3D4E5F6G7H8J9", true, "e1"));

        sn.setRootUrl("http://127.0.0.1:1/sn");
        assertEquals('F', call("scanWifi", "0000A1B2C3D4E5F6G7H8J9", true, "e1").charAt(0));
    }
}

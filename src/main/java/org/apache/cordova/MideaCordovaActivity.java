/*
 * Runs a Cordova web view inside one of the app's activities. onCreate reads config.xml into
 * preferences, launch URL and plug-in entries and builds the CordovaInterfaceImpl; init, called by
 * the subclass or lazily by loadUrl, builds the web view and its plug-ins. The life-cycle
 * overrides then pass each activity event to the web view once it exists, and activity results,
 * permission results and saved state to the interface.
 */
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.activity.BaseActivity;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's Cordova screen: CordovaActivity's life cycle (config.xml, the web view with its plug-ins,
 * activity results and permissions handed to the plug-ins) on the app's BaseActivity, so that a web
 * screen has the custom action bar, the settings and the EventBus registration of the other screens.
 * init() makes the web view without making it the content: the subclass puts appView.getView()
 * into its own layout.
 */
public class MideaCordovaActivity extends BaseActivity {
    public static String TAG = "MideaCordovaActivity";

    protected CordovaWebView appView;
    protected boolean keepRunning = true;
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        // Extras of the launching intent are given to the preferences as well, so a caller can set
        // them per launch.
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        // The static Config.parser shares this parse with code that reads Config rather than the
        // activity.
        Config.parser = parser;
        LOG.setLogLevel(preferences.getString("loglevel", "ERROR"));
        // Preferences exist before the base onCreate runs; the interface is made after it.
        super.onCreate(savedInstanceState);
        cordovaInterface = new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                if ("exit".equals(id)) {
                    finish();
                }
                return null;
            }
        };
        if (savedInstanceState != null) {
            // Brings back what onSaveInstanceState stored in the interface when the activity is
            // recreated.
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    protected void init() {
        // The engine is chosen from the preferences; each call makes a new web view, and loadUrl
        // calls this only while appView is null.
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, preferences));
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Hands the plug-in manager to the interface, which routes results to plug-ins through it.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        // KeepRunning is read on each load; it decides whether the web view keeps running while
        // the activity is paused.
        keepRunning = preferences.getBoolean("KeepRunning", true);
        appView.loadUrlIntoView(url, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each life-cycle hook checks appView because before init there is no web view to tell.
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(keepRunning);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            // The web view also keeps running while a plug-in waits for an activity result.
            appView.handlePause(keepRunning || cordovaInterface.activityResultCallback != null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    public void onDestroy() {
        // The base class tears down first, then the web view.
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The request code is recorded before the launch so onActivityResult can match the result
        // to the waiting plug-in.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            // A permission result that fails as JSON is only logged; nothing else handles it here.
            LOG.d(TAG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The interface's state goes into the bundle before the base class saves its own.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}

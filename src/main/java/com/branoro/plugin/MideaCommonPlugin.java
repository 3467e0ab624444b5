/*
 * Cordova plugin that answers the page's calls by action name. execute handles extras, shake, the
 * unread count and two screens opened for a result; any other action goes through toScreen to the
 * screen's MideaCommonListener. An action nobody handles returns false, which Cordova turns into
 * an error for the page. The two result screens share mCallbackContext: startForResult stores the
 * page's callback, and onActivityResult answers it once and then clears it, so only one such
 * request can be pending at a time.
 */
package com.branoro.plugin;

import android.app.Activity;
import android.content.Intent;

import com.branoro.bean.PluginBean;
import com.branoro.bean.PluginBean_;
import com.branoro.database.MessageDao_;
import com.branoro.helper.IntentBuilder;
import com.google.gson.Gson;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's "MideaCommon" service: the screen's own actions (PluginBean's MideaCommonListener),
 * the extras handed to the module, shake, choosing modules, the gesture-lock check and the
 * module's unread messages.
 */
public class MideaCommonPlugin extends CordovaPlugin {
    /**
     * Request codes that tell onActivityResult which screen returned: the module chooser or the
     * unlock screen.
     */
    private static final int FLAG_WIDGET = 1;
    private static final int FLAG_AUTH = 2;
    /**
     * Set by startForResult and cleared by onActivityResult; a second request made before the
     * first returns overwrites it.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        PluginBean pluginBean = PluginBean_.getInstance_(activity);
        // May be null when no screen has registered a listener; the actions handled before the
        // toScreen branch don't need it.
        MideaCommonListener listener = pluginBean.getMideaCommonListener();

        if (action.equals("getExtra")) {
            callbackContext.success(pluginBean.getExtra(activity, args));
        } else if (action.equals("shakeStart")) {
            // Each shake answers the same call again.
            pluginBean.shakeStart(activity, new PluginBean.ShakeCallBack() {
                @Override
                public void OnShake() {
                    PluginResult result = new PluginResult(PluginResult.Status.OK);
                    // Without keepCallback, Cordova would release the page's callback after the
                    // first OK and later shakes could not reach it.
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        } else if (action.equals("shakeStop")) {
            pluginBean.shakeStop();
            callbackContext.success();
        } else if (action.equals("selectWidget")) {
            // args: choose several (checkboxes, answers "wids") or one (answers "widgetInfo"),
            // then the identifiers already chosen.
            ArrayList<String> wids = new ArrayList<String>();
            // optJSONArray yields null when the second argument is missing or is not an array; the
            // loop condition then leaves wids empty.
            JSONArray chosen = args.optJSONArray(1);
            for (int i = 0; chosen != null && i < chosen.length(); i++) {
                wids.add(chosen.getString(i));
            }
            // optBoolean(0) is false when the flag is absent, so a missing flag selects single
            // choice.
            startForResult(IntentBuilder.buildModuleChooser(args.optBoolean(0), wids), FLAG_WIDGET, callbackContext);
        } else if (action.equals("authPassword")) {
            startForResult(IntentBuilder.buildUnlock().putExtra("EXTRA_FROM_COMMON_PLUGING", true), FLAG_AUTH, callbackContext);
        } else if (action.equals("getMessageUnread")) {
            try {
                // The DAO's count comes back as a long and is narrowed to int for the callback.
                callbackContext.success((int) MessageDao_.getInstance_(activity).queryUnreadForApp(args.optString(0)));
            } catch (SQLException e) {
                callbackContext.error(e.getMessage());
            }
        } else if (listener != null && toScreen(listener, action, args)) {
            callbackContext.success();
        } else {
            return false;
        }
        return true;
    }

    /** The actions the screen itself carries out; false for any other. */
    private boolean toScreen(MideaCommonListener listener, String action, JSONArray args) throws JSONException {
        if (action.equals("showMenu")) {
            listener.showMenu();
        } else if (action.equals("showTitle")) {
            listener.showTitle();
        } else if (action.equals("hideTitle")) {
            listener.hideTitle();
        } else if (action.equals("goBack")) {
            listener.goBack();
        } else if (action.equals("logout")) {
            listener.logout();
        } else if (action.equals("showFloat")) {
            listener.showFloat();
        } else if (action.equals("hideFloat")) {
            listener.hideFloat();
        } else if (action.equals("umengEvent")) {
            // args: the event's attributes as an object, then the value (time open).
            HashMap<String, String> eventInfo = new HashMap<String, String>();
            JSONObject info = args.optJSONObject(0);
            for (Iterator<String> keys = info == null ? null : info.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                eventInfo.put(key, info.getString(key));
            }
            listener.umengEvent(eventInfo, args.optInt(1));
        } else if (action.equals("h5LoginCallBack")) {
            listener.h5LoginCallBack(args.optString(0));
        } else if (action.equals("endActivity")) {
            listener.endActivity();
        } else if (action.equals("exit")) {
            listener.exit();
        } else {
            return false;
        }
        return true;
    }

    private void startForResult(Intent intent, int requestCode, CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
        cordova.startActivityForResult(this, intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result that arrives with no pending callback is dropped.
        if (mCallbackContext == null) {
            return;
        }
        // A cancelled screen, or one that returns no intent, answers the page with an error.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            mCallbackContext.error("");
        } else if (requestCode == FLAG_WIDGET) {
            // Single choice returns the module object under widgetInfo, which Gson serialises and
            // JSONObject parses back; when that extra is absent, the multi-choice identifiers
            // under wids are sent as an array instead.
            Serializable module = intent.getSerializableExtra("widgetInfo");
            try {
                if (module != null) {
                    mCallbackContext.success(new JSONObject(new Gson().toJson(module)));
                } else {
                    mCallbackContext.success(new JSONArray(Arrays.asList(intent.getStringArrayExtra("wids"))));
                }
            } catch (JSONException e) {
                mCallbackContext.error(e.getMessage());
            }
        } else if (requestCode == FLAG_AUTH) {
            mCallbackContext.success(intent.getStringExtra("lock"));
        }
        // Cleared after every result, including one with an unknown request code, so no later
        // result can answer the same call.
        mCallbackContext = null;
    }
}

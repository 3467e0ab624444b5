/*
 * Cordova plugin that opens a barcode capture screen for the "scan" action and sends the decoded
 * text and format back to the page. execute stores the callback in mCallbackContext, and
 * onActivityResult later reads it, so only the most recent scan request gets an answer.
 */
package com.branoro.plugin;

import android.app.Activity;
import android.content.Intent;

import com.branoro.core.R;
import com.branoro.helper.IntentBuilder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaBarcodePlugin extends CordovaPlugin {
    public static final int FLAG_SCAN = 1;
    /**
     * Shared between execute and onActivityResult; a new scan request overwrites it before an
     * earlier result arrives.
     */
    CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = true;
        mCallbackContext = callbackContext;

        if (action.equals("scan")) {
            final Intent intent = IntentBuilder.buildCapture();
            intent.putExtra("from","1");
            cordova.startActivityForResult(this, intent, FLAG_SCAN);
        } else {
            flag = false;
        }

        // Returning false tells Cordova the action is unknown.
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any outcome other than an OK result for FLAG_SCAN, such as a cancelled capture, is
        // reported as the localized failure text.
        if (requestCode == FLAG_SCAN && resultCode == Activity.RESULT_OK) {
            String resultText = intent.getStringExtra("SCAN_RESULT");
            String resultType = intent.getStringExtra("SCAN_RESULT_FORMAT");
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("text",resultText);
                json.put("format",resultType);
                if (mCallbackContext != null) {
                    mCallbackContext.success(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mCallbackContext != null) {
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_barcode_fail));
            }
        }
    }
}

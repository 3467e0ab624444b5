/*
 * Cordova plugin with two actions. getBase64s reads each file path in the argument array through
 * PicBase64.readFile and returns the results as an array under the key base64. showFeedback starts
 * the activity registered for the package name plus .FeedbackActiviy.
 */
package com.branoro.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.common.config.URL;
import com.branoro.tool.PicBase64;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaSalePlugin extends CordovaPlugin {
    CallbackContext mCallbackContext;
    Context mContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = true;

        // Without a callback or an action nothing can be answered, so the call is refused as
        // unknown.
        if (callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }

        mCallbackContext = callbackContext;
        mContext = cordova.getActivity().getBaseContext();

        if (action.equals("getBase64s")) {
            if (args != null) {
                JSONObject data = new JSONObject();
                try {
                    // An IOException from any one file ends the whole batch and sends its message
                    // as the error.
                    data.put("base64", getBase64s(args));
                    callbackContext.success(data);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        } else if (action.equals("showFeedback")) {
            // An activity must declare this exact action string, spelling included, for the intent
            // to resolve.
            Intent intent = new Intent(URL.APP_PACKAGENAME + ".FeedbackActiviy");
            cordova.getActivity().startActivity(intent);
        } else {
            flag = false;
        }

        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    private JSONArray getBase64s(JSONArray args) throws IOException {
        int count = args.length();
        JSONArray result = new JSONArray();
        // Output element i comes from input path i, so results keep the order of the given paths.
        for (int i = 0; i < count; i++) {
            String filePath = args.optString(i);
            result.put(PicBase64.readFile(cordova.getActivity(), filePath));
        }

        return result;
    }
}

/*
 * Opens a PDF viewer for the "showPdf" action and passes every other action to the parent plugin.
 * The page sends an array of objects, and each object's url field is gathered into a list for
 * PdfDisplayActivity_. A failure while reading the array sends an error object back and starts
 * nothing.
 */
package com.branoro.map.plugin;

import com.branoro.common.log.FxLog;
import com.branoro.map.activity.PdfDisplayActivity_;
import com.branoro.plugin.MideaUserPlugin;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfPlugin extends MideaUserPlugin {
    CallbackContext         mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored on every call, including actions passed to the parent.
        mCallbackContext = callbackContext;
        boolean flag;
        if (action.equals("showPdf")) {
            ArrayList<String> pdfUrls = null;
            
            if (args != null) {
                try {
                    pdfUrls = new ArrayList<>(args.length());
                    for (int i = 0; i < args.length(); i++) {
                        // getJSONObject throws when an element is not an object, which sends the
                        // error below; optString gives "" when an object has no url.
                        JSONObject jsonObject = args.getJSONObject(i);
                        String pdfurl = jsonObject.optString("url");
                        pdfUrls.add(pdfurl);
                    }
                }catch (Exception e) {
                    FxLog.e(e.getMessage());
                    JSONObject callbackJSONObject = new JSONObject();
                    callbackJSONObject.put("result", false);
                    callbackJSONObject.put("msg", e);
                    callbackContext.error(callbackJSONObject);
                    // Reset so that no viewer starts after the error has been reported.
                    pdfUrls = null;
                }
            }
            // Also null when args is null, in which case nothing starts and no callback is sent,
            // though the action still counts as handled.
            if (pdfUrls != null) {
                PdfDisplayActivity_.intent(cordova.getActivity()).pdfs(pdfUrls).start();
            }
            
            flag = true;
        } else {
            flag = super.execute(action, args, callbackContext);
        }
        return flag;
    }
}

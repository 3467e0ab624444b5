/*
 * Serves page calls for after-sale device tasks through Cordova's execute, choosing the work by
 * its action name. snDecode pulls the SSID and serial from a scanned code string, decrypts
 * 40-character serials, and answers at once. scanWifi checks the serial against the server on a
 * worker thread and, on success, opens one of two Wi-Fi setup screens on the main thread.
 * getBase64s reads each given image path into a Base64 string, and showFeedback opens the feedback
 * screen. The callback, application and context fields are replaced on every call.
 */
package com.branoro.map.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.MapApplication;
import com.branoro.common.config.URL;
import com.branoro.map.bean.SnBean_;
import com.branoro.map.decoder.DecryptionCode;
import com.branoro.map.decoder.SNCDecryptor;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.map.rest.SnRequestResult;
import com.branoro.tool.PicBase64;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售后插件
 */
public class MideaSalePlugin extends CordovaPlugin {
    CallbackContext                         mCallbackContext;
    MapApplication                          application;
    Context                                 mContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false when the callback is null, the action is empty or the action is unknown;
        // Cordova treats false as an unsupported action.
        boolean flag = false;
        if (callbackContext != null && !TextUtils.isEmpty(action)) {
            application = (MapApplication) cordova.getActivity().getApplicationContext();
            mCallbackContext = callbackContext;
            mContext = cordova.getActivity().getBaseContext();
            if (action.equals("snDecode")) {
                if (args != null) {
                    // optString gives an empty string when the first argument is missing, which
                    // isQRCodeValid rejects, so the answer is then ssid "" and sn "".
                    String QRCode = args.optString(0);
                    // 默认从这个字符串解密出SN和SSID
                    String ssid = "";
                    String sn = QRCode;
                    // Example: a 22-character plain code has no cd= match, so sn is the whole
                    // string and ssid is the fixed prefix plus its last four characters; with 22
                    // characters it is not decrypted.
                    if (isQRCodeValid(QRCode)) {
                        ssid = getSsidFromQRCode(QRCode);
                        sn = getSnFromQRCode(QRCode);
                        // Only a 40-character serial is passed to SNCDecryptor, and the value it
                        // returns replaces sn.
                        if (sn.length() == 40) {// 40位的是加密SN，需解密
                            SNCDecryptor sncDecryptor = new SNCDecryptor();
                            DecryptionCode decryptionCode = sncDecryptor.Decode(sn, true);
                            sn = decryptionCode.getValue();// 算出的SN才作为需要的sn
                        }
                    }
                    JSONObject json = new JSONObject();
                    json.put("ssid", ssid);
                    // Upper-cased so the page gets one case whichever path produced sn.
                    json.put("sn", sn.toUpperCase());

                    callbackContext.success(json);
                } else {
                    callbackContext.error("");
                }
                flag = true;
            } else if (action.equals("scanWifi")) {//sn扫码
                if (args != null) {
                    String sn = args.optString(0);
                    // 为空时使用默认值
                    String employeeId = !TextUtils.isEmpty(args.optString(2)) ? args.optString(2) : "123456";
                    // optBoolean gives false when argument 1 is missing, which selects the
                    // wireless-module setup screen in buildWifiAp.
                    boolean hasWifi = args.optBoolean(1);
                    // Returns at once; the answer comes later through the callback captured inside
                    // checkSn.
                    checkSn(sn, employeeId, hasWifi);
                    
                } else {
                    mCallbackContext.error("缺少必要参数");
                }
                flag = true;
            } else if (action.equals("getBase64s")) {//base64处理
                if (args != null) {
                    JSONObject json = new JSONObject();
                    try {
                        // Any IOException while reading a path stops the whole batch, and only its
                        // message is sent back.
                        JSONArray base64s = getBase64s(args);
                        json.put("base64", base64s);
                        callbackContext.success(json);
                    } catch (IOException e) {
                        callbackContext.error(e.getMessage());
                        e.printStackTrace();
                    }
                }
                flag = true;
            }else if (action.equals("showFeedback")) {//反馈
                // The screen is found by an action string built from the app package name, not by
                // a class reference.
                Intent intent = new Intent(URL.APP_PACKAGENAME + ".FeedbackActiviy");
                cordova.getActivity().startActivity(intent);
                flag = true;
            }
            
        }
        return flag;
    }
    
    public void checkSn(final String sn,final String employeeId, final boolean hasWifi) {
        // The answer goes to this call's page callback, even when another call comes meanwhile.
        final CallbackContext callbackContext = mCallbackContext;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // A network-bound call, which is why it runs on this new thread rather than the
                // caller's.
                final SnRequestResult snRequestResult = SnBean_.getInstance_(cordova.getActivity()).checkSn(sn, employeeId);
                // Only a result code equal to "1" counts as success; a null result or any other
                // code goes to the error branch.
                if(snRequestResult != null && "1".equals(snRequestResult.getResult())){
                    buildWifiAp(sn, hasWifi);
                    callbackContext.success();
                }else{
                    Handler mainHandler = new Handler(Looper.getMainLooper()); 
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // A null result sends an empty message; otherwise the server's message
                            // is passed to the page.
                            callbackContext.error(snRequestResult == null ? "" : snRequestResult.getMsg());
                        }
                    });
                }
                
            }
        }).start();
    }
    
    public void buildWifiAp(final String sn,final boolean hasWifi){
       // Posted to the main looper because it is called from checkSn's worker thread and starts an
       // activity.
       Handler mainHandler = new Handler(Looper.getMainLooper()); 
       mainHandler.post(new Runnable() { 
          @Override 
          public void run() {
              Intent intent;
              // true opens the Wi-Fi setup screen, false the wireless-module one; both carry the
              // serial under the same extra key.
              if (hasWifi) {
                  intent = MapIntentBuilder.buildWifiap(sn);
              } else {
                  intent = MapIntentBuilder.buildStampWifiap(sn);
              }
              cordova.getActivity().startActivity(intent);
          } 
       });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * 验证二维码字符串格式是否有效
     */
    private boolean isQRCodeValid(String QRCode) {
        boolean isQRCodeValid = true;
        if (!TextUtils.isEmpty(QRCode)) {
            if (QRCode.indexOf("http://") >= 0) {
                if (QRCode.indexOf("cd=") >= 0 || QRCode.indexOf("id=info") >= 0) {
                    isQRCodeValid = true;
                } else {
                    isQRCodeValid = false;
                }
            } else {
                if (QRCode.length() != 22) {
                    isQRCodeValid = false;
                }
            }
        } else {
            isQRCodeValid = false;
        }

        return isQRCodeValid;
    }

    /**
     * 从二维码字符串截取 SSID
     * 
     * @param QRCode
     * @return SSID
     */
    private String getSsidFromQRCode(String QRCode) {
        String SSID = "";

        // Case-insensitive, and the value stops at the next & or ?; example: a query holding
        // ssid=net1&cd=AB gives net1.
        Pattern pattern    = Pattern.compile("SSID=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher    = pattern.matcher(QRCode);
        if (matcher.find()) {
            /* 匹配是SSID */
            SSID = matcher.group(1);
        } else {
            // Every valid code has at least seven characters, so taking the last four cannot go
            // out of range.
            SSID = String.format("midea_ac_%1$s", QRCode.substring(QRCode.length() - 4));
        }
        return SSID;
    }

    /**
     * 从二维码字符串截取 SN
     * 
     * @param QRCode
     * @return SN
     */
    private String getSnFromQRCode(String QRCode) {
        String sn = "";

        // Takes the first cd= value up to & or ?; with no match, id=info codes use their last 22
        // characters and any other code is used whole.
        Pattern pattern = Pattern.compile("cd=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(QRCode);
        if (matcher.find()) {
            /* 匹配是SN */
            sn = matcher.group(1);
        } else {
            if (QRCode.indexOf("id=info") >= 0) {
                sn = QRCode.substring(QRCode.length() - 22);
            } else {
                sn = QRCode;
            }
        }
        return sn;
    }
    
    /**
     * 将图片转为Base64字符串
     */
    private JSONArray getBase64s(JSONArray args) throws IOException{
        int arrayLength = args.length();
        JSONArray base64s = new JSONArray();
        for(int i=0 ;i < arrayLength; i++){
            String uriPath = args.optString(i);
            // Output order matches input order; a missing entry reads as an empty path.
            base64s.put(PicBase64.readFile(cordova.getActivity(), uriPath));
        }
        return base64s;
    }
    
}

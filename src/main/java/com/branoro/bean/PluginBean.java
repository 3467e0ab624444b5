/*
 * Singleton that holds values handed to plugin pages, plus a shake listener with sound. One JSON
 * object of extras is the shared state. getUrlExtras, createExtra, the map form of getExtra,
 * setExtras and setExtrasStr can each replace it. getExtra wraps it into a reply keyed by the
 * widget id taken from the request arguments. shakeStart drops any earlier listener and creates a
 * sound player and a ShakeDetector; each accepted shake plays the sound and fires the callback,
 * and shakeStop tears both down. The remaining fields are plain getters and setters.
 */
package com.branoro.bean;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.common.log.FxLog;
import com.branoro.core.R;
import com.branoro.plugin.MideaCommonListener;
import com.branoro.widget.ShakeDetector;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class PluginBean extends BaseBean {
    /**
     * Holds whatever the most recent setter stored; null until one of them has run.
     */
    private JSONObject mExtras; // 外部传入的额外参数
    private ShakeDetector mShakeDetector;
    private MediaPlayer mShakePlayer;
    /**
     * Time in milliseconds of the last accepted shake, compared against the 1500 ms gap; null
     * before the first one.
     */
    private Long mShakeStart;
    private Map<String, String> mUserMap;
    private String mServiceName;

    private MideaCommonListener mideaCommonListener;
    private String openIdentifier;
    public interface ShakeCallBack {
        void OnShake();
    }

    @Override
    @AfterInject
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * 解析 url 的额外参数
     * @param url
     */
    public JSONObject getUrlExtras(String url) {
        // Replaces the shared extras even when the URL has no query part, leaving an empty object
        // in that case.
        mExtras = new JSONObject(getQueryParam(url));
        return mExtras;
    }

    public JSONObject createExtra(Map<String, String> map) {
        mExtras = new JSONObject(map);
        return mExtras;
    }

    /**
     * 通过URL获取所有参数
     *
     * @param URL
     */
    private static Map<String, String> getQueryParam(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = truncateUrlPage(URL);
        if (TextUtils.isEmpty(strUrlParam)) {
            return mapRequest;
        }

        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");

            // 解析出键值

            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                // Empty pieces, as from "&&" or a trailing "&", split to a single empty string and
                // are skipped.
                if (!"".equals(arrSplitEqual[0])) {
                    // 只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * 去掉URL中的路径，留下请求参数部分
     *
     * @param strURL
     * @return URL请求参数部分
     */
    private static String truncateUrlPage(String strURL) {
        // Returns the text after the first "?", up to any second "?". It returns null when there
        // is no "?" or the trimmed URL is at most one character long. getQueryParam turns that
        // null into an empty map.
        String strAllParam = null;
        String[] arrSplit;

        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");

        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }

    /**
     * 创建参数
     * @param context
     * @param args
     * @param map
     * @throws JSONException
     */
    public JSONObject getExtra(Context context, JSONArray args, Map<String, String> map) throws JSONException {
        // Overwrites the shared extras with the map before building the reply, so later calls
        // without a map still return these values.
        mExtras = new JSONObject(map);

        return getExtra(context, args);
    }

    /**
     * Success needs a non-empty first argument and non-null extras. The reply then carries result
     * true, a localized message, the widget id and the extras object itself. Otherwise result is
     * false and widgetId is what was read, which is empty when args is null or has no first item.
     * Example: args ["w1"] with extras present gives result true and widgetId "w1".
     */
    public JSONObject getExtra(Context context, JSONArray args) throws JSONException {
        String widgetId = "";
        JSONObject result = new JSONObject();
        if (null != args) {
            widgetId = args.optString(0);
            if (!TextUtils.isEmpty(widgetId)
                    && null != mExtras) {
                result.put("result", true);
                result.put("msg", context.getString(R.string.tips_plugin_get_extra_success));
                result.put("widgetId", widgetId);
                result.put("extra", mExtras);
                return result;
            }
        }
        result.put("result", false);
        result.put("msg", context.getString(R.string.tips_plugin_get_extra_failed));
        result.put("widgetId", widgetId);
        return result;
    }

    /**
     * 设置额外的参数
     * @param extras
     */
    public void setExtras(JSONObject extras) {
        mExtras = extras;
    }

    /**
     * 设置额外的参数
     * @param extrasStr
     */
    public void setExtrasStr(String extrasStr) {
        // An empty string leaves the current extras untouched. So does text that fails to parse,
        // after its stack trace is printed.
        if (!TextUtils.isEmpty(extrasStr)) {
            try {
                mExtras = new JSONObject(extrasStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始监听摇一摇
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void shakeStart(final Activity activity, final ShakeCallBack callBack) {
        // Stopping first releases any earlier detector and player, so the fields hold at most one
        // of each.
        shakeStop();
        float volume = getMaxVolume();
        // The listener works with this local reference; mShakePlayer keeps the same object only so
        // that releaseShake can free it.
        final MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.shake_sound_male);
        mShakePlayer = mediaPlayer;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        mShakeDetector = new ShakeDetector(activity);
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void OnShake() {
                try {
                    // Shakes are ignored while the sound is still playing.
                    if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                        return;
                    }
                    // A missing or finishing activity tears everything down instead of reacting to
                    // the shake.
                    if (null == activity || activity.isFinishing()) {
                        if (null != mediaPlayer) {
                            mediaPlayer.release();
                        }
                        releaseShake();
                        return;
                    }
                    // A null detector means shakeStop ran in between, so a late event is dropped.
                    if (null != mShakeDetector) {
                        // Debounce against the last accepted shake: with shakes at 0, 1000 and
                        // 1600 ms, the first and third are accepted. 1000 is under the 1500 ms
                        // gap, and 1600 is not.
                        if (mShakeStart == null || System.currentTimeMillis() - mShakeStart >= 1500L) {
                            mShakeStart = System.currentTimeMillis();
                            FxLog.d("shake success, play sound, callback");
                            if (null != mediaPlayer) {
                                mediaPlayer.start();
                            }
                            if (null != callBack) {
                                callBack.OnShake();
                            }
                        }
                    }
                } catch (Exception e) {
                    FxLog.e(e.getMessage());
                }
            }
        });
        mShakeDetector.start();
    }

    /**
     * 停止监听摇一摇
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void shakeStop() {
        releaseShake();
    }

    /**
     * 获取系统媒体最大音量
     */
    private float getMaxVolume() {
        // Returns the highest volume index of the music stream, widened to float.
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 释放摇一摇声音组件的资源
     */
    private void releaseShake() {
        // Each part is set to null after it is released, so a second call does nothing.
        if (null != mShakeDetector) {
            mShakeDetector.stop();
            mShakeDetector.destroy();
            mShakeDetector = null;
        }
        if (null != mShakePlayer) {
            mShakePlayer.release();
            mShakePlayer = null;
        }
    }

    public Map<String, String> getUserMap() {
        return mUserMap;
    }

    public void setUserMap(Map<String, String> userMap) {
        mUserMap = userMap;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public MideaCommonListener getMideaCommonListener() {
        return mideaCommonListener;
    }

    public void setMideaCommonListener(MideaCommonListener mideaCommonListener) {
        this.mideaCommonListener = mideaCommonListener;
    }

    public String getOpenIdentifier() {
        return openIdentifier;
    }

    public void setOpenIdentifier(String openIdentifier) {
        this.openIdentifier = openIdentifier;
    }
}

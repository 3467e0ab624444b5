// Stand-in for the JPush push SDK's JPushInterface (the SDK is not served by any public registry).
// It keeps the push state (stopped, alias, tags) in the app's preferences and answers
// setAliasAndTags on the main thread. A push reaches the app as the SDK delivers it: a broadcast
// of ACTION_MESSAGE_RECEIVED with the payload in EXTRA_MESSAGE, which a run or test sends.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** setAliasAndTags answers this when push is stopped. */
    public static final int ERROR_PUSH_STOPPED = 6001;

    /** setAliasAndTags answers this for an alias or tag that filterValidTags would not keep. */
    public static final int ERROR_INVALID = 6002;

    private static final String PREFS = "jpush_stub";

    private static final int MAX_LENGTH = 40;

    private static final Pattern VALID = Pattern.compile("[\\w@!#$&*+=.|]+");

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("init", true).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /**
     * Keeps, in their order, the tags the push service accepts: 1 to 40 letters, digits and
     * _@!#$&*+=.|
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        if (tags != null) {
            for (String tag : tags) {
                if (isValid(tag)) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    /**
     * Registers the alias and tags of this device and answers the callback on the main thread.
     * A null alias or tags leaves that part as it is.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        int code = 0;
        if (isPushStopped(context)) {
            code = ERROR_PUSH_STOPPED;
        } else if ((alias != null && alias.length() > 0 && !isValid(alias))
                || (tags != null && filterValidTags(tags).size() != tags.size())) {
            code = ERROR_INVALID;
        } else {
            SharedPreferences.Editor editor = prefs(context).edit();
            if (alias != null) {
                editor.putString("alias", alias);
            }
            if (tags != null) {
                editor.putStringSet("tags", new LinkedHashSet<String>(tags));
            }
            editor.apply();
        }
        if (callback != null) {
            final int result = code;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(result, alias, tags);
                }
            });
        }
    }

    private static boolean isValid(String value) {
        return !TextUtils.isEmpty(value) && value.length() <= MAX_LENGTH && VALID.matcher(value).matches();
    }
}

/*
 * Receives JPush payloads, stores each one as a MessageInfo, shows a system notification for it
 * and posts a PushMessageChangeEvent so listeners can refresh. The same singleton also follows the
 * user session: afterInject registers it on the EventBus, a successful login resumes push and
 * sends the user's alias and tags to JPush, and a successful logout stops push. init starts the
 * JPush SDK. For an APP message, the notification title comes from the module matched by
 * identifier, and the tap target comes from createIntent.
 */
package com.branoro.map.bean;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.branoro.MapApplication;
import com.branoro.app.activity.MessageActivity_;
import com.branoro.bean.BaseBean;
import com.branoro.bean.PluginBean;
import com.branoro.bean.RyConfigBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.StringUtil;
import com.branoro.database.MessageDao;
import com.branoro.database.ModuleDao;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleInfo;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class JPushBean extends BaseBean implements TagAliasCallback {


    @RootContext
    Context context;

    @App
    MapApplication application;

    @Bean
    RyConfigBean configBean;

    @StringRes
    String base_appkey;

    @Bean
    MessageDao messageDao;

    @Bean
    ModuleDao moduleDao;

    @Bean
    PluginBean pluginBean;

    @AfterInject
    @Override
    protected void afterInject() {
        // Registering here lets the onEventMainThread methods below receive LoginEvent and
        // LogoutEvent; it runs once, when the singleton is built.
        EventBus.getDefault().register(this);
    }

    public void init()
    {
        JPushInterface.init(context);
    }

    /**
     * Parses one JSON message string; an empty string returns at once, and unparsable JSON or any
     * other exception ends handling with only a log line. Missing keys read as empty strings
     * through optString, so a message without "type" matches none of the branches below and keeps
     * its own title as the notice title.
     */
    public void handleMessage(Context context, String jpushMessage) {
        if (TextUtils.isEmpty(jpushMessage)) {
            return;
        }

        try {
            MessageInfo info = new MessageInfo();
            if (info != null) {
                JSONObject message = new JSONObject(jpushMessage);
                info.setTitle(message.optString("title"));
                info.setType(message.optString("type"));
                info.setContent(message.optString("content"));
                info.setExtrasString(message.optString("extras"));
                info.setIdentifier(message.optString("identifier"));
                info.setUser(application.getCurrentUser());
                String noticeTitle = info.getTitle();
                if (message.has("extras")) {
                    String extra = message.optString("extras");
                    info.setExtrasString(message.optString("extras"));
                    // The raw extras string is also handed to pluginBean, whether or not it is
                    // empty.
                    pluginBean.setExtrasStr(extra);
                    
                    if (!TextUtils.isEmpty(extra)) {
                        Gson gson = new Gson();

                        // extra_identifier_id 附加到 identifier 后，用于区分同一 identifier 下的不同单据
                        JsonObject exMap = gson.fromJson(extra, JsonObject.class);
                        JsonElement exId = exMap == null ? null : exMap.get("extra_identifier_id");
                        if (exId != null && exId.isJsonPrimitive() && !TextUtils.isEmpty(exId.getAsString())) {
                            // For example, identifier "abc" with extra_identifier_id "7" or 7 becomes
                            // "abc.7".
                            String identifier = info.getIdentifier() + "." + exId.getAsString();
                            info.setIdentifier(identifier);
                        }

                    }

                }

                // An APP message is kept only if it has an identifier and a ModuleInfo matches it;
                // otherwise the method returns before anything is stored, shown or posted. The
                // module's name then becomes the notice title.
                if (info.getType().equals(MessageDao.MessageType.APP.toString())) {
                    if (TextUtils.isEmpty(info.getIdentifier())) {
                        return;
                    }

                    ModuleInfo moduleInfo = moduleDao.queryForIdentifier(info.getIdentifier());

                    if (moduleInfo == null) {
                        return;
                    } else {
                        noticeTitle = moduleInfo.getName();
                    }
                } else if (info.getType().equals(MessageDao.MessageType.SYS.toString())) {
                    // SYS and WALLET messages take fixed titles from string resources; any other
                    // type keeps the message's own title.
                    noticeTitle = context.getString(R.string.messages_system_notice);
                } else if (info.getType().equals(
                        MessageDao.MessageType.WALLET.toString())) {
                    noticeTitle = context.getString(R.string.message);
                }
                // info gets the message DAO so its create() can write it; the notification and the
                // change event follow only after that call returns.
                info.setDao(messageDao.getDao());
                info.create();

                showNotifation(context, info, noticeTitle);

                EventBus.getDefault().post(new MdEvent.PushMessageChangeEvent());
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        }
    }

    /**
     * Builds and posts one notification whose title is the chosen notice title and whose text is
     * the message title, with default sound and auto-cancel on tap. Returns true only when notify
     * completes; any exception is swallowed and yields false.
     */
    private boolean showNotifation(Context context, MessageInfo message,
                                   String notifationTitle) {
        boolean result = false;
        try {

            Uri soundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);

            mBuilder.setContentTitle(notifationTitle);
            mBuilder.setContentText(message.getTitle());
            mBuilder.setSound(soundUri);
            // In this pattern the first value is the delay before vibrating, then on and off times
            // alternate: wait 500 ms, vibrate 500 ms, pause 500 ms.
            mBuilder.setVibrate(new long[]{500, 500, 500});
            mBuilder.setAutoCancel(true);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // APP messages open what createIntent gives; any other message, or an APP message
            // without one, opens the main screen with the "push" tag (a TaskStackBuilder without
            // an intent gives no PendingIntent).
            if (message.getType().equals(MessageDao.MessageType.APP.toString())) {
                Intent intent = createIntent(message);
                if (intent == null) {
                    stackBuilder.addNextIntent(IntentBuilder.buildMain("push"));

                } else {
                    stackBuilder.addNextIntent(intent);

                }

            }
            if (stackBuilder.getIntentCount() == 0) {
                stackBuilder.addNextIntent(IntentBuilder.buildMain("push"));
            }

            PendingIntent resultPendingIntent = stackBuilder
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Random random = new Random();
            // A random id normally stops a new notification from replacing an earlier one, because
            // notify replaces only a notification with the same id.
            int notificationId = random.nextInt();

            mNotificationManager.notify(notificationId, mBuilder.build());

            result = true;
        } catch (Exception e) {
        }

        return result;

    }

    /**
     * Callback for setAliasAndTags in handleJpush. Error code 0 means JPush accepted the alias and
     * tags; any other code is only logged and is not retried.
     */
    @Override
    public void gotResult(int errorCode, String alias, Set<String> tags) {
        FxLog.e("gotResult errorCode= " + errorCode);
        switch (errorCode) {
            case 0:
                FxLog.d("Set tag and alias success");

                break;

            default:
                FxLog.e("Failed with errorCode = " + errorCode);

        }
    }

    /**
     * Called after a successful login. It resumes push if a logout stopped it, then builds an
     * ordered, duplicate-free tag set and registers it with the uid as alias; the outcome arrives
     * in gotResult.
     */
    private void handleJpush() {

        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }

        Set<String> tags = new LinkedHashSet<String>();
        String uid = application.getUid();

        // The uid becomes a tag only when it is non-empty and StringUtil.isChinese returns false
        // for it, but it is still passed as the alias below.
        if (!TextUtils.isEmpty(uid) && !StringUtil.isChinese(uid)) {
            tags.add(uid);
        }
        tags.add("android");
        tags.add(base_appkey);

        // user_rolestag may hold several roles separated by commas; for example "a,b,a" adds "a"
        // and "b" once each, and any part for which isChinese is true is skipped.
        String rolesTag = configBean.getConfiguration().getString("user_rolestag");
        if (!TextUtils.isEmpty(rolesTag)) {
            if (rolesTag.contains(",")) {
                String[] strs = rolesTag.split(",");
                for (String str : strs) {
                    if (!StringUtil.isChinese(str)) {
                        tags.add(str);
                    }
                }
            } else {
                if (!StringUtil.isChinese(rolesTag)) {
                    tags.add(rolesTag);
                }

            }
        }

        // The set returned by filterValidTags replaces the one built above.
        tags = JPushInterface.filterValidTags(tags);
        JPushInterface.setAliasAndTags(context,
                application.getUid(), tags, this);
    }

    public void onEventMainThread(MdEvent.LoginEvent event) {
        switch (event.getState()) {
            case Success:
                handleJpush();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(MdEvent.LogoutEvent event) {
        switch (event.getState()) {
            case Success:
                // The push stopped here is resumed by handleJpush at the next successful login.
                JPushInterface.stopPush(context);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the message screen, opened as a new task that clears activities above it. It does so
     * only for the MAP pack type, and only when context is set and hasDaoGouRole is true. In every
     * other case it returns null, and showNotifation then falls back to the main screen.
     */
    protected Intent createIntent(MessageInfo message) {
        Intent intent = null;
        switch (application.getPackType()) {

            case MAP:
                if (context != null && application.hasDaoGouRole()) {
                    intent = (MessageActivity_.intent(context)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP).get());
                }
                break;

            default:
                intent = null;

        }
        return intent;
    }
}

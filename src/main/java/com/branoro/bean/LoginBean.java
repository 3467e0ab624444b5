/*
 * doLogin, doLogout and updateToken share the "login" serial queue, so they run one at a time in
 * the background and a sign-out never overlaps a sign-in or a renewal. A sign-in saves the user,
 * sets the jid, writes the session keys and the renewal time, and makes the user current before
 * the sticky event goes out. A sign-out asks the server to end the session, blanks the keys and
 * the jid, drops the sticky event and sends the messaging service a logout. updateToken reads the
 * stored time to decide whether to renew.
 */
package com.branoro.bean;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.constans.PreferencesConstants;
import com.branoro.common.log.FxLog;
import com.branoro.database.UserDao;
import com.branoro.helper.IntentBuilder;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.request.LoginRequest;
import com.branoro.rest.request.UpdateTokenRequest;
import com.branoro.rest.result.LoginResult;
import com.branoro.rest.result.UpdateTokenResult;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AlgorithmUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;

/**
 * Signs the user in and out and keeps the session (session key, cookie, ssoToken) in the settings.
 * The outcome of a sign-in is posted as a sticky {@link MdEvent.LoginEvent}.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LoginBean extends BaseBean {

    /** The ssoToken is renewed at most this often unless forced. */
    private static final long UPDATE_TOKEN_INTERVAL = 30 * 60 * 1000L;

    @Bean
    RyConfigBean configBean;

    @Bean
    MdRestErrorHandler restErrorHandler;

    @Bean
    UserDao userDao;

    /**
     * Sent as the app key by both the sign-in and the renewal requests.
     */
    @StringRes
    String base_appkey;

    /**
     * Only its host is used, as the domain part of the jid.
     */
    @StringRes
    String base_ws;

    @Background(serial = "login")
    public void doLogin(String user, String password) {
        // Starting from Fail means an exception, a rejected result or a missing content all post a
        // failure.
        MdEvent.Status status = MdEvent.Status.Fail;
        try {
            LoginRequest request = new LoginRequest();
            request.setUsername(user);
            request.setPassword(password);
            request.setAppKey(base_appkey);
            request.setPlatform("android");
            request.setAppVersion(URL.APP_VERSION);
            LoginResult<LoginResult.Content> result = getApplication().getRestClient().getLogin(request);
            if (restErrorHandler.checkResult(result) && result.getContent() != null) {
                // If saveLogin throws partway, for example after the user row is written, status
                // stays Fail.
                saveLogin(user, password, result.getContent());
                status = MdEvent.Status.Success;
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        }
        // Being sticky, the latest outcome also reaches subscribers that register later; each
        // sign-in replaces the previous LoginEvent.
        EventBus.getDefault().postSticky(new MdEvent.LoginEvent(status));
    }

    private void saveLogin(String user, String password, LoginResult.Content content) throws Exception {
        UserInfo userInfo = content.getUser();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // A missing uid falls back to the name typed at sign-in.
        if (TextUtils.isEmpty(userInfo.getUid())) {
            userInfo.setUid(user);
        }
        String uid = userInfo.getUid();
        userDao.getDao().createOrUpdate(userInfo);

        // The user's keys go under the jid, so it is set before they are written.
        RyConfiguration configuration = configBean.getConfiguration();
        // uid u1 with a base_ws whose host is h gives the jid u1@h; a base_ws without a host gives
        // u1@null.
        String jid = uid + "@" + Uri.parse(base_ws).getHost();
        configuration.setUserJid(jid);
        RyConfiguration.Editor editor = configuration.edit();
        editor.putString(PreferencesConstants.SYS_LAST_LOGIN_UID, uid);
        editor.putString("sys_last_login_jid", jid);
        editor.putString(PreferencesConstants.USER_PASSWORD, AlgorithmUtils.encryptString(password));
        editor.putString(PreferencesConstants.USER_SESSIONKEY, content.getSessionKey());
        editor.putString(PreferencesConstants.USER_SSOTOKEN, content.getSsoToken());
        editor.putString(PreferencesConstants.USER_COOKIE, content.getCookie());
        editor.putString(PreferencesConstants.USER_ROLESTAG, joinRoles(content.getRoles()));
        // Milliseconds as a decimal string; updateToken parses it back with Long.parseLong.
        editor.putString(PreferencesConstants.USER_LAST_UPDATE_TOKEN, String.valueOf(System.currentTimeMillis()));
        editor.apply();
        // The user becomes current only after every key is written.
        getApplication().setCurrentUser(userInfo);
    }

    private static String joinRoles(List<String> roles) {
        // A null list gives an empty string; ["a", "b"] gives "a,b".
        return roles == null ? "" : TextUtils.join(",", roles);
    }

    /**
     * Ends the session on the server and here; the last user's uid stays for the sign-in screen,
     * the rest of the session (and the automatic sign-in again) goes.
     */
    @Background(serial = "login")
    public void doLogout() {
        RyConfiguration configuration = configBean.getConfiguration();
        // The uid is read before anything is cleared so that LogoutEvent can carry it.
        String uid = getApplication().getUid();
        // The server call and the key wipe happen only when a jid is set; if the server call
        // fails, the local keys are still blanked.
        if (!TextUtils.isEmpty(configuration.getUserJid())) {
            try {
                getApplication().getRestClient().getLogout(configuration.getString(PreferencesConstants.USER_SESSIONKEY),
                        configuration.getString(PreferencesConstants.USER_COOKIE),
                        configuration.getString(PreferencesConstants.USER_SSOTOKEN));
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
            RyConfiguration.Editor editor = configuration.edit();
            editor.putString(PreferencesConstants.USER_PASSWORD, "");
            editor.putString(PreferencesConstants.USER_SESSIONKEY, "");
            editor.putString(PreferencesConstants.USER_SSOTOKEN, "");
            editor.putString(PreferencesConstants.USER_COOKIE, "");
            editor.apply();
        }
        // This part runs in both cases, so a logout without a session still clears the jid, the
        // current user and the sticky event.
        RyConfiguration.Editor editor = configuration.edit();
        editor.putString("sys_last_login_jid", "");
        editor.apply();
        configuration.setUserJid("");
        getApplication().setCurrentUser(null);
        // Removing the sticky LoginEvent stops later subscribers from seeing the old sign-in
        // result.
        EventBus.getDefault().removeStickyEvent(MdEvent.LoginEvent.class);
        startService(IntentBuilder.buildXMPPServiceLogout(context));
        EventBus.getDefault().post(new MdEvent.LogoutEvent(MdEvent.Status.Success, uid));
    }

    /**
     * Renews the cookie and ssoToken of the signed-in user; without force only when the last
     * renewal is older than {@link #UPDATE_TOKEN_INTERVAL}.
     */
    @Background(serial = "login")
    public void updateToken(boolean force) {
        RyConfiguration configuration = configBean.getConfiguration();
        // Nothing is renewed unless a user is signed in and a jid is set.
        if (!getApplication().isLogin() || TextUtils.isEmpty(configuration.getUserJid())) {
            return;
        }
        String last = configuration.getString(PreferencesConstants.USER_LAST_UPDATE_TOKEN);
        // With the 30-minute interval, a renewal 20 minutes ago (1,200,000 ms, under 1,800,000) is
        // skipped and one 31 minutes ago is redone; an empty time always renews.
        if (!force && !TextUtils.isEmpty(last)
                && System.currentTimeMillis() - Long.parseLong(last) < UPDATE_TOKEN_INTERVAL) {
            return;
        }
        try {
            UpdateTokenRequest request = new UpdateTokenRequest();
            request.setUsername(getApplication().getUid());
            request.setAppKey(base_appkey);
            UpdateTokenResult result = getApplication().getRestClient().updateToken(request,
                    configuration.getString(PreferencesConstants.USER_SESSIONKEY));
            // Only a successful result with content replaces the cookie, the token and the time;
            // otherwise the old values stay and the next call tries again.
            if (result != null && result.isResult() && result.getContent() != null) {
                RyConfiguration.Editor editor = configuration.edit();
                editor.putString(PreferencesConstants.USER_COOKIE, result.getContent().getCookie());
                editor.putString(PreferencesConstants.USER_SSOTOKEN, result.getContent().getSsoToken());
                editor.putString(PreferencesConstants.USER_LAST_UPDATE_TOKEN, String.valueOf(System.currentTimeMillis()));
                editor.apply();
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        }
    }

    /**
     * Has MapService sign the last user in again (with the stored password).
     */
    public void doRestart() {
        // Not on the "login" queue: it runs on the caller's thread and only sends the service an
        // intent.
        startService(IntentBuilder.buildXMPPServiceRestart(context));
    }

    private void startService(Intent intent) {
        // The explicit intent is null when no service answers the action.
        if (intent != null) {
            context.startService(intent);
        }
    }
}

package com.branoro;

import android.content.pm.PackageManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import com.branoro.bean.AppBean;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.RyConfigBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.PreferencesConstants;
import com.branoro.common.log.FxLog;
import com.branoro.inject.ActivityModule;
import com.branoro.inject.ApplicationModule;
import com.branoro.map.bean.JPushBean;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;
import com.branoro.rest.MdRestErrorHandler;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import dagger.ObjectGraph;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.rest.RestService;

/**
 * The map app: the REST client, the push set-up and the web files at start, and who signed in.
 */
@EApplication
public class MapApplication extends CoreInjectApplication {

    /** Role name (in user_rolestag) of the shopping-guide users, who get the app home screen. */
    private static final String ROLE_DAOGOU = "daogou";

    @StringRes
    String base_ws;

    @StringRes
    String base_appkey;

    @Bean
    MdRestErrorHandler restErrorHandler;

    @Bean
    AppBean appBean;

    @Bean
    JPushBean jPushBean;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    RyConfigBean configBean;

    @RestService
    MdRestClient restClient;

    /** The Dagger graph of the application's bindings (ApplicationModule). */
    private ObjectGraph objectGraph;

    @AfterInject
    protected void afterInject() {
        objectGraph = ObjectGraph.create(new ApplicationModule(this));
        restClient.setRootUrl(base_ws);
        restClient.setRestErrorHandler(restErrorHandler);
        URL.init(this);
        jPushBean.init();
        unzipAppOnFirstRun();
    }

    /** Fills the object's @Inject fields from the application's graph. */
    public void inject(Object object) {
        objectGraph.inject(object);
    }

    /** Fills a screen's @Inject fields from the application's graph plus its ActivityModule. */
    public void inject(ActionBarActivity activity) {
        objectGraph.plus(new ActivityModule(activity)).inject(activity);
    }

    /**
     * The web files are extracted on the first run of each app version.
     */
    private void unzipAppOnFirstRun() {
        String versionCode = "";
        try {
            versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            FxLog.e(e.getMessage());
        }
        RyConfiguration configuration = configBean.getConfiguration();
        if (!versionCode.equals(configuration.getString(PreferencesConstants.SYS_VERSION_CODE))) {
            appBean.unzipApp();
            RyConfiguration.Editor editor = configuration.edit();
            editor.putString(PreferencesConstants.SYS_VERSION_CODE, versionCode);
            editor.apply();
        }
    }

    /**
     * A user signed in before and did not sign out: MapService can sign them in again.
     */
    public boolean hasLoginUsers() {
        return !TextUtils.isEmpty(configBean.getConfiguration().getString("sys_last_login_jid"));
    }

    public boolean hasDaoGouRole() {
        String rolesTag = configBean.getConfiguration().getString(PreferencesConstants.USER_ROLESTAG);
        if (TextUtils.isEmpty(rolesTag)) {
            return false;
        }
        for (String role : rolesTag.split(",")) {
            if (ROLE_DAOGOU.equalsIgnoreCase(role.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getLastUid() {
        return configBean.getConfiguration().getString(PreferencesConstants.SYS_LAST_LOGIN_UID);
    }

    /**
     * No visitor account exists in this app.
     */
    @Override
    public String getVisitorUid() {
        return "";
    }

    @Override
    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public MdRestClient getRestClient() {
        return restClient;
    }

    @Override
    public AppBean getAppBean() {
        return appBean;
    }
}

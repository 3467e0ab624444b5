/*
 * Builds a Dagger module around one activity and offers that same object to the graph in two ways:
 * as a Context marked with ForActivity, and as a plain ActionBarActivity.
 * ActivityModule$$ModuleAdapter registers both provider methods under their keys. Each binding's
 * adapter calls back into this module, which returns the stored activity. The module is marked
 * incomplete, so the classes it injects may also draw bindings, such as the application Context,
 * from other modules in the same graph.
 */
package com.branoro.inject;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;

import com.branoro.app.activity.MessageActivity_;
import com.branoro.map.activity.AppCategoryActivity_;
import com.branoro.map.activity.DebugActivity_;
import com.branoro.map.activity.DebugNativeActivity_;
import com.branoro.map.activity.FeedbackActiviy_;
import com.branoro.map.activity.ForgetPasswordActivity_;
import com.branoro.map.activity.LoginActivity_;
import com.branoro.map.activity.MainActivity_;
import com.branoro.map.activity.MessageListActivity_;
import com.branoro.map.activity.MessageSearchActivity_;
import com.branoro.map.activity.ModuleChooserActivity_;
import com.branoro.map.activity.ModuleDetailActivity_;
import com.branoro.map.activity.ModuleListActivity_;
import com.branoro.map.activity.ModuleNativeActivity_;
import com.branoro.map.activity.ModuleSearchActivity_;
import com.branoro.map.activity.ModuleWebActivity_;
import com.branoro.map.activity.MyInfoActivity_;
import com.branoro.map.activity.PdfDisplayActivity_;
import com.branoro.map.activity.ResetPasswordActivity_;
import com.branoro.map.activity.ServiceAddActivity_;
import com.branoro.map.activity.ServiceChatActivity_;
import com.branoro.map.activity.ServiceDetailActivity_;
import com.branoro.map.activity.ServiceGroupActivity_;
import com.branoro.map.activity.ServiceHistoryActivity_;
import com.branoro.map.activity.ServiceSearchActivity_;
import com.branoro.map.activity.SetLockActivity_;
import com.branoro.map.activity.SettingAboutActivity_;
import com.branoro.map.activity.SettingActivity_;
import com.branoro.map.activity.SettingLockActivity_;
import com.branoro.map.activity.SettingUnlockActivity_;
import com.branoro.map.activity.SplashActivity_;
import com.branoro.map.activity.StampWifiapActivity_;
import com.branoro.map.activity.VCardInfoActivity_;
import com.branoro.map.activity.WifiapActivity_;

import dagger.Provides;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;
import javax.inject.Singleton;

/**
 * Dagger only lets the graph inject members into classes named here; the adapter stores them as
 * "members/" keys.
 */
@dagger.Module(
        complete = false,
        library = true,
        injects = {
                SplashActivity_.class, LoginActivity_.class,
                MainActivity_.class, ModuleDetailActivity_.class, ModuleWebActivity_.class, ModuleNativeActivity_.class,
                MyInfoActivity_.class, PdfDisplayActivity_.class, AppCategoryActivity_.class, ModuleListActivity_.class,
                ModuleSearchActivity_.class, FeedbackActiviy_.class,
                SettingActivity_.class, SettingAboutActivity_.class, SettingLockActivity_.class,
                SettingUnlockActivity_.class, SetLockActivity_.class, DebugActivity_.class, DebugNativeActivity_.class,
                ResetPasswordActivity_.class, ForgetPasswordActivity_.class, VCardInfoActivity_.class,
                ModuleChooserActivity_.class, ServiceGroupActivity_.class, ServiceChatActivity_.class,
                ServiceDetailActivity_.class, ServiceChatActivity_.class, ServiceSearchActivity_.class, ServiceAddActivity_.class,
                MessageListActivity_.class, MessageSearchActivity_.class,ServiceHistoryActivity_.class,
                WifiapActivity_.class, StampWifiapActivity_.class,
                com.branoro.app.activity.MainActivity_.class, MessageActivity_.class

        }
)
public class ActivityModule {

    // Both providers return this one object, so a graph built with this module is tied to the
    // activity passed in.
    private final ActionBarActivity activity;

    // The activity is stored as given with no check; a null here would make both bindings supply
    // null.
    public ActivityModule(ActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Allow the activity context to be injected but require that it be annotated with
     * {@link ForActivity @ForActivity Context}.
     */
    @Provides
    @Singleton @ForActivity
    Context provideActivityContext() {
        // The qualifier makes the key
        // "@com.branoro.inject.ActivityModule$ForActivity()/android.content.Context" rather than
        // "android.content.Context". That keeps it apart from the application Context binding, so
        // only injection points marked ForActivity get the activity.
        return activity;
    }

    // Runtime retention keeps the annotation visible when the program runs, as javax.inject
    // qualifiers expect.
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ForActivity {
    }

    // Unqualified binding for the activity type itself; it yields the same instance as the
    // ForActivity Context.
    @Provides @Singleton ActionBarActivity provideActivity(){
        return  activity;
    }

}

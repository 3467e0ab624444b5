/*
 * Extends SettingActivity to wire up the settings screen. Before the parent's onCreate runs, it
 * loads two language string arrays and gets the application and bean singletons. After the layout
 * is set, it binds the rows and their click handlers. View binding is driven by a notifier:
 * onCreate installs this instance's notifier while init_ registers the activity, and each
 * setContentView overload then fires onViewChanged, which ends in afterViews. Four methods are
 * rerouted by thread: delayLoadApp and refreshCache run the parent's code on the main thread, and
 * handleClearCache and handleCache run it on a background executor.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.AppBean_;
import com.branoro.bean.LanguageBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier for this instance only; onViewChanged runs when it fires, which happens in the
     * setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before init_, because registerOnViewChangedListener attaches to whichever
        // notifier is current; swapping first makes this activity listen to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate sees the fields filled by init_ but no bound views yet; those
        // arrive only when setContentView below triggers onViewChanged.
        super.onCreate(savedInstanceState);
        // Restores the previous notifier, so a later registration elsewhere does not land on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Read before super.onCreate, so both arrays are already set when the parent's onCreate
        // runs.
        languages = resources_.getStringArray(R.array.languages);
        en_languages = resources_.getStringArray(R.array.en_languages);
        mApplication = MapApplication_.getInstance();
        mMdLogin = LoginBean_.getInstance_(this);
        moduleBean = ModuleBean_.getInstance_(this);
        appBean = AppBean_.getInstance_(this);
        moduleDao = ModuleDao_.getInstance_(this);
        mSettingBean = SettingBean_.getInstance_(this);
        languageBean = LanguageBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the views exist when onViewChanged looks them
        // up; each call rebinds the fields and runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingActivity_.IntentBuilder_ intent(Context context) {
        return new SettingActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is left null when the current layout has no view with that id; the listener
        // blocks below check for that case, but these plain assignments do not.
        setting_cache = ((TextView) hasViews.findViewById(R.id.setting_cache));
        setting_account_lock = ((TextView) hasViews.findViewById(R.id.setting_account_lock));
        setting_password_ll = hasViews.findViewById(R.id.setting_password_ll);
        setting_debug_web_ll = hasViews.findViewById(R.id.setting_debug_web_ll);
        setting_debug_native_ll = hasViews.findViewById(R.id.setting_debug_native_ll);
        setting_language_value = ((TextView) hasViews.findViewById(R.id.setting_language_value));
        setting_cache_ll = hasViews.findViewById(R.id.setting_cache_ll);
        setting_nes_msg_ll = hasViews.findViewById(R.id.setting_nes_msg_ll);
        {
            // Looked up again instead of reusing setting_password_ll; a row missing from the
            // layout simply gets no listener.
            View view = hasViews.findViewById(R.id.setting_password_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickPassword();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_account_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickAccount();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_nes_msg_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickMessage();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_about_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickAbout();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_languages_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickLanguage();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.config_exit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clicklogout();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_debug_web_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickWebDebug();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_debug_native_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickNativeDebug();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting_cache_ll);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.clickCache();
                    }

                }
                );
            }
        }
        // Runs last, after every field and listener is in place, so the parent's setup can rely on
        // them.
        afterViews();
    }

    @Override
    public void delayLoadApp() {
        // Runs the parent's delayLoadApp on the UI thread 2000 ms after this call; the caller does
        // not wait for it.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.delayLoadApp();
            }

        }
        , 2000L);
    }

    @Override
    public void refreshCache(final long size) {
        // post queues the update even when the caller is already on the UI thread, so the parent's
        // refreshCache runs after the current message finishes; size is captured by value.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.refreshCache(size);
            }

        }
        );
    }

    @Override
    public void handleClearCache() {
        // The parent's clearing code runs off the UI thread; the call returns at once and hands
        // nothing back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingActivity_.super.handleClearCache();
                } catch (Throwable e) {
                    // A Throwable from the parent is passed to the default uncaught-exception
                    // handler instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void handleCache() {
        // Same background pattern as handleClearCache, applied to the parent's handleCache.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingActivity_.super.handleCache();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that opens this activity; the static intent(Context) method is the entry
     * point.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context can receive a result; any other context starts the screen
            // with the options, but requestCode is dropped and no result comes back.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

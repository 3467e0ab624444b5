/*
 * Prepares ModuleWebActivity before its base onCreate runs. It copies five launch extras, loads
 * two string resources, fetches the inflater and download services, and sets the application
 * instance and a group of DAOs and beans. After the web layout is set, it binds the container,
 * back image, progress bar and loading text, sends taps on the back image to clickFloat and calls
 * afterViews. Eight UI methods can be called from any thread: they run inline on the main thread
 * and are posted to it from elsewhere. monitor is moved to a BackgroundExecutor worker.
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.MailBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ModuleHistoryDao_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleWebActivity_
    extends ModuleWebActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys. IntentBuilder_ writes each one and injectExtras_ reads it back, so renaming only
     * one side silently drops that value.
     */
    public final static String URL_EXTRA = "url";
    public final static String TITLE_EXTRA = "title";
    public final static String IDENTIFIER_EXTRA = "identifier";
    public final static String FROM_EXTRA = "from";
    public final static String IS_SHARE_EXTRA = "isShare";
    /**
     * Main-looper handler used by every UI-thread method below when the caller is on another
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_module_web);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Extras are injected inside init_, so url, title, identifier, from and isShare are set
        // before super.onCreate runs.
        injectExtras_();
        this.menu_share = resources_.getString(R.string.menu_share);
        this.base_appkey = resources_.getString(R.string.base_appkey);
        this.inflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.downloadManager = ((DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE));
        // The application comes from a static accessor, not from this context as the DAOs and
        // beans below do.
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        moduleHistoryDao = ModuleHistoryDao_.getInstance_(this);
        moduleDao = ModuleDao_.getInstance_(this);
        mMessageDao = MessageDao_.getInstance_(this);
        moduleBean = ModuleBean_.getInstance_(this);
        loginBean = LoginBean_.getInstance_(this);
        mMailBean = MailBean_.getInstance_(this);
        // pluginBean and mPluginBean are each assigned by a separate call to
        // PluginBean_.getInstance_ with this context.
        pluginBean = PluginBean_.getInstance_(this);
        mPluginBean = PluginBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ModuleWebActivity_.IntentBuilder_ intent(Context context) {
        return new ModuleWebActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is copied only when its key is present. A missing key keeps the field's
            // current value, including after setIntent with an intent that lacks it.
            if (extras_.containsKey(URL_EXTRA)) {
                this.url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(IDENTIFIER_EXTRA)) {
                this.identifier = extras_.getString(IDENTIFIER_EXTRA);
            }
            if (extras_.containsKey(FROM_EXTRA)) {
                this.from = extras_.getString(FROM_EXTRA);
            }
            if (extras_.containsKey(IS_SHARE_EXTRA)) {
                // If isShare was stored as something other than a boolean, getBoolean yields
                // false.
                this.isShare = extras_.getBoolean(IS_SHARE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again makes a new intent given to setIntent overwrite the fields
        // whose keys it contains.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((RelativeLayout) hasViews.findViewById(R.id.container));
        goback_iv = ((ImageView) hasViews.findViewById(R.id.goback_iv));
        progress_bar = ((ProgressBar) hasViews.findViewById(R.id.progress_bar));
        loading_tv = ((TextView) hasViews.findViewById(R.id.loading_tv));
        // Without goback_iv in the layout the field stays null and no tap reaches clickFloat. The
        // other views are bound without any null check.
        if (goback_iv!= null) {
            goback_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ModuleWebActivity_.this.clickFloat();
                }

            }
            );
        }
        afterViews();
    }

    private boolean onUiThread_() {
        // True only on the main looper's own thread. It decides whether a UI method runs inline or
        // is posted.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Override
    public void showMenu() {
        // On the main thread the base showMenu runs inline, and its effect is visible on return.
        // From another thread it is queued and this call returns before it runs.
        if (onUiThread_()) {
            ModuleWebActivity_.super.showMenu();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.showMenu();
            }

        }
        );
    }

    @Override
    public void showTitle() {
        if (onUiThread_()) {
            ModuleWebActivity_.super.showTitle();
            return;
        }
        // Same dispatch as showMenu: showTitle and hideTitle posted from a worker run in the order
        // they were posted.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.showTitle();
            }

        }
        );
    }

    @Override
    public void hideTitle() {
        if (onUiThread_()) {
            ModuleWebActivity_.super.hideTitle();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.hideTitle();
            }

        }
        );
    }

    @Override
    public void goBack() {
        // goBack, logout, showFloat, hideFloat and exit follow the same rule. A worker-thread
        // caller cannot assume the action has happened when the call returns.
        if (onUiThread_()) {
            ModuleWebActivity_.super.goBack();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.goBack();
            }

        }
        );
    }

    @Override
    public void logout() {
        if (onUiThread_()) {
            ModuleWebActivity_.super.logout();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.logout();
            }

        }
        );
    }

    @Override
    public void showFloat() {
        if (onUiThread_()) {
            ModuleWebActivity_.super.showFloat();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.showFloat();
            }

        }
        );
    }

    @Override
    public void hideFloat() {
        if (onUiThread_()) {
            ModuleWebActivity_.super.hideFloat();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.hideFloat();
            }

        }
        );
    }

    @Override
    public void exit() {
        if (onUiThread_()) {
            ModuleWebActivity_.super.exit();
            return;
        }
        // A posted exit runs on a later pass of the main loop, after anything already queued on
        // that looper.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ModuleWebActivity_.super.exit();
            }

        }
        );
    }

    @Override
    public void monitor(final boolean isLogin) {
        // monitor returns at once, and the base monitor gets the captured isLogin on a worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleWebActivity_.super.monitor(isLogin);
                } catch (Throwable e) {
                    // Throwables from the base monitor go to the default uncaught-exception
                    // handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModuleWebActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ModuleWebActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A result returns to the caller only when the context is an Activity. Otherwise
            // requestCode is dropped.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public ModuleWebActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public ModuleWebActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public ModuleWebActivity_.IntentBuilder_ identifier(String identifier) {
            return super.extra(IDENTIFIER_EXTRA, identifier);
        }

        public ModuleWebActivity_.IntentBuilder_ from(String from) {
            return super.extra(FROM_EXTRA, from);
        }

        /**
         * isShare is stored as a boolean, unlike the four string extras, which is why
         * injectExtras_ reads it with getBoolean.
         */
        public ModuleWebActivity_.IntentBuilder_ isShare(boolean isShare) {
            return super.extra(IS_SHARE_EXTRA, isShare);
        }
    }

}

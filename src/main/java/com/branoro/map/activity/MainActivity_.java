/*
 * Prepares MainActivity. Before the superclass onCreate runs, init_ loads the app key string, the
 * from extra, and the message store, bean, application and error-handler instances. Setting the
 * layout then binds four tab containers, four tab buttons, the nested radio group and two counter
 * labels, wires the tab clicks and calls afterViews. handleReadMessage and checkForUpgrade run on
 * the background executor, and showDownloadDialog is always posted to the main thread.
 * refreshReadMessage runs inline on the main thread and is posted from any other thread.
 */
package com.branoro.map.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.PatternBean_;
import com.branoro.database.MessageDao_;
import com.branoro.map.R;
import com.branoro.model.VersionInfo;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.widget.NestRadioGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of the map MainActivity: the "from" extra, resources, beans, views and tab
 * clicks, and the thread of each background and UI-thread method. Start it through intent().
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's from() and injectExtras_.
     */
    public final static String FROM_EXTRA = "from";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper; used by the two methods that must touch the UI.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the register call in init_ attaches here; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires the notifier after creation, which binds the tabs and then calls afterViews.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        this.base_appkey = resources_.getString(R.string.base_appkey);
        // Read during init_, so from is already set when the superclass onCreate runs.
        injectExtras_();
        messageDao = MessageDao_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        application = MapApplication_.getInstance();
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        patternBean = PatternBean_.getInstance_(this);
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, or without the key, from keeps its value; otherwise it is replaced, even
        // by null.
        if (extras_!= null) {
            if (extras_.containsKey(FROM_EXTRA)) {
                this.from = extras_.getString(FROM_EXTRA);
            }
        }
    }

    /**
     * A new intent (singleTop, CLEAR_TOP) brings its own "from".
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading here makes from follow the most recently set intent; an intent without the
        // key leaves the old value.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container_app = hasViews.findViewById(R.id.container_app);
        container_message = hasViews.findViewById(R.id.container_message);
        container_found = hasViews.findViewById(R.id.container_found);
        container_me = hasViews.findViewById(R.id.container_me);
        app_rbtn = ((RadioButton) hasViews.findViewById(R.id.app_rbtn));
        message_rbtn = ((RadioButton) hasViews.findViewById(R.id.message_rbtn));
        found_rbtn = ((RadioButton) hasViews.findViewById(R.id.found_rbtn));
        me_rbtn = ((RadioButton) hasViews.findViewById(R.id.me_rbtn));
        home_rg = ((NestRadioGroup) hasViews.findViewById(R.id.home_rg));
        msg_count_tv = ((TextView) hasViews.findViewById(R.id.msg_count_tv));
        app_count_tv = ((TextView) hasViews.findViewById(R.id.app_count_tv));
        {
            // Only the four tab buttons get click handlers; the containers, radio group and
            // counters are bound but not wired here.
            View view = app_rbtn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.clickApp();
                    }
                });
            }
        }
        {
            View view = me_rbtn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.clickMy();
                    }
                });
            }
        }
        {
            View view = message_rbtn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.clickMessage();
                    }
                });
            }
        }
        {
            View view = found_rbtn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.clickFound();
                    }
                });
            }
        }
        // Runs after the tab handlers are set, and again on each later setContentView.
        afterViews();
    }

    @Override
    public void refreshReadMessage(final long count) {
        // Compares the current thread with the main looper's thread. On the UI thread the count is
        // applied at once; otherwise it is posted. Example: a background call with count 3 queues
        // a runnable that later passes 3 to the superclass.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MainActivity_.super.refreshReadMessage(count);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    MainActivity_.super.refreshReadMessage(count);
                }
            });
        }
    }

    @Override
    public void showDownloadDialog(final VersionInfo mNewVersionInfo) {
        // Always posted, so even a main-thread caller returns before the dialog is shown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showDownloadDialog(mNewVersionInfo);
            }
        });
    }

    @Override
    public void handleReadMessage() {
        // Each call submits its own task; nothing here stops two reads from running at the same
        // time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.handleReadMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkForUpgrade(final String sessionKey) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The session key is captured as final, and the upgrade check runs off the UI
                    // thread so its network or disk work does not block the caller.
                    MainActivity_.super.checkForUpgrade(sessionKey);
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler rather than
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // An Activity context receives the result through its own startActivityForResult with
            // the options. Any other context drops the request code.
            if (context instanceof android.app.Activity) {
                android.app.Activity activity = ((android.app.Activity) context);
                activity.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        /**
         * Where the screen is opened from: "splash", "login", "main" or "push" (opens the
         * messages tab).
         */
        public MainActivity_.IntentBuilder_ from(String from) {
            // Stores the value under "from". A null still stores the key, so injectExtras_ then
            // sets from to null.
            return super.extra(FROM_EXTRA, from);
        }

    }

}

/*
 * Fills the fields MainActivity declares and chooses the thread of two of its methods. onCreate
 * swaps in this screen's view notifier, injects the string resource, the "from" extra and three
 * beans, runs the superclass's onCreate, restores the previous notifier and sets the layout.
 * Setting the layout fires onViewChanged, which binds the tab group and the four tab containers
 * and then calls afterViews. showDownloadDialog always runs on the main thread and checkForUpgrade
 * always runs off it.
 */
package com.branoro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioGroup;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.PatternBean_;
import com.branoro.map.R;
import com.branoro.model.VersionInfo;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of the shopping-guide MainActivity: the "from" extra, resources, beans and
 * views, and the thread of its background and UI-thread methods. Start it through intent().
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which from() stores the value and injectExtras_ reads it back into the from field.
     */
    public final static String FROM_EXTRA = "from";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * showDownloadDialog.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate, so the superclass's onCreate already sees the
        // beans, the resource string and the from value.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, yet it still reaches onViewChanged, because the
        // override notifies this screen's own notifier, where init_ registered this screen.
        setContentView(R.layout.app_activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        this.base_appkey = resources_.getString(R.string.base_appkey);
        injectExtras_();
        applicationBean = ApplicationBean_.getInstance_(this);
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
        if (extras_!= null) {
            if (extras_.containsKey(FROM_EXTRA)) {
                // Assigned only when the key is present, so an intent without it leaves the
                // earlier value in place.
                this.from = extras_.getString(FROM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras of the new intent, so later code sees its from value.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tab = ((RadioGroup) hasViews.findViewById(R.id.tab));
        container_tab1 = hasViews.findViewById(R.id.container_tab1);
        container_tab2 = hasViews.findViewById(R.id.container_tab2);
        container_tab3 = hasViews.findViewById(R.id.container_tab3);
        container_tab4 = hasViews.findViewById(R.id.container_tab4);
        // afterViews runs only after all five view fields are assigned.
        afterViews();
    }

    @Override
    public void showDownloadDialog(final VersionInfo mNewVersionInfo) {
        // Posts even when called on the main thread, so the dialog opens after the current message
        // finishes rather than inline.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showDownloadDialog(mNewVersionInfo);
            }
        });
    }

    @Override
    public void checkForUpgrade(final String sessionKey) {
        // Hands the check to the library's background executor with no delay, and the caller
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.checkForUpgrade(sessionKey);
                } catch (Throwable e) {
                    // Any throwable from the check goes to the default uncaught handler instead of
                    // being lost in the executor.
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
            // With an Activity context the result comes back to that activity. Any other context
            // just starts the screen, and requestCode is dropped.
            if (context instanceof android.app.Activity) {
                android.app.Activity activity = ((android.app.Activity) context);
                activity.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        /**
         * Where the screen is opened from: "splash" runs the unlock check on resume.
         */
        public MainActivity_.IntentBuilder_ from(String from) {
            // Stores the value under FROM_EXTRA and returns this builder for chaining.
            return super.extra(FROM_EXTRA, from);
        }

    }

}

/*
 * Sets up ModuleNativeActivity before its base onCreate runs: it reads the identifier extra, loads
 * the base_appkey string, fetches the download service and gets the module DAOs, beans and REST
 * error handler. Once the native layout is set, it binds loading_tv and calls afterViews. monitor
 * is moved onto a BackgroundExecutor worker thread. Control runs onCreate, then init_ and
 * injectExtras_, then the base onCreate, then setContentView, which reaches onViewChanged through
 * the notifier. IntentBuilder_ starts the activity with the same identifier key that injectExtras_
 * reads.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ModuleHistoryDao_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleNativeActivity_
    extends ModuleNativeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier for this activity. onCreate makes it the current notifier while init_ runs, so the
     * listener registered there is attached to this activity. Each setContentView overload fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by injectExtras_ and IntentBuilder_.identifier. If the two sides used different
     * strings, the identifier would never be read back.
     */
    public final static String IDENTIFIER_EXTRA = "identifier";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current before, so it can be put back
        // once the base onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ comes before super.onCreate, so the extras, resources and DAOs are already
        // assigned if the base onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so loading_tv is bound and afterViews runs only after the base
        // onCreate has finished.
        setContentView(R.layout.activity_module_native);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        injectExtras_();
        this.base_appkey = resources_.getString(R.string.base_appkey);
        this.downloadManager = ((DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE));
        moduleDao = ModuleDao_.getInstance_(this);
        moduleHistoryDao = ModuleHistoryDao_.getInstance_(this);
        moduleBean = ModuleBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the content is swapped. Setting content again therefore
        // binds loading_tv again and runs afterViews once more.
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

    public static ModuleNativeActivity_.IntentBuilder_ intent(Context context) {
        return new ModuleNativeActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // When there are no extras or no identifier key, identifier keeps its current value. A
        // later intent without the key leaves the old identifier in place.
        if (extras_!= null) {
            if (extras_.containsKey(IDENTIFIER_EXTRA)) {
                this.identifier = extras_.getString(IDENTIFIER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read again here, so an intent passed to setIntent updates identifier, not
        // only the intent the activity was launched with.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loading_tv = ((TextView) hasViews.findViewById(R.id.loading_tv));
        afterViews();
    }

    @Override
    public void monitor(final boolean login) {
        // monitor returns at once, and the base monitor runs later on a worker thread with the
        // captured login flag. It cannot touch views directly from there.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleNativeActivity_.super.monitor(login);
                } catch (Throwable e) {
                    // A Throwable from the base monitor goes to the default uncaught-exception
                    // handler on the worker thread, so it is reported the way an uncaught
                    // exception would be.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModuleNativeActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ModuleNativeActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A result can only come back to an Activity context, which uses ActivityCompat with
            // requestCode. Any other context falls back to startActivity, so requestCode is
            // dropped and no onActivityResult follows.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public ModuleNativeActivity_.IntentBuilder_ identifier(String identifier) {
            return super.extra(IDENTIFIER_EXTRA, identifier);
        }
    }

}

/*
 * Sets up the about screen. Before the base onCreate, init_ reads the base_appkey string and
 * fetches the application object, error handler and setting and application singletons. Setting
 * activity_setting_about afterwards triggers onViewChanged, which binds the version text views,
 * feedback layout and logo, hooks the version row to clickVersionUpdate and the feedback view to
 * clickFeedback, and calls afterViews. checkForUpgrade runs the superclass check on the
 * BackgroundExecutor, and setLatestVersion posts its superclass update to the main thread through
 * handler_.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingAboutActivity_
    extends SettingAboutActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so setLatestVersion can be called from the worker thread used by
     * checkForUpgrade.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration inside init_ goes to onViewChangedNotifier_ only while it is the
        // current notifier, so the order of these steps matters.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate, so the view fields are null during it.
        setContentView(R.layout.activity_setting_about);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Resolved from resources before the base onCreate, so base_appkey is set before any view
        // or network work.
        base_appkey = resources_.getString(R.string.base_appkey);
        application = MapApplication_.getInstance();
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        mSettingBean = SettingBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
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

    public static SettingAboutActivity_.IntentBuilder_ intent(Context context) {
        return new SettingAboutActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mCurrentVersionTV = ((TextView) hasViews.findViewById(R.id.setting_about_current_version));
        mVersionTV = ((TextView) hasViews.findViewById(R.id.setting_about_version));
        // Kept as a plain View, so no cast can fail for it.
        setting_about_feedback_layout = hasViews.findViewById(R.id.setting_about_feedback_layout);
        iv_logo = ((ImageView) hasViews.findViewById(R.id.iv_logo));
        {
            // This view is looked up only to attach the click listener and is not stored in a
            // field. If it is missing, version clicks do nothing.
            View view = hasViews.findViewById(R.id.setting_about_version_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingAboutActivity_.this.clickVersionUpdate();
                    }

                }
                );
            }
        }
        {
            // The same null check means feedback clicks are wired only when the layout contains
            // setting_about_feedback.
            View view = hasViews.findViewById(R.id.setting_about_feedback);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SettingAboutActivity_.this.clickFeedback();
                    }

                }
                );
            }
        }
        afterViews();
    }

    @Override
    public void setLatestVersion(final String version) {
        // The version string is captured and applied by the base method on the main thread after
        // this call returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SettingAboutActivity_.super.setLatestVersion(version);
            }

        }
        );
    }

    @Override
    public void checkForUpgrade() {
        // The base check runs on a worker thread and this call returns immediately. Any result
        // should reach the views through setLatestVersion, which reposts to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingAboutActivity_.super.checkForUpgrade();
                } catch (Throwable e) {
                    // A throwable from the base check is passed to the default uncaught-exception
                    // handler together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingAboutActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SettingAboutActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context goes through ActivityCompat with the request code. For
            // other contexts the intent is started plainly and the code is not used.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

/*
 * Extends SplashActivity. Before the parent's onCreate it makes the window full screen with no
 * title, reads the app key string resource, and gets the application, the beans and the REST error
 * handler. Once the layout is set it binds the ad image and runs afterViews. delayShowAd and
 * delayCheck re-run the parent's code on the UI thread after 2000 ms and 3000 ms, and
 * updateHomeInfo runs it on a background executor.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LanguageBean_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_
    extends SplashActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped before init_, so the activity registers with its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_splash);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // The window flags and the no-title request are applied before any content view is set,
        // which a window feature request requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Loaded before super.onCreate, so base_appkey is set when the parent's onCreate runs.
        this.base_appkey = resources_.getString(R.string.base_appkey);
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(this);
        languageBean = LanguageBean_.getInstance_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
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

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ad = ((ImageView) hasViews.findViewById(R.id.ad));
        // ad is null if the layout has no such view; afterViews runs either way.
        afterViews();
    }

    @Override
    public void delayShowAd() {
        // Each delay counts from its own call: if delayShowAd and delayCheck are called together,
        // the ad step runs at 2000 ms and the check at 3000 ms, both on the UI thread.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                SplashActivity_.super.delayShowAd();
            }

        }
        , 2000L);
    }

    @Override
    public void delayCheck() {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                SplashActivity_.super.delayCheck();
            }

        }
        , 3000L);
    }

    @Override
    public void updateHomeInfo() {
        // The parent's updateHomeInfo runs off the UI thread; any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.updateHomeInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Without an Activity context, requestCode is dropped and no result comes back.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

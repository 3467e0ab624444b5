/*
 * Wraps StampWifiapActivity, a screen that shows a serial-number value and a list of Wi-Fi scan
 * results. Before the parent's onCreate it reads the sale_sn string extra into scanSnValue and
 * gets the application, the bean and the record DAO. The layout then binds the serial-number text
 * and the hotspot list and runs afterViews. checkAndInit, save and getWifiList are moved to a
 * background executor, while init and refreshAdapter are brought onto the UI thread. The builder
 * can start the screen from an activity, from another context or from a support fragment.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;
import com.branoro.map.database.SnRecordDao_;
import com.branoro.map.module.SnRecordInfo;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of StampWifiapActivity: the application, the beans, the sale_sn extra, the views, and the thread of
 * each background and UI-thread method.
 */
public final class StampWifiapActivity_
    extends StampWifiapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_; the builder has no dedicated setter for it.
     */
    public final static String SCAN_SN_VALUE_EXTRA = "sale_sn";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_write_sn_code);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so by the time the parent's onCreate runs, scanSnValue is
        // set, or left as it was when the key is absent.
        injectExtras_();
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(this);
        dao = SnRecordDao_.getInstance_(this);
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

    public static StampWifiapActivity_.IntentBuilder_ intent(Context context) {
        return new StampWifiapActivity_.IntentBuilder_(context);
    }

    public static StampWifiapActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new StampWifiapActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SCAN_SN_VALUE_EXTRA)) {
                // Bundle.getString yields null if the key holds a non-string value.
                scanSnValue = extras_.getString(SCAN_SN_VALUE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so scanSnValue follows the latest intent set on the activity.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        deviceSN = ((TextView) hasViews.findViewById(R.id.device_sn));
        wifiHot = ((ListView) hasViews.findViewById(R.id.wifi_hot));
        afterViews();
    }

    @Override
    void init(final boolean limitReached) {
        // When already on the UI thread, this runs the parent's init synchronously and returns, so
        // the caller sees its effects at once; from any other thread the call is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            StampWifiapActivity_.super.init(limitReached);
            return;
        }
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StampWifiapActivity_.super.init(limitReached);
            }
        });
    }

    @Override
    void refreshAdapter(final List<ScanResult> scanResults) {
        // Unlike init, this always posts, so even a UI-thread caller gets the refresh after the
        // current message; the same list reference is handed to the parent.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StampWifiapActivity_.super.refreshAdapter(scanResults);
            }
        });
    }

    @Override
    void checkAndInit() {
        // The call returns at once; the parent's checkAndInit runs off the UI thread, with any
        // Throwable routed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StampWifiapActivity_.super.checkAndInit();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void save(final SnRecordInfo info) {
        // info is handed to the parent's save on a background thread; the caller gets no
        // completion signal.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StampWifiapActivity_.super.save(info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getWifiList() {
        // Runs the parent's getWifiList off the UI thread, following the same pattern as
        // checkAndInit and save.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StampWifiapActivity_.super.getWifiList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StampWifiapActivity_.IntentBuilder_>
    {


        /**
         * Set only by the Fragment constructor; when present, startForResult goes through the
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StampWifiapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context.
            super(fragment.getActivity(), StampWifiapActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The fragment branch is checked first, so the result returns to the fragment;
            // lastOptions is not passed on in this branch.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // With neither a fragment nor an Activity, the screen starts with the options,
                // requestCode is dropped and no result comes back.
                context.startActivity(intent, lastOptions);
            }
        }
    }

}

/*
 * Extends ServiceDetailActivity to inject the "sid" extra and its helpers, bind its views and
 * click handlers, and move two of its methods onto the right threads. onCreate injects everything,
 * then sets the detail layout. Setting the layout fires onViewChanged, which binds the icon, texts
 * and buttons, wires three clicks and then calls afterViews, which loads the data. handleData then
 * runs on BackgroundExecutor, and its refreshView call is posted back to the main thread.
 * IntentBuilder_ writes sid under the same key that injectExtras_ reads.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.map.R;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.rest.ServiceRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceDetailActivity_
    extends ServiceDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by each setContentView variant so that onViewChanged runs after a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by injectExtras_ and IntentBuilder_.sid; a mismatch would leave sid unset and the
     * lookup would run without it.
     */
    public final static String SID_EXTRA = "sid";
    /**
     * Main-looper handler that carries refreshView from the background lookup to the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and the base onCreate run; the previous one is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so sid and every helper are in place first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, which binds the views and calls afterViews;
        // views are null before this line.
        setContentView(R.layout.activity_service_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // sid is read first so it is set before afterViews starts the lookup.
        injectExtras_();
        // The REST client is a new object per activity; the other helpers come from getInstance_.
        serviceRestClient = new ServiceRestClient_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        serviceBean = ServiceBean_.getInstance_(this);
        serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change re-binds the views and runs afterViews again, which starts another
        // data load.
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

    public static ServiceDetailActivity_.IntentBuilder_ intent(Context context) {
        return new ServiceDetailActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // sid is overwritten only when the key is present; otherwise it keeps its current
            // value.
            if (extras_.containsKey(SID_EXTRA)) {
                this.sid = extras_.getString(SID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent updates sid, but the screen keeps its current data until handleData
        // runs again.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        icon_iv = ((ImageView) hasViews.findViewById(R.id.icon_iv));
        name_tv = ((TextView) hasViews.findViewById(R.id.name_tv));
        summary_tv = ((TextView) hasViews.findViewById(R.id.summary_tv));
        subscribe_btn = ((Button) hasViews.findViewById(R.id.subscribe_btn));
        // chat_btn is kept as a plain View because the base class only toggles its visibility.
        chat_btn = hasViews.findViewById(R.id.chat_btn);
        {
            // Each button is looked up again for its listener; a missing id just leaves that
            // control without a handler.
            View view = hasViews.findViewById(R.id.subscribe_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceDetailActivity_.this.clickSubscribe();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.chat_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceDetailActivity_.this.clickChat();
                    }
                });
            }
        }
        {
            // history_btn is never stored in a field; it exists here only to carry its click
            // listener.
            View view = hasViews.findViewById(R.id.history_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceDetailActivity_.this.clickHistory();
                    }
                });
            }
        }
        // Runs after every view and listener is in place, so the lookup it starts can safely
        // update them.
        afterViews();
    }

    @Override
    void refreshView(final ServiceSubscribeInfo info, final boolean isSubscribed) {
        // Always posted, even from the UI thread, so the background lookup can call refreshView
        // and the views change on the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceDetailActivity_.super.refreshView(info, isSubscribed);
            }
        });
    }

    @Override
    void handleData() {
        // Returns at once; the base lookup runs on an executor thread, and any Throwable it throws
        // goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceDetailActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceDetailActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ServiceDetailActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; any other context starts the detail screen
            // plainly and ignores requestCode.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public ServiceDetailActivity_.IntentBuilder_ sid(String sid) {
            // Puts sid under SID_EXTRA, where injectExtras_ reads it back when the detail screen
            // starts.
            return super.extra(SID_EXTRA, sid);
        }

    }

}

/*
 * Sets up the service-history screen for one service id. Before the base onCreate, init_ reads the
 * optional sid extra, creates the REST client and fetches the singletons. Setting the
 * view_common_pulltorefresh_listview layout afterwards triggers onViewChanged, which binds the
 * empty view and the pull-to-refresh list and calls afterViews. handleData and handleMessage run
 * their superclass work on the BackgroundExecutor, while refreshView and refreshMessage post their
 * superclass updates to the main thread through handler_. IntentBuilder_.sid stores the id under
 * the same key that injectExtras_ reads.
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

import com.branoro.bean.ServiceBean_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceHistoryListAdapter_;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.rest.ServiceRestClient_;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceHistoryActivity_
    extends ServiceHistoryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * IntentBuilder_.sid writes this key and injectExtras_ reads it, so changing it here changes
     * both sides together.
     */
    public final static String SID_EXTRA = "sid";
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped only around init_ and the base onCreate, so the
        // registration in init_ goes to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only here, after the base onCreate, so sid and the helpers are set
        // before any view field exists.
        setContentView(R.layout.view_common_pulltorefresh_listview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before the base onCreate, so sid is already available to it.
        injectExtras_();
        serviceRestClient = new ServiceRestClient_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        adapter = ServiceHistoryListAdapter_.getInstance_(this);
        serviceBean = ServiceBean_.getInstance_(this);
        serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(this);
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

    public static ServiceHistoryActivity_.IntentBuilder_ intent(Context context) {
        return new ServiceHistoryActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        // With no extras bundle, or no sid key, sid keeps its previous value. A key holding a
        // non-string value gives null from getString.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SID_EXTRA)) {
                this.sid = extras_.getString(SID_EXTRA);
            }
        }
    }

    /**
     * Reading the extras again means a replacement intent updates sid. A new intent without the
     * key keeps the old sid.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        // Both lookups return null if the layout lacks the id. afterViews is called only after
        // both fields are assigned.
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.pullToRefreshListView));
        afterViews();
    }

    @Override
    void refreshView(final ServiceSubscribeInfo serviceSubscribeInfo) {
        // Queued on the main looper, so the base refresh runs on the UI thread after this method
        // returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceHistoryActivity_.super.refreshView(serviceSubscribeInfo);
            }
        });
    }

    @Override
    void refreshMessage(final Collection<ServiceMessageInfo> data, final boolean isLoadMore) {
        // Both arguments are captured and passed unchanged to the base method, which runs later on
        // the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceHistoryActivity_.super.refreshMessage(data, isLoadMore);
            }
        });
    }

    @Override
    void handleData() {
        // Runs the base loading on a worker thread. Any failure is handed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceHistoryActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleMessage(final boolean isLoadMore, final int pageNo) {
        // pageNo and isLoadMore reach the base method unchanged on a worker thread. The call
        // returns before any page is fetched.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceHistoryActivity_.super.handleMessage(isLoadMore, pageNo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceHistoryActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ServiceHistoryActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context can get a result back, so the request code is used only
            // there. Other contexts just start the intent.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        /**
         * Stores sid under SID_EXTRA. A null sid is still stored as a key, so injectExtras_ finds
         * the key and sets the field to null.
         */
        public ServiceHistoryActivity_.IntentBuilder_ sid(String sid) {
            return super.extra(SID_EXTRA, sid);
        }

    }

}

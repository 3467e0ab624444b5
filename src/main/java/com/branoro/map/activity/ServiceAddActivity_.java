/*
 * Extends ServiceAddActivity to fill in its helpers, bind its list views and route two of its
 * methods onto the right threads. onCreate injects a layout inflater, the shared helper instances
 * and a REST client, then sets the shared pull-to-refresh list layout. Setting the layout fires
 * onViewChanged, which binds the list and the empty-state view and then calls afterViews. After
 * that, handleData runs on BackgroundExecutor and refreshView is posted to the main thread.
 * IntentBuilder_ starts the activity with no extras.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceListAdapter_;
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

public final class ServiceAddActivity_
    extends ServiceAddActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper; refreshView uses it so list updates reach the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier stays current only while init_ and the base onCreate run, so
        // listeners registered there attach to it before the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last; it fires onViewChanged, so pullToRefreshListView and
        // empty_layout are null before this line.
        setContentView(R.layout.view_common_pulltorefresh_listview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The inflater comes from the system service and is ready before the base onCreate or
        // afterViews needs it.
        this.inflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        adapter = ServiceListAdapter_.getInstance_(this);
        serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(this);
        serviceBean = ServiceBean_.getInstance_(this);
        // Unlike the other helpers, which come from getInstance_, the REST client is a new object
        // for each activity.
        serviceRestClient = new ServiceRestClient_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the layout re-binds both views and
        // runs afterViews again.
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

    public static ServiceAddActivity_.IntentBuilder_ intent(Context context) {
        return new ServiceAddActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.pullToRefreshListView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        // Runs only after both fields are assigned; either may be null if the layout lacks that
        // id.
        afterViews();
    }

    @Override
    void refreshView(final Collection<ServiceSubscribeInfo> lists) {
        // Always posted, even from the main thread, so the list update happens after this call
        // returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceAddActivity_.super.refreshView(lists);
            }
        });
    }

    @Override
    void handleData() {
        // The base handleData runs on an executor thread; any Throwable it throws goes to the
        // default uncaught-exception handler rather than being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceAddActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceAddActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ServiceAddActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context can get a result back; any other context starts the
            // activity plainly and ignores requestCode.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

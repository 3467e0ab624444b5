/*
 * Sets up the service-group screen. During onCreate the string, inflater and singleton fields are
 * filled first. Setting the activity_service_group layout then fires the notifier, so
 * onViewChanged binds the list, empty view, sidebar and dialog text and calls afterViews.
 * handleData runs the superclass loading on the BackgroundExecutor, and refreshView sends the
 * superclass refresh back to the main thread through handler_. The options menu adds service_add
 * and sends its add item to clickAdd, and IntentBuilder_ launches the screen.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceGroupAdapter_;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.widget.Sidebar;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceGroupActivity_
    extends ServiceGroupActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier reaches onViewChanged only because init_ registers this activity while this
     * notifier is installed as the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ lands on it. The previous
        // one is restored after super.onCreate, so other screens' notifiers are left as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate returns, so the view fields are still null
        // while it runs. They are first filled by the onViewChanged call this triggers.
        setContentView(R.layout.activity_service_group);
    }

    /**
     * Runs before the base onCreate, so these fields are already assigned when that code runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        this.service_list = resources_.getString(R.string.service_list);
        this.message_unsubscribe = resources_.getString(R.string.message_unsubscribe);
        this.service_group_footer = resources_.getString(R.string.service_group_footer);
        this.inflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        serviceBean = ServiceBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(this);
        adapter = ServiceGroupAdapter_.getInstance_(this);
    }

    /**
     * Every overload notifies again after changing the content, so a new content view rebinds all
     * view fields and reruns afterViews.
     */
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

    public static ServiceGroupActivity_.IntentBuilder_ intent(Context context) {
        return new ServiceGroupActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.service_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the item first. Only when it declines is the add action checked, and
        // any other id yields false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_add_services) {
            clickAdd();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id that is not in the layout, and a cast fails if the
        // id belongs to another widget type. afterViews runs only after all four fields are set.
        pullToRefreshListView = ((PullToRefreshExpandableStickyListHeadersListView) hasViews.findViewById(R.id.pullToRefreshExpandableStickyListHeadersListView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        sidebar = ((Sidebar) hasViews.findViewById(R.id.sidebar));
        dialog_tv = ((TextView) hasViews.findViewById(R.id.dialog_tv));
        afterViews();
    }

    @Override
    void refreshView(final Collection<ServiceSubscribeInfo> data) {
        // Any thread may call this. The base refresh is queued on the main thread and runs after
        // this method has returned.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceGroupActivity_.super.refreshView(data);
            }
        });
    }

    @Override
    void handleData() {
        // Returns at once. The base loading runs on the executor's worker thread, so any view work
        // inside it needs the main thread, which refreshView provides.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceGroupActivity_.super.handleData();
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of being lost
                    // inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceGroupActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ServiceGroupActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result, so that case goes through ActivityCompat with
            // the request code. Any other context starts the intent plainly, and the request code
            // is dropped.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

/*
 * Sets up the service-search screen. Before the base onCreate, init_ loads the service_search
 * string and creates the adapter, application, error-handler and REST-client helpers. Setting
 * activity_service_search afterwards triggers onViewChanged, which binds the list, search field
 * and empty view, hooks the action_search view to clickSearch and calls afterViews. handleData
 * runs the superclass work on the BackgroundExecutor, and refreshView posts the superclass update
 * with its collection to the main thread.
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
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceSearchAdapter_;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.rest.ServiceRestClient_;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceSearchActivity_
    extends ServiceSearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so refreshView's queued work always runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier around init_ makes the listener registration land on it.
        // Restoring the previous one keeps the global current notifier unchanged for others.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate means the list, search field and empty view
        // are null during it.
        setContentView(R.layout.activity_service_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        this.service_search = resources_.getString(R.string.service_search);
        adapter = ServiceSearchAdapter_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        // A new REST client is made per activity instance, unlike the helpers fetched through
        // getInstance_.
        serviceRestClient = new ServiceRestClient_(this);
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

    public static ServiceSearchActivity_.IntentBuilder_ intent(Context context) {
        return new ServiceSearchActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        search_et = ((EditText) hasViews.findViewById(R.id.search_et));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        {
            // The click listener is attached only when the layout holds action_search. Without
            // that view, clickSearch is not reached from here.
            View view = hasViews.findViewById(R.id.action_search);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceSearchActivity_.this.clickSearch();
                    }
                });
            }
        }
        afterViews();
    }

    @Override
    void refreshView(final Collection<ServiceSubscribeInfo> data) {
        // The collection is captured as-is and handed to the base refresh once the main thread
        // runs the posted task.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceSearchActivity_.super.refreshView(data);
            }
        });
    }

    @Override
    void handleData() {
        // Returns immediately, and the base work runs on a worker thread. Its results must reach
        // the views through the main thread, which refreshView provides.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceSearchActivity_.super.handleData();
                } catch (Throwable e) {
                    // Exceptions from the base work are forwarded to the default
                    // uncaught-exception handler rather than dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceSearchActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ServiceSearchActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Uses ActivityCompat with the request code for an Activity context. Otherwise it
            // falls back to startActivity, ignoring the code.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

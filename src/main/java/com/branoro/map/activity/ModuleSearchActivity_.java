/*
 * Prepares ModuleSearchActivity: before the base onCreate it sets the module DAO, the list adapter
 * and the application bean. After the search layout is set, it binds the search field, the list
 * and the empty view, wires the cancel button and calls afterViews. It also fixes which thread
 * each search step runs on. search runs on a BackgroundExecutor worker, and handleDelay runs one
 * second later on the main looper. refreshView always runs on the main thread, inline when the
 * caller is already there and posted otherwise. IntentBuilder_ starts the screen and carries no
 * extras.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.ModuleListAdapter_;
import com.branoro.model.ModuleInfo;
import com.branoro.widget.DrawableEditText;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleSearchActivity_
    extends ModuleSearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler on the main looper. It serves both the delayed handleDelay and refreshView calls
     * that arrive from other threads.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // activity_common_search is set after the previous notifier is restored. This call is what
        // leads to onViewChanged, and from there to afterViews.
        setContentView(R.layout.activity_common_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        moduleDao = ModuleDao_.getInstance_(this);
        adapter = ModuleListAdapter_.getInstance_(this);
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

    public static ModuleSearchActivity_.IntentBuilder_ intent(Context context) {
        return new ModuleSearchActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        search = ((DrawableEditText) hasViews.findViewById(R.id.search));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        {
            // cancel has no field of its own and is looked up only to attach the click. If the
            // layout lacks it, no listener is set and nothing fails.
            View view = hasViews.findViewById(R.id.cancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModuleSearchActivity_.this.cancel();
                    }

                }
                );
            }
        }
        // afterViews runs only after all three fields and the cancel listener are in place.
        afterViews();
    }

    @Override
    void handleDelay(final String keyword) {
        // Each call queues its own runnable and none is removed. Calls at 0 ms and 300 ms run the
        // base handleDelay at about 1000 ms and 1300 ms, each with the keyword it was given.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                ModuleSearchActivity_.super.handleDelay(keyword);
            }

        }
        , 1000L);
    }

    @Override
    void refreshView(final Collection<ModuleInfo> lists) {
        // On the main thread the base refreshView runs synchronously. From any other thread it is
        // posted, runs after the caller has moved on, and uses the same collection reference.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ModuleSearchActivity_.super.refreshView(lists);
            return;
        }
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ModuleSearchActivity_.super.refreshView(lists);
            }

        }
        );
    }

    @Override
    void search(final String searchContent) {
        // search returns immediately and the base search runs on a worker thread. Any view update
        // it needs has to go through a main-thread method such as refreshView.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleSearchActivity_.super.search(searchContent);
                } catch (Throwable e) {
                    // Failures in the base search are passed to the default uncaught-exception
                    // handler instead of being caught here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModuleSearchActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ModuleSearchActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context gets a result back under requestCode. A plain Context just
            // starts the screen and requestCode is ignored.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

/*
 * Runs the message search screen. It binds the search field, the list and the empty view, and
 * wires the cancel button. onCreate registers this activity with its own notifier during init_;
 * setting the layout then fires onViewChanged, which binds the views and calls afterView. Keyword
 * work is split across threads: handleDelay waits one second on the main thread before running the
 * base logic, search runs the base search on the background executor, and refreshView applies the
 * results on the UI thread.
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
import com.branoro.database.MessageDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.MessageAdapter_;
import com.branoro.model.MessageInfo;
import com.branoro.widget.DrawableEditText;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageSearchActivity_
    extends MessageSearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, so afterView runs with the
        // adapter, the application bean and the DAO from init_ already set.
        setContentView(R.layout.activity_common_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = MessageAdapter_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        messageDao = MessageDao_.getInstance_(this);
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

    public static MessageSearchActivity_.IntentBuilder_ intent(Context context) {
        return new MessageSearchActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts assume the ids are a DrawableEditText and a ListView in
        // activity_common_search. A view of another type throws ClassCastException here.
        search = ((DrawableEditText) hasViews.findViewById(R.id.search));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        {
            View view = hasViews.findViewById(R.id.cancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageSearchActivity_.this.cancel();
                    }
                });
            }
        }
        afterView();
    }

    private boolean onUiThread_() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Runs directly when already on the UI thread; otherwise it posts to handler_, so results from
     * the background search are applied on the main thread.
     */
    @Override
    void refreshView(final Collection<MessageInfo> listMessageInfo) {
        if (onUiThread_()) {
            MessageSearchActivity_.super.refreshView(listMessageInfo);
            return;
        }
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MessageSearchActivity_.super.refreshView(listMessageInfo);
            }
        });
    }

    @Override
    void handleDelay(final String keyword) {
        // Each call posts its own runnable to run 1000 ms later. Nothing here removes earlier
        // posts, so two quick calls give two delayed runs, one per keyword, in posting order.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageSearchActivity_.super.handleDelay(keyword);
            }
        }, 1000L);
    }

    @Override
    void search(final String keyword) {
        // Returns immediately. The base search runs on a background thread, and any Throwable goes
        // to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MessageSearchActivity_.super.search(keyword);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MessageSearchActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MessageSearchActivity_.class);
        }

        /**
         * Without an Activity context the request code is dropped and the screen is started
         * plainly, so no result comes back.
         */
        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

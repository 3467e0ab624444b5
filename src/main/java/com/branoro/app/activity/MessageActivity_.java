/*
 * Fills MessageActivity's fields and chooses the thread of two of its methods. onCreate swaps in
 * this screen's view notifier and injects the message string, the adapter, the application bean
 * and the message DAO. It then runs the superclass's onCreate, restores the notifier and sets the
 * pull-to-refresh list layout. Setting the layout fires onViewChanged, which binds the list and
 * the empty view and calls afterView. handleData's work runs on a background executor and
 * refreshView's on the main thread.
 */
package com.branoro.app.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ApplicationBean_;
import com.branoro.database.MessageDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.MessageAdapter_;
import com.branoro.model.MessageInfo;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MessageActivity (the pushed messages of the shopping-guide users): title,
 * beans, views and the thread of the list's load and refresh. Start it through intent().
 */
public final class MessageActivity_
    extends MessageActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that refreshView uses when it is called from another thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are set before super.onCreate, so the superclass's onCreate can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Passes through the override below, which notifies this screen's notifier and so binds
        // the views.
        setContentView(R.layout.view_common_pulltorefresh_listview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // The string resource of the same name is copied into the message field at start.
        this.message = resources_.getString(R.string.message);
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

    public static MessageActivity_.IntentBuilder_ intent(Context context) {
        return new MessageActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.pullToRefreshListView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        // afterView runs only once the list and the empty view are bound.
        afterView();
    }

    @Override
    void refreshView(final Collection<MessageInfo> lists) {
        // Compares with the main looper's thread. On that thread the update runs at once; from any
        // other thread it is posted and runs later, in post order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MessageActivity_.super.refreshView(lists);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    MessageActivity_.super.refreshView(lists);
                }
            });
        }
    }

    @Override
    void handleData() {
        // Queued on the library's background executor with no delay, so handleData returns to its
        // caller before the work starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MessageActivity_.super.handleData();
                } catch (Throwable e) {
                    // A throwable from the work is handed to the default uncaught handler rather
                    // than lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MessageActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MessageActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // An Activity context gets the result back. Any other context starts the screen
            // without one, and requestCode is unused.
            if (context instanceof android.app.Activity) {
                android.app.Activity activity = ((android.app.Activity) context);
                activity.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

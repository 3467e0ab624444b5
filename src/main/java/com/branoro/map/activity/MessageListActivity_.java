/*
 * Runs the message list screen. It reads an optional current message from the launching intent,
 * binds the list, empty and bottom views and the select and delete buttons, and moves work between
 * threads. onCreate makes this activity's notifier current while init_ runs, so listeners
 * registered during injection report to it. Setting the layout then triggers onViewChanged, which
 * finds the views and finally calls afterView. handleData and handleDel run on the background
 * executor, while refreshView and clickEdit reach the main thread through handler_, so the base
 * methods touching views run on the UI thread.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.database.MessageDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.MessageListAdapter_;
import com.branoro.model.MessageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageListActivity_
    extends MessageListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_. Each setContentView overload notifies it, so
     * view lookups happen only once a layout is attached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String CUR_MESSAGE_EXTRA = "message_info";
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The outer notifier is kept and restored right after super.onCreate, so only
        // registrations made inside this window attach to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate returns. This fires onViewChanged, so afterView
        // finds the extras, the string resource and the beans already assigned.
        setContentView(R.layout.activity_messagelist);
    }

    /**
     * Must run while onViewChangedNotifier_ is current, because the static register call adds this
     * activity to whichever notifier is current at that moment.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        injectExtras_();
        this.message_list = resources_.getString(R.string.message_list);
        messageDao = MessageDao_.getInstance_(this);
        adapter = MessageListAdapter_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        pluginBean = PluginBean_.getInstance_(this);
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

    public static MessageListActivity_.IntentBuilder_ intent(Context context) {
        return new MessageListActivity_.IntentBuilder_(context);
    }

    /**
     * With no extras, or no message_info key, curMessage keeps the value it already had instead of
     * being cleared.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CUR_MESSAGE_EXTRA)) {
                this.curMessage = ((MessageInfo) extras_.getSerializable(CUR_MESSAGE_EXTRA));
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, but views are not rebound and afterView
     * does not run again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.message_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The base class gets the first chance. Only action_edit is handled here; any other item
     * returns false, so the system keeps dispatching it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_edit) {
            clickEdit();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. The click bindings below skip null
        // views rather than fail.
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.pullToRefreshListView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        bottom_layout = hasViews.findViewById(R.id.bottom_layout);
        {
            View view = hasViews.findViewById(R.id.select);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageListActivity_.this.clickSelect();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.delete);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageListActivity_.this.clickDel();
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
     * Called from the UI thread, it runs at once. From any other thread it is posted to handler_
     * and runs later.
     */
    @Override
    void clickEdit() {
        if (onUiThread_()) {
            MessageListActivity_.super.clickEdit();
            return;
        }
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MessageListActivity_.super.clickEdit();
            }
        });
    }

    /**
     * Unlike clickEdit, this always posts, even from the main thread. The base refreshView
     * therefore runs after the current message finishes and sees the collection as it stands at
     * that time.
     */
    @Override
    void refreshView(final Collection<MessageInfo> listMessageInfo) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MessageListActivity_.super.refreshView(listMessageInfo);
            }
        });
    }

    /**
     * Returns at once, and the base handleData runs on the background executor with no delay. Any
     * Throwable is handed to the default uncaught-exception handler along with the worker thread.
     */
    @Override
    void handleData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MessageListActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes the same background path and forwards errors the same way as handleData.
     */
    @Override
    void handleDel() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MessageListActivity_.super.handleDel();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MessageListActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MessageListActivity_.class);
        }

        /**
         * With an Activity context the request code is passed on, so a result can come back. Any
         * other context just starts the screen, so requestCode is dropped and no result is
         * delivered.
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

        /**
         * Stores the message as an extra under message_info, the key injectExtras_ reads back into
         * curMessage.
         */
        public MessageListActivity_.IntentBuilder_ curMessage(MessageInfo curMessage) {
            return super.extra(CUR_MESSAGE_EXTRA, curMessage);
        }

    }

}

/*
 * Extends ServiceChatActivity to inject the "sid" extra and the helpers it needs, bind its chat
 * views and click handlers, and split its work across threads. onCreate injects everything, then
 * sets the chat layout. Setting the layout fires onViewChanged, which binds the views, attaches
 * listeners for the input controls and the three menu slots, and then calls afterViews. The data
 * loaders handleData, handleMenuData, handleMessage and handleSend run on BackgroundExecutor. The
 * refresh methods run on the main thread, and refreshMessageList alone runs inline when the caller
 * is already there. IntentBuilder_ carries the same sid key that injectExtras_ reads.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.database.MessageDao_;
import com.branoro.database.ServiceMessageDao_;
import com.branoro.database.ServiceRichTextDao_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceMessageListAdapter_;
import com.branoro.map.adapter.ServiceSubMenuAdapter_;
import com.branoro.model.ServiceMenuInfo;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.rest.ServiceRestClient_;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collection;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceChatActivity_
    extends ServiceChatActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and is fired by each setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by injectExtras_ and IntentBuilder_.sid; both must stay in step or sid never
     * reaches the activity.
     */
    public final static String SID_EXTRA = "sid";
    /**
     * Main-looper handler through which every refresh method reaches the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one only while init_ and the base onCreate
        // run, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so sid, the DAOs, adapters and REST client are all set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged; the view fields are null until then.
        setContentView(R.layout.activity_service_chat);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // sid is read before any helper is created, so it is already available by the time
        // afterViews runs.
        injectExtras_();
        applicationBean = ApplicationBean_.getInstance_(this);
        serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(this);
        serviceMessageDao = ServiceMessageDao_.getInstance_(this);
        serviceRichTextDao = ServiceRichTextDao_.getInstance_(this);
        messageAdapter = ServiceMessageListAdapter_.getInstance_(this);
        subMenuAdapter = ServiceSubMenuAdapter_.getInstance_(this);
        serviceBean = ServiceBean_.getInstance_(this);
        messageDao = MessageDao_.getInstance_(this);
        // The REST client is a new object per activity; every other helper comes from
        // getInstance_.
        serviceRestClient = new ServiceRestClient_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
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

    public static ServiceChatActivity_.IntentBuilder_ intent(Context context) {
        return new ServiceChatActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // sid is written only when the key is present; an intent without it leaves the field
            // as it was.
            if (extras_.containsKey(SID_EXTRA)) {
                this.sid = extras_.getString(SID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras when the intent is replaced, so a new intent can switch sid after
        // creation.
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the chat menu before the base class sees it; the base return value decides
        // whether it is shown.
        menuInflater.inflate(R.menu.service_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets first chance at the item; only an item it did not handle is checked
        // here.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // The "more" action goes to clickMore and is reported handled; any other item returns
        // false so the framework can keep dispatching it.
        if (itemId_ == R.id.action_menu_more_item) {
            clickMore();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        chat_text = ((ImageView) hasViews.findViewById(R.id.chat_text));
        // chat_keybord_layout and chat_text_layout are plain Views, so any view type in the layout
        // fits them.
        chat_keybord_layout = hasViews.findViewById(R.id.chat_keybord_layout);
        chat_text_layout = hasViews.findViewById(R.id.chat_text_layout);
        chat_content = ((EditText) hasViews.findViewById(R.id.chat_content));
        chat_send = ((Button) hasViews.findViewById(R.id.chat_send));
        chat_add = ((ImageView) hasViews.findViewById(R.id.chat_add));
        chat_menu_layout = ((LinearLayout) hasViews.findViewById(R.id.chat_menu_layout));
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.pullToRefreshListView));
        menu1 = hasViews.findViewById(R.id.menu1);
        menu2 = hasViews.findViewById(R.id.menu2);
        menu3 = hasViews.findViewById(R.id.menu3);
        {
            View view = hasViews.findViewById(R.id.chat_text);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceChatActivity_.this.clickKeybord();
                    }
                });
            }
        }
        {
            // If the layout lacks an id, findViewById returns null and that control simply gets no
            // listener.
            View view = hasViews.findViewById(R.id.chat_keybord);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceChatActivity_.this.clickText();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.chat_add);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceChatActivity_.this.clickAdd();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.chat_send);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceChatActivity_.this.clickSend();
                    }
                });
            }
        }
        {
            // The three menu slots share one handler and pass the clicked view, so clickMenu must
            // tell menu1, menu2 and menu3 apart from that argument.
            View view = hasViews.findViewById(R.id.menu1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceChatActivity_.this.clickMenu(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.menu2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceChatActivity_.this.clickMenu(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.menu3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServiceChatActivity_.this.clickMenu(view);
                    }
                });
            }
        }
        // Runs after every field and listener above is in place.
        afterViews();
    }

    private boolean onUiThread_() {
        // True only when the calling thread is the thread of the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Override
    void refreshMessageList(final ServiceMessageInfo message) {
        // Already on the UI thread: the base method runs at once, so the caller sees the list
        // updated when this returns; from any other thread it is posted and runs later.
        if (onUiThread_()) {
            ServiceChatActivity_.super.refreshMessageList(message);
            return;
        }
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceChatActivity_.super.refreshMessageList(message);
            }
        });
    }

    @Override
    void refreshView(final ServiceSubscribeInfo info) {
        // Unlike refreshMessageList, this is always posted, even from the UI thread, so the view
        // changes after the caller returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceChatActivity_.super.refreshView(info);
            }
        });
    }

    @Override
    void refreshMessage(final Collection<ServiceMessageInfo> messages, final boolean isLoadMore) {
        // messages and isLoadMore are captured as finals and passed through unchanged when the
        // runnable runs on the main thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceChatActivity_.super.refreshMessage(messages, isLoadMore);
            }
        });
    }

    @Override
    void refreshMenuView(final List<ServiceMenuInfo> lists) {
        // Always posted; the menu list reaches the base method on the UI thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ServiceChatActivity_.super.refreshMenuView(lists);
            }
        });
    }

    @Override
    void handleData() {
        // The base handleData runs on an executor thread; a Throwable from it goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceChatActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleMenuData() {
        // Same pattern as handleData: returns at once, and the base menu loader runs on an
        // executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceChatActivity_.super.handleMenuData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleMessage(final boolean isLoadMore) {
        // isLoadMore is captured so the background run receives the value the caller passed, even
        // if the caller moves on.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceChatActivity_.super.handleMessage(isLoadMore);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleSend(final String keyword, final boolean isMenu) {
        // Sending goes off the calling thread; keyword and isMenu reach the base handleSend
        // unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ServiceChatActivity_.super.handleSend(keyword, isMenu);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServiceChatActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ServiceChatActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context can receive a result; any other context starts the chat
            // plainly and requestCode is dropped.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public ServiceChatActivity_.IntentBuilder_ sid(String sid) {
            // Puts sid under SID_EXTRA, where injectExtras_ reads it back when the chat starts.
            return super.extra(SID_EXTRA, sid);
        }

    }

}

/*
 * Subclass of MessageFragment that injects a layout inflater, the application bean, a
 * MessageAdapter_ and a MessageDao_ in onCreate, supplies the fragment_message layout, and binds
 * the title, the pull-to-refresh list and the empty view before afterView. handleData runs its
 * body on BackgroundExecutor and refreshView runs on the main thread, so loaded messages are shown
 * from the UI thread.
 */
package com.branoro.map.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ApplicationBean_;
import com.branoro.database.MessageDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.MessageAdapter_;
import com.branoro.model.MessageInfo;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MessageFragment: inflater, beans and views, and the thread of each
 * background and UI-thread method. Create it through builder().
 */
public final class MessageFragment_
    extends MessageFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main Looper, so refreshView work posted from a background thread runs on the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_'s registration attaches to it, then restores
        // the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            // Null before onCreateView and after onDestroyView.
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when MessageFragment's onCreateView supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_message, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Taken from the activity, which exists here because onCreate runs only once the fragment
        // is attached.
        inflater = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        adapter = MessageAdapter_.getInstance_(getActivity());
        messageDao = MessageDao_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MessageFragment_.FragmentBuilder_ builder() {
        return new MessageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        common_title_tv = ((TextView) hasViews.findViewById(R.id.common_title_tv));
        pullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.pullToRefreshListView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        // Runs after the three view fields are assigned; any of them is null if the layout lacks
        // its id.
        afterView();
    }

    @Override
    public void refreshView(final Collection<MessageInfo> lists) {
        // Called on the main thread, the update happens before return; called from a background
        // thread, it is posted to handler_ and happens later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MessageFragment_.super.refreshView(lists);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    MessageFragment_.super.refreshView(lists);
                }
            });
        }
    }

    @Override
    public void handleData() {
        // Tasks sharing the serial "MessageFragment" run one after another, so overlapping
        // handleData calls do not run at the same time; any Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "MessageFragment") {


            @Override
            public void execute() {
                try {
                    MessageFragment_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MessageFragment_.FragmentBuilder_, MessageFragment>
    {


        @Override
        public MessageFragment build() {
            // The builder's arguments are attached before the fragment is returned.
            MessageFragment_ fragment_ = new MessageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

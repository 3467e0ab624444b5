/*
 * Extends HomeFragment with the setup its annotations ask for. onCreate fills the strings and
 * shared beans in init_, and onCreateView keeps the inflated root so that findViewById can search
 * it. onViewCreated then fires the notifier, whose onViewChanged binds the views, attaches the
 * click handlers and ends with afterViews. refreshView and refreshReadMessage always run the
 * parent's code on the main thread, while handleReadMessage moves the parent's work onto
 * BackgroundExecutor. The builder creates this subclass with its arguments set.
 */
package com.branoro.app.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.branoro.MapApplication_;
import com.branoro.app.adapter.DgGridAdapter_;
import com.branoro.app.module.DgInfo;
import com.branoro.bean.AppBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.database.CategoryDao_;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.widget.MideaGridView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects resources, beans and views into HomeFragment, wires its clicks
 * and routes calls to the right thread. Create it through builder().
 */
public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while onCreate runs (this fragment, through init_) and calls
     * them back from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper: calls that arrive on another thread are posted here and run in
     * posting order.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Root returned by onCreateView; it is null before that call and after onDestroyView, and
     * findViewById searches only under it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current sends the registration in init_ here rather than
        // to whatever notifier was active. The previous one is put back after super.onCreate so
        // that an enclosing setup keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the strings and beans are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Without a root, before onCreateView or after onDestroyView, lookups return null instead
        // of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's own view wins; app_fragment_home is inflated only when the parent returns
        // null, and it is not attached to container because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.app_fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root makes later lookups return null rather than reach views of the
        // destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The strings come from the activity's resources, so this needs the fragment attached, as
        // it is by the time onCreate runs.
        Resources resources_ = this.getActivity().getResources();
        this.new_version_pack = resources_.getString(R.string.new_version_pack);
        this.webpack = resources_.getString(R.string.h5pack);
        this.new_version_url = resources_.getString(R.string.new_version_url);
        application = MapApplication_.getInstance();
        pluginBean = PluginBean_.getInstance_(getActivity());
        categoryDao = CategoryDao_.getInstance_(getActivity());
        adapter_bis = DgGridAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        messageDao = MessageDao_.getInstance_(getActivity());
        moduleBean = ModuleBean_.getInstance_(getActivity());
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(getActivity());
        adapter_features = DgGridAdapter_.getInstance_(getActivity());
        moduleDao = ModuleDao_.getInstance_(getActivity());
        appBean = AppBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires only after super.onViewCreated returns, so the parent's onViewCreated
        // runs before any view field is bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeFragment_.FragmentBuilder_ builder() {
        return new HomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is missing from the layout; a view of another type
        // fails the cast with ClassCastException.
        div = hasViews.findViewById(R.id.div);
        gridView_features = ((MideaGridView) hasViews.findViewById(R.id.gridView_features));
        gridView_bis = ((MideaGridView) hasViews.findViewById(R.id.gridView_bis));
        actionbar_old = ((CheckBox) hasViews.findViewById(R.id.actionbar_old));
        scrollView = ((PullToRefreshScrollView) hasViews.findViewById(R.id.scrollView));
        {
            // Click targets that have no field are looked up here and get a listener only when
            // they are present.
            View view = hasViews.findViewById(R.id.actionbar_me);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.click_me();
                    }
                });
            }
        }
        {
            // The CheckBox bound above is reused, so clickOld runs on its clicks, after the box
            // has toggled its checked state.
            View view = actionbar_old;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.clickOld();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dg_checkpoint_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.clickCheckpoint();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.dg_upload_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.clickUpload();
                    }
                });
            }
        }
        // afterViews runs last, once every field and listener is in place.
        afterViews();
    }

    @Override
    public void refreshView(final List<DgInfo> list_bis, final List<DgInfo> lists_features) {
        // On the main thread the parent runs at once; otherwise the call is posted, and a caller
        // on a worker thread returns before the view changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshView(list_bis, lists_features);
        } else {
            // The lists are captured by reference, so changes made to them before the post runs
            // are what the parent sees.
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    HomeFragment_.super.refreshView(list_bis, lists_features);
                }
            });
        }
    }

    @Override
    public void refreshReadMessage(final long count) {
        // Same thread rule as refreshView: the count reaches the parent directly on the main
        // thread and through handler_ from any other.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshReadMessage(count);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    HomeFragment_.super.refreshReadMessage(count);
                }
            });
        }
    }

    @Override
    public void handleReadMessage() {
        // Queued on BackgroundExecutor with zero delay; the caller returns at once and the
        // parent's method runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.handleReadMessage();
                } catch (Throwable e) {
                    // A throwable from the parent goes to the default uncaught handler, which on
                    // Android ends the process by default, instead of being lost on the executor
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Arguments gathered through FragmentBuilder's methods are handed to the fragment in build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            // build creates a new HomeFragment_ on every call, not a plain HomeFragment, so the
            // setup above applies to it.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

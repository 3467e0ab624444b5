/*
 * Extends EnHomeFragment and fills in what its annotations declare: strings and shared singletons
 * in init_, views and click listeners in onViewChanged. onCreate makes this instance's notifier
 * current while init_ registers the fragment, onCreateView keeps the root view, and onViewCreated
 * fires the notifier, which binds views and then calls afterViews. refreshView and
 * refreshReadMessage always run their base versions on the main thread, while handleReadMessage
 * runs its base version on a background executor. Instances come from builder(), which returns
 * this subclass so the wiring above takes place.
 */
package com.branoro.mapen.fragment;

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

public final class EnHomeFragment_
    extends EnHomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it only reaches this fragment while onCreate has made it the current
     * one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so posted runnables run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Root view of the fragment; null before onCreateView and after onDestroyView, which makes
     * findViewById return null then.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previous notifier so it can be restored afterwards; without
        // the swap, init_ would register this fragment with whichever notifier happened to be
        // current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment implementation returns null when no view is supplied; the layout is
        // then inflated with attachToRoot false, because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.en_app_fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so later lookups return null instead of reaching a destroyed view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is non-null here because a fragment is attached before onCreate.
        Resources resources_ = this.getActivity().getResources();
        this.new_version_pack = resources_.getString(R.string.new_version_pack);
        this.webpack = resources_.getString(R.string.h5pack);
        this.new_version_url = resources_.getString(R.string.new_version_url);
        this.en_coming_soon = resources_.getString(R.string.en_coming_soon);
        this.en_statistics = resources_.getString(R.string.en_statistics);
        this.en_downloaded_materials = resources_.getString(R.string.en_downloaded_materials);
        this.en_market = resources_.getString(R.string.en_market);
        this.en_attendance = resources_.getString(R.string.en_attendance);
        this.en_survey = resources_.getString(R.string.en_survey);
        this.en_reports = resources_.getString(R.string.en_reports);
        this.en_inventory = resources_.getString(R.string.en_inventory);
        this.en_news_box = resources_.getString(R.string.en_news_box);
        this.en_promotion = resources_.getString(R.string.en_promotion);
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
        // Calls onViewChanged on every listener registered in init_, which is this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through findViewById above, so they search contentView_; a missing id leaves
        // the field null, and a view of another type fails the cast with ClassCastException.
        div = hasViews.findViewById(R.id.div);
        gridView_features = ((MideaGridView) hasViews.findViewById(R.id.gridView_features));
        gridView_bis = ((MideaGridView) hasViews.findViewById(R.id.gridView_bis));
        actionbar_old = ((CheckBox) hasViews.findViewById(R.id.actionbar_old));
        scrollView = ((PullToRefreshScrollView) hasViews.findViewById(R.id.scrollView));
        {
            // The null check lets a layout without this id skip the listener instead of crashing.
            View view = hasViews.findViewById(R.id.actionbar_me);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EnHomeFragment_.this.click_me();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EnHomeFragment_.this.click_me();
                    }
                });
            }
        }
        {
            // Reuses the field bound above rather than looking the view up again; taps go to
            // clickOld.
            View view = actionbar_old;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EnHomeFragment_.this.clickOld();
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
                        EnHomeFragment_.this.clickCheckpoint();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EnHomeFragment_.this.clickCheckpoint();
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
                        EnHomeFragment_.this.clickUpload();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EnHomeFragment_.this.clickUpload();
                    }
                });
            }
        }
        // Runs after every view is bound and every listener is set, so afterViews can use
        // actionbar_old.
        afterViews();
        afterViews();
    }

    @Override
    public void refreshView(final List<DgInfo> list_bis, final List<DgInfo> lists_features) {
        // On the main thread the base method runs at once; from any other thread it is posted to
        // handler_ and runs later, so callers must not expect the view updated on return.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshView(list_bis, lists_features);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EnHomeFragment_.super.refreshView(list_bis, lists_features);
                }
            });
        }
    }

    @Override
    public void refreshReadMessage(final long count) {
        // Same thread rule as refreshView: run now on the main thread, otherwise post to handler_.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshReadMessage(count);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EnHomeFragment_.super.refreshReadMessage(count);
                }
            });
        }
    }

    @Override
    public void handleReadMessage() {
        // Returns immediately; the base handleReadMessage runs on the executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EnHomeFragment_.super.handleReadMessage();
                } catch (Throwable e) {
                    // Throwables are handed to the default uncaught handler so a failure inside
                    // the task is not silently dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EnHomeFragment_.FragmentBuilder_, EnHomeFragment>
    {


        @Override
        public EnHomeFragment build() {
            // Creates this subclass, not EnHomeFragment, so the fragment gets the wiring above;
            // args come from the builder's stored arguments.
            EnHomeFragment_ fragment_ = new EnHomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

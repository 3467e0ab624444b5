/*
 * Subclass of ModuleChooserFragment that supplies its collaborators, arguments, views and
 * threading through the AndroidAnnotations runtime. onCreate registers the fragment with its own
 * OnViewChangedNotifier. It then has init_ read the category argument and fetch the bean, adapter
 * and DAO singletons. onCreateView falls back to the common list layout when the parent gives no
 * view, and onViewCreated fires onViewChanged, which binds listView and empty_layout and calls
 * afterViews. handleData is moved onto a BackgroundExecutor thread and refreshView back onto the
 * main thread, so data loaded off the main thread reaches the views on it.
 */
package com.branoro.map.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.ModuleChooserListAdapter_;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleChooserFragment_
    extends ModuleChooserFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate runs; notifyViewChanged in onViewCreated
     * calls them once the content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bundle key under which the builder stores the CategoryInfo and injectFragmentArguments_
     * reads it back; the two must stay equal.
     */
    public final static String M_CATEGORY_INFO_ARG = "category";
    /**
     * Bound to the main looper, so work posted from refreshView runs on the UI thread whichever
     * thread created the fragment.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registerOnViewChangedListener call inside init_
        // lands on it; putting the previous one back afterwards leaves the shared notifier as it
        // was for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields and mCategoryInfo are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when there is no content view
        // to search.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's own view wins; only when it returns null is view_common_listview inflated,
        // not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_common_listview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears down, so findViewById answers null rather than returning
        // views of a destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        adapter = ModuleChooserListAdapter_.getInstance_(getActivity());
        moduleDao = ModuleDao_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ModuleChooserFragment_.FragmentBuilder_ builder() {
        return new ModuleChooserFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, or without the category key, mCategoryInfo keeps whatever value the
        // parent gives it.
        if (args_!= null) {
            if (args_.containsKey(M_CATEGORY_INFO_ARG)) {
                mCategoryInfo = ((CategoryInfo) args_.getSerializable(M_CATEGORY_INFO_ARG));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups go through findViewById above and so need contentView_ from onCreateView; a
        // layout lacking these ids leaves the fields null.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        afterViews();
    }

    @Override
    void refreshView(final Collection<ModuleInfo> lists) {
        // On the main thread the parent method runs at once and synchronously; from any other
        // thread it is queued on handler_ and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ModuleChooserFragment_.super.refreshView(lists);
            return;
        }
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ModuleChooserFragment_.super.refreshView(lists);
            }

        }
        );
    }

    @Override
    void handleData() {
        // Runs the parent's handleData off the caller's thread with no delay, under the serial
        // name "ModuleChooserFragment".
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "ModuleChooserFragment") {


            @Override
            public void execute() {
                try {
                    ModuleChooserFragment_.super.handleData();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ModuleChooserFragment_.FragmentBuilder_, ModuleChooserFragment>
    {


        @Override
        public ModuleChooserFragment build() {
            // args is the builder's Bundle; whatever was put through mCategoryInfo(...) becomes
            // the fragment's arguments, read back in init_.
            ModuleChooserFragment_ fragment_ = new ModuleChooserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ModuleChooserFragment_.FragmentBuilder_ mCategoryInfo(CategoryInfo mCategoryInfo) {
            // Stored as a Serializable under M_CATEGORY_INFO_ARG, the same key
            // injectFragmentArguments_ looks for.
            args.putSerializable(M_CATEGORY_INFO_ARG, mCategoryInfo);
            return this;
        }

    }

}

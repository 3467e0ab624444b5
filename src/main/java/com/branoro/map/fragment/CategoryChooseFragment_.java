/*
 * Subclass of CategoryChooseFragment that injects a CategoryAdapter_, a CategoryDao_ and the
 * application bean in onCreate, supplies the view_common_listview layout, and binds the list and
 * empty views before afterViews. updateData runs its body on BackgroundExecutor and refreshView
 * always posts to the main thread, so loaded categories reach the list on the UI thread.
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
import com.branoro.database.CategoryDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.CategoryAdapter_;
import com.branoro.model.CategoryInfo;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryChooseFragment_
    extends CategoryChooseFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier around injection so init_'s listener registration
        // binds to it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before the view exists and after it is destroyed.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when CategoryChooseFragment's onCreateView supplies no view.
            contentView_ = inflater.inflate(R.layout.view_common_listview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root makes later lookups return null rather than reach a detached tree.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = CategoryAdapter_.getInstance_(getActivity());
        categoryDao = CategoryDao_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CategoryChooseFragment_.FragmentBuilder_ builder() {
        return new CategoryChooseFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field stays null if the layout lacks its id, which afterViews must tolerate.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        afterViews();
    }

    @Override
    void refreshView(final Collection<CategoryInfo> categories) {
        // Unlike refreshView in AppFragment_ and MessageFragment_, this always posts, even from
        // the main thread, so the list updates on a later pass of the main looper, after the
        // caller returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CategoryChooseFragment_.super.refreshView(categories);
            }

        }
        );
    }

    @Override
    void updateData() {
        // Returns at once; CategoryChooseFragment's updateData runs on a BackgroundExecutor
        // thread, and any Throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CategoryChooseFragment_.super.updateData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CategoryChooseFragment_.FragmentBuilder_, CategoryChooseFragment>
    {


        @Override
        public CategoryChooseFragment build() {
            // Builds this subclass so injection and binding happen, and attaches the builder's
            // arguments before the fragment is used.
            CategoryChooseFragment_ fragment_ = new CategoryChooseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

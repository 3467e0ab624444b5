/*
 * Subclass of AppFragment that wires it up through AndroidAnnotations: onCreate injects string
 * resources and beans, onCreateView supplies the fragment_app layout, and onViewCreated binds its
 * views and click handlers before calling afterViews. handleData, getTaskCount and updateAll run
 * their AppFragment bodies on BackgroundExecutor. refreshView and refreshTaskCount run theirs on
 * the main thread, which lets background work hand results back to the UI. Instances come from
 * builder(), which attaches the arguments Bundle.
 */
package com.branoro.map.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshDynamicGridView;
import com.branoro.MapApplication_;
import com.branoro.bean.AdapterBean_;
import com.branoro.bean.AppBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.ess.bean.EssBean_;
import com.branoro.map.R;
import com.branoro.map.adapter.FavoriteGridAdapter_;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.rest.result.TaskCountResult;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of AppFragment: resources, beans, views and clicks, and the thread of each
 * background and UI-thread method. Create it through builder().
 */
public final class AppFragment_
    extends AppFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener registered in init_ and notifies it once the content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main Looper, so posted Runnables run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * The root view from onCreateView; null before it and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the listener registration inside init_
        // lands on it; the previous notifier is put back afterwards so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Injection runs before super.onCreate so AppFragment's own onCreate can already use the
        // resources and beans.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so lookups yield null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by AppFragment wins; fragment_app is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_app, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root lets the old view tree be collected and makes findViewById return null
        // until the view is recreated.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        Resources resources_ = this.getActivity().getResources();
        this.home_work = resources_.getString(R.string.home_work);
        this.base_appkey = resources_.getString(R.string.base_appkey);
        application = MapApplication_.getInstance();
        moduleBean = ModuleBean_.getInstance_(getActivity());
        moduleDao = ModuleDao_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        adapter = FavoriteGridAdapter_.getInstance_(getActivity());
        appBean = AppBean_.getInstance_(getActivity());
        adapterBean = AdapterBean_.getInstance_(getActivity());
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(getActivity());
        mEssBean = EssBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the source, so view lookups go through
        // findViewById above and the new contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AppFragment_.FragmentBuilder_ builder() {
        return new AppFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the layout lacks that id; the listeners below are set
        // only on views that exist.
        common_title_tv = ((TextView) hasViews.findViewById(R.id.common_title_tv));
        common_right_btn = ((Button) hasViews.findViewById(R.id.common_right_btn));
        common_right_ibtn = ((ImageButton) hasViews.findViewById(R.id.common_right_ibtn));
        gridView = ((PullToRefreshDynamicGridView) hasViews.findViewById(R.id.gridView));
        app_layout = hasViews.findViewById(R.id.app_layout);
        {
            View view = hasViews.findViewById(R.id.common_search_lbtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppFragment_.this.clickSearch();
                    }
                });
            }
        }
        {
            // Reuses the field bound just above instead of a second lookup; the same holds for
            // common_right_ibtn.
            View view = common_right_btn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppFragment_.this.clickAppStore();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.common_right_btn_scan);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppFragment_.this.clickScan();
                    }
                });
            }
        }
        {
            View view = common_right_ibtn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppFragment_.this.clickMore();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_update_all);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppFragment_.this.clickUpdateAll();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.common_details_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppFragment_.this.clickAppLayout();
                    }
                });
            }
        }
        // Called last so afterViews sees every view field set and every click listener in place.
        afterViews();
    }

    @Override
    public void refreshView(final List<ModuleInfo> datas) {
        // On the main thread the update runs at once; from any other thread it is posted to
        // handler_ and runs later on the main thread, so callers must not expect it to be done on
        // return.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            AppFragment_.super.refreshView(datas);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    AppFragment_.super.refreshView(datas);
                }
            });
        }
    }

    @Override
    public void refreshTaskCount(final TaskCountResult result) {
        // Same thread rule as refreshView: inline on the main thread, posted otherwise.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            AppFragment_.super.refreshTaskCount(result);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    AppFragment_.super.refreshTaskCount(result);
                }
            });
        }
    }

    @Override
    public void handleData() {
        // Returns at once; AppFragment's handleData runs on a BackgroundExecutor thread with no
        // delay, and any Throwable it throws is passed to the default uncaught-exception handler
        // rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AppFragment_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getTaskCount() {
        // Runs AppFragment's getTaskCount off the caller's thread in the same way as handleData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AppFragment_.super.getTaskCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateAll() {
        // Same background rule as handleData, for AppFragment's updateAll.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AppFragment_.super.updateAll();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in the inherited args Bundle until build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AppFragment_.FragmentBuilder_, AppFragment>
    {


        @Override
        public AppFragment build() {
            // The instance is this subclass, so the injection and view binding above take effect;
            // the arguments are set here, because setArguments must come before the fragment is
            // attached.
            AppFragment_ fragment_ = new AppFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

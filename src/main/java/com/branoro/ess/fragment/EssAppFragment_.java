/*
 * Adds the wiring around EssAppFragment's own logic: onCreate fills its fields from the activity's
 * resources and bean factories, onCreateView and onViewCreated supply and bind the layout, and
 * then afterViews runs. Methods that touch views or dialogs run on the main thread, while the
 * data, legal-notice, sign-in message, notice-count and update-all work is queued on
 * BackgroundExecutor. A background method therefore returns to its caller at once, and so does a
 * view method called from a background thread. Fields set in init_ are ready before
 * super.onCreate, but view fields exist only after onViewCreated.
 */
package com.branoro.ess.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshDynamicGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.branoro.MapApplication_;
import com.branoro.bean.AdapterBean_;
import com.branoro.bean.AppBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.database.CategoryDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.ess.bean.EssBean_;
import com.branoro.ess.bean.EssToolsBean_;
import com.branoro.ess.rest.EssRestClient_;
import com.branoro.ess.rest.result.EssLoginMsgResult;
import com.branoro.map.R;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that injects resources, beans, the ESS REST client and views into
 * EssAppFragment, wires the update-all button and routes calls to the right thread. Create it
 * through builder().
 */
public final class EssAppFragment_
    extends EssAppFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance: init_ registers the fragment on it, and onViewCreated fires it,
     * which runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a Runnable posted here runs on the UI thread whatever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView, and
     * findViewById reads through it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registration in init_ goes to it.
        // The previous notifier is put back after super.onCreate, so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans, the client and the string already exist when
        // the base class's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets the notifier look views up in this fragment's layout. While there is no view, every
     * lookup gives null.
     */
    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins. The default layout is inflated only when the
        // base class returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.essfragment_app, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so lookups made during or after teardown give null rather than
        // views of the discarded layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate swapped in, which is this instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() must be non-null here, and it is because onCreate runs only while the
        // fragment is attached.
        Resources resources_ = this.getActivity().getResources();
        this.home_work = resources_.getString(R.string.home_work);
        application = MapApplication_.getInstance();
        // Each fragment gets its own REST client, built with the activity context that its header
        // interceptor uses.
        mClient = new EssRestClient_(getActivity());
        mEssBean = EssBean_.getInstance_(getActivity());
        mToolsBean = EssToolsBean_.getInstance_(getActivity());
        categoryDao = CategoryDao_.getInstance_(getActivity());
        moduleDao = ModuleDao_.getInstance_(getActivity());
        moduleBean = ModuleBean_.getInstance_(getActivity());
        restErrorHandler = MdRestErrorHandler_.getInstance_(getActivity());
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        adapterBean = AdapterBean_.getInstance_(getActivity());
        appBean = AppBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super, so BaseFragment has registered for events before onViewChanged binds
        // the views and calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EssAppFragment_.FragmentBuilder_ builder() {
        return new EssAppFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the id is missing from the layout, and the cast keeps that null
        // in the field.
        pullToRefreshScrollView = ((PullToRefreshScrollView) hasViews.findViewById(R.id.pullToRefreshScrollView));
        gridView = ((PullToRefreshDynamicGridView) hasViews.findViewById(R.id.gridView));
        ll_app_store = ((LinearLayout) hasViews.findViewById(R.id.ll_app_store));
        common_right_btn = ((Button) hasViews.findViewById(R.id.common_right_btn));
        common_title_tv = ((TextView) hasViews.findViewById(R.id.common_title_tv));
        {
            View view = common_right_btn;
            // The update-all click handler is attached only when the layout contains the button.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EssAppFragment_.this.clickUpdateAll();
                    }
                });
            }
        }
        // Called last, so afterViews sees every view field assigned and the button already wired.
        afterViews();
    }

    @Override
    void addAppViews(final CategoryInfo info, final List<ModuleInfo> list) {
        // On the main thread the body runs at once and synchronously. From any other thread it is
        // posted, and the caller returns before the body runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssAppFragment_.super.addAppViews(info, list);
        } else {
            // The arguments are final so the posted Runnable can carry them over to the UI thread.
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EssAppFragment_.super.addAppViews(info, list);
                }
            });
        }
    }

    /**
     * Uses the same dispatch as addAppViews, as do the legal, password, sign-in message and
     * new-archives methods below.
     */
    @Override
    void preRefreshView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssAppFragment_.super.preRefreshView();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EssAppFragment_.super.preRefreshView();
                }
            });
        }
    }

    @Override
    public void checkLegalAndPwd() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssAppFragment_.super.checkLegalAndPwd();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EssAppFragment_.super.checkLegalAndPwd();
                }
            });
        }
    }

    @Override
    public void checkOriginalPasswordAndLoginMsgInfo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssAppFragment_.super.checkOriginalPasswordAndLoginMsgInfo();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EssAppFragment_.super.checkOriginalPasswordAndLoginMsgInfo();
                }
            });
        }
    }

    @Override
    public void showLegalDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssAppFragment_.super.showLegalDialog();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EssAppFragment_.super.showLegalDialog();
                }
            });
        }
    }

    @Override
    public void showLoginMsgInfoDialog(final EssLoginMsgResult result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssAppFragment_.super.showLoginMsgInfoDialog(result);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EssAppFragment_.super.showLoginMsgInfoDialog(result);
                }
            });
        }
    }

    @Override
    public void hasNewArchives() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            EssAppFragment_.super.hasNewArchives();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    EssAppFragment_.super.hasNewArchives();
                }
            });
        }
    }

    @Override
    void handleData() {
        // Queued on BackgroundExecutor with no delay. The call returns at once and the body runs
        // off the UI thread, so anything it shows must go through the main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EssAppFragment_.super.handleData();
                } catch (Throwable e) {
                    // A failure inside the task is handed to the default uncaught exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshView(final List<CategoryInfo> categoryInfos) {
        // Unlike the other background tasks, this one has the serial "refreshView". Successive
        // refreshView calls therefore run one after another, in the order they were made, and
        // never overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "refreshView") {


            @Override
            public void execute() {
                try {
                    EssAppFragment_.super.refreshView(categoryInfos);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAll() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EssAppFragment_.super.updateAll();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkLegal() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EssAppFragment_.super.checkLegal();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void agreeLegal() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EssAppFragment_.super.agreeLegal();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkLoginMsgInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EssAppFragment_.super.checkLoginMsgInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getEssNoticeTaskCount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EssAppFragment_.super.getEssNoticeTaskCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects the fragment's arguments. build() is how to get an instance with the injection
     * above in place.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<EssAppFragment_.FragmentBuilder_, EssAppFragment>
    {


        @Override
        public EssAppFragment build() {
            // Creates the subclass rather than EssAppFragment, so the lifecycle overrides above
            // are the ones that run.
            EssAppFragment_ fragment_ = new EssAppFragment_();
            // The arguments gathered on the builder become the fragment's arguments bundle.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

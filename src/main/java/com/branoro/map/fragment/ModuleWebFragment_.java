/*
 * Sets up a web-module fragment before and after its view exists by extending ModuleWebFragment
 * with AndroidAnnotations wiring. In onCreate, init_ reads resources, fragment arguments, system
 * services and singleton beans before the parent's onCreate runs. The layout is inflated in
 * onCreateView, and onViewCreated fires the notifier, whose onViewChanged binds views and the
 * click handler and then calls afterViews. The UI methods are forced onto the main thread, and
 * monitor runs on the background executor. FragmentBuilder_ packs arguments into a Bundle under
 * the same keys that injectFragmentArguments_ reads back.
 */
package com.branoro.map.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.MailBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ModuleHistoryDao_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleWebFragment_
    extends ModuleWebFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; their values equal the literal strings used by FragmentBuilder_ and
     * injectFragmentArguments_, so the two sides stay in step only while these strings match.
     */
    public final static String FROM_ARG = "from";
    public final static String IS_SHARE_ARG = "isShare";
    public final static String TITLE_ARG = "title";
    public final static String IDENTIFIER_ARG = "identifier";
    public final static String URL_ARG = "url";
    /**
     * Root view, set in onCreateView and cleared in onDestroyView; every view lookup in this class
     * goes through it.
     */
    private View contentView_;
    /**
     * Collects listeners registered while this notifier is installed during onCreate, then fires
     * them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so calls made from other threads can be reposted to the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration inside init_ attaches here; the
        // previous one is restored after super.onCreate so other components keep their own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the parent's
        // onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups return null
        // rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; the layout is inflated only when it returns null,
        // with attachToRoot false because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_module_web, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent tears down, so later findViewById calls return null instead of
        // views from the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Relies on getActivity() being non-null, which holds here because onCreate runs after the
        // fragment is attached.
        base_appkey = getActivity().getResources().getString(R.string.base_appkey);
        injectFragmentArguments_();
        downloadManager = ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE));
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        application = MapApplication_.getInstance();
        moduleHistoryDao = ModuleHistoryDao_.getInstance_(getActivity());
        moduleBean = ModuleBean_.getInstance_(getActivity());
        mMainBean = MailBean_.getInstance_(getActivity());
        mdLogin = LoginBean_.getInstance_(getActivity());
        pluginBean = PluginBean_.getInstance_(getActivity());
        moduleDao = ModuleDao_.getInstance_(getActivity());
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        mPluginBean = PluginBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so bound views and afterViews see a fully
        // created hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ModuleWebFragment_.FragmentBuilder_ builder() {
        return new ModuleWebFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup resolves through contentView_; an id absent from the inflated layout leaves
        // the field null.
        loading_tv = ((TextView) hasViews.findViewById(R.id.loading_tv));
        progress_bar = ((ProgressBar) hasViews.findViewById(R.id.progress_bar));
        goback_iv = ((ImageView) hasViews.findViewById(R.id.goback_iv));
        container = ((RelativeLayout) hasViews.findViewById(R.id.container));
        // The click handler is attached only when the layout has this view.
        if (goback_iv != null) {
            goback_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ModuleWebFragment_.this.clickFloat();
                }

            });
        }
        // Called last, so it can use every field bound above.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // getArguments() is null when no Bundle was set; the containsKey checks leave a field at
        // its initial value when the builder never set that key.
        if (args_!= null) {
            if (args_.containsKey("url")) {
                url = args_.getString("url");
            }
            if (args_.containsKey("from")) {
                from = args_.getString("from");
            }
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
            if (args_.containsKey("isShare")) {
                isShare = args_.getBoolean("isShare");
            }
            if (args_.containsKey("identifier")) {
                identifier = args_.getString("identifier");
            }
        }
    }

    @Override
    public void showMenu() {
        // On the main thread the parent method runs at once and finishes before this returns; from
        // any other thread it is posted and this returns before the work runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMenu();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.showMenu();
                }

            });
        }
    }

    @Override
    public void goBack() {
        // Same main-thread dispatch as showMenu; the methods below follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goBack();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.goBack();
                }

            });
        }
    }

    @Override
    public void logout() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.logout();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.logout();
                }

            });
        }
    }

    @Override
    public void exit() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.exit();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.exit();
                }

            });
        }
    }

    @Override
    public void showFloat() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showFloat();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.showFloat();
                }

            });
        }
    }

    @Override
    public void showTitle() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTitle();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.showTitle();
                }

            });
        }
    }

    @Override
    public void hideTitle() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideTitle();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.hideTitle();
                }

            });
        }
    }

    @Override
    public void hideFloat() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideFloat();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleWebFragment_.super.hideFloat();
                }

            });
        }
    }

    @Override
    public void monitor(final boolean login) {
        // Runs the parent's monitor off the UI thread, so the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleWebFragment_.super.monitor(login);
                } catch (Throwable e) {
                    // Passes any failure to the default uncaught-exception handler so it is not
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ModuleWebFragment_.FragmentBuilder_, ModuleWebFragment>
    {


        @Override
        public ModuleWebFragment build() {
            // Always builds the subclass so the wiring above is in place; the declared return type
            // is the parent class.
            ModuleWebFragment_ fragment_ = new ModuleWebFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into the shared Bundle; calling one twice keeps the last
         * value.
         */
        public ModuleWebFragment_.FragmentBuilder_ url(String url) {
            args.putString("url", url);
            return this;
        }

        public ModuleWebFragment_.FragmentBuilder_ from(String from) {
            args.putString("from", from);
            return this;
        }

        public ModuleWebFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        public ModuleWebFragment_.FragmentBuilder_ isShare(boolean isShare) {
            args.putBoolean("isShare", isShare);
            return this;
        }

        public ModuleWebFragment_.FragmentBuilder_ identifier(String identifier) {
            args.putString("identifier", identifier);
            return this;
        }
    }

}

/*
 * Drives the module detail screen for the module named by the identifier extra. It loads strings
 * and drawables, takes several beans and a DAO, binds the icon, text, progress, recycler and
 * switch views, and wires the start, favourite, update and more actions. onCreate runs init_ while
 * this activity's notifier is current, then sets the layout, which calls onViewChanged and finally
 * afterViews. updateData and getSnapshot run on the background executor under one serial name, so
 * they execute one after another. refreshView and refreshSnapshot run on the UI thread, at once
 * when already there and otherwise through handler_.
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
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.AppBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.rest.result.SnapshotResult;
import com.branoro.widget.SwitchButton;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleDetailActivity_
    extends ModuleDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String IDENTIFIER_EXTRA = "identifier";
    /**
     * Posts to the main looper; refreshView and refreshSnapshot use it when called off the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The outer notifier is kept and restored right after super.onCreate, so only listeners
        // registered inside init_ attach to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, so view binding and
        // afterViews see the identifier and the beans already in place.
        setContentView(R.layout.activity_module_detail);
    }

    /**
     * Resources.getDrawable(int) is deprecated on newer Android versions, hence the suppression.
     * Strings and drawables are loaded before super.onCreate, so the base onCreate can already use
     * them.
     */
    @SuppressWarnings("deprecation")
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        injectExtras_();
        module_detail_title = resources_.getString(R.string.module_detail_title);
        current_version = resources_.getString(R.string.current_version);
        app_set_always = resources_.getString(R.string.app_set_always);
        app_seted_always = resources_.getString(R.string.app_seted_always);
        base_appkey = resources_.getString(R.string.base_appkey);
        favDrawable = resources_.getDrawable(R.drawable.btn_gray_selector);
        ic_fav_del_selector = resources_.getDrawable(R.drawable.ic_fav_del_selector);
        ic_fav_add_selector = resources_.getDrawable(R.drawable.ic_fav_add_selector);
        application = MapApplication_.getInstance();
        moduleDao = ModuleDao_.getInstance_(this);
        moduleBean = ModuleBean_.getInstance_(this);
        mSettingBean = SettingBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        appBean = AppBean_.getInstance_(this);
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

    public static ModuleDetailActivity_.IntentBuilder_ intent(Context context) {
        return new ModuleDetailActivity_.IntentBuilder_(context);
    }

    /**
     * Leaves identifier unchanged when the extras or the key are absent. A present key holding a
     * non-string value reads as null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IDENTIFIER_EXTRA)) {
                this.identifier = extras_.getString(IDENTIFIER_EXTRA);
            }
        }
    }

    /**
     * The identifier is refreshed for the new intent, but views and afterViews are not run again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The base class handles the item first; only action_close is handled here, and other items
     * return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_close) {
            actionClose();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the matching view type in activity_module_detail. An id absent from
        // the layout leaves its field null.
        appIcon = ((ImageView) hasViews.findViewById(R.id.app_icon));
        progress_bar = ((ProgressBar) hasViews.findViewById(R.id.progress_bar));
        appName = ((TextView) hasViews.findViewById(R.id.app_name));
        appVersion = ((TextView) hasViews.findViewById(R.id.app_version));
        appInfo = ((TextView) hasViews.findViewById(R.id.app_info));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        appFav = ((TextView) hasViews.findViewById(R.id.fav_iv));
        showDetail = ((TextView) hasViews.findViewById(R.id.show_detail));
        // fav_layout and update_layout are kept as fields and also get click listeners below, on
        // the same views looked up again.
        fav_layout = hasViews.findViewById(R.id.fav_layout);
        update_layout = hasViews.findViewById(R.id.update_layout);
        switchBtn = ((SwitchButton) hasViews.findViewById(R.id.switch_updata_data));
        subscribeLayout = ((LinearLayout) hasViews.findViewById(R.id.message_subscribe_layout));
        {
            // Click bindings are skipped for ids absent from the layout, so those actions then do
            // nothing.
            View view = hasViews.findViewById(R.id.btn_start);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModuleDetailActivity_.this.clickStart();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.fav_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModuleDetailActivity_.this.clickFav();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.update_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModuleDetailActivity_.this.clickUpdate();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.more_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ModuleDetailActivity_.this.clickMore();
                    }

                }
                );
            }
        }
        // Runs only after every field and listener above is assigned, so afterViews can rely on
        // them.
        afterViews();
    }

    /**
     * Off the UI thread, the list is handed to handler_ and applied later, so the base sees the
     * list as it stands when the post runs.
     */
    @Override
    void refreshSnapshot(final List<SnapshotResult.Content> list) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ModuleDetailActivity_.super.refreshSnapshot(list);
            return;
        }
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ModuleDetailActivity_.super.refreshSnapshot(list);
            }

        }
        );
    }

    /**
     * Runs at once on the main thread; from a background task it is queued on handler_ instead.
     */
    @Override
    void refreshView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ModuleDetailActivity_.super.refreshView();
            return;
        }
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ModuleDetailActivity_.super.refreshView();
            }

        }
        );
    }

    @Override
    void updateData() {
        // Shares the serial name with getSnapshot, so BackgroundExecutor runs these two one at a
        // time in submission order rather than in parallel. Any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "ModuleDetailActivity") {


            @Override
            public void execute() {
                try {
                    ModuleDetailActivity_.super.updateData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getSnapshot() {
        // Uses the same serial queue as updateData, so a snapshot request made while an update is
        // still running waits for it to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "ModuleDetailActivity") {


            @Override
            public void execute() {
                try {
                    ModuleDetailActivity_.super.getSnapshot();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModuleDetailActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ModuleDetailActivity_.class);
        }

        /**
         * With an Activity context the request code is forwarded; otherwise the screen is started
         * plainly and no result is returned.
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
         * Puts identifier under the key that injectExtras_ reads into the identifier field.
         */
        public ModuleDetailActivity_.IntentBuilder_ identifier(String identifier) {
            return super.extra(IDENTIFIER_EXTRA, identifier);
        }

    }

}

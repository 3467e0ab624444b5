/*
 * Shows the modules of one category, passed in the category extra, as a list with an empty-state
 * view. init_ reads the extra and takes the module DAO, the beans and the list adapter while this
 * activity's notifier is current. Setting view_common_listview afterwards binds listView and
 * empty_layout and calls afterViews. handleData runs the base loading on the background executor,
 * and refreshView passes the resulting modules to the base on the UI thread. The options menu
 * sends action_all_update to updateAll.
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
import android.widget.ListView;

import com.branoro.bean.AdapterBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.database.ModuleDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.ModuleListAdapter_;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleListActivity_
    extends ModuleListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The key is shared with IntentBuilder_.mCategoryInfo; the field it fills is named differently
     * from the key.
     */
    public final static String M_CATEGORY_INFO_EXTRA = "category";
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The outer notifier is restored right after super.onCreate, so only listeners registered
        // in init_ attach to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after super.onCreate, triggers onViewChanged and thus
        // afterViews with the category already injected.
        setContentView(R.layout.view_common_listview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        moduleDao = ModuleDao_.getInstance_(this);
        moduleBean = ModuleBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        adapter = ModuleListAdapter_.getInstance_(this);
        adapterBean = AdapterBean_.getInstance_(this);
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

    public static ModuleListActivity_.IntentBuilder_ intent(Context context) {
        return new ModuleListActivity_.IntentBuilder_(context);
    }

    /**
     * Missing extras or a missing category key leave mCategoryInfo as it was. A value of another
     * type under the key fails the cast with ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_CATEGORY_INFO_EXTRA)) {
                this.mCategoryInfo = ((CategoryInfo) extras_.getSerializable(M_CATEGORY_INFO_EXTRA));
            }
        }
    }

    /**
     * Re-reads the category for the new intent; the list is not reloaded here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.module_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The base class handles the item first; only action_all_update is handled here, and other
     * items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_all_update) {
            updateAll();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes listView is a ListView in view_common_listview. A missing id leaves the
        // field null before afterViews runs.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        afterViews();
    }

    /**
     * Runs directly on the main thread; from a worker thread the collection is posted to handler_
     * and applied when that post runs.
     */
    @Override
    void refreshView(final Collection<ModuleInfo> lists) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ModuleListActivity_.super.refreshView(lists);
            return;
        }
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ModuleListActivity_.super.refreshView(lists);
            }

        }
        );
    }

    @Override
    void handleData() {
        // Tasks sharing the serial name ModuleListActivity run one at a time, so repeated
        // handleData calls queue behind each other instead of overlapping. Errors go to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "ModuleListActivity") {


            @Override
            public void execute() {
                try {
                    ModuleListActivity_.super.handleData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModuleListActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ModuleListActivity_.class);
        }

        /**
         * With an Activity context the request code is forwarded so a result can return; any other
         * context starts the screen without one.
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
         * Stores the category under the category key, which injectExtras_ reads back into
         * mCategoryInfo.
         */
        public ModuleListActivity_.IntentBuilder_ mCategoryInfo(CategoryInfo mCategoryInfo) {
            return super.extra(M_CATEGORY_INFO_EXTRA, mCategoryInfo);
        }

    }

}

/*
 * Wraps AppCategoryActivity. init_ fills the title string, the adapter and the beans before
 * super.onCreate. setContentView then loads activity_app_category, and its notify binds the list
 * and empty views, wires the search box to search() and calls afterViews. updateData runs on a
 * background thread, while refreshView always runs on the main thread through a posted Runnable,
 * so a background update can hand its categories back for display.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.database.CategoryDao_;
import com.branoro.map.R;
import com.branoro.map.adapter.CategoryAdapter_;
import com.branoro.model.CategoryInfo;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of AppCategoryActivity: the title string, the adapter and beans, the views,
 * the search click, and the threads of updateData and refreshView. Start it through intent().
 */
public final class AppCategoryActivity_
    extends AppCategoryActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. init_ registers the activity on it, and every setContentView overload
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler on the main looper, used to move refreshView onto the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this notifier so the registration in init_ lands here. The previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields are still null during
        // the base onCreate. The notify this call triggers is what binds them.
        setContentView(R.layout.activity_app_category);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        appstore = resources_.getString(R.string.appstore);
        adapter = CategoryAdapter_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        categoryDao = CategoryDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload notifies after setting the layout, so calling any of them again binds the
        // view fields against the new layout.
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

    public static AppCategoryActivity_.IntentBuilder_ intent(Context context) {
        return new AppCategoryActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        {
            // The search box is looked up here rather than kept in a field. The click goes to
            // search() only if the box exists in the layout.
            View view = hasViews.findViewById(R.id.title_search_content);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppCategoryActivity_.this.search();
                    }
                });
            }
        }
        afterViews();
    }

    @Override
    void refreshView(final Collection<CategoryInfo> lists) {
        // Posted even when already on the main thread, so the list refreshes after the current
        // main-thread work finishes, never inside the caller.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AppCategoryActivity_.super.refreshView(lists);
            }
        });
    }

    @Override
    void updateData() {
        // Returns at once, and the body runs on BackgroundExecutor. A failure goes to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AppCategoryActivity_.super.updateData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AppCategoryActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, AppCategoryActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // From an Activity, the intent is started for a result, so requestCode comes back
            // through onActivityResult. From any other context it is a plain start, and
            // requestCode is not used.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

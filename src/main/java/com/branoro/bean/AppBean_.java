/*
 * Provides singleton wiring for the app bean. getInstance_ builds the one instance lazily on the
 * application context, fills in the app key from resources and the collaborating beans, then calls
 * afterInject. The two background methods hand the base logic to BackgroundExecutor and pass any
 * Throwable to the thread's default uncaught-exception handler.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.core.R;
import com.branoro.database.CategoryDao_;
import com.branoro.database.ModuleDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppBean_
    extends AppBean
{

    private static AppBean_ instance_;
    private Context context_;

    private AppBean_(Context context) {
        context_ = context;
    }

    public static AppBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the instance is built and
            // restored afterwards, so construction runs with no notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the singleton keeps no reference to an activity.
            instance_ = new AppBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        base_appkey = resources_.getString(R.string.base_appkey);
        applicationBean = ApplicationBean_.getInstance_(context_);
        configBean = RyConfigBean_.getInstance_(context_);
        moduleBean = ModuleBean_.getInstance_(context_);
        categoryDao = CategoryDao_.getInstance_(context_);
        moduleDao = ModuleDao_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void unzipApp() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AppBean_.super.unzipApp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void loadApp() {
        // The serial key "loadApp" queues calls one after another, so two syncs never overlap;
        // unzipApp has no key and may run alongside other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadApp") {


            public void execute() {
                try {
                    AppBean_.super.loadApp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}

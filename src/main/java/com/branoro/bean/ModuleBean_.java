/*
 * Extends ModuleBean as one process-wide instance and moves its calls onto fixed threads.
 * getInstance_ builds the object once from the application context. init_ then fills the inherited
 * fields with a resource string and other shared instances, and calls afterInject last. Six
 * overrides run the inherited method on the main thread: they call it directly when already there
 * and post it to a main-looper handler otherwise. The other six hand the inherited method to
 * BackgroundExecutor and pass any Throwable to the default uncaught exception handler. The
 * inherited fields are set only in getInstance_, so the instance must be obtained through it.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.branoro.core.R;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ModuleHistoryDao_;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleBean_
        extends ModuleBean
{
    /**
     * Application context captured by the constructor; init_ copies it into the inherited context
     * field.
     */
    private Context context_;
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the main thread, in
     * the order it was posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * The single shared instance. It stays null until the first getInstance_ call and nothing here
     * ever resets it.
     */
    private static ModuleBean_ instance_;

    private ModuleBean_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call constructs and initializes the instance; later calls return it whatever
     * context they pass. The current view-change notifier is replaced with null while the object
     * is built and put back afterwards. Construction therefore runs with no notifier installed,
     * and the caller's notifier is unchanged once this returns.
     */
    public static ModuleBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the argument, so the long-lived
            // instance does not keep an Activity alive.
            instance_ = new ModuleBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every field below is assigned before afterInject runs, so setup code inside afterInject can
     * already use them.
     */
    private void init_() {
        Resources resources_ = context_.getResources();
        base_appkey = resources_.getString(R.string.base_appkey);
        configBean = RyConfigBean_.getInstance_(context_);
        moduleHistoryDao = ModuleHistoryDao_.getInstance_(context_);
        applicationBean = ApplicationBean_.getInstance_(context_);
        moduleDao = ModuleDao_.getInstance_(context_);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    @Override
    public void favorite(final ModuleInfo module) {
        // Off the main thread the call is only queued, and this method returns before the
        // inherited favorite has run. Callers get no guarantee that the work is done when it
        // returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.favorite(module);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    // The qualified super is needed because inside the anonymous Runnable a bare
                    // super would refer to Object, not to ModuleBean.
                    ModuleBean_.super.favorite(module);
                }
            });
        }
    }

    @Override
    public void unstall(final ModuleInfo module) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.unstall(module);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleBean_.super.unstall(module);
                }
            });
        }
    }

    @Override
    public void unZip(final ModuleInfo module, final int oldModuleType, final boolean isUpgrade) {
        // The arguments are final captures, so a posted task sees exactly the values passed at the
        // moment of the call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.unZip(module, oldModuleType, isUpgrade);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleBean_.super.unZip(module, oldModuleType, isUpgrade);
                }
            });
        }
    }

    @Override
    public void upgrade(final ModuleInfo module) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.upgrade(module);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleBean_.super.upgrade(module);
                }
            });
        }
    }

    @Override
    public void install(final ModuleInfo module) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.install(module);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleBean_.super.install(module);
                }
            });
        }
    }

    @Override
    public void unZipNative(final ModuleInfo module, final int oldModuleType, final boolean isUpgrade) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.unZipNative(module, oldModuleType, isUpgrade);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ModuleBean_.super.unZipNative(module, oldModuleType, isUpgrade);
                }
            });
        }
    }

    @Override
    public void addFavorite(final ModuleInfo module) {
        // The inherited addFavorite runs on a BackgroundExecutor worker with zero delay, and this
        // method returns at once without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleBean_.super.addFavorite(module);
                } catch (Throwable e) {
                    // Failures are not swallowed. Anything the inherited method throws, Errors
                    // included, goes to the process's default uncaught exception handler, reported
                    // against the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void unZipSuccess(final ModuleInfo module, final int oldModuleType, final boolean isUpgrade) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleBean_.super.unZipSuccess(module, oldModuleType, isUpgrade);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void unZipFail(final ModuleInfo module, final int oldModuleType, final boolean isUpgrade) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleBean_.super.unZipFail(module, oldModuleType, isUpgrade);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void delFavorite(final ModuleInfo module) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ModuleBean_.super.delFavorite(module);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void sortFavorite(final List<ModuleInfo> modules) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Only the list reference is captured. Changes a caller makes to the list
                    // before the task runs are therefore visible to the inherited sortFavorite.
                    ModuleBean_.super.sortFavorite(modules);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void moduleUnstallRest(final ModuleInfo module, final int oldModuleType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // As with the other background overrides, this returns before the inherited
                    // moduleUnstallRest has run.
                    ModuleBean_.super.moduleUnstallRest(module, oldModuleType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}

/*
 * Keeps one LoginBean for the whole process, built on the application context, and moves doLogin,
 * doLogout and updateToken off the caller's thread. The first getInstance_ call creates it and
 * runs init_, which sets the app key, the web-service root, the settings store, the REST error
 * handler and the user DAO before afterInject runs. Each of the three overrides queues the
 * inherited method under the serial "login". A login, a logout and a token refresh therefore run
 * one at a time, in the order they were called.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.core.R;
import com.branoro.database.UserDao_;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginBean_
    extends LoginBean
{

    /**
     * Set once by the first getInstance_ call; every later call returns it and ignores the context
     * passed in.
     */
    private static LoginBean_ instance_;
    private Context context_;

    private LoginBean_(Context context) {
        context_ = context;
    }

    public static LoginBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while init_ runs so the bean's setup is not tied to whatever
            // view is being built, then put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Building on the application context keeps this long-lived instance from holding an
            // activity.
            instance_ = new LoginBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        base_appkey = resources_.getString(R.string.base_appkey);
        base_ws = resources_.getString(R.string.base_ws);
        configBean = RyConfigBean_.getInstance_(context_);
        restErrorHandler = MdRestErrorHandler_.getInstance_(context_);
        userDao = UserDao_.getInstance_(context_);
        context = context_;
        // Runs last so afterInject sees every field assigned above.
        afterInject();
    }

    @Override
    public void doLogin(final String user, final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "login") {


            @Override
            public void execute() {
                try {
                    LoginBean_.super.doLogin(user, password);
                } catch (Throwable e) {
                    // A failure goes to the default uncaught exception handler instead of being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void doLogout() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "login") {


            @Override
            public void execute() {
                try {
                    LoginBean_.super.doLogout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateToken(final boolean force) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "login") {


            @Override
            public void execute() {
                try {
                    LoginBean_.super.updateToken(force);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}

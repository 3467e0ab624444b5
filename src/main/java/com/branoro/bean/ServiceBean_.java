/*
 * Keeps one ServiceBean for the process on the application context and moves its four network
 * methods off the caller's thread. init_ sets the settings store, the subscription, message and
 * rich-text DAOs and a REST client, then calls afterInject. loadService and fetchMessage each run
 * under their own serial, so reloads line up behind one another, and so do message fetches.
 * subscribe and delSubscribe use an empty serial. ServiceBean's subscribe and delSubscribe call
 * loadService, which dispatches here, so a successful change queues a reload on the "loadService"
 * serial instead of running it inline.
 */
package com.branoro.bean;

import android.content.Context;

import com.branoro.database.ServiceMessageDao_;
import com.branoro.database.ServiceRichTextDao_;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.ServiceRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceBean_
    extends ServiceBean
{

    private static ServiceBean_ instance_;
    private Context context_;

    private ServiceBean_(Context context) {
        context_ = context;
    }

    public static ServiceBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ServiceBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        configBean = RyConfigBean_.getInstance_(context_);
        serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(context_);
        serviceMessageDao = ServiceMessageDao_.getInstance_(context_);
        serviceRichTextDao = ServiceRichTextDao_.getInstance_(context_);
        context = context_;
        // One client per bean; ServiceBean sets its root URL from URL.MXP before each request.
        serviceRestClient = new ServiceRestClient_(context_);
        afterInject();
    }

    @Override
    public void loadService() {
        // Serial "loadService" makes a reload wait for the previous one, so two never rewrite the
        // subscription table at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "loadService") {


            @Override
            public void execute() {
                try {
                    ServiceBean_.super.loadService();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void subscribe(final ServiceSubscribeInfo info) {
        // Empty serial: the request starts as soon as a thread is free, possibly alongside other
        // tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ServiceBean_.super.subscribe(info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void delSubscribe(final ServiceSubscribeInfo info) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ServiceBean_.super.delSubscribe(info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void fetchMessage(final ServiceSubscribeInfo subscribe) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "fetchMessage") {


            @Override
            public void execute() {
                try {
                    ServiceBean_.super.fetchMessage(subscribe);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}

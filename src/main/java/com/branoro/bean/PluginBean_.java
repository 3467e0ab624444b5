/*
 * Single shared PluginBean whose shake start and stop calls are moved onto the main thread.
 * getInstance_ creates it once from the application context, sets the inherited context and runs
 * afterInject. shakeStart and shakeStop call the inherited method directly when already on the
 * main thread. Otherwise they post it to a main-looper handler and return before it has run.
 */
package com.branoro.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PluginBean_
        extends PluginBean
{
    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private static PluginBean_ instance_;

    private PluginBean_(Context context) {
        context_ = context;
    }

    public static PluginBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // No view-change notifier is installed while the instance is built; the previous one
            // is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PluginBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The inherited context must be set before afterInject, because the parent setup runs
        // there.
        context = context_;
        afterInject();
    }

    @Override
    public void shakeStart(final Activity activity, final ShakeCallBack callBack) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.shakeStart(activity, callBack);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    // The activity is captured, so a posted start may run after that activity has
                    // begun finishing. The shake listener checks isFinishing when an event
                    // arrives.
                    PluginBean_.super.shakeStart(activity, callBack);
                }
            });
        }
    }

    @Override
    public void shakeStop() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.shakeStop();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    PluginBean_.super.shakeStop();
                }
            });
        }
    }

}

/*
 * Creates an IMideaUserImpl bound to a given Context. getInstance_ always builds a new instance.
 * The constructor and rebind both store the context and run init_, which fills the inherited bean
 * fields from that context. init_ sets activity only when the context is an Activity; otherwise it
 * logs a warning and activity keeps its earlier value. afterInject runs last, after every field is
 * set.
 */
package com.branoro.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.branoro.bean.LoginBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.RyConfigBean_;

public final class IMideaUserImpl_
    extends IMideaUserImpl
{

    private Context context_;

    private IMideaUserImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static IMideaUserImpl_ getInstance_(Context context) {
        return new IMideaUserImpl_(context);
    }

    private void init_() {
        loginBean = LoginBean_.getInstance_(context_);
        configBean = RyConfigBean_.getInstance_(context_);
        pluginBean = PluginBean_.getInstance_(context_);
        context = context_;
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("IMideaUserImpl_", "Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext Activity won't be populated");
        }
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}

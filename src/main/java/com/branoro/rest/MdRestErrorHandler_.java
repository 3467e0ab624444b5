/*
 * Builds MdRestErrorHandler instances wired to a Context. Construction fills the inherited
 * activityManager, configBean, applicationBean, loginBean and context fields, then calls
 * afterInject, so afterInject can rely on them being set.
 */
package com.branoro.rest;

import android.app.ActivityManager;
import android.content.Context;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.RyConfigBean_;

public final class MdRestErrorHandler_
    extends MdRestErrorHandler
{

    private Context context_;

    private MdRestErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static MdRestErrorHandler_ getInstance_(Context context) {
        // Returns a new handler on each call; nothing is cached.
        return new MdRestErrorHandler_(context);
    }

    private void init_() {
        activityManager = ((ActivityManager) context_.getSystemService(Context.ACTIVITY_SERVICE));
        configBean = RyConfigBean_.getInstance_(context_);
        applicationBean = ApplicationBean_.getInstance_(context_);
        loginBean = LoginBean_.getInstance_(context_);
        context = context_;

        afterInject();
    }

    /**
     * Swaps the Context and repeats the whole wiring, including afterInject.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

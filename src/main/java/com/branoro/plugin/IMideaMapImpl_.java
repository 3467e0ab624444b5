/*
 * Factory subclass that wires up IMideaMapImpl: init_ fills both beans from their getInstance_
 * factories and sets the context field, then calls init to create the callback list.
 */
package com.branoro.plugin;

import android.content.Context;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.GaodeMapBean_;

public final class IMideaMapImpl_
    extends IMideaMapImpl
{

    private Context context_;

    private IMideaMapImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static IMideaMapImpl_ getInstance_(Context context) {
        return new IMideaMapImpl_(context);
    }

    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        mapBean = GaodeMapBean_.getInstance_(context_);
        context = context_;
        init();
    }

    /**
     * Rerunning init_ replaces the beans and the callback list, so callbacks registered earlier
     * are no longer notified.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Singleton EssBean built on the first getInstance_ call: init_ reads base_ws from resources,
 * creates the EssRestClient_ with the application context and sets the context field. The client
 * is only created here; initRestClient must still be called to give it the root URL and error
 * handler.
 */
package com.branoro.ess.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.ess.rest.EssRestClient_;
import com.branoro.map.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EssBean_
    extends EssBean
{

    private static EssBean_ instance_;
    private Context context_;

    private EssBean_(Context context) {
        context_ = context;
    }

    public static EssBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new EssBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        base_ws = resources_.getString(R.string.base_ws);
        mClient = new EssRestClient_(context_);
        context = context_;
    }

}

/*
 * Factory subclass of IMideaCommonImpl: getInstance_ builds a new instance that holds the given
 * Context. rebind swaps in another Context, and init_ has nothing to set up.
 */
package com.branoro.plugin;

import android.content.Context;

public final class IMideaCommonImpl_
    extends IMideaCommonImpl
{

    private Context context_;

    private IMideaCommonImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static IMideaCommonImpl_ getInstance_(Context context) {
        return new IMideaCommonImpl_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

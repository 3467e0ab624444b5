/*
 * Factory subclass of IMideaBarcodeImpl: getInstance_ builds a new instance that holds the given
 * Context. rebind swaps in another Context, and init_ has nothing to set up.
 */
package com.branoro.plugin;

import android.content.Context;

public final class IMideaBarcodeImpl_
    extends IMideaBarcodeImpl
{

    private Context context_;

    private IMideaBarcodeImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static IMideaBarcodeImpl_ getInstance_(Context context) {
        return new IMideaBarcodeImpl_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

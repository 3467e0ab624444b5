/*
 * Builds an MdHeaderInterceptor bound to an Android Context. getInstance_ returns a new instance
 * on each call, and both the constructor and rebind copy the given context into the inherited
 * context field through init_.
 */
package com.branoro.rest;

import android.content.Context;

public final class MdHeaderInterceptor_
    extends MdHeaderInterceptor
{

    private Context context_;

    private MdHeaderInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static MdHeaderInterceptor_ getInstance_(Context context) {
        return new MdHeaderInterceptor_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

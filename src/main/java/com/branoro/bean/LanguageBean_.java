/*
 * Builds a new LanguageBean on every getInstance_ call. configBean is filled before context and
 * afterInject, and rebind repeats this for another context, fetching configBean again.
 */
package com.branoro.bean;

import android.content.Context;

public final class LanguageBean_
    extends LanguageBean
{

    private Context context_;

    private LanguageBean_(Context context) {
        context_ = context;
        init_();
    }

    public static LanguageBean_ getInstance_(Context context) {
        return new LanguageBean_(context);
    }

    private void init_() {
        configBean = RyConfigBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

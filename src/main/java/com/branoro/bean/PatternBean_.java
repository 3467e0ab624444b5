/*
 * Builds a new PatternBean on each call and gives it the shared SettingBean singleton and the
 * context.
 */
package com.branoro.bean;

import android.content.Context;

public final class PatternBean_
    extends PatternBean
{

    private Context context_;

    private PatternBean_(Context context) {
        context_ = context;
        init_();
    }

    public static PatternBean_ getInstance_(Context context) {
        return new PatternBean_(context);
    }

    private void init_() {
        setting = SettingBean_.getInstance_(context_);
        context = context_;
    }

    /**
     * Points the bean at a new context and fetches the setting reference again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

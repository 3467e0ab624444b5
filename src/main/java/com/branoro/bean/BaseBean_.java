/*
 * Builds a new BaseBean on every getInstance_ call; rebind points an existing one at another
 * context and runs afterInject again.
 */
package com.branoro.bean;

import android.content.Context;

public final class BaseBean_
    extends BaseBean
{

    private Context context_;

    private BaseBean_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseBean_ getInstance_(Context context) {
        return new BaseBean_(context);
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

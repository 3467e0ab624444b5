package com.branoro.ess.bean;

import android.content.Context;

import com.branoro.bean.LoginBean_;
import com.branoro.bean.RyConfigBean_;

/**
 * Generated subclass that injects the beans and the context of EssToolsBean; each getInstance_
 * call builds a new bean for that context.
 */
public final class EssToolsBean_
    extends EssToolsBean
{

    private Context context_;

    private EssToolsBean_(Context context) {
        context_ = context;
        init_();
    }

    public static EssToolsBean_ getInstance_(Context context) {
        return new EssToolsBean_(context);
    }

    private void init_() {
        configBean = RyConfigBean_.getInstance_(context_);
        loginBean = LoginBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

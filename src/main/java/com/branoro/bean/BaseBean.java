package com.branoro.bean;

import android.content.Context;

import com.branoro.CoreInjectApplication;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Base of the app's beans: the context they were built with and the running application.
 */
@EBean
public class BaseBean {

    @RootContext
    protected Context context;

    /**
     * Runs once every field is set; subclasses that override it call super first.
     */
    @AfterInject
    protected void afterInject() {
    }

    public CoreInjectApplication getApplication() {
        return (CoreInjectApplication) context.getApplicationContext();
    }
}

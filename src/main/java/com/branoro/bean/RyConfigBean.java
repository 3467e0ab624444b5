/*
 * Singleton bean that builds a shared-preferences configuration from its context once injection
 * ends and hands that configuration out.
 */
package com.branoro.bean;

import com.lannonix.unicorn.storage.impl.RySharePreferencesConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

/**
 * The app's settings store (system keys and the signed-in user's keys).
 */
@EBean(scope = EBean.Scope.Singleton)
public class RyConfigBean extends BaseBean {

    /**
     * Null until afterInject has run, so getConfiguration returns null before then.
     */
    private RyConfiguration configuration;

    @AfterInject
    @Override
    protected void afterInject() {
        // Base setup runs first, before the preferences store is built from context.
        super.afterInject();
        configuration = new RySharePreferencesConfiguration(context);
    }

    public RyConfiguration getConfiguration() {
        return configuration;
    }
}

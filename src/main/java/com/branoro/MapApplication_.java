/*
 * Concrete application that stores itself as the static instance and fills its inherited fields
 * before the parent's onCreate runs. The fields are the resource strings, singleton beans, error
 * handler and REST client.
 */
package com.branoro;

import android.content.res.Resources;

import com.branoro.bean.AppBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.RyConfigBean_;
import com.branoro.map.R;
import com.branoro.map.bean.JPushBean_;
import com.branoro.rest.MdRestClient_;
import com.branoro.rest.MdRestErrorHandler_;

public final class MapApplication_
        extends MapApplication {

    /**
     * Static handle returned by getInstance. It is null until onCreate runs or setForTesting is
     * called.
     */
    private static MapApplication INSTANCE_;

    public static MapApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(MapApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // The instance is stored before init_, so getInstance already returns this application
        // while the beans are being created.
        INSTANCE_ = this;
        // Fields are filled before super.onCreate, so the parent's startup code sees them already
        // set.
        init_();
        super.onCreate();
    }

    private void init_() {

        Resources resources_ = getResources();
        base_ws = resources_.getString(R.string.base_ws);
        base_appkey = resources_.getString(R.string.base_appkey);
        restErrorHandler = MdRestErrorHandler_.getInstance_(this);
        appBean = AppBean_.getInstance_(this);
        jPushBean = JPushBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        configBean = RyConfigBean_.getInstance_(this);
        restClient = new MdRestClient_(this);
        // Runs only after every field above has been assigned.
        afterInject();
    }

}

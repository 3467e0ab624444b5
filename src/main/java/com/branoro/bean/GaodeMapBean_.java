/*
 * Makes GaodeMapBean a single process-wide instance built with the application context, and sends
 * address and poiSearch to BackgroundExecutor. location, startUpdatingLocation and
 * stopUpdatingLocation keep running on the caller's thread.
 */
package com.branoro.bean;

import android.content.Context;
import android.location.Location;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GaodeMapBean_
        extends GaodeMapBean
{
    private Context context_;
    private static GaodeMapBean_ instance_;

    private GaodeMapBean_(Context context) {
        context_ = context;
    }

    public static GaodeMapBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the instance is built so that nothing done in init_
            // registers with a notifier that happens to be current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GaodeMapBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    @Override
    void address(final Location location, final LocationOnceCallBack callBack) {
        // Queued with zero delay, so location and the geocoder listener return at once and the
        // geocoding blocks only the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GaodeMapBean_.super.address(location, callBack);
                } catch (Throwable e) {
                    // A throwable from the parent goes to the default uncaught handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void poiSearch(final String keyword, final int pageSize, final int page, final double latitude,
                          final double longitude, final String cityCode, final POICallBack callBack) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // On API 33 and later the results may arrive after this task has ended,
                    // through the geocoder's listener.
                    GaodeMapBean_.super.poiSearch(keyword, pageSize, page, latitude, longitude, cityCode, callBack);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}

/*
 * Keeps one ApplicationBean for the process, built with the application context on the first
 * getInstance_ call. It also sends the image-loading and toast calls to the main thread, so those
 * work the same from any caller thread.
 */
package com.branoro.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationBean_
    extends ApplicationBean
{

    /**
     * Created by the first getInstance_ call and returned to every later caller.
     */
    private static ApplicationBean_ instance_;
    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private ApplicationBean_(Context context) {
        context_ = context;
    }

    public static ApplicationBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction so that nothing done in init_ registers
            // with a fragment's or activity's notifier that happens to be current, such as the one
            // HomeFragment_.onCreate makes current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context rather than the caller's keeps this long-lived
            // instance from holding an activity; the contexts of later callers are ignored.
            instance_ = new ApplicationBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // context is set before afterInject so that the parent's setup can use it.
        context = context_;
        afterInject();
    }

    @Override
    public void loadUrlImage(final ImageView imageView, final String url, final int defaultImageRid, final int radius) {
        // Off the main thread the load is posted to handler_; for example, a call from a network
        // thread returns at once and the image loads later on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadUrlImage(imageView, url, defaultImageRid, radius);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ApplicationBean_.super.loadUrlImage(imageView, url, defaultImageRid, radius);
                }
            });
        }
    }

    @Override
    public void loadUrlImage(final ImageView imageView, final String url, final Drawable defaultImageDrawable, final ImageLoadingListener imageLoadingListener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadUrlImage(imageView, url, defaultImageDrawable, imageLoadingListener);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ApplicationBean_.super.loadUrlImage(imageView, url, defaultImageDrawable, imageLoadingListener);
                }
            });
        }
    }

    @Override
    public void showToast(final String str) {
        // Toasts follow the same rule: direct on the main thread, posted from any other.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(str);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ApplicationBean_.super.showToast(str);
                }
            });
        }
    }

    @Override
    public void showToast(final int id) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(id);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    ApplicationBean_.super.showToast(id);
                }
            });
        }
    }

}

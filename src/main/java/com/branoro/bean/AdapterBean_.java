/*
 * Moves the bean's refresh methods onto the Android main thread. The immediate methods call
 * straight through when already on that thread and otherwise post to a main-looper handler. The
 * delayed methods always post, with a 500 or 1000 ms delay, before running the base logic.
 */
package com.branoro.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

public final class AdapterBean_
    extends AdapterBean
{

    /**
     * Bound to the main looper, so every posted refresh runs on the UI thread whichever thread
     * asked for it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private AdapterBean_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Makes a fresh instance on each call, so each caller gets its own refresh counter.
     */
    public static AdapterBean_ getInstance_(Context context) {
        return new AdapterBean_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void shortDelayRefreshView(final BaseAdapter adapter) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.shortDelayRefreshView(adapter);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    AdapterBean_.super.shortDelayRefreshView(adapter);
                }

            }
            );
        }
    }

    public void notifyDataSetChangedShort(final BaseAdapter adapter) {
        // Posted even when called from the main thread, so the counter is lowered only after the
        // 500 ms wait.
        handler_.postDelayed(new Runnable() {


            public void run() {
                AdapterBean_.super.notifyDataSetChangedShort(adapter);
            }

        }
        , 500);
    }

    public void notifyDataSetChanged(final BaseAdapter adapter) {
        handler_.postDelayed(new Runnable() {


            public void run() {
                AdapterBean_.super.notifyDataSetChanged(adapter);
            }

        }
        , 1000);
    }

    public void refreshView(final BaseAdapter adapter, final boolean delay) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshView(adapter, delay);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    AdapterBean_.super.refreshView(adapter, delay);
                }

            }
            );
        }
    }

}

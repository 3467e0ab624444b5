/*
 * Prepares PdfDisplayActivity to page through the list of strings passed in the pdfs extra. Before
 * the base onCreate it reads that list and the application bean. After activity_pdf_display is
 * set, it binds the container, page labels, arrow buttons and layout, wires the reload, next and
 * previous clicks, and calls afterViews. downloadUrl runs on a BackgroundExecutor worker. display
 * and showTvreload run on the main thread, inline when already there and posted otherwise, so they
 * can be called from the worker that downloadUrl runs on.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of PdfDisplayActivity: the pdfs extra, the views and their clicks, the
 * application bean, and the thread of each background and UI-thread method.
 */
public final class PdfDisplayActivity_
    extends PdfDisplayActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the list. The builder's pdfs method stores an ArrayList as a Serializable, which is
     * the form injectExtras_ casts back.
     */
    public final static String PDFS_EXTRA = "pdfs";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_pdf_display);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before the bean, and both come before super.onCreate, so pdfs is filled
        // if the base onCreate reads it.
        injectExtras_();
        applicationBean = ApplicationBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PdfDisplayActivity_.IntentBuilder_ intent(Context context) {
        return new PdfDisplayActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PDFS_EXTRA)) {
                // Present only when the key exists. If the key is absent, pdfs keeps its current
                // value.
                pdfs = ((ArrayList<String>) extras_.getSerializable(PDFS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent passed to setIntent replaces pdfs whenever it carries the key.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((FrameLayout) hasViews.findViewById(R.id.container));
        tv_amount = ((TextView) hasViews.findViewById(R.id.tv_amount));
        tv_pageno = ((TextView) hasViews.findViewById(R.id.tv_pageno));
        bt_next = ((ImageButton) hasViews.findViewById(R.id.bt_next));
        bt_pre = ((ImageButton) hasViews.findViewById(R.id.bt_pre));
        relayout = ((RelativeLayout) hasViews.findViewById(R.id.relayout));
        {
            // bt has no field and is looked up only to attach clickReload. Without it in the
            // layout, no reload click is wired.
            View view = hasViews.findViewById(R.id.bt);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PdfDisplayActivity_.this.clickReload();
                    }
                });
            }
        }
        // Each arrow gets its listener only if it was found. A layout without it leaves the field
        // null and the button inert.
        if (bt_next!= null) {
            bt_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfDisplayActivity_.this.clickNext();
                }
            });
        }
        if (bt_pre!= null) {
            bt_pre.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfDisplayActivity_.this.clickPre();
                }
            });
        }
        // afterViews runs once all six fields are bound and the three listeners are set.
        afterViews();
    }

    private boolean onUiThread_() {
        // True only on the main looper's thread. It decides whether display and showTvreload run
        // inline or are posted.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Override
    void display(final File pdfFile) {
        // On the main thread the base display runs inline with pdfFile. From a worker the same
        // File reference is posted and shown on a later loop pass.
        if (onUiThread_()) {
            PdfDisplayActivity_.super.display(pdfFile);
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PdfDisplayActivity_.super.display(pdfFile);
            }
        });
    }

    @Override
    void showTvreload() {
        // showTvreload uses the same dispatch, so a worker-thread caller returns before the reload
        // prompt appears.
        if (onUiThread_()) {
            PdfDisplayActivity_.super.showTvreload();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PdfDisplayActivity_.super.showTvreload();
            }
        });
    }

    @Override
    void downloadUrl(final String url) {
        // downloadUrl returns at once, and the base method runs on a worker with the captured url.
        // Its view updates must go through display or showTvreload.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PdfDisplayActivity_.super.downloadUrl(url);
                } catch (Throwable e) {
                    // A Throwable from the base download goes to the default uncaught-exception
                    // handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PdfDisplayActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, PdfDisplayActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context receives a result under requestCode. Otherwise it is a
            // plain start.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        /**
         * Takes ArrayList rather than List because the value is stored as a Serializable extra and
         * read back with an ArrayList cast.
         */
        public PdfDisplayActivity_.IntentBuilder_ pdfs(ArrayList<String> pdfs) {
            return super.extra(PDFS_EXTRA, pdfs);
        }
    }

}

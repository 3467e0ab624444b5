/*
 * Opens the module chooser screen, taking an optional wids list and an isChoonse flag from the
 * launching intent. onCreate reads the extras and the application bean before super.onCreate. It
 * then sets the layout, which calls onViewChanged and, through it, afterViews; no view fields are
 * bound here. The options menu inflates module_chooser and sends action_done to clickOk. The
 * nested builder writes both extras under the same keys that injectExtras_ reads.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleChooserActivity_
    extends ModuleChooserActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These intent keys are shared by injectExtras_ and IntentBuilder_, so changing a key on one
     * side alone breaks the hand-off.
     */
    public final static String WIDS_EXTRA = "wids";
    public final static String IS_CHOONSE_EXTRA = "isChoonse";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The outer notifier is restored right after super.onCreate, so only the listener
        // registered in init_ attaches to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_module_chooser);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static ModuleChooserActivity_.IntentBuilder_ intent(Context context) {
        return new ModuleChooserActivity_.IntentBuilder_(context);
    }

    /**
     * Keys missing from the extras leave wids and isChoonse at their current values. A present
     * isChoonse key that holds no boolean reads as false.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(WIDS_EXTRA)) {
                this.wids = extras_.getStringArrayList(WIDS_EXTRA);
            }
            if (extras_.containsKey(IS_CHOONSE_EXTRA)) {
                this.isChoonse = extras_.getBoolean(IS_CHOONSE_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent re-reads both extras, but afterViews does not run again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.module_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The base class handles the item first; only action_done is handled here, and other items
     * return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_done) {
            clickOk();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only triggers afterViews; this screen binds no view fields or click listeners at this
        // point.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ModuleChooserActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ModuleChooserActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        /**
         * Written directly as a string array list extra, matching the getStringArrayList read in
         * injectExtras_, and returns the builder for chaining.
         */
        public ModuleChooserActivity_.IntentBuilder_ wids(ArrayList<String> wids) {
            intent.putStringArrayListExtra(WIDS_EXTRA, wids);
            return this;
        }

        /**
         * Stored as a boolean extra under isChoonse.
         */
        public ModuleChooserActivity_.IntentBuilder_ isChoonse(boolean isChoonse) {
            return super.extra(IS_CHOONSE_EXTRA, isChoonse);
        }

    }

}

/*
 * Prepares DebugNativeActivity for use: before the superclass onCreate runs, init_ loads the
 * debug_native string and the list adapter, and setting the layout afterwards binds the list and
 * empty-state views and then calls afterViews. The notifier field links these steps. Each
 * setContentView overload fires it, and it calls back onViewChanged. intent() returns a builder
 * that launches this class.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.branoro.map.R;
import com.branoro.map.adapter.DebugListAdapter_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DebugNativeActivity_
    extends DebugNativeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; init_ registers this activity on it, and each setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the register call in init_ attaches
        // this activity to it. The previous notifier is restored right after super.onCreate, so
        // later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the string and adapter are already set if the superclass onCreate
        // uses them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after creation. This call fires the notifier, which binds the views and calls
        // afterViews, so afterViews sees a created activity with its views in place.
        setContentView(R.layout.view_common_listview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        debug_native = resources_.getString(R.string.debug_native);
        adapter = DebugListAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the view is installed. Every setContentView call
        // therefore rebinds the fields and runs afterViews again.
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

    public static DebugNativeActivity_.IntentBuilder_ intent(Context context) {
        return new DebugNativeActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks the id, so the field is then null rather
        // than the cast failing.
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DebugNativeActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, DebugNativeActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. From any other context the request code is
            // dropped and the screen is started without one.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

/*
 * Extends SettingLockActivity. Before the parent's onCreate it gets the settings bean, and once
 * the layout is set it binds the lock switch, the reset row and a divider, then runs afterViews.
 * The options menu is inflated from a menu resource. The reset and clear-lock rows share one
 * listener that forwards to onClick, which tells them apart by the view passed in.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.branoro.bean.SettingBean_;
import com.branoro.map.R;
import com.branoro.widget.SwitchButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingLockActivity_
    extends SettingLockActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before init_, so the registration there attaches this activity to its own
        // notifier; the previous notifier is restored once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_setting_lock);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mSettingBean = SettingBean_.getInstance_(this);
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

    public static SettingLockActivity_.IntentBuilder_ intent(Context context) {
        return new SettingLockActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu is filled before the parent's onCreateOptionsMenu, whose return value decides
        // whether the menu is shown.
        menuInflater.inflate(R.menu.setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLockSB = ((SwitchButton) hasViews.findViewById(R.id.setting_lock_switch));
        mResetView = hasViews.findViewById(R.id.setting_lock_reset_ll);
        mLineView = hasViews.findViewById(R.id.setting_lock_bottom_line);
        {
            // A single listener instance serves both rows; the clicked view is passed on so
            // onClick can branch on it.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingLockActivity_.this.onClick(view);
                }

            }
            ;
            View view = hasViews.findViewById(R.id.setting_lock_reset_ll);
            if (view!= null) {
                view.setOnClickListener(onClickListener);
            }
            // The clear-lock row gets a listener but is not kept in a field; if the layout lacks
            // it, no listener is attached.
            view = hasViews.findViewById(R.id.setting_clear_lock_ll);
            if (view!= null) {
                view.setOnClickListener(onClickListener);
            }
        }
        // Called once mLockSB, mResetView and mLineView are set, or left null where the layout
        // lacks them.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingLockActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SettingLockActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A non-Activity context starts the screen without requestCode, so no result is
            // returned.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

/*
 * Extends SettingUnlockActivity, the pattern-unlock screen. Before the parent's onCreate it reads
 * the plugin flag from the intent, makes the window full screen with no title, and gets the beans
 * and the application. Once the layout is set it binds the pattern view, tips, avatar and three
 * text actions (forget password, other login, cancel), then runs afterViews. clearPattern is
 * deferred to the UI thread by 500 ms. The builder can set the plugin flag as an extra, which
 * injectExtras_ reads back at creation and again on every setIntent.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.map.R;
import com.branoro.widget.lock.LockPatternView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingUnlockActivity_
    extends SettingUnlockActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra key shared by the builder's mFromPlugin method and injectExtras_; both sides must use
     * this constant.
     */
    public final static String M_FROM_PLUGIN_EXTRA = "EXTRA_FROM_COMMON_PLUGING";
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_setting_unlock);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so mFromPlugin is already set when the parent's
        // onCreate runs.
        injectExtras_();
        // The full-screen flag and the no-title request come before any content is set, because a
        // window feature request is only accepted before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mSettingBean = SettingBean_.getInstance_(this);
        mMdLogin = LoginBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        mPluginBean = PluginBean_.getInstance_(this);
        mApplicationBean = ApplicationBean_.getInstance_(this);
        application = MapApplication_.getInstance();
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

    public static SettingUnlockActivity_.IntentBuilder_ intent(Context context) {
        return new SettingUnlockActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or without the key, mFromPlugin keeps whatever value it already had.
        if (extras_!= null) {
            if (extras_.containsKey(M_FROM_PLUGIN_EXTRA)) {
                // Bundle.getBoolean yields false if the key maps to a non-boolean value.
                this.mFromPlugin = extras_.getBoolean(M_FROM_PLUGIN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so mFromPlugin follows the latest intent set on the activity.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLockView = ((LockPatternView) hasViews.findViewById(R.id.lock_view));
        mLockTipsTV = ((TextView) hasViews.findViewById(R.id.unlock_tips));
        mHeadIV = ((ImageView) hasViews.findViewById(R.id.unlock_head));
        mLockCancel = ((TextView) hasViews.findViewById(R.id.unlock_cancel));
        forget_password = ((TextView) hasViews.findViewById(R.id.forget_password));
        other_login = ((TextView) hasViews.findViewById(R.id.other_login));
        // Each listener is attached only if its view exists in the layout.
        if (forget_password!= null) {
            forget_password.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingUnlockActivity_.this.clickForgetPassword();
                }

            }
            );
        }
        if (other_login!= null) {
            other_login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingUnlockActivity_.this.clickOtherLogin();
                }

            }
            );
        }
        if (mLockCancel!= null) {
            mLockCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingUnlockActivity_.this.clickCancel();
                }

            }
            );
        }
        afterViews();
    }

    @Override
    public void clearPattern(final LockPatternView view) {
        // Clears the pattern 500 ms later on the UI thread, so the drawn pattern stays on screen
        // until then; each call posts its own delayed clear.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                SettingUnlockActivity_.super.clearPattern(view);
            }

        }
        , 500L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingUnlockActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SettingUnlockActivity_.class);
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
         * Puts the boolean under M_FROM_PLUGIN_EXTRA and returns the builder for chaining.
         */
        public SettingUnlockActivity_.IntentBuilder_ mFromPlugin(boolean mFromPlugin) {
            return super.extra(M_FROM_PLUGIN_EXTRA, mFromPlugin);
        }
    }

}

/*
 * Sets up the lock-pattern screen. Before the base onCreate, init_ reads the optional from extra
 * and fetches the setting and application singletons. The activity_set_lock layout then triggers
 * onViewChanged, which binds two LockPatternView fields and three text views, hooks skip and clear
 * to skipClick and clearClick, and calls afterViews. clearPattern and lockSuccess do not act at
 * once: each queues its superclass call on the main thread half a second later.
 * IntentBuilder_.from writes the extra under FROM_EXTRA.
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
import android.widget.TextView;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.map.R;
import com.branoro.widget.lock.LockPatternView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetLockActivity_
    extends SetLockActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * IntentBuilder_.from writes under this key and injectExtras_ reads from it.
     */
    public final static String FROM_EXTRA = "from";
    /**
     * Used here only for delayed posts, so clearPattern and lockSuccess run their base work on the
     * main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier around init_ is what ties this activity's onViewChanged to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_set_lock);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // from is read before the base onCreate, so it is set when that code runs.
        injectExtras_();
        mSettingBean = SettingBean_.getInstance_(this);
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

    public static SetLockActivity_.IntentBuilder_ intent(Context context) {
        return new SetLockActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        // Without extras or without the from key, the from field keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FROM_EXTRA)) {
                this.from = extras_.getString(FROM_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again so a replacement intent updates from.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLockPreView = ((LockPatternView) hasViews.findViewById(R.id.lock_preview));
        mLockView = ((LockPatternView) hasViews.findViewById(R.id.lock_view));
        mSkipTV = ((TextView) hasViews.findViewById(R.id.lock_set_skip));
        mTipsTV = ((TextView) hasViews.findViewById(R.id.lock_set_tips));
        mClearTV = ((TextView) hasViews.findViewById(R.id.lock_clear_pattern));
        // The skip and clear listeners are attached only if those views exist in the layout.
        if (mSkipTV!= null) {
            mSkipTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SetLockActivity_.this.skipClick();
                }

            }
            );
        }
        if (mClearTV!= null) {
            mClearTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SetLockActivity_.this.clearClick();
                }

            }
            );
        }
        afterViews();
    }

    @Override
    public void clearPattern(final LockPatternView view) {
        // The base clear runs 500 ms later on the main thread, so the pattern is not cleared
        // before then. Two calls queue two clears.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                SetLockActivity_.super.clearPattern(view);
            }

        }
        , 500L);
    }

    @Override
    public void lockSuccess() {
        // lockSuccess also waits 500 ms. The caller returns at once, so code after the call runs
        // before the base success handling.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                SetLockActivity_.super.lockSuccess();
            }

        }
        , 500L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SetLockActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SetLockActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A request code is honoured only for an Activity context. Any other context starts
            // the screen without expecting a result.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }


        /**
         * A null from is still stored as a key, so injectExtras_ sets the field to null.
         */
        public SetLockActivity_.IntentBuilder_ from(String from) {
            return super.extra(FROM_EXTRA, from);
        }
    }

}

/*
 * Before the superclass onCreate runs, init_ fills the fields that class needs, the extras
 * included, so they are ready during creation. Setting the layout afterwards binds the views and
 * then calls afterViews. Three UI methods are wrapped to run later on the main thread, and two run
 * on the background executor. A caller of any of these five gets control back before the body
 * runs. Background failures go to the default uncaught-exception handler instead of being lost
 * inside the executor.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;
import com.branoro.rest.result.QuickFeedbackResult;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of FeedbackActiviy: the application, strings, beans, inflater, the
 * categoryId/widgetId extras, the views and the send click, and the thread of each background
 * and UI-thread method. Start it through intent(), from a screen or a fragment.
 */
public final class FeedbackActiviy_
    extends FeedbackActiviy
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent keys read by injectExtras_ into categoryId and widgetId; both values are read as
     * strings.
     */
    public final static String CATEGORY_ID_EXTRA = "categoryId";
    public final static String WIDGET_ID_EXTRA = "widgetId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so the register call in init_ lands on it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_feedback);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        base_appkey = resources_.getString(R.string.base_appkey);
        setting_about_feedback = resources_.getString(R.string.setting_about_feedback);
        // Taken from the system service rather than from a view, so it is available before any
        // layout exists.
        layoutInflater = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // getIntent() already returns the launching intent here, so the extras are read before the
        // superclass onCreate.
        injectExtras_();
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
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

    public static FeedbackActiviy_.IntentBuilder_ intent(Context context) {
        return new FeedbackActiviy_.IntentBuilder_(context);
    }

    public static FeedbackActiviy_.IntentBuilder_ intent(Fragment supportFragment) {
        return new FeedbackActiviy_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras both fields keep their values. Each key is copied only when present, so a
        // missing key never overwrites a field; a key holding a non-string value yields null.
        if (extras_!= null) {
            if (extras_.containsKey(CATEGORY_ID_EXTRA)) {
                categoryId = extras_.getString(CATEGORY_ID_EXTRA);
            }
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                widgetId = extras_.getString(WIDGET_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are re-read only when setIntent is called, and keys absent from the new intent
        // keep their old values. Example: a new intent with only widgetId "7" sets widgetId to "7"
        // and leaves categoryId unchanged.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputFeedback = ((EditText) hasViews.findViewById(R.id.input_feedback));
        wordNumber = ((TextView) hasViews.findViewById(R.id.word_count));
        selectedList = ((RadioGroup) hasViews.findViewById(R.id.selected_list));
        commit = ((Button) hasViews.findViewById(R.id.commit));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scroll_view));
        // Null when the layout has no commit id; then no click handler is set and commit() cannot
        // be reached from here.
        if (commit!= null) {
            commit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FeedbackActiviy_.this.commit();
                }
            });
        }
        // Called after every binding and listener above, so afterViews can use them all. It runs
        // again on each later setContentView.
        afterViews();
    }

    @Override
    void refreshListView(final QuickFeedbackResult result) {
        // Always posted, even from the main thread, so the refresh happens on a later loop pass
        // after the caller has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedbackActiviy_.super.refreshListView(result);
            }
        });
    }

    @Override
    void setCommitButtonEnabled() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FeedbackActiviy_.super.setCommitButtonEnabled();
            }
        });
    }

    @Override
    void changeScrollView() {
        // Waits 500 ms before scrolling. Each call queues its own delayed run, so three quick
        // calls scroll three times.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                FeedbackActiviy_.super.changeScrollView();
            }
        }, 500L);
    }

    @Override
    void sendComment(final String id) {
        // Runs the superclass body on an executor thread with the id captured as final; the caller
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FeedbackActiviy_.super.sendComment(id);
                } catch (Throwable e) {
                    // Any Throwable, errors included, is handed to the process-wide default
                    // handler rather than being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateQuickFeedbackSelected() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FeedbackActiviy_.super.updateQuickFeedbackSelected();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FeedbackActiviy_.IntentBuilder_>
    {


        /**
         * Set only by the fragment constructor; when present it takes priority in startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FeedbackActiviy_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // this builder is created.
            super(fragment.getActivity(), FeedbackActiviy_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The fragment is checked first so that the result reaches that fragment, and
            // lastOptions is not passed on this route. Otherwise an Activity gets the result, and
            // any other context just starts the screen with no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }

}

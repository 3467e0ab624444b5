/*
 * Extends ResetPasswordActivity to fill in its fields, bind its views and move some of its calls
 * onto other threads. onCreate first injects the isMmpModifyPwdFirst extra and the shared helper
 * instances, then sets the layout. Setting the layout fires onViewChanged, which binds the three
 * password fields and the commit button and then calls afterViews. After that,
 * setCommitButtonEnabled and logout are posted to the main thread, while commitInBackgroud runs on
 * BackgroundExecutor. IntentBuilder_ builds the launching intent and carries the same extra key
 * that injectExtras_ reads.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.ess.bean.EssToolsBean_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPasswordActivity_
    extends ResetPasswordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_ and is fired by every setContentView variant, so
     * view lookups happen only after a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by injectExtras_ and IntentBuilder_.isMmpModifyPwdFirst; changing it on one side
     * only would stop the flag from reaching the activity.
     */
    public final static String IS_MMP_MODIFY_PWD_FIRST_EXTRA = "mmp_modify_pwd";
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ and the base onCreate run, so
        // listeners registered in that window attach here; the previous notifier is restored right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the extras and helper instances are already set when the
        // base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, which binds the views and then calls
        // afterViews; the view fields stay null until this call.
        setContentView(R.layout.activity_reset_password);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is why init_ must stay between the
        // two replaceNotifier calls in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        application = MapApplication_.getInstance();
        loginBean = LoginBean_.getInstance_(this);
        applicationBean = ApplicationBean_.getInstance_(this);
        mdRestErrorHandler = MdRestErrorHandler_.getInstance_(this);
        mEssToolsBean = EssToolsBean_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change re-binds the views and runs afterViews again, including the call at
        // the end of onCreate.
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

    public static ResetPasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ResetPasswordActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The field is written only when the key is present, so an intent without it leaves
            // isMmpModifyPwdFirst at the value it already holds.
            if (extras_.containsKey(IS_MMP_MODIFY_PWD_FIRST_EXTRA)) {
                this.isMmpModifyPwdFirst = extras_.getBoolean(IS_MMP_MODIFY_PWD_FIRST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras when the intent is replaced, so a new intent can change
        // isMmpModifyPwdFirst after creation.
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the settings menu before delegating, so the base class sees the filled menu and
        // its return value decides whether the menu is shown.
        menuInflater.inflate(R.menu.setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputOldPassword = ((EditText) hasViews.findViewById(R.id.old_password));
        inputNewPassword = ((EditText) hasViews.findViewById(R.id.new_password));
        inputNewPasswordAgain = ((EditText) hasViews.findViewById(R.id.new_password_again));
        commit = ((Button) hasViews.findViewById(R.id.pwd_modify_commit));
        // findViewById returns null when the layout lacks the id; the click listener is attached
        // only when the button exists.
        if (commit!= null) {
            commit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ResetPasswordActivity_.this.commit();
                }

            }
            );
        }
        // Called after every field above is assigned, so afterViews can rely on them (or on null
        // for ids the layout lacks).
        afterViews();
    }

    @Override
    public void setCommitButtonEnabled() {
        // Posts even when already on the main thread, so the base method runs later rather than
        // inside this call.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ResetPasswordActivity_.super.setCommitButtonEnabled();
            }

        }
        );
    }

    @Override
    public void logout(final String username, final String password) {
        // username and password are captured as finals so the runnable can pass them to the base
        // logout once it runs on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ResetPasswordActivity_.super.logout(username, password);
            }

        }
        );
    }

    @Override
    public void commitInBackgroud(final String oldPassword, final String newPassword, final String newPasswordAgain) {
        // Returns at once; the base method runs on a BackgroundExecutor thread, not the caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ResetPasswordActivity_.super.commitInBackgroud(oldPassword, newPassword, newPasswordAgain);
                } catch (Throwable e) {
                    // Any Throwable from the base method is handed to the default
                    // uncaught-exception handler instead of being swallowed inside the executor
                    // task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ResetPasswordActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ResetPasswordActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; from any other context the intent is started
            // plainly and requestCode is dropped.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }


        public ResetPasswordActivity_.IntentBuilder_ isMmpModifyPwdFirst(boolean isMmpModifyPwdFirst) {
            // Stores the flag under IS_MMP_MODIFY_PWD_FIRST_EXTRA, where injectExtras_ reads it
            // back when the activity starts.
            return super.extra(IS_MMP_MODIFY_PWD_FIRST_EXTRA, isMmpModifyPwdFirst);
        }
    }

}

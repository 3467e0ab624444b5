/*
 * Prepares ForgetPasswordActivity. Before the superclass onCreate runs, init_ sets the
 * application, bean and error-handler instances. Setting the layout then binds the username, card
 * number and mobile fields and the commit button, wires its click to commit() and calls
 * afterViews. commitInBackgroud runs the superclass body on the background executor with the three
 * strings captured. setCommitButtonEnabled posts its body to the main thread, so both methods
 * return before their work is done.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgetPasswordActivity_
    extends ForgetPasswordActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the register call in init_ attaches here; the
        // previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after creation fires the notifier, which binds the views below and
        // then runs afterViews.
        setContentView(R.layout.activity_forget_password);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static ForgetPasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ForgetPasswordActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mUsernameET = ((EditText) hasViews.findViewById(R.id.retrieve_pwd_username));
        mCardNoET = ((EditText) hasViews.findViewById(R.id.retrieve_pwd_cardno));
        mMobileET = ((EditText) hasViews.findViewById(R.id.retrieve_pwd_mobile));
        commit = ((Button) hasViews.findViewById(R.id.pwd_modify_commit));
        // With no pwd_modify_commit view in the layout, the button stays null and no click is
        // wired.
        if (commit!= null) {
            commit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ForgetPasswordActivity_.this.commit();
                }

            }
            );
        }
        afterViews();
    }

    @Override
    public void setCommitButtonEnabled() {
        // Posted even when already on the main thread, so the button changes on a later loop pass
        // rather than inside the caller.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ForgetPasswordActivity_.super.setCommitButtonEnabled();
            }

        }
        );
    }

    @Override
    public void commitInBackgroud(final String username, final String cardno, final String mobile) {
        // Each call submits a separate task, so two quick calls run the superclass body twice,
        // each with its own captured strings.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ForgetPasswordActivity_.super.commitInBackgroud(username, cardno, mobile);
                } catch (Throwable e) {
                    // Any Throwable, errors included, goes to the default uncaught-exception
                    // handler instead of dying silently in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ForgetPasswordActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ForgetPasswordActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can get a result back. Any other context starts the screen plainly,
            // and the request code is dropped.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}

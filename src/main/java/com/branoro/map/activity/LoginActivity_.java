/*
 * Prepares LoginActivity. Before the superclass onCreate runs, init_ reads the user and password
 * extras, the language names array, and the application and bean instances. Setting the layout
 * then binds the scroll view, the two text fields and their clear buttons, the login button and
 * three text links. Each clickable view is wired to its click method, and both text fields share
 * one touch listener that defers to onEditTextTouch. changeScrollView runs 500 ms later on the
 * main thread. The builder carries the optional user and password values that injectExtras_ later
 * reads.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.LanguageBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.map.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The builder's mUsername and mPassword methods write these keys and injectExtras_ reads them
     * back, so both sides depend on the same strings.
     */
    public final static String M_USERNAME_EXTRA = "user";
    public final static String M_PASSWORD_EXTRA = "password";
    /**
     * Bound to the main looper, so delayed work posted here runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the register call in init_ attaches here; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Reads the launching intent's extras before the superclass onCreate, so mUsername and
        // mPassword are already filled during creation.
        injectExtras_();
        // Loaded only here, once per creation of the activity.
        this.mLanguages = resources_.getStringArray(R.array.languages);
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(this);
        languageBean = LanguageBean_.getInstance_(this);
        loginBean = LoginBean_.getInstance_(this);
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras both fields keep their values, and each key is copied only when present.
        // Example: intent(ctx).mUsername("a").start() sets mUsername to "a" and leaves mPassword
        // as it was.
        if (extras_!= null) {
            if (extras_.containsKey(M_USERNAME_EXTRA)) {
                this.mUsername = extras_.getString(M_USERNAME_EXTRA);
            }
            if (extras_.containsKey(M_PASSWORD_EXTRA)) {
                this.mPassword = extras_.getString(M_PASSWORD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only an explicit setIntent re-reads the extras; keys missing from the new intent leave
        // the old values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mScrollView = ((ScrollView) hasViews.findViewById(R.id.login_scrollview));
        mUsernameET = ((EditText) hasViews.findViewById(R.id.login_username_et));
        mPasswordET = ((EditText) hasViews.findViewById(R.id.login_password_et));
        mUserClearIB = ((ImageButton) hasViews.findViewById(R.id.login_user_clear));
        mPwdClearIB = ((ImageButton) hasViews.findViewById(R.id.login_pwd_clear));
        mLoginBtn = ((Button) hasViews.findViewById(R.id.login));
        mCanNotLoginTV = ((TextView) hasViews.findViewById(R.id.login_can_not));
        mForgetPassword = ((TextView) hasViews.findViewById(R.id.login_forget_password));
        mLanguageTV = ((TextView) hasViews.findViewById(R.id.login_language));
        // Each listener is wired only when its view exists in the layout, so a missing id leaves
        // that action unreachable without failing.
        if (mLoginBtn!= null) {
            mLoginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickLogin();
                }

            }
            );
        }
        if (mCanNotLoginTV!= null) {
            mCanNotLoginTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickCannot();
                }

            }
            );
        }
        if (mForgetPassword!= null) {
            mForgetPassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickForget();
                }

            }
            );
        }
        if (mLanguageTV!= null) {
            mLanguageTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickChangeLanguage();
                }

            }
            );
        }
        if (mUserClearIB!= null) {
            mUserClearIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickClearUser();
                }

            }
            );
        }
        if (mPwdClearIB!= null) {
            mPwdClearIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clickClearPwd();
                }

            }
            );
        }
        {
            // One listener is shared by both text fields. onEditTextTouch receives the touched
            // view so it can tell them apart, and a true return consumes the event before the
            // field handles the touch itself.
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return LoginActivity_.this.onEditTextTouch(view, event);
                }

            }
            ;
            if (mUsernameET!= null) {
                mUsernameET.setOnTouchListener(onTouchListener);
            }
            if (mPasswordET!= null) {
                mPasswordET.setOnTouchListener(onTouchListener);
            }
        }
        // Runs after every field and listener above is set, and again on each later
        // setContentView.
        afterViews();
    }

    @Override
    public void changeScrollView() {
        // Delayed 500 ms on the main thread. Each call queues its own run, so the scroll happens
        // once per call.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.changeScrollView();
            }

        }
        , 500L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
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

        public LoginActivity_.IntentBuilder_ mUsername(String mUsername) {
            // Stores the value under "user". A null still stores the key, so injectExtras_ then
            // sets mUsername to null.
            return super.extra(M_USERNAME_EXTRA, mUsername);
        }

        public LoginActivity_.IntentBuilder_ mPassword(String mPassword) {
            // Stores the value under "password". A null still stores the key, so injectExtras_
            // then sets mPassword to null.
            return super.extra(M_PASSWORD_EXTRA, mPassword);
        }

    }

}

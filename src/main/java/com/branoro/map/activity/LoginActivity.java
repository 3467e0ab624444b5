/*
 * Shows the login screen: it prefills the account fields from launch extras or the last stored
 * login id, checks the typed credentials and hands them to a service started through
 * MapIntentBuilder, then waits for a LoginEvent on the main thread before opening a main screen.
 * For packages whose name does not start with the checked prefix, it also wires the clear buttons,
 * focus icons and hints through the two inner listener classes and sets the language index.
 * Otherwise it only makes the status bar transparent. Choosing a language in the action sheet
 * saves it and relaunches this screen in a fresh task.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.LanguageBean;
import com.branoro.bean.LoginBean;
import com.branoro.common.config.PackageType;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.util.DialogUtil;
import com.branoro.common.util.SystemUtil;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.widget.ActionSheet;
import com.lannonix.unicorn.tools.AndroidUtils;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_login)
public class LoginActivity extends MdBaseActivity {

    @ViewById(R.id.login_scrollview)
    ScrollView mScrollView;

    @ViewById(R.id.login_username_et)
    EditText mUsernameET;

    @ViewById(R.id.login_password_et)
    EditText mPasswordET;

    @ViewById(R.id.login_user_clear)
    ImageButton mUserClearIB;

    @ViewById(R.id.login_pwd_clear)
    ImageButton mPwdClearIB;

    @ViewById(R.id.login)
    Button mLoginBtn;

    @ViewById(R.id.login_can_not)
    TextView mCanNotLoginTV;

    @ViewById(R.id.login_forget_password)
    TextView mForgetPassword;

    @ViewById(R.id.login_language)
    TextView mLanguageTV;

    @StringArrayRes(R.array.languages)
    String[] mLanguages;

    int mLanguage; //0 for English, 1 for Chinese

    @App
    MapApplication application;
    @Bean
    ApplicationBean applicationBean;
    @Bean
    LanguageBean languageBean;

    @Extra("user")
    String mUsername;
    @Extra("password")
    String mPassword;
    @Bean
    LoginBean loginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate, so the base class's own creation sees them: no
        // service start and no action bar for this screen.
        doNotStartService = true;
        noActionBar = true;
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    protected void afterViews() {
        // Only packages whose name does not start with this prefix get the clear-button, focus and
        // language wiring. For the others, mLanguage keeps its default of 0 and the cannot-login
        // and forget-password views keep their layout visibility.
        if (!getPackageName().startsWith("com.branoro.map.en")) {
            mUsernameET.addTextChangedListener(new LoginTextWatcher(mUsernameET, mUserClearIB));
            mPasswordET.addTextChangedListener(new LoginTextWatcher(mPasswordET, mPwdClearIB));
            mUsernameET.setOnFocusChangeListener(new LoginFocusChange(mUsernameET, mUserClearIB, new int[]{R.drawable.ic_user, R.drawable.ic_user_input}, R.string.login_input_account));
            mPasswordET.setOnFocusChangeListener(new LoginFocusChange(mPasswordET, mPwdClearIB, new int[]{R.drawable.ic_pwd_lock, R.drawable.ic_pwd_lock_input}, R.string.login_input_password));

            // The clear buttons start hidden. LoginTextWatcher shows one once its field has text,
            // and LoginFocusChange hides it when the field loses focus.
            mUserClearIB.setVisibility(View.INVISIBLE);
            mPwdClearIB.setVisibility(View.INVISIBLE);

            // Only the language code is compared, so a locale such as en_GB also gives 0, and any
            // non-English language, not just Chinese, gives 1.
            if (SystemUtil.getCurrentLocale(this).getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                mLanguage = 0;
            } else {
                mLanguage = 1;
            }

            mCanNotLoginTV.setVisibility(View.GONE);
            mForgetPassword.setVisibility(View.VISIBLE);
        } else {
            updateStateBar(Color.TRANSPARENT);
        }
        // Runs on both package branches, after the listeners are attached, so the setText calls
        // below already update the clear buttons through LoginTextWatcher.
        fillLastUserData();
    }

    /**
     * 将上次登录的用户名填充到界面
     */
    private void fillLastUserData() {
        // 优先登录互动用户，上次的为第二
        if (TextUtils.isEmpty(mUsername)) {
            // An empty or missing "user" extra falls back to the id stored under
            // sys_last_login_uid. For example, a launch with no extras after an earlier login
            // shows that stored id with an empty password field.
            mUsername = configuration.getString("sys_last_login_uid");
        }

        if (!TextUtils.isEmpty(mUsername)) {
            mUsernameET.setText(mUsername);
            // The password extra is used only when a username is present. A password passed
            // without any username is dropped, and both fields are cleared.
            if (!TextUtils.isEmpty(mPassword)) {
                mPasswordET.setText(mPassword);
            } else {
                mPasswordET.setText("");
            }
        } else {
            mUsernameET.setText("");
            mPasswordET.setText("");
        }

    }

    @Click(R.id.login)
    void clickLogin() {
        mUsername = mUsernameET.getText().toString();
        mPassword = AndroidUtils.getEditText(mPasswordET);

        // The checks run in order and stop at the first failure, so only one toast shows. A
        // 3-character password such as abc passes the empty check and fails the length check,
        // while 4 characters are accepted.
        if (TextUtils.isEmpty(mUsername)) {
            applicationBean.showToast(R.string.login_username_cannot_be_empty);
            return;
        }

        if (TextUtils.isEmpty(mPassword)) {
            applicationBean.showToast(R.string.login_password_cannot_be_empty);
            return;
        }

        if (mPassword.length() < 4) {
            applicationBean.showToast(R.string.login_password_short);
            return;
        }

        // Login runs in the service. The loading indicator stays until onEventMainThread receives
        // a LoginEvent, which hides it whatever the state.
        startService(MapIntentBuilder.buildXMPPServiceLogin(this, mUsername, mPassword));
        showLoading();
    }

    @Click(R.id.login_can_not)
    void clickCannot() {
        DialogUtil.showCommonToast(this, R.string.login_forget_msg);
    }

    @Click(R.id.login_forget_password)
    void clickForget() {
        startActivity(MapIntentBuilder.buildForgetPassword());
    }

    @Click(R.id.login_language)
    void clickChangeLanguage() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // index is the button's position in mLanguages and is compared against mLanguage's
                // mapping, so the array order must match that mapping. Picking the current
                // language saves nothing and does not relaunch.
                if (mLanguage == index) {
                    //相同语言无需切换
                    return;
                } else {
                    mLanguage = index;
                }

                switch (mLanguage) {
                    case 0:
                        languageBean.saveSettingLanguage(Locale.ENGLISH);
                        break;
                    case 1:
                        languageBean.saveSettingLanguage(Locale.CHINESE);
                        break;
                    // An index other than 0 or 1 saves no language but is still stored in
                    // mLanguage and still triggers the relaunch.
                    default:
                        break;
                }

                // Relaunching with null extras in a new, cleared task removes every activity of
                // the task. The rebuilt screen reads the saved language, and fillLastUserData
                // falls back to the stored login id.
                startActivity(MapIntentBuilder.buildLogin(null, null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();

            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };

        // The sheet's language buttons are titled from mLanguages, so their positions are the
        // indices that onOtherButtonClick receives.
        ActionSheet sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(mLanguages)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }

    @Click(R.id.login_user_clear)
    void clickClearUser() {
        mUsernameET.setText("");
    }

    @Click(R.id.login_pwd_clear)
    void clickClearPwd() {
        mPasswordET.setText("");
    }

    @Touch({R.id.login_username_et, R.id.login_password_et})
    boolean onEditTextTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally.
        // Only a finger lift schedules the scroll.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.login_username_et:
                    case R.id.login_password_et:
                        changeScrollView();
                        break;
                }
                break;
        }

        return false;
    }

    /**
     * Runs on the UI thread 500 ms after the touch. smoothScrollTo clamps its target, so passing
     * the view's height scrolls as far down as the content allows.
     */
    @UiThread(delay = 500, propagation = UiThread.Propagation.REUSE)
    void changeScrollView() {
        mScrollView.smoothScrollTo(0, mScrollView.getHeight());
    }

    public void onEventMainThread(MdEvent.LoginEvent event) {
        // The loading indicator from clickLogin is hidden for every state. Only Success leaves
        // this screen; any other state keeps the user here.
        hideLoading();
        switch (event.getState()) {
            case Success:
                // Without the DaoGou role and outside MAP_OUT, this opens the map module's main
                // screen with "login" as the source. Otherwise it opens the app package's
                // MainActivity_. Both use CLEAR_TOP, and this screen then finishes.
                if (!application.hasDaoGouRole() && application.getPackType() != PackageType.MAP_OUT) {
                    startActivity(MapIntentBuilder.buildMain("login").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    com.branoro.app.activity.MainActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only onTextChanged acts. It keeps the paired clear button visible exactly while the field
     * has text, for typing and for programmatic setText alike.
     */
    private class LoginTextWatcher implements TextWatcher {

        private int id;
        private ImageButton clear;
        private View view;

        public LoginTextWatcher(View view, ImageButton clear) {
            this.view = view;
            this.id = view.getId();
            this.clear = clear;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (TextUtils.isEmpty(s)) {
                this.clear.setVisibility(View.INVISIBLE);
            } else {
                this.clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * icons[0] is the idle icon and icons[1] the focused one. The hint is removed while the field
     * has focus and restored when it loses it.
     */
    private class LoginFocusChange implements View.OnFocusChangeListener {

        private EditText editText;
        private ImageButton clearBtn;
        private int[] icons;
        private int hint;

        public LoginFocusChange(EditText editText, ImageButton clearBtn,
                                int[] icons, int hint) {
            this.editText = editText;
            this.clearBtn = clearBtn;
            this.icons = icons;
            this.hint = hint;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String result = this.editText.getText().toString();
                // Gaining focus shows the clear button only when there is text, while losing focus
                // always hides it, even if text remains.
                if (result.length() > 0) {
                    this.clearBtn.setVisibility(View.VISIBLE);
                }
                this.editText.setCompoundDrawablesWithIntrinsicBounds(
                        this.icons[1], 0, 0, 0);
                this.editText.setHint("");
            } else {
                this.clearBtn.setVisibility(View.INVISIBLE);
                this.editText.setCompoundDrawablesWithIntrinsicBounds(
                        this.icons[0], 0, 0, 0);
                this.editText.setHint(this.hint);
            }
        }
    }

}

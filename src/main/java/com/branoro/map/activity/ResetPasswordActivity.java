/*
 * Lets the user change their password and then forces a fresh login. commit checks the three
 * fields on the UI thread, disables the button and sends an UpdatePwdRequest in the background
 * with the stored session key. Success logs out and opens the login screen; failure re-enables the
 * button. When the mmp_modify_pwd extra is set, the MMP notice is shown and the back key logs out
 * instead of leaving.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.LoginBean;
import com.branoro.common.config.PackageType;
import com.branoro.ess.bean.EssToolsBean;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.request.UpdatePwdRequest;
import com.branoro.rest.result.BaseResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reset_password)
@OptionsMenu(R.menu.setting)
public class ResetPasswordActivity extends MdBaseActivity{

    @App
    MapApplication application;

    @Bean
    LoginBean loginBean;

    @Bean ApplicationBean applicationBean;

    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    @Bean
    EssToolsBean mEssToolsBean;

    @ViewById(R.id.old_password)
    EditText inputOldPassword;

    @ViewById(R.id.new_password)
    EditText inputNewPassword;

    @ViewById(R.id.new_password_again)
    EditText inputNewPasswordAgain;

    @ViewById(R.id.pwd_modify_commit)
    Button commit;

    /**
     * False when the extra is absent, which gives normal back behaviour.
     */
    @Extra("mmp_modify_pwd")
    boolean isMmpModifyPwdFirst;

    @AfterViews
    void afterViews() {

        getCustomActionBar().setTitle(getString(R.string.change_password));

        // MAP always hides the notice; MMP shows it only when the first-change flag is set.
        switch (application.getPackType()) {
            case MAP:
                findViewById(R.id.reset_mmp_pwd_msg).setVisibility(View.GONE);
                break;
            case MMP:
                if (isMmpModifyPwdFirst)
                    findViewById(R.id.reset_mmp_pwd_msg).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Click(R.id.pwd_modify_commit)
    void commit(){
        // The && chain stops at the first empty field, so only that field's hint is shown.
        if(checkEditText(inputOldPassword) && checkEditText(inputNewPassword) && checkEditText(inputNewPasswordAgain)){
            String oldPassword = inputOldPassword.getText().toString().trim();
            String newPassword = inputNewPassword.getText().toString().trim();
            String newPasswordAgain = inputNewPasswordAgain.getText().toString().trim();
            // Lengths are measured after trimming, so " 12345 " counts as 5 characters and is
            // rejected.
            if (newPassword.length() < 6 || newPasswordAgain.length() < 6) {
                applicationBean.showToast(getString(R.string.pwd_modify_two_pwd_too_little));
                return;
            }
            if (!newPassword.equals(newPasswordAgain)) {
                applicationBean.showToast(getString(R.string.pwd_modify_two_pwd_not_match));
                return;
            }
            if (oldPassword.equals(newPassword)) {
                applicationBean.showToast(getString(R.string.pwd_modify_new_old_pwd_can_not_be_same));
                return;
            }
            if (application.getPackType() == PackageType.MMP) {
                String uid = application.getUid();
                if (TextUtils.isEmpty(uid)) {
                    applicationBean.showToast(getString(R.string.ess_change_pwd_error));
                    return;
                }

                // For MMP the new password may not equal the value getIdcardLast6Num returns for
                // the current uid; an empty uid stops the change before that lookup.
                String last6 = mEssToolsBean.getIdcardLast6Num(uid);
                if (newPassword.equals(last6)) {
                    applicationBean.showToast(getString(R.string.ess_new_pwd_can_can_not_be_last6));
                    return;
                }
            }
            // commitInBackgroud returns at once, so the button is disabled right away to block a
            // second submit; only the failure path enables it again.
            commitInBackgroud(oldPassword, newPassword, newPasswordAgain);
            commit.setEnabled(false);
        }
    }

    /**
     * ENQUEUE posts to the UI thread queue even when the caller is already on it.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    void setCommitButtonEnabled() {
        commit.setEnabled(true);
    }

    @Background
    void commitInBackgroud(String oldPassword, String newPassword, String newPasswordAgain) {
        showLoading(false);
        UpdatePwdRequest request = new UpdatePwdRequest();
        request.setUsername(application.getUid());
        request.setOldPwd(oldPassword);
        request.setNewPwd(newPassword);
        request.setConfirmPwd(newPasswordAgain);
        // Same "user_sessionkey" entry that the avatar upload sends.
        String sessionKey = configuration.getString("user_sessionkey");
        BaseResult result = application.getRestClient().updatePwd(request, sessionKey);
        // The loader is hidden before the result is checked, so it closes for both outcomes.
        hideLoading();

        if (mdRestErrorHandler.checkResult(result)) {
            applicationBean.showToast(R.string.tips_update_pwd_success);
            // After a successful change the session ends and the user has to sign in with the new
            // password.
            logout(application.getUid(), null);
        } else{
            applicationBean.showToast(R.string.tips_update_pwd_failed);
            setCommitButtonEnabled();
        }
    }

    /**
     * A null field counts as filled. An empty field shows its own hint as the message.
     * Whitespace-only text passes here because it is not trimmed, but the length check in commit
     * rejects it after trimming.
     */
    private boolean checkEditText(EditText et){

        if(et == null) return true;

        if(TextUtils.isEmpty(et.getText().toString())){
            applicationBean.showToast(et.getHint().toString());
            return false;
        }

        return true;
    }


    @Override
    public void onBackPressed() {
        // A forced first change cannot be skipped with back; it ends the session instead.
        if (isMmpModifyPwdFirst) {
            logout(application.getUid(), null);
        } else
            super.onBackPressed();
    }

    @UiThread
    public void logout(final String username,final String password) {
        loginBean.doLogout();
        Intent intent = MapIntentBuilder.buildLogin(null, null);
        startActivity(intent);
        finish();
    }
}

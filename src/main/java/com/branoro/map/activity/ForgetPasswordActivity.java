/*
 * Lets a user request password recovery with a card number and mobile number, plus a username for
 * the MAP pack type. afterViews shows or hides the username field by pack type. commit validates
 * the visible fields, disables the button and sends the request in the background. Success shows a
 * toast and closes the screen; failure shows a toast and enables the button again.
 */
package com.branoro.map.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.request.ForgetPasswordRequest;
import com.branoro.rest.result.BaseResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 找回密码
 */
@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends MdBaseActivity {

    @App
    MapApplication application;

    @Bean
    ApplicationBean applicationBean;
    
    @ViewById(R.id.retrieve_pwd_username)
    EditText mUsernameET;

    @ViewById(R.id.retrieve_pwd_cardno)
    EditText mCardNoET;
    
    @ViewById(R.id.retrieve_pwd_mobile)
    EditText mMobileET;
    
    @ViewById(R.id.pwd_modify_commit)
    Button commit;
   
    @Bean
    MdRestErrorHandler mdRestErrorHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees it during its own creation.
        doNotStartService = true;
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.forget_password));

        // Pack types other than MAP and MMP leave the username field at its layout default
        // visibility.
        switch (application.getPackType()) {
            case MAP:
                mUsernameET.setVisibility(View.VISIBLE);
                break;
            case MMP:
                mUsernameET.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * An empty field shows its own hint as the toast, so the hint doubles as the error text. A
     * null EditText passes the check.
     */
    private boolean checkEditText(EditText et) {
        if (et != null && TextUtils.isEmpty(et.getText().toString())) {
            applicationBean.showToast(et.getHint().toString());
            return false;
        } else {
            return true;
        }
    }

    @Click(R.id.pwd_modify_commit)
    void commit() {
     
        String username = "";
        String cardNo = "";
        String mobile = "";

        switch (application.getPackType()) {
            case MAP:
                // The && chain short-circuits, so only the first empty field is reported. With
                // both username and card number empty, only the username hint appears.
                if (checkEditText(mUsernameET) && checkEditText(mCardNoET) && checkEditText(mMobileET)) {
                    username = mUsernameET.getText().toString().trim();
                    cardNo = mCardNoET.getText().toString().trim();
                    mobile = mMobileET.getText().toString().trim();
                    commitInBackgroud(username, cardNo, mobile);
                    commit.setEnabled(false);
                }
                break;
            case MMP:
                if (checkEditText(mCardNoET) && checkEditText(mMobileET)) {
                   // MMP hides the username field, so the card number is sent as both username and
                   // card number.
                   username = cardNo = mCardNoET.getText().toString().trim();
                    mobile = mMobileET.getText().toString().trim();
                    commitInBackgroud(username, cardNo, mobile);
                    commit.setEnabled(false);
                }
                break;
            // Any other pack type sends nothing and leaves the button enabled.
            default:
                break;
        }
    }
    
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    void setCommitButtonEnabled() {
        commit.setEnabled(true);
    }

    @Background
    void commitInBackgroud(String username, String cardno, String mobile) {
        
       // hideLoading at the end runs on both outcomes, after the toast and after finish has been
       // requested on success.
       showLoading();
        
        ForgetPasswordRequest request = new ForgetPasswordRequest();
        request.setUsername(username);
        request.setCardno(cardno);
        request.setMobile(mobile);
        
        BaseResult result = application.getRestClient().commitForgetPwd(request);
        if (mdRestErrorHandler.checkResult(result)) {
            applicationBean.showToast(R.string.tips_retrieve_pwd_success);
            finish();
        }else{
            applicationBean.showToast(R.string.tips_retrieve_pwd_failed);
            setCommitButtonEnabled();
        }
        
        hideLoading();
    }    
}

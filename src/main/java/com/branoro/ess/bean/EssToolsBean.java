package com.branoro.ess.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.bean.BaseBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.RyConfigBean;
import com.branoro.common.constans.PreferencesConstants;
import com.branoro.common.util.DialogUtil;
import com.branoro.helper.IntentBuilder;
import com.lannonix.unicorn.tools.AlgorithmUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * ESS helpers: the first password of an ESS account is the last 6 characters of the ID card number
 * it signs in with, which must be changed before work; sign-out and the loading dialog.
 */
@EBean
public class EssToolsBean extends BaseBean {

    /** Extra of the password screen: a forced first change, where Back signs out. */
    public static final String EXTRA_MODIFY_PWD = "mmp_modify_pwd";

    @Bean
    RyConfigBean configBean;
    @Bean
    LoginBean loginBean;

    private Dialog mLoading;

    /**
     * The last 6 characters of the ID card number (all of it when shorter), "" without one.
     */
    public String getIdcardLast6Num(String idcard) {
        if (TextUtils.isEmpty(idcard)) {
            return "";
        }
        return idcard.length() > 6 ? idcard.substring(idcard.length() - 6) : idcard;
    }

    /**
     * The signed-in user's password is still the first one made from the ID card number.
     */
    public boolean isOriginalPassword(String idcard) {
        String last6 = getIdcardLast6Num(idcard);
        String password = configBean.getConfiguration().getString(PreferencesConstants.USER_PASSWORD);
        return !TextUtils.isEmpty(last6) && !TextUtils.isEmpty(password)
                && last6.equals(AlgorithmUtils.decryptString(password));
    }

    /**
     * Opens the password screen for the forced first change.
     */
    public void modifyPassword() {
        Intent intent = IntentBuilder.buildResetPassword();
        intent.putExtra(EXTRA_MODIFY_PWD, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Signs out and leaves for the sign-in screen.
     */
    public void logout(Activity activity) {
        loginBean.doLogout();
        activity.startActivity(IntentBuilder.buildLogin(null, null));
        activity.finish();
    }

    /**
     * Shows the loading dialog on the activity; may be called from any thread.
     */
    public void showLoading(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading == null && !activity.isFinishing()) {
                    mLoading = DialogUtil.showDialog(activity);
                    mLoading.show();
                }
            }
        });
    }

    public void hideLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null) {
                    mLoading.dismiss();
                    mLoading = null;
                }
            }
        });
    }
}

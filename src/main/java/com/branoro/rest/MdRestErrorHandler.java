package com.branoro.rest;

import android.app.ActivityManager;
import android.text.TextUtils;

import com.branoro.bean.ApplicationBean;
import com.branoro.bean.BaseBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.RyConfigBean;
import com.branoro.common.log.FxLog;
import com.branoro.core.R;
import com.branoro.rest.result.BaseResult;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * Error handling of the REST clients: a failed request (no answer, HTTP error) is logged and told
 * to the user while the app is in front; an answer is checked with {@link #checkResult}.
 */
@EBean
public class MdRestErrorHandler extends BaseBean implements RestErrorHandler {

    @SystemService
    ActivityManager activityManager;

    @Bean
    RyConfigBean configBean;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    LoginBean loginBean;

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        FxLog.e("rest error: " + e.getMessage());
        if (isAppOnForeground()) {
            applicationBean.showToast(R.string.tips_network_error);
        }
    }

    /**
     * True when the answer says it succeeded. Otherwise the server's message (or a general one) is
     * shown and false returned; a missing answer (the request failed, already told) returns false.
     */
    public boolean checkResult(BaseResult result) {
        if (result == null) {
            return false;
        }
        if (result.isResult()) {
            return true;
        }
        if (!TextUtils.isEmpty(result.getMessage())) {
            applicationBean.showToast(result.getMessage());
        } else {
            applicationBean.showToast(R.string.tips_request_fail);
        }
        return false;
    }

    private boolean isAppOnForeground() {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

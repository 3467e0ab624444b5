/*
 * Calls the self-service server for the signed-in user. Each request carries the ID card number
 * and session key, read from shared preferences at call time. initRestClient must run first, to
 * point the REST client at base_ws and install the logging error handler. hasNewArchives turns the
 * notice count answer into a yes or no.
 */
package com.branoro.ess.bean;

import android.content.Context;

import com.branoro.common.constans.PreferencesConstants;
import com.branoro.common.log.FxLog;
import com.branoro.ess.rest.EssRestClient;
import com.branoro.ess.rest.request.EssLegalAgreeRequest;
import com.branoro.ess.rest.result.EssLegalCheckResult;
import com.branoro.ess.rest.result.EssLoginMsgResult;
import com.branoro.ess.tools.EssConstants;
import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.TaskCountResult;
import com.lannonix.unicorn.storage.impl.RySharePreferencesConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

/**
 * The self-service (ess) calls of the signed-in user, who is known there by the ID card: for the
 * MMP app the card number is the user name (see ForgetPasswordActivity).
 */
@EBean(scope = EBean.Scope.Singleton)
public class EssBean {

    @RootContext
    Context context;

    @RestService
    EssRestClient mClient;

    /**
     * Server root address, filled from the string resource of the same name.
     */
    @StringRes
    String base_ws;

    /** Points the client at the server; a failed request is logged and answers null. */
    public void initRestClient() {
        mClient.setRootUrl(base_ws);
        mClient.setRestErrorHandler(new RestErrorHandler() {
            @Override
            public void onRestClientExceptionThrown(NestedRuntimeException e) {
                FxLog.e("ess rest error: " + e.getMessage());
            }
        });
    }

    /**
     * Builds a new configuration object on each call, so sessionKey and getIdcard read the current
     * values and a later sign-in is picked up.
     */
    private RyConfiguration configuration() {
        return new RySharePreferencesConfiguration(context.getApplicationContext());
    }

    private String sessionKey() {
        return configuration().getString(PreferencesConstants.USER_SESSIONKEY);
    }

    public String getIdcard() {
        return configuration().getString(PreferencesConstants.SYS_LAST_LOGIN_UID);
    }

    public EssLegalCheckResult getEssLegalCheck() {
        return mClient.getLegalCheck(getIdcard(), sessionKey());
    }

    public BaseResult essLegalAgree() {
        EssLegalAgreeRequest request = new EssLegalAgreeRequest();
        request.setIdCard(getIdcard());
        return mClient.agreeLegal(request, sessionKey());
    }

    public EssLoginMsgResult getEssLoginMsgResult() {
        return mClient.getLoginMsg(getIdcard(), sessionKey());
    }

    /** Whether the notice module has notices the user has not read. */
    public boolean hasNewArchives() {
        TaskCountResult result = mClient.getNoticeCount(getIdcard(), sessionKey());
        // A null answer, a false result flag or missing content all count as no new notices.
        if (result == null || !result.isResult() || result.getContent() == null) {
            return false;
        }
        // Any map whose notice count is above 0 answers true: for content [{N: 0}, {N: 3}], with N
        // the notice identifier, the second map does. A map without the key is skipped.
        for (Map<String, Integer> counts : result.getContent()) {
            Integer count = counts.get(EssConstants.NOTICE_IDENTIFIER);
            if (count != null && count > 0) {
                return true;
            }
        }
        return false;
    }
}

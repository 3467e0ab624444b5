package com.branoro.ess.rest;

import com.branoro.ess.rest.request.EssLegalAgreeRequest;
import com.branoro.ess.rest.result.EssLegalCheckResult;
import com.branoro.ess.rest.result.EssLoginMsgResult;
import com.branoro.rest.MdHeaderInterceptor;
import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.TaskCountResult;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * REST requests of the employee self-service (ess) screens: the legal notice, the message shown at
 * sign-in and the count of new notices, for the user's ID card.
 */
@Rest(converters = {FormHttpMessageConverter.class, StringHttpMessageConverter.class, GsonHttpMessageConverter.class}, interceptors = {MdHeaderInterceptor.class})
public interface EssRestClient extends RestClientErrorHandling, RestClientSupport, RestClientRootUrl {

    @Get("/ess/legal/check?idCard={idCard}&sessionKey={sessionKey}")
    @Accept("application/json")
    EssLegalCheckResult getLegalCheck(String idCard, String sessionKey);

    @Post("/ess/legal/agree?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult agreeLegal(EssLegalAgreeRequest request, String sessionKey);

    @Get("/ess/login/msg?idCard={idCard}&sessionKey={sessionKey}")
    @Accept("application/json")
    EssLoginMsgResult getLoginMsg(String idCard, String sessionKey);

    /** Content: one map of the notice module's identifier to the count of new notices. */
    @Get("/ess/notice/count?idCard={idCard}&sessionKey={sessionKey}")
    @Accept("application/json")
    TaskCountResult getNoticeCount(String idCard, String sessionKey);
}

/*
 * Implements EssRestClient over a Spring RestTemplate, which the constructor sets up with three
 * message converters and the app's header interceptor. Each request method puts its parameters
 * into a URL-variable map, asks for JSON and runs exchange against the root URL plus the
 * endpoint's path. It then returns the decoded body. A RestClientException becomes a null return
 * when an error handler is set, and is thrown to the caller otherwise. The root URL, the template
 * and the handler can all be replaced after construction, and the new ones apply to later calls.
 */
package com.branoro.ess.rest;

import android.content.Context;

import com.branoro.ess.rest.request.EssLegalAgreeRequest;
import com.branoro.ess.rest.result.EssLegalCheckResult;
import com.branoro.ess.rest.result.EssLoginMsgResult;
import com.branoro.rest.MdHeaderInterceptor_;
import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.TaskCountResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class EssRestClient_
    implements EssRestClient
{

    /**
     * Prefix joined in front of each endpoint path by concat. It must not be null, or concat fails
     * on every request.
     */
    private String rootUrl;
    private RestTemplate restTemplate;
    /**
     * Null until setRestErrorHandler is called. While it is null, every request failure is thrown
     * to the caller.
     */
    private RestErrorHandler restErrorHandler;

    public EssRestClient_(Context context) {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // The default converters are removed, so only these three are tried, in this order. Gson
        // reads the JSON bodies into the result classes and writes the agree request.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // A new list replaces any interceptors the template already had. The header interceptor
        // for this context is then added and runs on every request.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(MdHeaderInterceptor_.getInstance_(context));
    }

    @Override
    public EssLegalCheckResult getLegalCheck(String idCard, String sessionKey) {
        // Spring fills {idCard} and {sessionKey} in the path from this map, encoding the values.
        // For example, idCard A and sessionKey K give /ess/legal/check?idCard=A&sessionKey=K after
        // the root URL.
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("idCard", idCard);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        // A GET sends only the headers and has no body.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // getBody() is the decoded result, and it is null when the response has no body.
            return restTemplate.exchange(rootUrl.concat("/ess/legal/check?idCard={idCard}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, EssLegalCheckResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            // With a handler, the exception is passed to it and the method returns null, so
            // callers must check for null. Without a handler, the exception propagates.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public BaseResult agreeLegal(EssLegalAgreeRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        // The request object becomes the POST body, and only sessionKey goes into the URL.
        HttpEntity<EssLegalAgreeRequest> requestEntity = new HttpEntity<EssLegalAgreeRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/ess/legal/agree?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public EssLoginMsgResult getLoginMsg(String idCard, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("idCard", idCard);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // The JSON is read straight into EssLoginMsgResult, which does not extend BaseResult.
            return restTemplate.exchange(rootUrl.concat("/ess/login/msg?idCard={idCard}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, EssLoginMsgResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public TaskCountResult getNoticeCount(String idCard, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("idCard", idCard);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // The same pattern as getLegalCheck, returning the notice count wrapped in a
            // TaskCountResult.
            return restTemplate.exchange(rootUrl.concat("/ess/notice/count?idCard={idCard}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, TaskCountResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Takes effect on the next request. Null makes every later request fail in concat.
        this.rootUrl = rootUrl;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public RestTemplate getRestTemplate() {
        // Returns the live template, so changes to its converters or interceptors apply to later
        // calls.
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Replaces the whole template. The converters and interceptor added in the constructor are
        // gone unless the new template has its own.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler arg0) {
        // Passing null brings back the throwing behaviour.
        this.restErrorHandler = arg0;
    }

}

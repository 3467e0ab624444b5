/*
 * Turns each ServiceRestClient request method into a Spring RestTemplate GET. Each method puts its
 * parameters into a map under their placeholder names, sets an Accept header for JSON, and
 * exchanges the root URL joined with the path template for a decoded result class. The constructor
 * fixes the converters and adds the header interceptor once; setRootUrl and setRestErrorHandler
 * then change how every later request is built and how its failure is reported. A
 * RestClientException goes to the error handler and yields null when a handler is set, and is
 * rethrown when none is.
 */
package com.branoro.rest;

import android.content.Context;

import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.KeywordResult;
import com.branoro.rest.result.MenuResult;
import com.branoro.rest.result.ServiceListResult;
import com.branoro.rest.result.ServiceMessageResult;
import com.branoro.rest.result.ServiceResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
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

/**
 * All nine request methods share one shape: map, headers, exchange, catch. A change to how
 * requests are sent or failures are handled has to be made in each of them.
 */
public final class ServiceRestClient_
    implements ServiceRestClient
{

    /**
     * Joined in front of every path template. It stays "" until setRootUrl is called, and setting
     * it to null makes every request method throw NullPointerException at concat before anything
     * is sent.
     */
    private String rootUrl;
    /**
     * Can be replaced through setRestTemplate. A replacement does not get the converters or
     * interceptor set up in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * Null until setRestErrorHandler is called; it decides whether a failed request returns null
     * or throws.
     */
    private RestErrorHandler restErrorHandler;
    private HashMap<String, String> availableHeaders = new HashMap<String, String>();
    private HashMap<String, String> availableCookies = new HashMap<String, String>();
    /**
     * Only stored by the three auth setters below; no request method reads it.
     */
    private HttpAuthentication authentication;

    public ServiceRestClient_(Context context) {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // The defaults are removed so the template uses exactly the three converters below, in
        // this order. Gson turns the JSON answers into the result classes.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        // The interceptor from MdHeaderInterceptor_ runs on every request this template sends,
        // including requests from any method added later.
        restTemplate.getInterceptors().add(MdHeaderInterceptor_.getInstance_(context));
    }

    @Override
    public ServiceListResult getServiceAll(String sessionKey, String appKey, String uid, int type, int pageNo) {
        // Keys must match the {names} in the path template, because exchange expands placeholders
        // by name. With type 2 and pageNo -1 the query ends "&type=2&pageNo=-1", which asks for
        // all services of the app on every page.
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("appKey", appKey);
        urlVariables.put("uid", uid);
        urlVariables.put("type", type);
        urlVariables.put("pageNo", pageNo);
        HttpHeaders httpHeaders = new HttpHeaders();
        // Mirrors @Accept("application/json") on the interface method. Each method builds its own
        // headers, so nothing is shared between calls.
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // getBody() is the Gson-decoded ServiceListResult. The path text must stay identical
            // to the @Get value on the interface.
            return restTemplate.exchange(rootUrl.concat("/mxp/service/all?sessionKey={sessionKey}&appKey={appKey}&uid={uid}&type={type}&pageNo={pageNo}"), HttpMethod.GET, requestEntity, ServiceListResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                // RestClientException is a NestedRuntimeException, which is the type
                // MdRestErrorHandler.onRestClientExceptionThrown accepts. That handler logs the
                // error and shows the network toast only while the app is in the foreground.
                restErrorHandler.onRestClientExceptionThrown(e);
                // Callers must expect null here. MdRestErrorHandler.checkResult returns false for
                // null without showing a second message.
                return null;
            } else {
                // With no handler set, the caller receives the exception itself.
                throw e;
            }
        }
    }

    @Override
    public ServiceListResult getServiceForName(String sessionKey, String appKey, String name) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("appKey", appKey);
        // A search name with spaces or other reserved characters is URL-encoded when the template
        // is expanded, so it is passed here unencoded.
        urlVariables.put("name", name);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mxp/service/search?sessionKey={sessionKey}&appKey={appKey}&name={name}"), HttpMethod.GET, requestEntity, ServiceListResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public ServiceResult getServiceById(String sessionKey, String sid, String appKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("sid", sid);
        urlVariables.put("appKey", appKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // The parameter order is sessionKey, sid, appKey, which differs from getServiceAll.
            // Only the map keys decide where each value lands in the URL.
            return restTemplate.exchange(rootUrl.concat("/mxp/service/detail?sessionKey={sessionKey}&sid={sid}&appKey={appKey}"), HttpMethod.GET, requestEntity, ServiceResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public MenuResult getMenuById(String sessionKey, String sid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("sid", sid);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // The menu request carries only sessionKey and sid; no appKey or uid is sent.
            return restTemplate.exchange(rootUrl.concat("/mxp/service/menu?sessionKey={sessionKey}&sid={sid}"), HttpMethod.GET, requestEntity, MenuResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public KeywordResult matchKeyword(String sessionKey, String sid, String keyword) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("sid", sid);
        // The keyword text is URL-encoded on expansion like any other variable; the decoded
        // KeywordResult carries the reply.
        urlVariables.put("keyword", keyword);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mxp/service/keyword?sessionKey={sessionKey}&sid={sid}&keyword={keyword}"), HttpMethod.GET, requestEntity, KeywordResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public BaseResult subscribe(String sessionKey, String sid, String uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("sid", sid);
        urlVariables.put("uid", uid);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // Subscribing is sent as a GET like the reading calls, matching @Get on the interface.
            // Its BaseResult is meant for checkResult.
            return restTemplate.exchange(rootUrl.concat("/mxp/service/subscribe?sessionKey={sessionKey}&sid={sid}&uid={uid}"), HttpMethod.GET, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public BaseResult delSubscribe(String sessionKey, String sid, String uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("sid", sid);
        urlVariables.put("uid", uid);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // Same parameters and result as subscribe; only the path differs.
            return restTemplate.exchange(rootUrl.concat("/mxp/service/unsubscribe?sessionKey={sessionKey}&sid={sid}&uid={uid}"), HttpMethod.GET, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public ServiceMessageResult getNewMessage(String sessionKey, String sid, String uid) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("sid", sid);
        urlVariables.put("uid", uid);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // Per the interface, the result holds messages not yet fetched, oldest first.
            return restTemplate.exchange(rootUrl.concat("/mxp/service/message?sessionKey={sessionKey}&sid={sid}&uid={uid}"), HttpMethod.GET, requestEntity, ServiceMessageResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public ServiceMessageResult getHistory(String sessionKey, String sid, int pageNo, int pageSize) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("sid", sid);
        // pageNo counts from 1 and pageSize is passed through unchanged; for example, pageNo 2
        // with pageSize 20 asks the server for the second block of 20.
        urlVariables.put("pageNo", pageNo);
        urlVariables.put("pageSize", pageSize);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mxp/service/history?sessionKey={sessionKey}&sid={sid}&pageNo={pageNo}&pageSize={pageSize}"), HttpMethod.GET, requestEntity, ServiceMessageResult.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Takes effect on the next request, because each method reads rootUrl when it builds its
        // URL. A value ending in "/" gives a double slash before "mxp".
        this.rootUrl = rootUrl;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // The new template is used as given, without the converters and interceptor set up in the
        // constructor.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler arg0) {
        // Passing null restores rethrowing for later failures.
        this.restErrorHandler = arg0;
    }

    // No method here is annotated @RequiresHeader, @RequiresCookie or @RequiresAuthentication,
    // so what these set is kept but sent with no request.
    @Override
    public void setHeader(String name, String value) {
        // A HashMap, so setting the same name twice keeps only the last value.
        availableHeaders.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return availableHeaders.get(name);
    }

    @Override
    public void setCookie(String name, String value) {
        // Same replace-on-repeat rule as headers.
        availableCookies.put(name, value);
    }

    @Override
    public String getCookie(String name) {
        return availableCookies.get(name);
    }

    @Override
    public void setAuthentication(HttpAuthentication auth) {
        authentication = auth;
    }

    @Override
    public void setHttpBasicAuth(String user, String password) {
        // Replaces any earlier authentication, just as setAuthentication and setBearerAuth do.
        authentication = new HttpBasicAuthentication(user, password);
    }

    @Override
    public void setBearerAuth(final String token) {
        // The anonymous class captures token, so later changes elsewhere do not affect the header
        // value; a null token yields the text "Bearer null".
        authentication = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return ("Bearer " + token);
            }
        };
    }

}

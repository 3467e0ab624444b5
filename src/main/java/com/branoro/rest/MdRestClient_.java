/*
 * Implements MdRestClient as blocking HTTP calls to /mapservice endpoints, each path appended to
 * rootUrl. Each call builds an entity with an Accept: application/json header and fills any URI
 * template variables from its arguments. It then runs through a shared RestTemplate whose requests
 * pass the header interceptor. Bodies asked for as String come back unparsed, other result types
 * are read as JSON by Gson, and generic login results go through exchangeForType so Gson sees the
 * full type. When a RestErrorHandler is set, client exceptions go to it and the call returns null;
 * otherwise they propagate.
 */
package com.branoro.rest;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.branoro.rest.request.CheckinsTagsRequest;
import com.branoro.rest.request.FavoriteRequest;
import com.branoro.rest.request.FeedbackRequest;
import com.branoro.rest.request.ForgetPasswordRequest;
import com.branoro.rest.request.LoginRequest;
import com.branoro.rest.request.MonitorRequest;
import com.branoro.rest.request.UpdatePwdRequest;
import com.branoro.rest.request.UpdateTokenRequest;
import com.branoro.rest.request.WidgetPostSettingRequest;
import com.branoro.rest.result.AppResult;
import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.HomeInfoResult;
import com.branoro.rest.result.LoginResult;
import com.branoro.rest.result.PersonCountResult;
import com.branoro.rest.result.QuickFeedbackResult;
import com.branoro.rest.result.ServiceNoResult;
import com.branoro.rest.result.SnapshotResult;
import com.branoro.rest.result.TaskCountResult;
import com.branoro.rest.result.UpdateTokenResult;
import com.branoro.rest.result.UserDetailResult;
import com.branoro.rest.result.VersionResult;
import com.branoro.rest.result.WidgetMuteResult;
import com.branoro.rest.result.YzxClientResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpMessageConverterExtractor;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.RestTemplate;

public final class MdRestClient_
    implements MdRestClient
{

    /**
     * Held only to create the header interceptor in the constructor.
     */
    private Context context_;
    private String rootUrl;
    /**
     * Shared by every endpoint method and by exchangeForType.
     */
    private RestTemplate restTemplate;
    /**
     * Filled only through setHeader and setCookie, and read back by getHeader and getCookie.
     */
    private HashMap<String, String> availableHeaders;
    private HashMap<String, String> availableCookies;
    private HttpAuthentication authentication;
    /**
     * When null, a failing call rethrows its exception. When set, the handler receives it and the
     * call returns null.
     */
    private RestErrorHandler restErrorHandler;

    public MdRestClient_(Context context) {
        context_ = context;
        // The root URL is empty until setRootUrl: MapApplication sets it from base_ws.
        rootUrl = "";
        restTemplate = new RestTemplate();
        availableHeaders = new HashMap<String, String>();
        availableCookies = new HashMap<String, String>();
        // Clearing first leaves exactly these three converters, in this order. For a request body,
        // RestTemplate uses the first converter that can write its type. Request objects therefore
        // reach Gson, since the form converter writes only multi-value maps and the string
        // converter only Strings. For responses asked for as String, the string converter matches
        // before Gson.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // A fresh mutable list is installed before the add, so the interceptor added next is the
        // only one and runs on each request made through this template.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(MdHeaderInterceptor_.getInstance_(context_));
    }

    /**
     * Goes through exchangeForType rather than exchange so that the nested Content type reaches
     * Gson. With plain exchange and LoginResult.class, Gson would fill the content with generic
     * maps. There are no URI variables; the credentials travel in the JSON body.
     */
    @Override
    public LoginResult<LoginResult.Content> getLogin(LoginRequest request) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<LoginRequest> requestEntity = new HttpEntity<LoginRequest>(request, httpHeaders);
        try {
            // With rootUrl set to R, this is POST R/mapservice/user/login; with the default empty
            // root, the URL is just the path.
            return exchangeForType(rootUrl.concat("/mapservice/user/login"), HttpMethod.POST, requestEntity, new TypeToken<LoginResult<LoginResult.Content>>() {
            }.getType());
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                // With no handler, the exception reaches the caller unchanged, whether a
                // RestClientException or another NestedRuntimeException.
                throw e;
            }
        }
    }

    /**
     * Same endpoint and body as getLogin; only the type given to Gson differs, ContentMap instead
     * of Content, so the same JSON is mapped onto a different content class.
     */
    @Override
    public LoginResult<LoginResult.ContentMap> getLoginAnnto(LoginRequest request) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<LoginRequest> requestEntity = new HttpEntity<LoginRequest>(request, httpHeaders);
        try {
            return exchangeForType(rootUrl.concat("/mapservice/user/login"), HttpMethod.POST, requestEntity, new TypeToken<LoginResult<LoginResult.ContentMap>>() {
            }.getType());
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Same request and result type as getLogin, but posted to /mapservice/user/loginNew.
     */
    @Override
    public LoginResult<LoginResult.Content> getLoginNew(LoginRequest request) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<LoginRequest> requestEntity = new HttpEntity<LoginRequest>(request, httpHeaders);
        try {
            return exchangeForType(rootUrl.concat("/mapservice/user/loginNew"), HttpMethod.POST, requestEntity, new TypeToken<LoginResult<LoginResult.Content>>() {
            }.getType());
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends the three session values as query parameters of a GET, with no body.
     */
    @Override
    public BaseResult getLogout(String sessionKey, String cookie, String ssoToken) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("cookie", cookie);
        urlVariables.put("ssoToken", ssoToken);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // Expansion matches variables by name, so the order of the put calls does not matter.
            // A placeholder with no map entry makes expansion throw IllegalArgumentException,
            // which is not a NestedRuntimeException and so passes the catch below.
            return restTemplate.exchange(rootUrl.concat("/mapservice/user/logout?sessionKey={sessionKey}&cookie={cookie}&ssoToken={ssoToken}"), HttpMethod.GET, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The argument named type fills the {platform} variable. For example, type "android" with
     * version "3" expands to ...&version=3&platform=android&....
     */
    @Override
    public AppResult getModule(String username, String appKey, String version, String type, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("appKey", appKey);
        urlVariables.put("version", version);
        urlVariables.put("platform", type);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widgets?username={username}&appKey={appKey}&version={version}&platform={platform}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, AppResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Role-keyed variant of getModule: it takes roleName instead of username, sends no sessionKey
     * and calls /widgetsByRoleName.
     */
    @Override
    public AppResult getModuleRole(String roleName, String appKey, String version, String type) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("roleName", roleName);
        urlVariables.put("appKey", appKey);
        urlVariables.put("version", version);
        urlVariables.put("platform", type);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widgetsByRoleName?roleName={roleName}&appKey={appKey}&version={version}&platform={platform}"), HttpMethod.GET, requestEntity, AppResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Install is a GET carrying all four values in the query, and the answer is read as a
     * BaseResult.
     */
    @Override
    public BaseResult getModuleInstall(String appKey, String widgetInd, String username, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("appKey", appKey);
        urlVariables.put("widgetInd", widgetInd);
        urlVariables.put("username", username);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widget/install?appKey={appKey}&widgetInd={widgetInd}&username={username}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Mirror of getModuleInstall against /app/widget/uninstall, with the same four parameters.
     */
    @Override
    public BaseResult getModuleUnstall(String appKey, String widgetInd, String username, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("appKey", appKey);
        urlVariables.put("widgetInd", widgetInd);
        urlVariables.put("username", username);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widget/uninstall?appKey={appKey}&widgetInd={widgetInd}&username={username}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Same parameters and AppResult type as getModule, but pointed at /app/plugins; type again
     * fills platform.
     */
    @Override
    public AppResult getPlugins(String username, String appKey, String version, String type, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("appKey", appKey);
        urlVariables.put("version", version);
        urlVariables.put("platform", type);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/plugins?username={username}&appKey={appKey}&version={version}&platform={platform}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, AppResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Role-keyed counterpart of getPlugins, with no username or session key.
     */
    @Override
    public AppResult getPluginsRole(String roleName, String appKey, String version, String type) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("roleName", roleName);
        urlVariables.put("appKey", appKey);
        urlVariables.put("version", version);
        urlVariables.put("platform", type);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/pluginsByRoleName?roleName={roleName}&appKey={appKey}&version={version}&platform={platform}"), HttpMethod.GET, requestEntity, AppResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The password change travels as a JSON body while the session key rides in the query string,
     * so one entity carries both.
     */
    @Override
    public BaseResult updatePwd(UpdatePwdRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<UpdatePwdRequest> requestEntity = new HttpEntity<UpdatePwdRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/user/updatePwd?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * For example, uid "u1" and ssoToken "t1" expand to
     * R/mapservice/user/detail?uid=u1&ssoToken=t1, and Gson reads the answer as UserDetailResult.
     */
    @Override
    public UserDetailResult getUserDetail(String uid, String ssoToken) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("uid", uid);
        urlVariables.put("ssoToken", ssoToken);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/user/detail?uid={uid}&ssoToken={ssoToken}"), HttpMethod.GET, requestEntity, UserDetailResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Two overloads share this name. This four-argument one calls /app/checkUpdate with a session,
     * and the three-argument one below calls /app/update. Java picks by argument count, so a call
     * with three Strings always reaches the other.
     */
    @Override
    public VersionResult getVersionUpdate(String username, String platform, String sessionKey, String appKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("platform", platform);
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("appKey", appKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/checkUpdate?username={username}&platform={platform}&sessionKey={sessionKey}&appKey={appKey}"), HttpMethod.GET, requestEntity, VersionResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sessionless: only platform, appKey and identifier go in the query.
     */
    @Override
    public VersionResult getVersionUpdate(String platform, String appKey, String identifier) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("platform", platform);
        urlVariables.put("appKey", appKey);
        urlVariables.put("identifier", identifier);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/update?platform={platform}&appKey={appKey}&identifier={identifier}"), HttpMethod.GET, requestEntity, VersionResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Posts the feedback as JSON to /comment/add. A null request gives an entity without a body,
     * so only the headers are sent.
     */
    @Override
    public BaseResult sendComment(FeedbackRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<FeedbackRequest> requestEntity = new HttpEntity<FeedbackRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/comment/add?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sessionless GET with identifier, version and appKey in the query, read as SnapshotResult.
     */
    @Override
    public SnapshotResult getSnapshot(String identifier, String version, String appKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("identifier", identifier);
        urlVariables.put("version", version);
        urlVariables.put("appKey", appKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widget/snapshot?identifier={identifier}&version={version}&appKey={appKey}"), HttpMethod.GET, requestEntity, SnapshotResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Needs only the session key, and the answer is read as QuickFeedbackResult.
     */
    @Override
    public QuickFeedbackResult getQuickFeedbackList(String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/comment/quickFeedback?sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, QuickFeedbackResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * No session key and no template variables, so this uses the exchange overload without a
     * variables map.
     */
    @Override
    public BaseResult commitForgetPwd(ForgetPasswordRequest request) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<ForgetPasswordRequest> requestEntity = new HttpEntity<ForgetPasswordRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/user/forgetPwd"), HttpMethod.POST, requestEntity, BaseResult.class).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sessionless GET keyed by platform and appKey, read as HomeInfoResult.
     */
    @Override
    public HomeInfoResult getHomeInfo(String appKey, String platform) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("platform", platform);
        urlVariables.put("appKey", appKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/ad/home?platform={platform}&appKey={appKey}"), HttpMethod.GET, requestEntity, HomeInfoResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Needs only the session key, and the answer is read as ServiceNoResult.
     */
    @Override
    public ServiceNoResult getServiceNo(String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/serviceNo?sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, ServiceNoResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The jid argument is bound to the {jid} variable but sent under the query name id. For
     * example, jid "42" and sessionKey "k" give R/mapservice/ucpaas/query?id=42&sessionKey=k.
     */
    @Override
    public YzxClientResult getYzxClient(String jid, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("jid", jid);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/ucpaas/query?id={jid}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, YzxClientResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Add, delete and reorder share the FavoriteRequest body type and the session query, and
     * differ only in the last path segment: add, del or update.
     */
    @Override
    public BaseResult addFavorite(FavoriteRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<FavoriteRequest> requestEntity = new HttpEntity<FavoriteRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/custom/favorite/add?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Same body and query as addFavorite; only the del path distinguishes it.
     */
    @Override
    public BaseResult delFavorite(FavoriteRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<FavoriteRequest> requestEntity = new HttpEntity<FavoriteRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/custom/favorite/del?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Posts to favorite/update, not to a path named after sorting.
     */
    @Override
    public BaseResult sortFavorite(FavoriteRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<FavoriteRequest> requestEntity = new HttpEntity<FavoriteRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/custom/favorite/update?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads from widgetMsg/query with username, appKey and session key; updateWidgetMuteList
     * writes to widgetMsg/updateList.
     */
    @Override
    public WidgetMuteResult getWidgetMute(String username, String appKey, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("appKey", appKey);
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/custom/widgetMsg/query?username={username}&appKey={appKey}&sessionKey={sessionKey}"), HttpMethod.GET, requestEntity, WidgetMuteResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The settings go as a JSON WidgetPostSettingRequest body, and the answer is read as a
     * BaseResult.
     */
    @Override
    public BaseResult updateWidgetMuteList(WidgetPostSettingRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<WidgetPostSettingRequest> requestEntity = new HttpEntity<WidgetPostSettingRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/custom/widgetMsg/updateList?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Same URL and parameters as getPersonCountData, but it asks for String.class, so the string
     * converter returns the raw response body without parsing.
     */
    @Override
    public String getPersonCountStr(String username, String platform, String appKey, String sessionKey, String version, String token) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("platform", platform);
        urlVariables.put("appKey", appKey);
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("version", version);
        urlVariables.put("token", token);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widget/personCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}"), HttpMethod.GET, requestEntity, String.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Parsed counterpart of getPersonCountStr: Gson reads the identical response into
     * PersonCountResult.
     */
    @Override
    public PersonCountResult getPersonCountData(String username, String platform, String appKey, String sessionKey, String version, String token) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("platform", platform);
        urlVariables.put("appKey", appKey);
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("version", version);
        urlVariables.put("token", token);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widget/personCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}"), HttpMethod.GET, requestEntity, PersonCountResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Raw-string read of /app/widget/taskCount, with the same six query parameters as
     * getTaskCountData.
     */
    @Override
    public String getTaskCountStr(String username, String platform, String appKey, String sessionKey, String version, String token) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("platform", platform);
        urlVariables.put("appKey", appKey);
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("version", version);
        urlVariables.put("token", token);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widget/taskCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}"), HttpMethod.GET, requestEntity, String.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Gson reads the same taskCount response into TaskCountResult.
     */
    @Override
    public TaskCountResult getTaskCountData(String username, String platform, String appKey, String sessionKey, String version, String token) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("username", username);
        urlVariables.put("platform", platform);
        urlVariables.put("appKey", appKey);
        urlVariables.put("sessionKey", sessionKey);
        urlVariables.put("version", version);
        urlVariables.put("token", token);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/app/widget/taskCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}"), HttpMethod.GET, requestEntity, TaskCountResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Posts a MonitorRequest as JSON to /monitor/H5/add, with the session key in the query.
     */
    @Override
    public BaseResult monitorWidget(MonitorRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<MonitorRequest> requestEntity = new HttpEntity<MonitorRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/monitor/H5/add?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, BaseResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The other session-keyed POSTs here return BaseResult; this one reads an UpdateTokenResult.
     */
    @Override
    public UpdateTokenResult updateToken(UpdateTokenRequest request, String sessionKey) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("sessionKey", sessionKey);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<UpdateTokenRequest> requestEntity = new HttpEntity<UpdateTokenRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/user/updateToken?sessionKey={sessionKey}"), HttpMethod.POST, requestEntity, UpdateTokenResult.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Takes no session key and returns the raw body as a String. The request goes out as JSON
     * through Gson, while the reply goes through the string converter.
     */
    @Override
    public String checkinsTags(CheckinsTagsRequest request) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<CheckinsTagsRequest> requestEntity = new HttpEntity<CheckinsTagsRequest>(request, httpHeaders);
        try {
            return restTemplate.exchange(rootUrl.concat("/mapservice/push/checkins/tags"), HttpMethod.POST, requestEntity, String.class).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * exchange() reads a body by its raw class only, which leaves the type argument of a generic
     * result (LoginResult<T>) unknown to Gson. This sends the request as exchange() does (headers,
     * body written as JSON) and reads the answer with a Gson converter given the full type.
     */
    @SuppressWarnings("unchecked")
    private<T >T exchangeForType(String url, HttpMethod method, final HttpEntity<?> requestEntity, Type type, Object... urlVariables) {
        // A new converter per call, because setType changes converter state and the template's
        // shared Gson converter must keep reading by raw class.
        GsonHttpMessageConverter reader = new GsonHttpMessageConverter();
        reader.setType(type);
        RequestCallback requestCallback = new RequestCallback() {


            @Override
            public void doWithRequest(ClientHttpRequest request)
                throws IOException
            {
                // This callback replaces the one exchange would use, so the headers the caller
                // built, including Accept, are copied here by hand.
                request.getHeaders().putAll(requestEntity.getHeaders());
                if (requestEntity.hasBody()) {
                    // The body is written directly as application/json by a new Gson converter,
                    // skipping the template's converter list. An entity without a body is sent
                    // with headers only.
                    new GsonHttpMessageConverter().write(requestEntity.getBody(), MediaType.APPLICATION_JSON, request);
                }
            }

        }
        ;
        List<HttpMessageConverter<?>> readers = new ArrayList<HttpMessageConverter<?>>();
        readers.add(reader);
        // For example, for LoginResult<LoginResult.Content> the raw type is LoginResult.class. The
        // extractor uses it to check that the converter can read the response, while Gson, given
        // setType above, deserializes against the full type.
        Class<T> rawType = ((Class<T> ) TypeToken.get(type).getRawType());
        // RestTemplate wraps I/O failures as ResourceAccessException, and its error handler raises
        // HTTP errors as RestClientException. The calling method catches both as
        // NestedRuntimeException.
        return restTemplate.execute(url, method, requestCallback, new HttpMessageConverterExtractor<T>(rawType, readers), urlVariables);
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler arg0) {
        // Takes effect on the next failing call; passing null restores rethrowing.
        this.restErrorHandler = arg0;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Replaces the template for every endpoint method. The new one is used as given, without
        // the converters and header interceptor set up in the constructor.
        this.restTemplate = restTemplate;
    }

    @Override
    public String getCookie(String name) {
        // Returns null for a name that was never set.
        return availableCookies.get(name);
    }

    @Override
    public void setCookie(String name, String value) {
        // Setting a name again replaces its earlier value.
        availableCookies.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return availableHeaders.get(name);
    }

    @Override
    public void setHeader(String name, String value) {
        availableHeaders.put(name, value);
    }

    @Override
    public void setAuthentication(HttpAuthentication auth) {
        this.authentication = auth;
    }

    @Override
    public void setHttpBasicAuth(String user, String password) {
        // Replaces any earlier authentication, so whichever of the three authentication setters
        // ran last wins.
        authentication = new HttpBasicAuthentication(user, password);
    }

    @Override
    public void setBearerAuth(final String token) {
        authentication = new HttpAuthentication() {


            @Override
            public String getHeaderValue() {
                // For example, token "abc" gives the header value "Bearer abc"; the token is
                // captured when setBearerAuth runs.
                return ("Bearer "+ token);
            }

        }
        ;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Taken as given. A trailing slash plus each path's leading slash gives
        // "R//mapservice/...", and null makes every later concat throw NullPointerException.
        this.rootUrl = rootUrl;
    }

}

package com.branoro.rest;

import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.KeywordResult;
import com.branoro.rest.result.MenuResult;
import com.branoro.rest.result.ServiceListResult;
import com.branoro.rest.result.ServiceMessageResult;
import com.branoro.rest.result.ServiceResult;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * 服务号REST请求接口 (root URL.MXP)
 *
 */
@Rest(converters = {FormHttpMessageConverter.class, StringHttpMessageConverter.class, GsonHttpMessageConverter.class}, interceptors = {MdHeaderInterceptor.class})
public interface ServiceRestClient extends RestClientErrorHandling, RestClientSupport, RestClientHeaders, RestClientRootUrl {

    /**
     * 服务号列表
     *
     * @param type   1: the user's subscriptions, 2: all services of the app
     * @param pageNo page of 20 from 1, -1 for all
     */
    @Get("/mxp/service/all?sessionKey={sessionKey}&appKey={appKey}&uid={uid}&type={type}&pageNo={pageNo}")
    @Accept("application/json")
    ServiceListResult getServiceAll(String sessionKey, String appKey, String uid, int type, int pageNo);

    /**
     * 按名称搜索服务号
     */
    @Get("/mxp/service/search?sessionKey={sessionKey}&appKey={appKey}&name={name}")
    @Accept("application/json")
    ServiceListResult getServiceForName(String sessionKey, String appKey, String name);

    /**
     * 服务号详情
     */
    @Get("/mxp/service/detail?sessionKey={sessionKey}&sid={sid}&appKey={appKey}")
    @Accept("application/json")
    ServiceResult getServiceById(String sessionKey, String sid, String appKey);

    /**
     * 服务号菜单
     */
    @Get("/mxp/service/menu?sessionKey={sessionKey}&sid={sid}")
    @Accept("application/json")
    MenuResult getMenuById(String sessionKey, String sid);

    /**
     * 关键字回复
     */
    @Get("/mxp/service/keyword?sessionKey={sessionKey}&sid={sid}&keyword={keyword}")
    @Accept("application/json")
    KeywordResult matchKeyword(String sessionKey, String sid, String keyword);

    /**
     * 订阅
     */
    @Get("/mxp/service/subscribe?sessionKey={sessionKey}&sid={sid}&uid={uid}")
    @Accept("application/json")
    BaseResult subscribe(String sessionKey, String sid, String uid);

    /**
     * 取消订阅
     */
    @Get("/mxp/service/unsubscribe?sessionKey={sessionKey}&sid={sid}&uid={uid}")
    @Accept("application/json")
    BaseResult delSubscribe(String sessionKey, String sid, String uid);

    /**
     * 新消息: the messages the user has not fetched yet, oldest first
     */
    @Get("/mxp/service/message?sessionKey={sessionKey}&sid={sid}&uid={uid}")
    @Accept("application/json")
    ServiceMessageResult getNewMessage(String sessionKey, String sid, String uid);

    /**
     * 历史消息: one page, newest first
     *
     * @param pageNo from 1
     */
    @Get("/mxp/service/history?sessionKey={sessionKey}&sid={sid}&pageNo={pageNo}&pageSize={pageSize}")
    @Accept("application/json")
    ServiceMessageResult getHistory(String sessionKey, String sid, int pageNo, int pageSize);
}

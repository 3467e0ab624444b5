/*
 * Declares the HTTP API of the map service for AndroidAnnotations' REST support. Each method maps
 * to a GET or POST path under /mapservice; {name} placeholders are filled from the parameter with
 * the same name, and JSON is accepted in reply. POST request objects are written by one of the
 * listed converters (form, string or Gson). Responses are read into the result classes, or
 * returned as raw text where the return type is String. Every call passes through
 * MdHeaderInterceptor. The root URL, headers and error handling come from the extended interfaces
 * and are set on the client instance.
 */
package com.branoro.rest;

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

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientHeaders;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * REST请求接口
 *
 */
@Rest(converters = {FormHttpMessageConverter.class, StringHttpMessageConverter.class, GsonHttpMessageConverter.class}, interceptors = {MdHeaderInterceptor.class})
public interface MdRestClient extends RestClientErrorHandling, RestClientSupport, RestClientHeaders, RestClientRootUrl {

    /**
     * 登录
     *
     * @param request
     * @return
     */
    @Post("/mapservice/user/login")
    @Accept("application/json")
    LoginResult<LoginResult.Content> getLogin(LoginRequest request);

    /**
     * 登录，返回ContentMap
     *
     * @param request
     * @return
     */
    @Post("/mapservice/user/login")
    @Accept("application/json")
    LoginResult<LoginResult.ContentMap> getLoginAnnto(LoginRequest request);


    /**
     * 登录需更新token
     *
     * @param request
     * @return
     */
    @Post("/mapservice/user/loginNew")
    @Accept("application/json")
    LoginResult<LoginResult.Content> getLoginNew(LoginRequest request);

    /**
     * 退出
     *
     * @param sessionKey
     * @param cookie
     * @param ssoToken
     * @return
     */
    @Get("/mapservice/user/logout?sessionKey={sessionKey}&cookie={cookie}&ssoToken={ssoToken}")
    @Accept("application/json")
    BaseResult getLogout(String sessionKey, String cookie, String ssoToken);

    /**
     * 获取URL
     *
     * @param username
     * @param appKey
     * @param version
     * @param platform
     * @return
     */
    @Get("/mapservice/app/widgets?username={username}&appKey={appKey}&version={version}&platform={platform}&sessionKey={sessionKey}")
    @Accept("application/json")
    AppResult getModule(String username, String appKey, String version, String platform, String sessionKey);

    /**
     * 获取URL
     *
     * @param roleName
     * @param appKey
     * @param version
     * @param platform
     * @return
     */
    @Get("/mapservice/app/widgetsByRoleName?roleName={roleName}&appKey={appKey}&version={version}&platform={platform}")
    @Accept("application/json")
    AppResult getModuleRole(String roleName, String appKey, String version, String platform);

    /**
     * 安装模块
     *
     * @param appKey
     * @param widgetInd
     * @param username
     * @param sessionKey
     * @return
     */
    @Get("/mapservice/app/widget/install?appKey={appKey}&widgetInd={widgetInd}&username={username}&sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult getModuleInstall(String appKey, String widgetInd, String username, String sessionKey);

    /**
     * 卸载模块
     *
     * @param appKey
     * @param widgetInd
     * @param username
     * @param sessionKey
     * @return
     */
    @Get("/mapservice/app/widget/uninstall?appKey={appKey}&widgetInd={widgetInd}&username={username}&sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult getModuleUnstall(String appKey, String widgetInd, String username, String sessionKey);

    /**
     * 获取插件列表
     *
     * @param username
     * @param appKey
     * @param version
     * @param platform
     * @return
     */
    @Get("/mapservice/app/plugins?username={username}&appKey={appKey}&version={version}&platform={platform}&sessionKey={sessionKey}")
    @Accept("application/json")
    AppResult getPlugins(String username, String appKey, String version, String platform, String sessionKey);

    /**
     * 获取插件列表
     *
     * @param roleName
     * @param appKey
     * @param version
     * @param platform
     * @return
     */
    @Get("/mapservice/app/pluginsByRoleName?roleName={roleName}&appKey={appKey}&version={version}&platform={platform}")
    @Accept("application/json")
    AppResult getPluginsRole(String roleName, String appKey, String version, String platform);

    /**
     * 更新用户密码
     *
     * @return
     */
    @Post("/mapservice/user/updatePwd?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult updatePwd(UpdatePwdRequest request, String sessionKey);

    /**
     * 获取用户详情
     *
     * @param uid
     * @return
     */
    @Get("/mapservice/user/detail?uid={uid}&ssoToken={ssoToken}")
    @Accept("application/json")
    UserDetailResult getUserDetail(String uid, String ssoToken);

    /**
     * @param username
     * @param platform
     * @param sessionKey
     * @return
     */
    @Get("/mapservice/app/checkUpdate?username={username}&platform={platform}&sessionKey={sessionKey}&appKey={appKey}")
    @Accept("application/json")
    VersionResult getVersionUpdate(String username, String platform, String sessionKey, String appKey);

    /**
     * 获取版本信息
     *
     * @param platform
     * @return
     */
    @Get("/mapservice/app/update?platform={platform}&appKey={appKey}&identifier={identifier}")
    @Accept("application/json")
    VersionResult getVersionUpdate(String platform, String appKey, String identifier);

    /**
     * 发送反馈
     *
     * @param request
     * @param sessionKey
     * @return
     */
    @Post("/mapservice/comment/add?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult sendComment(FeedbackRequest request, String sessionKey);

    /**
     * 获取应用详情
     *
     * @param identifier
     * @param version
     * @return
     */
    @Get("/mapservice/app/widget/snapshot?identifier={identifier}&version={version}&appKey={appKey}")
    @Accept("application/json")
    SnapshotResult getSnapshot(String identifier, String version, String appKey);

    /**
     * 获取快速反馈列表
     *
     * @param sessionKey
     * @return
     */
    @Get("/mapservice/comment/quickFeedback?sessionKey={sessionKey}")
    @Accept("application/json")
    QuickFeedbackResult getQuickFeedbackList(String sessionKey);

    /**
     * 忘记密码
     */
    @Post("/mapservice/user/forgetPwd")
    @Accept("application/json")
    BaseResult commitForgetPwd(ForgetPasswordRequest request);

    /**
     * 获取首页信息
     *
     * @param appKey
     * @param platform Android IOS
     * @return
     */
    @Get("/mapservice/ad/home?platform={platform}&appKey={appKey}")
    @Accept("application/json")
    HomeInfoResult getHomeInfo(String appKey, String platform);


    /**
     * 获取客服号
     *
     * @param sessionKey
     * @return
     */
    @Get("/mapservice/app/serviceNo?sessionKey={sessionKey}")
    @Accept("application/json")
    ServiceNoResult getServiceNo(String sessionKey);

    /**
     * 获取Yzx客户端信息
     *
     * @param jid
     * @param sessionKey
     * @return
     */
    @Get("/mapservice/ucpaas/query?id={jid}&sessionKey={sessionKey}")
    @Accept("application/json")
    YzxClientResult getYzxClient(String jid, String sessionKey);

    /**
     * 添加FAVORITE
     *
     * @param request
     * @param sessionKey
     * @return
     */
    @Post("/mapservice/custom/favorite/add?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult addFavorite(FavoriteRequest request, String sessionKey);

    /**
     * 去除FAVORITE
     *
     * @param request
     * @param sessionKey
     * @return
     */
    @Post("/mapservice/custom/favorite/del?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult delFavorite(FavoriteRequest request, String sessionKey);

    /**
     * 排序FAVORITE
     *
     * @param request
     * @param sessionKey
     * @return
     */
    @Post("/mapservice/custom/favorite/update?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult sortFavorite(FavoriteRequest request, String sessionKey);

    /**
     * 获取静音APP列表
     *
     * @param username
     * @param appKey
     * @param sessionKey
     * @return
     */
    @Get("/mapservice/custom/widgetMsg/query?username={username}&appKey={appKey}&sessionKey={sessionKey}")
    @Accept("application/json")
    WidgetMuteResult getWidgetMute(String username, String appKey, String sessionKey);

    /**
     * 更新无推送App列表
     *
     * @param request
     * @param sessionKey
     */
    @Post("/mapservice/custom/widgetMsg/updateList?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult updateWidgetMuteList(WidgetPostSettingRequest request, String sessionKey);

    /**
     * 获取人员数量
     *
     * @param username
     * @param platform
     * @param appKey
     * @param sessionKey
     */
    @Get("/mapservice/app/widget/personCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}")
    @Accept("application/json")
    String getPersonCountStr(String username, String platform, String appKey, String sessionKey, String version, String token);

    // Same URL and parameters as getPersonCountStr; only the return type differs, so Gson parses
    // the body into PersonCountResult instead of returning raw text. Placeholders bind by name,
    // not by position.
    @Get("/mapservice/app/widget/personCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}")
    @Accept("application/json")
    PersonCountResult getPersonCountData(String username, String platform, String appKey, String sessionKey, String version, String token);

    /**
     * 获取数量
     *
     * @param username
     * @param platform
     * @param appKey
     * @param sessionKey
     */
    @Get("/mapservice/app/widget/taskCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}")
    @Accept("application/json")
    String getTaskCountStr(String username, String platform, String appKey, String sessionKey, String version, String token);

    // Same URL and parameters as getTaskCountStr, but the body is parsed by Gson into
    // TaskCountResult instead of returned as text.
    @Get("/mapservice/app/widget/taskCount?username={username}&platform={platform}&appKey={appKey}&sessionKey={sessionKey}&version={version}&token={token}")
    @Accept("application/json")
    TaskCountResult getTaskCountData(String username, String platform, String appKey, String sessionKey, String version, String token);


    /**
     * 监控widget
     *
     * @param request
     * @param sessionKey
     */
    @Post("/mapservice/monitor/H5/add?sessionKey={sessionKey}")
    @Accept("application/json")
    BaseResult monitorWidget(MonitorRequest request, String sessionKey);

    /**
     * 重新获取Token
     *
     * @param request
     * @param sessionKey
     */
    @Post("/mapservice/user/updateToken?sessionKey={sessionKey}")
    @Accept("application/json")
    UpdateTokenResult updateToken(UpdateTokenRequest request, String sessionKey);


    // No sessionKey is sent with this call. The CheckinsTagsRequest goes as the POST body, and the
    // reply comes back as unparsed String text.
    @Post("/mapservice/push/checkins/tags")
    @Accept("application/json")
    String checkinsTags(CheckinsTagsRequest request);

}

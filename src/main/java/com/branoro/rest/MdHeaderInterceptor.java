/*
 * Spring request interceptor, run by MdRestClient on each call, that tags the request with a
 * locale header and logs its path and method before passing it on.
 */
package com.branoro.rest;

import android.content.Context;

import com.branoro.common.log.FxLog;
import com.branoro.common.util.SystemUtil;

import java.io.IOException;
import java.util.Locale;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@EBean
public class MdHeaderInterceptor implements ClientHttpRequestInterceptor {
    @RootContext
    Context context;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpHeaders headers = request.getHeaders();
        // Removing first leaves exactly one locale value, even if the header was already set.
        headers.remove("locale");
        // 设置语言
        if (SystemUtil.getCurrentLocale(context).getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            // Only English maps to en; any other language, for example Japanese, falls through to
            // cn.
            headers.add("locale", "en");
        } else {
            headers.add("locale", "cn");
        }
        //只做调试显示，不输出查询参数和请求体
        String url = request.getURI().getPath();
        String method = request.getMethod().toString();
        FxLog.d("request -> " + url + ("\n" + method));
        // Execution continues the interceptor chain, and its response is returned unchanged.
        return execution.execute(request, body);
    }
}

/*
 * Checks a serial number for an employee against a REST service. afterInject points the injected
 * client at the base_sn root URL, with the shared error handler and a 5-second read timeout.
 * checkSn then sends the request and turns the JSON reply into an SnRequestResult.
 */
package com.branoro.map.bean;

import com.google.gson.Gson;
import com.branoro.bean.BaseBean;
import com.branoro.map.rest.SnRequestResult;
import com.branoro.map.rest.SnRestClient;
import com.branoro.rest.MdRestErrorHandler;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

@EBean(scope = EBean.Scope.Singleton)
public class SnBean extends BaseBean{

    @RestService
    SnRestClient snRestClient;

    @Bean
    MdRestErrorHandler restErrorHandler;

    @StringRes
    String base_sn;

    @Override
    @AfterInject
    protected void afterInject() {
        super.afterInject();
        initSnRestClient();
    }

    private void initSnRestClient() {
        SimpleClientHttpRequestFactory httpRequestFactory = new SimpleClientHttpRequestFactory();
        // The 5000 ms read timeout applies to replies only; the connect timeout is left at the
        // factory default.
        httpRequestFactory.setReadTimeout(5000);
        snRestClient.setRootUrl(base_sn);
        snRestClient.setRestErrorHandler(restErrorHandler);
        snRestClient.getRestTemplate().setRequestFactory(httpRequestFactory);
    }

    /**
     * When the reply string is null or empty, this returns null, because Gson yields null for that
     * input.
     */
    public SnRequestResult checkSn(String sn, String employeeId ){
        String result = snRestClient.getSn2("checkSN", sn, employeeId);
        Gson gson = new Gson();
        return gson.fromJson(result,SnRequestResult.class);
    }

}

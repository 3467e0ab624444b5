/*
 * Spring RestTemplate implementation of SnRestClient. The constructor keeps only a
 * StringHttpMessageConverter, so getSn2 returns the raw response body as text for the caller to
 * parse. The root URL starts empty and is meant to be set through setRootUrl before calls. getSn2
 * appends the path template and lets RestTemplate fill in method, sn and employeeId from a map.
 * When a RestErrorHandler is installed, a client exception becomes a null result.
 */
package com.branoro.map.rest;

import android.content.Context;

import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class SnRestClient_
    implements SnRestClient
{

    private String rootUrl;
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;

    public SnRestClient_(Context context) {
        // Empty until setRootUrl is called; until then the request URL is only the path template.
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Clearing the default converters means every response, whatever its content type, is read
        // as a String.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    }

    @Override
    public String getSn2(String method, String sn, String employeeId) {
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("method", method);
        urlVariables.put("sn", sn);
        urlVariables.put("employeeId", employeeId);
        HttpHeaders httpHeaders = new HttpHeaders();
        // No body and no extra headers; the entity exists only because exchange takes one.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // RestTemplate expands each {name} in the template from urlVariables by key and
            // encodes the values, so the order of the puts above does not matter.
            return restTemplate.exchange(rootUrl.concat("/{method}?sn={sn}&employeeId={employeeId}"), HttpMethod.GET, requestEntity, String.class, urlVariables).getBody();
        } catch (RestClientException e) {
            // With a handler set, the exception is handed over and null returned, so callers must
            // test for null; without one it propagates to the caller.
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
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler arg0) {
        this.restErrorHandler = arg0;
    }

}

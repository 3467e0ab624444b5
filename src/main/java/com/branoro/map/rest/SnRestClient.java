package com.branoro.map.rest;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.StringHttpMessageConverter;

/**
 * The SN server (root base_sn): a method by name for an SN and the employee, answered as JSON
 * text ({@link SnRequestResult}).
 */
@Rest(converters = {StringHttpMessageConverter.class})
public interface SnRestClient extends RestClientErrorHandling, RestClientSupport, RestClientRootUrl {

    @Get("/{method}?sn={sn}&employeeId={employeeId}")
    String getSn2(String method, String sn, String employeeId);
}

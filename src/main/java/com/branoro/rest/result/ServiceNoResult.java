package com.branoro.rest.result;

/**
 * Answer of app/serviceNo: the customer service number.
 */
public class ServiceNoResult extends BaseResult {

    private String content;

    public String getContent() {
        return content;
    }
}

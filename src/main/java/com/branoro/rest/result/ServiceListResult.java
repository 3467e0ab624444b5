/*
 * Gson fills content with the answer's JSON array, one ServiceSubscribeInfo per service account;
 * the field stays null when the key is missing.
 */
package com.branoro.rest.result;

import com.branoro.model.ServiceSubscribeInfo;

import java.util.List;

/**
 * 服务号列表
 */
public class ServiceListResult extends BaseResult {

    private List<ServiceSubscribeInfo> content;

    public List<ServiceSubscribeInfo> getContent() {
        return content;
    }

    public void setContent(List<ServiceSubscribeInfo> content) {
        this.content = content;
    }
}

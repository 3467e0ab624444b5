/*
 * Gson maps the answer's content object onto a single ServiceSubscribeInfo, the details of one
 * service account.
 */
package com.branoro.rest.result;

import com.branoro.model.ServiceSubscribeInfo;

/**
 * 服务号详情
 */
public class ServiceResult extends BaseResult {

    private ServiceSubscribeInfo content;

    public ServiceSubscribeInfo getContent() {
        return content;
    }

    public void setContent(ServiceSubscribeInfo content) {
        this.content = content;
    }
}

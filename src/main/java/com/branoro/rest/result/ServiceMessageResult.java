/*
 * Holds the messages of a service account as a list of ServiceMessageInfo, which Gson builds from
 * the answer's content array; null if absent.
 */
package com.branoro.rest.result;

import com.branoro.model.ServiceMessageInfo;

import java.util.List;

/**
 * 服务号消息 (each with its richTexts)
 */
public class ServiceMessageResult extends BaseResult {

    private List<ServiceMessageInfo> content;

    public List<ServiceMessageInfo> getContent() {
        return content;
    }

    public void setContent(List<ServiceMessageInfo> content) {
        this.content = content;
    }
}

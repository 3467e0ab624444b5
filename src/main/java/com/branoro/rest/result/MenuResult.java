/*
 * Gson reads the answer's content array into a list of ServiceMenuInfo, one entry per menu item of
 * a service account.
 */
package com.branoro.rest.result;

import com.branoro.model.ServiceMenuInfo;

import java.util.List;

/**
 * 服务号菜单
 */
public class MenuResult extends BaseResult {

    private List<ServiceMenuInfo> content;

    public List<ServiceMenuInfo> getContent() {
        return content;
    }

    public void setContent(List<ServiceMenuInfo> content) {
        this.content = content;
    }
}

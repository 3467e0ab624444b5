package com.branoro.rest.request;

/**
 * Body of user/updateToken: the signed-in user whose cookie and ssoToken are renewed.
 */
public class UpdateTokenRequest extends BaseRequest {

    private String username;

    private String appKey;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

}

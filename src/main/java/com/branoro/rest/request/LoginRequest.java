package com.branoro.rest.request;

/**
 * Body of user/login: the account, its password and the client that signs in (appVersion lets the server tell whether a newer app exists).
 */
public class LoginRequest extends BaseRequest {

    private String username;

    private String password;

    private String appKey;

    private String platform;

    private String appVersion;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

}

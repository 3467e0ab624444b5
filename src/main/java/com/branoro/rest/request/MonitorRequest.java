/*
 * Records one open or close of a web module, with the module's identifier and version plus the
 * user, app version and platform. Callers fill it through the setters and post
 * BaseRequest.toString, whose JSON keys are the field names; fields left null are omitted by Gson.
 */
package com.branoro.rest.request;

/**
 * Body of monitor/H5/add: a module opened (action login) or closed (action logout).
 */
public class MonitorRequest extends BaseRequest {

    private String username;

    private String identifier;

    /**
     * Version of the module itself, separate from appVersion.
     */
    private String widgetVersion;

    private String appKey;

    private String appVersion;

    private String platform;

    /**
     * Only the strings login and logout are described for this field; nothing here checks the
     * value.
     */
    private String action;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getWidgetVersion() {
        return widgetVersion;
    }

    public void setWidgetVersion(String widgetVersion) {
        this.widgetVersion = widgetVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}

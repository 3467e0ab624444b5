/*
 * Sends the list of modules a user mutes for one app; BaseRequest.toString writes the fields as
 * JSON under their own names.
 */
package com.branoro.rest.request;

/**
 * Body of custom/widgetMsg/updateList: the modules whose messages the user mutes.
 */
public class WidgetPostSettingRequest extends BaseRequest {

    private String username;

    private String appKey;

    /**
     * Module identifiers to mute; the JSON keeps the array order.
     */
    private String[] widgets;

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

    public String[] getWidgets() {
        return widgets;
    }

    public void setWidgets(String[] widgets) {
        this.widgets = widgets;
    }

}

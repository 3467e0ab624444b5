/*
 * Names a user's favourite modules for one app; Gson writes each set field under its own name when
 * BaseRequest.toString builds the body.
 */
package com.branoro.rest.request;

/**
 * Body of custom/favorite/add, del and update: the module identifiers, in order for update.
 */
public class FavoriteRequest extends BaseRequest {

    private String username;

    private String appKey;

    /**
     * Array order is kept in the JSON, which is what an update relies on.
     */
    private String[] modules;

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

    public String[] getModules() {
        return modules;
    }

    public void setModules(String[] modules) {
        this.modules = modules;
    }

}

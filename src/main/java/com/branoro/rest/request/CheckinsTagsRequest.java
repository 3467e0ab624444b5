/*
 * Holds a user's push tags for one app; BaseRequest.toString turns the set fields into the JSON
 * body, with each field name as its key.
 */
package com.branoro.rest.request;

/**
 * Body of push/checkins/tags: the push tags of a user.
 */
public class CheckinsTagsRequest extends BaseRequest {

    private String username;

    private String appKey;

    /**
     * Sent as a JSON array; Gson leaves a null array out of the body.
     */
    private String[] tags;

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

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

}

/*
 * Carries one feedback entry: the text, the picked quick option, the device and OS, and the app
 * and module it concerns. Each setter only stores its value; BaseRequest.toString serializes the
 * fields with Gson, so the JSON keys are exactly the field names, including the mixed case of
 * userName.
 */
package com.branoro.rest.request;

/**
 * Body of comment/add: the user's feedback with the chosen quick-feedback option and the device it came from.
 */
public class FeedbackRequest extends BaseRequest {

    private String appKey;

    /**
     * Spelled userName here while the other request bodies use username; the JSON key follows this
     * spelling.
     */
    private String userName;

    private String osVersion;

    private String appVersion;

    /**
     * Device identifier, sent together with facilityName for the device's readable name.
     */
    private String facilityId;

    /**
     * Id of one option from QuickFeedbackResult.Content, the list that comment/quickFeedback
     * returns.
     */
    private String quickId;

    private String content;

    private String facilityName;

    private String osName;

    private String categoryId;

    /**
     * Identifier of the module the feedback is about; Gson leaves it out of the body while it is
     * null.
     */
    private String widgetId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getQuickId() {
        return quickId;
    }

    public void setQuickId(String quickId) {
        this.quickId = quickId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

}

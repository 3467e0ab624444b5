package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 服务号 (service account) as the server describes it; the table holds the ones the user
 * subscribed to, keyed by the service id.
 */
@DatabaseTable(tableName = "ServiceSubscribeTable")
public class ServiceSubscribeInfo implements Serializable {

    @DatabaseField(columnName = "service_id", id = true)
    private String serviceId;

    @DatabaseField(columnName = "serviceName")
    private String serviceName;

    @DatabaseField(columnName = "summary")
    private String summary;

    @DatabaseField(columnName = "icon")
    private String icon;

    /**
     * Initial letter of the name, for the alphabetical index.
     */
    @DatabaseField(columnName = "letter")
    private String letter;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}

package com.branoro.model;

import java.io.Serializable;
import java.util.List;

/**
 * A menu entry of a service account's chat. type "click" sends keyword, "view" opens url,
 * "none" only holds a submenu.
 */
public class ServiceMenuInfo implements Serializable {

    private String tile;

    private String type;

    private String keyword;

    private String url;

    private List<ServiceMenuInfo> submenu;

    public String getTile() {
        return tile;
    }

    public String getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getUrl() {
        return url;
    }

    public List<ServiceMenuInfo> getSubmenu() {
        return submenu;
    }
}

package com.branoro.app.module;

import com.branoro.model.ModuleInfo;

/**
 * One tile of the shopping-guide home: the module it opens (null for a feature that is not
 * available yet), its name, its icon (a drawable, or the module's icon path when the drawable is 0)
 * and its param: the action handed to the module, or for a tile without a module the notice shown
 * instead. count is the number shown on the tile's badge.
 */
public class DgInfo {

    private String identifier;
    private String name;
    private int icon;
    private String iconUrl;
    private String param;
    private long count;

    public DgInfo(String identifier, String name, int icon, String param) {
        this.identifier = identifier;
        this.name = name;
        this.icon = icon;
        this.param = param;
    }

    /**
     * A tile for an installed module, with the module's icon.
     */
    public DgInfo(ModuleInfo module) {
        this(module.getIdentifier(), module.getName(), 0, null);
        this.iconUrl = module.getIcon();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getParam() {
        return param;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}

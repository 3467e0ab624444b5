package com.branoro.model;

import java.io.Serializable;

/**
 * The latest app version as app/checkUpdate answers it. The server compares it with the version
 * the client signed in with and sets hasNew when the latest one is newer.
 */
public class VersionInfo implements Serializable {

    private String version;

    private String releaseNote;

    private String bundle;

    private boolean forceUpdate;

    private boolean hasNew;

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    /**
     * Download path of the new APK.
     */
    public String getBundle() {
        return bundle;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean hasNewVerion() {
        return hasNew;
    }
}

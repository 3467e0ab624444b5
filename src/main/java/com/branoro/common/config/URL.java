package com.branoro.common.config;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.branoro.core.R;

/**
 * Addresses and paths of the running app. The application fills them once with init(context)
 * (package name, version, files folder, app key, servers) before anything reads them.
 */
public class URL {

    /** Package name of the running app; picks the PackageType. */
    public static String APP_PACKAGENAME = "";
    /** versionName of the running app. */
    public static String APP_VERSION = "";
    /** The app's own folder: www (web modules), downloaded zips and APKs, caches. */
    public static String PACKAGEPATH = "";
    /** The app key the servers know this app by (R.string.base_appkey). */
    public static String APPKEY = "";
    /** Root of the service-account server (R.string.base_mxp). */
    public static String MXP = "";

    /** Root that relative download paths answered by the server are resolved against. */
    private static String DOWNLOAD_ROOT = "";

    public static void init(Context context) {
        APP_PACKAGENAME = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGENAME, 0);
            APP_VERSION = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            APP_VERSION = "";
        }
        PACKAGEPATH = context.getFilesDir().getAbsolutePath();
        APPKEY = context.getString(R.string.base_appkey);
        MXP = context.getString(R.string.base_mxp);
        DOWNLOAD_ROOT = context.getString(R.string.base_ws);
    }

    /**
     * Full address of a file the server names (bundle, icon, ad, APK): an absolute address stays
     * as it is, a path is taken from the server root. null stays null (no image to show).
     */
    public static String getDownloadUrl(String path) {
        if (path == null || path.length() == 0) {
            return path;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return DOWNLOAD_ROOT + (path.startsWith("/") ? path : "/" + path);
    }

    /** Folder a web module is unzipped to; ready when it holds index.html. */
    public static String getModulePath(String identifier) {
        return PACKAGEPATH + "/www/" + identifier;
    }

    /** The downloaded zip of a web module's version. */
    public static String getModuleZipPath(String identifier, String version) {
        return PACKAGEPATH + "/zip/" + identifier + "_" + version + ".zip";
    }

    /** The downloaded APK of a native module's version. */
    public static String getModuleNatviePath(String identifier, String version) {
        return PACKAGEPATH + "/apk/" + identifier + "_" + version + ".apk";
    }

    /** Address the web view loads a web module from. */
    public static String getSDFile(String identifier) {
        return "file://" + getModulePath(identifier) + "/index.html";
    }
}

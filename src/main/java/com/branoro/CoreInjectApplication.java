/*
 * Keeps application-wide state: the current user, two lock flags, and a package type that is
 * worked out once. Subclasses supply the user lookups, the REST client and the app bean. getUid
 * and isLogin are built on the abstract getCurrentUser. getPackType classifies URL.APP_PACKAGENAME
 * on its first call and caches the answer for all later calls.
 */
package com.branoro;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.branoro.bean.AppBean;
import com.branoro.common.config.PackageType;
import com.branoro.common.config.URL;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;

public abstract class CoreInjectApplication extends MultiDexApplication {
    /**
     * In this class only setCurrentUser writes this field. Reads go through the abstract
     * getCurrentUser, so the subclass decides whether this field is what gets returned.
     */
    protected UserInfo mCurrentUser;
    private PackageType mPackageType;
    /**
     * Holds whatever the caller last stored. The main screen stores the result of its unlock check
     * here, so it can skip that check on later resumes.
     */
    private boolean checkLock = false;
    /**
     * Set to true by the main screen when the back key sends the app to the home launcher.
     */
    private boolean isLock = false;


    /**
     * 获取当前用户id，未登录时依次取上次登录用户id、访客id，都没有则返回空串
     */
    public String getUid() {


        // The order of fallbacks is login uid, then last uid, then visitor uid, then "". For
        // example, with no user, an empty last uid and a visitor uid of "v1", the result is "v1".
        // getLastUid and getVisitorUid can each be called twice, once for the test and once for
        // the value.
        return isLogin() ? getCurrentUser().getUid() : !TextUtils.isEmpty(getLastUid()) ? getLastUid() : !TextUtils.isEmpty(getVisitorUid()) ? getVisitorUid() : "";

    }

    abstract public String getLastUid();

    abstract public String getVisitorUid();

    abstract public UserInfo getCurrentUser();

    public void setCurrentUser(UserInfo mCurrentUser) {
        this.mCurrentUser = mCurrentUser;
    }

    public boolean isCheckLock() {
        return checkLock;
    }

    public void setCheckLock(boolean checkLock) {
        this.checkLock = checkLock;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }


    public abstract MdRestClient getRestClient();

    public abstract AppBean getAppBean();

    /**
     * Login state means only that getCurrentUser returns non-null. No other check is made.
     */
    public boolean isLogin() {
        return getCurrentUser() != null;
    }

    /**
     * The package name is lowercased on every test, so case in URL.APP_PACKAGENAME does not
     * matter. The result is computed only while mPackageType is null, so a later change to the
     * package name is not seen.
     */
    public PackageType getPackType() {
        if (mPackageType == null) {
            // Matching is a case-insensitive substring test, so longer names must be tested before
            // their prefixes. "com.branoro.connect.out" comes before "com.branoro.connect",
            // "com.branoro.map.en" before "com.branoro.map", and "com.branoro.annto.shipper" before
            // "com.branoro.annto". Reordering them would misclassify those packages.
            if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.connect.out") != -1) {
                mPackageType = PackageType.CONNECT_OUT;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.connect") != -1) {
                mPackageType = PackageType.CONNECT;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.map.en") != -1) {
                mPackageType = PackageType.MAP_OUT;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.map") != -1) {
                mPackageType = PackageType.MAP;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.mmp") != -1) {
                mPackageType = PackageType.MMP;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.annto.shipper") != -1) {
                mPackageType = PackageType.ANNTO_SHIPPER;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.annto") != -1) {
                mPackageType = PackageType.ANNTO;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.home") != -1) {
                mPackageType = PackageType.HOME;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.finance") != -1) {
                mPackageType = PackageType.FINANCE;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.open") != -1) {
                mPackageType = PackageType.OPEN;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.health") != -1) {
                mPackageType = PackageType.HEALTH;
            } else if (URL.APP_PACKAGENAME.toLowerCase().indexOf("com.branoro.cook") != -1) {
                mPackageType = PackageType.COOK;
            } else {
                // A package name that contains none of the listed names falls back to MAP.
                mPackageType = PackageType.MAP;
            }
        }
        return mPackageType;
    }

}

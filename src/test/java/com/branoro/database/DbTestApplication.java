/*
 * Gives the database tests an application with fixed empty uids, no REST client and no AppBean.
 * The current user comes from the inherited mCurrentUser field.
 */
package com.branoro.database;

import com.branoro.CoreInjectApplication;
import com.branoro.bean.AppBean;
import com.branoro.model.UserInfo;
import com.branoro.rest.MdRestClient;

/**
 * Application for the database tests: the signed-in user is whatever setCurrentUser set.
 */
public class DbTestApplication extends CoreInjectApplication {

    /**
     * Builds a user with only the uid set; tests use it both as the signed-in user and as the
     * owner of rows.
     */
    static UserInfo user(String uid) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        return user;
    }

    @Override
    public String getLastUid() {
        return "";
    }

    @Override
    public String getVisitorUid() {
        return "";
    }

    @Override
    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public MdRestClient getRestClient() {
        return null;
    }

    @Override
    public AppBean getAppBean() {
        return null;
    }
}

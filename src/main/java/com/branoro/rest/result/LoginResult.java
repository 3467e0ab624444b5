package com.branoro.rest.result;

import com.branoro.model.UserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Answer of user/login. The content is read either as {@link Content} or, for clients that keep
 * every key, as {@link ContentMap}; the reader must give the type argument to Gson.
 */
public class LoginResult<T> extends BaseResult {

    private T content;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    /**
     * The session of a signed-in user: sessionKey for the app's requests, cookie and ssoToken
     * for the modules, the user's details and role names.
     */
    public static class Content {

        private String sessionKey;

        private String cookie;

        private String ssoToken;

        private UserInfo user;

        private List<String> roles;

        public String getSessionKey() {
            return sessionKey;
        }

        public String getCookie() {
            return cookie;
        }

        public String getSsoToken() {
            return ssoToken;
        }

        public UserInfo getUser() {
            return user;
        }

        public List<String> getRoles() {
            return roles;
        }
    }

    /**
     * The same content as plain keys and values.
     */
    public static class ContentMap extends HashMap<String, Object> {
    }
}

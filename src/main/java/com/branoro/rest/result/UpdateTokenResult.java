/*
 * Server response whose content object carries a cookie and an SSO token. The class declares a
 * getter for content but no setter, so the field is filled by code that writes it directly.
 */
package com.branoro.rest.result;

public class UpdateTokenResult extends BaseResult {

    private Content content;

    public Content getContent() {
        return content;
    }

    public  class Content {

        private String cookie;

        private String ssoToken;

        public String getCookie() {
            return cookie;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public String getSsoToken() {
            return ssoToken;
        }

        public void setSsoToken(String ssoToken) {
            this.ssoToken = ssoToken;
        }
    }

}

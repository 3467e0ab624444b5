/*
 * Identifies an account by user name, identity card number and mobile; BaseRequest.toString sends
 * these three fields as JSON keys of the same names.
 */
package com.branoro.rest.request;

/**
 * Body of user/forgetPwd: the account with its identity card number and mobile.
 */
public class ForgetPasswordRequest extends BaseRequest {

    private String username;

    /**
     * The key stays cardno in the JSON, since Gson uses the field name.
     */
    private String cardno;

    private String mobile;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}

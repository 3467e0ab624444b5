/*
 * Carries a password change for one user: the current password and the new one typed twice,
 * serialized to JSON by BaseRequest.toString.
 */
package com.branoro.rest.request;

/**
 * Body of user/updatePwd: the old password must match before the new one is stored.
 */
public class UpdatePwdRequest extends BaseRequest {

    private String username;

    private String oldPwd;

    private String newPwd;

    /**
     * Repeat of newPwd; nothing in this class compares it with newPwd.
     */
    private String confirmPwd;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public String getConfirmPwd() {
        return confirmPwd;
    }

    public void setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
    }

}

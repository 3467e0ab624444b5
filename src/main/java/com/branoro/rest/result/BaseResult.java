/*
 * Common envelope for server responses: a success flag, a message, a message code and an error
 * code, each with a getter and setter. Subclasses add a typed content field beside these.
 */
package com.branoro.rest.result;

import com.google.gson.Gson;

public class BaseResult {

    private boolean result;

    private String message;

    private String msgCode;

    private String erorrCode;


    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getErorrCode() {
        return erorrCode;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErorrCode(String erorrCode) {
        this.erorrCode = erorrCode;
    }

    @Override
    public String toString() {
        // Gson serializes by the runtime class, so a subclass prints its own fields, such as
        // content, alongside these four.
        return new Gson().toJson(this);
    }
}

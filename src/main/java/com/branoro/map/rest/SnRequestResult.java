package com.branoro.map.rest;

/**
 * The SN server's answer: result "1" when the SN may be written, else the reason in msg.
 */
public class SnRequestResult {

    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}

package com.lannonix.unicorn.tools;

public class XMPPUtils {

    /**
     * The user name of a jid: "uid@host/resource" gives "uid". A bare name (no "@") is returned
     * without its resource; null gives "".
     */
    public static String parseName(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }
}

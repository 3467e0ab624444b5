package com.branoro.ess.rest.result;

/**
 * The self-service system's message to a user who signs in (its own answer, not the map server's
 * envelope): success, the subject and the text.
 */
public class EssLoginMsgResult {

    private boolean success;

    private String docSubject;

    private String fdMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public String getFdMsg() {
        return fdMsg;
    }
}

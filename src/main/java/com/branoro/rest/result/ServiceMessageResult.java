package com.branoro.rest.result;

import java.util.List;

/**
 * Messages of a service account, each shaped as a keyword reply.
 */
public class ServiceMessageResult extends BaseResult {

    private List<Message> content;

    public List<Message> getContent() {
        return content;
    }

    public void setContent(List<Message> content) {
        this.content = content;
    }

    public static class Message extends KeywordResult.Content {
        private long id;
        /** yyyy-MM-dd HH:mm:ss */
        private String time;

        public long getId() {
            return id;
        }

        public String getTime() {
            return time;
        }
    }
}

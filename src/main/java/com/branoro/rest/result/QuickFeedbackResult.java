package com.branoro.rest.result;

import java.util.List;

/**
 * Answer of comment/quickFeedback: the options a user can pick for a feedback.
 */
public class QuickFeedbackResult extends BaseResult {

    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public class Content {

        private String id;

        private String content;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}

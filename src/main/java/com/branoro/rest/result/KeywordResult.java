package com.branoro.rest.result;

import com.google.gson.JsonElement;

/**
 * A service account's reply to a keyword.
 */
public class KeywordResult extends BaseResult {

    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * type "text" (result: {"text": ...}), "news" (result: one rich text) or "mult" (result: a
     * list of rich texts).
     */
    public static class Content {
        private String type;
        private JsonElement result;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public JsonElement getResult() {
            return result;
        }

        public void setResult(JsonElement result) {
            this.result = result;
        }
    }
}

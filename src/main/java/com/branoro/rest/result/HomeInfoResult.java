package com.branoro.rest.result;

/**
 * Answer of ad/home: the download path of the start screen's ad image, empty when there is none.
 */
public class HomeInfoResult extends BaseResult {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

package com.branoro.rest.result;

import java.util.List;

/**
 * Answer of app/widget/snapshot: the download paths of a module's screenshots.
 */
public class SnapshotResult extends BaseResult {

    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public class Content {

        private String snapshot;

        public String getSnapshot() {
            return snapshot;
        }
    }
}

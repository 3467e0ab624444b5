package com.branoro.rest.result;

import java.util.List;

/**
 * Answer of custom/widgetMsg/query: the identifiers of the modules whose messages are muted.
 */
public class WidgetMuteResult extends BaseResult {

    private List<String> content;

    public List<String> getContent() {
        return content;
    }
}

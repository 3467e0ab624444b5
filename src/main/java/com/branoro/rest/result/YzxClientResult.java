package com.branoro.rest.result;

import java.util.Map;

/**
 * Answer of ucpaas/query: the voice client's account of a user, as keys and values.
 */
public class YzxClientResult extends BaseResult {

    private Map<String, String> content;

    public Map<String, String> getContent() {
        return content;
    }
}

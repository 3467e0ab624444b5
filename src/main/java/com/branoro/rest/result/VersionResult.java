/*
 * Server response whose content is a VersionInfo, read through getContent; no setter is declared.
 */
package com.branoro.rest.result;

import com.branoro.model.VersionInfo;

public class VersionResult extends BaseResult {

    private Content content;

    public Content getContent() {
        return content;
    }

    public class Content extends VersionInfo {

    }
}

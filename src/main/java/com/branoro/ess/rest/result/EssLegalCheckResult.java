package com.branoro.ess.rest.result;

import com.branoro.rest.result.BaseResult;

/**
 * Answer of the legal-notice check: whether the user (by ID card) has agreed to it.
 */
public class EssLegalCheckResult extends BaseResult {

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {

        private boolean agreed;

        public boolean isAgreed() {
            return agreed;
        }
    }
}

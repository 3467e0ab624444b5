/*
 * Gson maps the answer's content object onto Content, whose category list holds CategoryInfo
 * entries, each carrying that category's modules.
 */
package com.branoro.rest.result;

import com.branoro.model.CategoryInfo;

import java.util.List;

/**
 * Answer of app/widgets and app/plugins: the user's categories, each with its modules.
 */
public class AppResult extends BaseResult {

    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public class Content {

        /**
         * Null when the answer has no category key; a JSON list maps to a List of CategoryInfo.
         */
        private List<CategoryInfo> category;

        public List<CategoryInfo> getCategory() {
            return category;
        }

        public void setCategory(List<CategoryInfo> category) {
            this.category = category;
        }
    }
}

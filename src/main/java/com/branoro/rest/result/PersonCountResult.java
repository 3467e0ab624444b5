/*
 * Server response whose content is a list of entries, each an identify key with a count and a
 * text. The TextView helpers look up one entry by key and show its count or text, or hide the
 * view, and hasTaskCount tests the whole list.
 */
package com.branoro.rest.result;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class PersonCountResult extends BaseResult {

    private ArrayList<Result> content;

    public ArrayList<Result> getContent() {
        return content;
    }

    public void setContent(ArrayList<Result> content) {
        this.content = content;
    }

    public class Result {
        private int count;

        private String identify;

        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIdentify() {
            return identify;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Counts above 99 show as "99+": 150 shows "99+" and 7 shows "7". An empty key, a missing key
     * or a count of 0 or less hides the view.
     */
    public void setCountText(TextView tv, String key) {
        int count = 0;
        if (!TextUtils.isEmpty(key)) {
            count = getCount(key);
        }
        if (count > 0) {
            tv.setText(count > 99 ? "99+" : String.valueOf(count));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Same show-or-hide rule as setCountText, applied to the matching entry's text.
     */
    public void setContentText(TextView tv, String key) {
        String text = "";
        if (!TextUtils.isEmpty(key)) {
            text = getContent(key);
        }
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" when content is null or no entry matches; a null identify is not caught here and
     * throws.
     */
    private String getContent(String key) {

        if (content != null) {
            for (Result c : content) {
                if (c.getIdentify().equals(key)) {
                    return c.getContent();
                }
            }
        }
        return "";
    }

    private int getCount(String key) {

        int count = 0;

        try {
            if (content != null) {
                for (Result c : content) {
                    if (c.getIdentify().equals(key)) {
                        // The loop does not stop on a match, so with duplicate keys the last count
                        // wins; an exception partway returns what was found so far.
                        count = c.getCount();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public boolean hasTaskCount() {
        int count = 0;
        try {
            if (content != null) {
                for (Result c : content) {
                    if (c != null) {
                        // A schedule entry with text sets the running total to 1 before its count
                        // is added, so with non-negative counts that entry alone makes the result
                        // true.
                        if (c.getIdentify().equals("schedule") && !TextUtils.isEmpty(c.getContent())) {
                            count = 1;
                        }
                        count += c.getCount();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }
}

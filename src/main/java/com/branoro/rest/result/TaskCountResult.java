/*
 * Server response whose content is a list of maps from a key to a count. setCountText shows the
 * count for one key in a TextView, capped as "99+" and hidden when zero or less; hasTaskCount sums
 * every value in every map and reports whether the total is positive.
 */
package com.branoro.rest.result;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class TaskCountResult extends BaseResult {

    private ArrayList<Map<String, Integer>> content;

    public ArrayList<Map<String, Integer>> getContent() {
        return content;
    }

    public void setContent(ArrayList<Map<String, Integer>> content) {
        this.content = content;
    }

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

    private int getCount(String key) {

        int count = 0;

        try {
            if (content != null) {
                for (Map<String, Integer> c : content) {
                    // The first map holding the key wins and the search stops. A null value fails
                    // unboxing, which is caught, leaving 0.
                    if (c.containsKey(key)) {
                        count = c.get(key);
                        break;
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
                for (Map<String, Integer> c : content) {
                    if (c != null) {
                        for (Map.Entry<String, Integer> entry : c.entrySet()) {
                            // A null value ends the sum at that point; the exception is caught and
                            // the partial total decides the result.
                            count += entry.getValue();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }
}

package com.lannonix.unicorn.tools;

import android.widget.EditText;

public class AndroidUtils {

    /** The text typed into a field, "" when none. */
    public static String getEditText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }
}

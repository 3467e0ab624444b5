package com.branoro.common.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.core.R;

/**
 * Dialogs and toasts the screens share. The dialogs are returned unshown.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /** The loading dialog: a spinner with "Loading…". */
    public static Dialog showDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.view_loading_dialog);
        return dialog;
    }

    /**
     * The download dialog of a new version: its title names the version, and the
     * RadialProgressWidget R.id.radial_view shows the progress. Back cancels it.
     */
    public static Dialog showRadialProgressDialog(Context context, String version) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.view_radial_progress_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.radial_title);
        title.setText(context.getString(R.string.dialog_download_version, version == null ? "" : version));
        dialog.setCancelable(true);
        return dialog;
    }

    public static void showCommonToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}

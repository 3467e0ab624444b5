/*
 * Builds a bottom-anchored dialog fragment from settings that the Builder writes straight into one
 * ActionSheet instance before show() is called. onCreateDialog makes the window, onStart stretches
 * it to full width, and onCreateView fills the button column from the stored titles. Button
 * handlers record in mIsCancel whether the close was a choice before dismissing. onDismiss hands
 * that flag to the listener, so every way of closing (cancel button, back, outside tap) ends in
 * one onDismiss call.
 */
package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.branoro.core.R;

/**
 * A sheet of buttons at the bottom of the screen with a cancel button below them. A tap on a
 * button closes the sheet and reports the button's index (onOtherButtonClick); every close is
 * reported by onDismiss, with isCancel true unless a button was chosen.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private static final String TAG = "ActionSheet";

    private FragmentManager mFragmentManager;
    private String mCancelButtonTitle;
    private String[] mOtherButtonTitles = new String[0];
    private boolean mCancelableOnTouchOutside;
    private ActionSheetListener mListener;
    /**
     * True means the next dismissal counts as a cancel; only an other-button tap sets it false.
     */
    private boolean mIsCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    /**
     * Resets the cancel flag so that a sheet shown again after a button choice does not report its
     * next plain close as a choice. Uses the manager given to the Builder.
     */
    public void show() {
        mIsCancel = true;
        show(mFragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the window to the bottom edge; the transparent background leaves only the
            // inflated layout to draw a background.
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // The sheet is stretched here, once the dialog has started: it spans the screen's
            // width and is as tall as its buttons.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_action_sheet, container, false);
        LinearLayout buttons = (LinearLayout) root.findViewById(R.id.action_sheet_buttons);
        for (int i = 0; i < mOtherButtonTitles.length; i++) {
            Button button = (Button) inflater.inflate(R.layout.view_action_sheet_button, buttons, false);
            button.setText(mOtherButtonTitles[i]);
            // Copy of the loop counter for the click handler; the index is the title's position in
            // mOtherButtonTitles, so the second title reports 1.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be cleared before dismissing so the onDismiss callback reports isCancel
                    // false for this close.
                    mIsCancel = false;
                    dismissAllowingStateLoss();
                    if (mListener != null) {
                        mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            });
            buttons.addView(button);
        }
        Button cancel = (Button) root.findViewById(R.id.action_sheet_cancel);
        // A null title leaves the text the layout gives the cancel button.
        if (mCancelButtonTitle != null) {
            cancel.setText(mCancelButtonTitle);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves mIsCancel true, so onDismiss reports a cancel.
                dismissAllowingStateLoss();
            }
        });
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every close, including the back key and outside taps when
        // setCancelableOnTouchOutside allowed them.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this, mIsCancel);
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Each Builder owns one sheet; every setter writes into it and build() returns that same
         * instance each time.
         */
        private final ActionSheet mSheet = new ActionSheet();

        Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mSheet.mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int resId) {
            return setCancelButtonTitle(mContext.getString(resId));
        }

        public Builder setCancelButtonTitle(String title) {
            mSheet.mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            // Null becomes an empty array so onCreateView's loop adds no buttons instead of
            // failing.
            mSheet.mOtherButtonTitles = titles == null ? new String[0] : titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mSheet.mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mSheet.mListener = listener;
            return this;
        }

        public ActionSheet build() {
            return mSheet;
        }
    }
}

/*
 * Base fragment that manages a single loading dialog for its subclasses. onCreate creates a
 * main-looper Handler, and showLoading and hideLoading post through it so they can be called from
 * any thread. The dialog is hidden whenever the fragment's view is destroyed.
 */
package com.branoro.map.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.branoro.common.util.DialogUtil;
import com.branoro.fragment.BaseFragment;

public class MdBaseFragment extends BaseFragment {
    protected Dialog mDialog;
    protected Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showLoading and hideLoading depend on this handler, so they must not be called before
        // onCreate.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(final boolean cancelable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown when the fragment is detached or its activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A dialog that is already showing is dismissed and replaced, so repeated
                    // calls still leave only one dialog on screen.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = DialogUtil.showDialog(getActivity());
                    }
                    if (mDialog != null && !mDialog.isShowing() && mDialog.getContext() != null) {
                        mDialog.setCancelable(cancelable);
                        mDialog.setCanceledOnTouchOutside(cancelable);
                        mDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog on the calling thread, without the activity checks or the cancelable
     * settings that showLoading applies.
     */
    public void createLoading() {
        if (mDialog == null) {
            mDialog = DialogUtil.showDialog(getActivity());
        }
    }

    public void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    // Dropping the reference makes the next showLoading build a fresh dialog.
                    mDialog = null;
                }
            }
        });
    }
}

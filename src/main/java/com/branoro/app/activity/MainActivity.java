/*
 * Main screen with four tab containers. The home fragment goes in the first container, and tab
 * clicks only switch which container is visible. A successful login event starts a background
 * version check. When a newer version exists, a dialog offers it; accepting downloads the APK with
 * a progress dialog. The APK is installed only when its package name and signature set match the
 * running app. The screen also shows a toast on connectivity broadcasts when the network is down,
 * and runs the pattern-lock check on resume when it was opened from the splash screen.
 */
package com.branoro.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.branoro.app.fragment.HomeFragment_;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.PatternBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.download.DownloadTask;
import com.branoro.common.download.DownloadTaskListener;
import com.branoro.common.util.DialogUtil;
import com.branoro.common.util.FragmentUtil;
import com.branoro.common.util.SystemUtil;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.map.activity.MdBaseActivity;
import com.branoro.mapen.fragment.EnHomeFragment_;
import com.branoro.model.VersionInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.result.VersionResult;
import com.branoro.widget.RadialProgressWidget;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * 首页面
 *
 */
@EActivity(R.layout.app_activity_main)
public class MainActivity extends MdBaseActivity {
    private Fragment homeFragment;
    private DownloadTask mDownloadTask;
    private Dialog mProgressDialog;
    /**
     * Static, so other code can ask whether this screen is visible. It is true between onResume
     * and onPause.
     */
    public static boolean isForeground = false;
    private NetworkReceiver networkReceiver;
    @ViewById
    RadioGroup tab;
    @ViewById
    View container_tab1, container_tab2, container_tab3, container_tab4;
    /**
     * Only the value "splash" triggers the lock check in onResume.
     */
    @Extra("from")
    String from;
    @StringRes
    String base_appkey;
    @Bean
    ApplicationBean applicationBean;
    @Bean
    MdRestErrorHandler mdRestErrorHandler;
    @Bean
    PatternBean patternBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs, so that call already sees the value.
        this.noActionBar = true;


        super.onCreate(savedInstanceState);
        registerStickyEvent();

    }

    @AfterViews
    void afterViews() {
        // Packages starting with "com.branoro.map.en" get the English home fragment. All others get
        // the default one.
        if (getPackageName().startsWith("com.branoro.map.en")) {
            homeFragment = EnHomeFragment_.builder().build();

        } else {
            homeFragment = HomeFragment_.builder().build();
        }

        //fragment初始化
        FragmentUtil.replaceFragment(getSupportFragmentManager(), homeFragment, R.id.container_tab1);
        // Maps the four radio ids to container indexes 1 to 4. Any other id is ignored.
        tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tab1) {
                    showFragment(1);

                } else if (checkedId == R.id.tab2) {
                    showFragment(2);
                } else if (checkedId == R.id.tab3) {
                    showFragment(3);
                } else if (checkedId == R.id.tab4) {
                    showFragment(4);
                }
            }
        });
        // RadioGroup.check fires no callback when tab1 is already checked. The explicit
        // showFragment(1) makes sure container 1 is shown either way.
        tab.check(R.id.tab1);
        showFragment(1);


        //监听网络是否断开
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered here, after the views exist, and unregistered in onDestroy.
        // The null check there covers the case where this method never ran.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销监听
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;


        // The flag lives on the application, so once the check returns true it is not run again. A
        // false result leaves the flag false, so the check runs again on the next resume.
        if (!application.isCheckLock() && !TextUtils.isEmpty(from) && from.equals("splash")) {
            boolean isNeedLock = patternBean.checkAndStartUnlockActivity(this);
            application.setCheckLock(isNeedLock);
        }
    }

    /**
     * Back does not finish this activity. It sends a home-launcher intent, marks the application
     * locked, and returns true to consume the key. All other keys go to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            application.setLock(true);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;

    }


    private void goToMainActivity() {
        // NEW_TASK together with CLEAR_TASK drops every activity in the task before the new main
        // screen starts.
        startActivity(IntentBuilder.buildMain("main").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }


    /**
     * Exactly one container is visible for an index from 1 to 4. Any other index hides all four.
     */
    void showFragment(int index) {
        container_tab1.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        container_tab2.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        container_tab3.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        container_tab4.setVisibility(index == 4 ? View.VISIBLE : View.GONE);

    }


    @Background
    public void checkForUpgrade(String sessionKey) {
        // Runs off the UI thread. The call sends the current uid, the platform string "android",
        // the session key and the app key.
        VersionResult result = application.getRestClient().getVersionUpdate(application.getUid(), "android", sessionKey, base_appkey);


        // The dialog step runs only when the error handler accepts the result.
        if (mdRestErrorHandler.checkResult(result)) {
            showDownloadDialog(result.getContent());
        }


    }

    @UiThread
    void showDownloadDialog(final VersionInfo mNewVersionInfo) {
        // Nothing is shown when the content is null or reports no new version.
        if (mNewVersionInfo != null && mNewVersionInfo.hasNewVerion()) {
            String version = String.format(getString(R.string.tips_version_update), mNewVersionInfo.getVersion());
            String releaseNote = mNewVersionInfo.getReleaseNote();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.dialog_tips);
            alertDialogBuilder.setMessage(version + "\n" + releaseNote);
            // An optional update gets a Cancel button. A forced update has no Cancel button and
            // cannot be dismissed with back, so OK is the only way out.
            if (!mNewVersionInfo.isForceUpdate()) {// 非强制更新
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            } else {
                alertDialogBuilder.setCancelable(false);
            }

            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                    dialog.dismiss();

                    // Cancelling the progress dialog cancels the running download task, if one was
                    // started.
                    mProgressDialog = DialogUtil.showRadialProgressDialog(activity, mNewVersionInfo.getVersion());

                    mProgressDialog.setCanceledOnTouchOutside(false);

                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mDownloadTask != null) {
                                mDownloadTask.cancel(true);
                            }

                        }
                    });

                    mProgressDialog.show();

                    // The file name is built from the version. For example, version "2.1.0" gives
                    // "MAP2.1.0.apk".
                    String fileName = "MAP" + mNewVersionInfo.getVersion() + ".apk";

                    downloadApk(URL.getDownloadUrl(mNewVersionInfo.getBundle()), fileName);

                }
            });
            // The dialog is kept in the inherited mDialog field.
            mDialog = alertDialogBuilder.create();
            mDialog.show();

        }


    }

    private void downloadApk(String url, String fileName) {
        // The callbacks drive the progress dialog. On finish it is dismissed and the signature
        // check decides whether to install. On error it is only dismissed, and no message is
        // shown.
        DownloadTaskListener listener = new DownloadTaskListener() {

            @Override
            public void updateProcess(DownloadTask task) {

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    RadialProgressWidget circleProgressBar = (RadialProgressWidget) mProgressDialog.findViewById(R.id.radial_view);

                    // The cast drops any fractional part of the percentage before the widget gets
                    // it.
                    circleProgressBar.setCurrentValue((int) task.getDownloadPercent());

                    // postInvalidate is used because it is safe to call from a thread other than
                    // the UI thread.
                    circleProgressBar.postInvalidate();

                }

            }

            @Override
            public void preDownload(DownloadTask task) {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            }

            @Override
            public void finishDownload(DownloadTask task) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                String apkPath = task.getDownloadFilePath();
                // When the check fails, the downloaded file is left in place and the user is told
                // nothing.
                if (isSignedAsInstalledApp(apkPath)) {
                    SystemUtil.installApk(activity, apkPath);
                }
            }

            @Override
            public void errorDownload(DownloadTask task, Throwable error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

        };

        try {
            mDownloadTask = new DownloadTask(this, url, URL.PACKAGEPATH, fileName, listener);

            mDownloadTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns true only when the archive's package name equals this app's and both signature sets
     * hold the same signatures. Comparing sets ignores order and duplicates. Missing signature
     * info, or any exception, gives false. For example, an archive signed with the same key but
     * under another package name is rejected.
     */
    private boolean isSignedAsInstalledApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onEventMainThread(MdEvent.LoginEvent event) {
        // Only Success with a non-empty user JID starts the version check. Every other state is
        // ignored.
        switch (event.getState()) {
            case Success:

                if (!TextUtils.isEmpty(configuration.getUserJid())) {

                    // The session key is read from configuration under the key "user_sessionkey".
                    String sessionKey = configuration.getString("user_sessionkey");

                    checkForUpgrade(sessionKey);

                }
                break;
            default:

                break;

        }
    }

    /**
     * 监听网络是否断开
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast shows on every connectivity broadcast that finds no network. A connection
            // that is restored shows nothing.
            if (!SystemUtil.isNetworkConected(context)) {
                applicationBean.showToast("网络异常，检查一下网络设置吧");
            }
        }

    }

}

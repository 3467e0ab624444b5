/*
 * Shows the app's current version and checks the server for a newer release on a background
 * thread. The result is stored in mNewVersionInfo, which the version-row click reads on the UI
 * thread. A tap shows one of three outcomes: a "still fetching" toast while it is null, an "up to
 * date" toast when no update exists, or a confirmation dialog. Confirming opens a radial progress
 * dialog and starts a DownloadTask. The task's listener updates the progress widget, dismisses the
 * dialog when the download ends or fails, and hands the finished file to the installer. Cancelling
 * the progress dialog cancels the running task.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.config.PackageType;
import com.branoro.common.config.URL;
import com.branoro.common.download.DownloadTask;
import com.branoro.common.download.DownloadTaskListener;
import com.branoro.common.util.DialogUtil;
import com.branoro.common.util.SystemUtil;
import com.branoro.map.R;
import com.branoro.model.VersionInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.result.VersionResult;
import com.branoro.widget.RadialProgressWidget;

import java.net.MalformedURLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * 功能：关于页面
 */
@EActivity(R.layout.activity_setting_about)
public class SettingAboutActivity extends MdBaseActivity {

  @Bean
  MdRestErrorHandler mdRestErrorHandler;

  @Bean
  SettingBean mSettingBean;

  @Bean
  ApplicationBean applicationBean;

  @App
  MapApplication application;

  @ViewById(R.id.setting_about_current_version)
  TextView mCurrentVersionTV;

  @ViewById(R.id.setting_about_version)
  TextView mVersionTV;
  @ViewById
  View setting_about_feedback_layout;

  @StringRes
  String base_appkey;

  @ViewById(R.id.iv_logo)
  ImageView iv_logo;
  /**
   * Holds the update confirmation dialog built in clickVersionUpdate.
   */
  private AlertDialog mDialog;

  private VersionInfo mVersionInfo;

  /**
   * Kept so the progress dialog's cancel listener can stop the running download.
   */
  private DownloadTask mDownloadTask;

  private Dialog mProgressDialog;

  /**
   * Set in afterViews so the anonymous listeners have an activity context for dialogs and
   * installation.
   */
  private Activity mActivity;

  /**
   * Written by checkForUpgrade on a background thread and read by clickVersionUpdate. It stays
   * null when no user JID is stored or the server result fails the check.
   */
  private VersionInfo mNewVersionInfo;

  @AfterViews
  void afterViews() {
    getCustomActionBar().setTitle(getString(R.string.setting_about));
    mActivity = this;
    // The MAP_OUT package type hides the feedback entry and uses the English launcher logo below.
    if (MapApplication_.getInstance().getPackType() == PackageType.MAP_OUT) {
      setting_about_feedback_layout.setVisibility(View.GONE);
    }
    mCurrentVersionTV.setText(String.format(getString(R.string.setting_about_current_version), URL.APP_VERSION));
    mVersionTV.setText(URL.APP_VERSION);
    if (application.getPackType() == PackageType.MAP_OUT) {
      iv_logo.setImageResource(R.drawable.en_ic_launcher);
    }
    // The version label starts blank and is filled once checkForUpgrade reports back.
    setLatestVersion("");
    // Runs asynchronously, so afterViews returns before the server answers.
    checkForUpgrade();
  }

  @Click({ R.id.setting_about_version_layout })
  void clickVersionUpdate() {
    if (mNewVersionInfo != null) {
      if (mNewVersionInfo.hasNewVerion()) {
        final String title = String.format(getString(R.string.tips_version_update), mNewVersionInfo.getVersion());
        final String message = mNewVersionInfo.getReleaseNote();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(title + "\n" + message);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            //下载apk
            dialogInterface.dismiss();

            //显示进度框
            mProgressDialog = DialogUtil.showRadialProgressDialog(mActivity, mNewVersionInfo.getVersion());
            // Touching outside cannot close the dialog; a cancel such as the back key stops the
            // download instead.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                //停止下载
                if (mDownloadTask != null) {
                  mDownloadTask.cancel(true);
                }
              }
            });
            mProgressDialog.show();
            // For example, version 2.1.0 gives the file name MAP2.1.0.apk, saved under
            // URL.PACKAGEPATH.
            String fileName = "MAP" + mNewVersionInfo.getVersion() + ".apk";
            downloadApk(URL.getDownloadUrl(mNewVersionInfo.getBundle()), fileName);
          }
        });

        mDialog = builder.create();
        mDialog.show();
      } else {
        applicationBean.showToast(R.string.setting_about_is_latest_version);
      }
    } else {
      applicationBean.showToast(R.string.setting_about_getting_new_version_tips);
    }
  }

  @Click({ R.id.setting_about_feedback })
  void clickFeedback() {
    FeedbackActiviy_.intent(this).start();
  }

  @Background
  void checkForUpgrade() {
    // With no user JID the check is skipped, and tapping the version row keeps showing the
    // "getting new version" toast.
    if (!TextUtils.isEmpty(configuration.getUserJid())) {
      String sessionKey = configuration.getString("user_sessionkey");
      VersionResult result = application.getRestClient().getVersionUpdate(application.getUid(), "android", sessionKey,
          base_appkey);
      // If the result fails the error handler's check, neither the label nor mNewVersionInfo
      // changes.
      if (mdRestErrorHandler.checkResult(result)) {
        mNewVersionInfo = result.getContent();
        if (mNewVersionInfo != null && mNewVersionInfo.hasNewVerion()) {
          // The label shows the newer version when one exists, otherwise the app's own version.
          setLatestVersion(mNewVersionInfo.getVersion());
        } else {
          setLatestVersion(URL.APP_VERSION);
        }
      }
    }
  }

  /**
   * Marshals the label update to the UI thread, because checkForUpgrade calls it from a background
   * thread.
   */
  @UiThread
  void setLatestVersion(String version) {
    mVersionTV.setText(version);
  }

  private void downloadApk(String url, String fileName) {

    DownloadTaskListener listener = new DownloadTaskListener() {
      @Override
      public void updateProcess(DownloadTask downloadTask) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          RadialProgressWidget widget = (RadialProgressWidget) mProgressDialog.findViewById(R.id.radial_view);
          // The percentage is cast to int, so 42.7 shows as 42; postInvalidate requests a redraw
          // without needing the UI thread.
          widget.setCurrentValue((int) downloadTask.getDownloadPercent());
          widget.postInvalidate();
        }
      }

      @Override
      public void preDownload(DownloadTask downloadTask) {
        if (mProgressDialog != null) {
          // Shows the progress dialog again in case it was hidden before the download started.
          mProgressDialog.show();
        }
      }

      @Override
      public void finishDownload(DownloadTask downloadTask) {
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }
        // The progress dialog is dismissed first, then the installer is launched with the
        // downloaded file's path.
        SystemUtil.installApk(mActivity, downloadTask.getDownloadFilePath());
      }

      @Override
      public void errorDownload(DownloadTask downloadTask, Throwable throwable) {
        // On failure the progress dialog is only dismissed; no message is shown to the user.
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
}

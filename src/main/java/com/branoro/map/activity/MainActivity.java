/*
 * Hosts the four home tabs. Each fragment is attached once to its own container, and tab changes
 * only toggle container visibility through showFragment, with curFragment set alongside. The app
 * tab's fragment type depends on the package type; getAppFragment builds it on first use and
 * returns the cached instance afterwards. Event-bus handlers refresh the unread-message and task
 * badges and relaunch on theme or language change. After a successful login, a background version
 * check may lead to an update dialog, an APK download and its install. The Back key sends the task
 * to the launcher instead of finishing.
 */
package com.branoro.map.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.PatternBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.download.DownloadTask;
import com.branoro.common.download.DownloadTaskListener;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.DialogUtil;
import com.branoro.common.util.FragmentUtil;
import com.branoro.common.util.SystemUtil;
import com.branoro.database.MessageDao;
import com.branoro.ess.fragment.EssAppFragment;
import com.branoro.ess.fragment.EssAppFragment_;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.map.fragment.AppFragment;
import com.branoro.map.fragment.AppFragment_;
import com.branoro.map.fragment.FoundFragment;
import com.branoro.map.fragment.FoundFragment_;
import com.branoro.map.fragment.MdBaseFragment;
import com.branoro.map.fragment.MeFragment;
import com.branoro.map.fragment.MeFragment_;
import com.branoro.map.fragment.MessageFragment;
import com.branoro.map.fragment.MessageFragment_;
import com.branoro.model.VersionInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.result.TaskCountResult;
import com.branoro.rest.result.VersionResult;
import com.branoro.widget.NestRadioGroup;
import com.branoro.widget.RadialProgressWidget;

import java.net.MalformedURLException;
import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_main)
public class MainActivity extends MdBaseActivity {

    /**
     * Launch source: "push" opens the message tab first, and "splash" enables the unlock check in
     * onResume.
     */
    @Extra
    String from;

    @ViewById
    View container_app, container_message, container_found, container_me;
    @ViewById
    RadioButton app_rbtn, message_rbtn, found_rbtn, me_rbtn;
    @ViewById
    NestRadioGroup home_rg;

    @StringRes
    String base_appkey;

    private AppFragment appFragment;
    private EssAppFragment essAppFragment;
    private FoundFragment foundFragment;
    private MessageFragment messageFragment;
    private MeFragment meFragment;

    /**
     * Assigned together with each showFragment call, so it names the fragment whose container is
     * visible. It is exposed through getCurFragment.
     */
    private MdBaseFragment curFragment;

    @Bean
    MessageDao messageDao;

    @ViewById
    TextView msg_count_tv, app_count_tv;

    @Bean
    ApplicationBean applicationBean;

    @App
    MapApplication application;

    public MdBaseFragment getCurFragment() {
        return curFragment;
    }

    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);

        registerStickyEvent();
    }

    @AfterViews
    void afterViews() {
        // The other three fragments are created eagerly. The app tab's fragment comes from
        // getAppFragment, so only the type matching the package is built.
        messageFragment = MessageFragment_.builder().build();
        foundFragment = FoundFragment_.builder().build();
        meFragment = MeFragment_.builder().build();
        home_rg.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {

                                               @Override
                                               public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                                                   // Each branch pairs a fragment with a position (1
                                                   // app, 2 message, 3 found, 4 me) matching the
                                                   // containers in showFragment.
                                                   if (checkedId == R.id.app_rbtn) {
                                                       curFragment = getAppFragment();
                                                       showFragment(1);
                                                   }

                                                   else if (checkedId == R.id.message_rbtn) {
                                                       curFragment = messageFragment;
                                                       showFragment(2);
                                                   }

                                                   else if (checkedId == R.id.found_rbtn) {
                                                       curFragment = foundFragment;
                                                       showFragment(3);
                                                   }

                                                   else if (checkedId == R.id.me_rbtn) {
                                                       curFragment = meFragment;
                                                       showFragment(4);
                                                   }
                                               }
                                           }

        );
        // All four fragments are attached up front, so switching tabs never replaces them; hidden
        // fragments stay attached.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), getAppFragment(), R.id.container_app);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), messageFragment, R.id.container_message);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), foundFragment, R.id.container_found);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), meFragment, R.id.container_me);

        // Checking the radio button may already fire the listener with the same fragment and
        // position. The explicit assignments make the initial tab correct either way.
        if ("push".equals(from)) {
            home_rg.check(R.id.message_rbtn);
            curFragment = messageFragment;
            showFragment(2);
        } else {
            home_rg.check(R.id.app_rbtn);
            curFragment = getAppFragment();
            showFragment(1);
        }

    }

    private MdBaseFragment getAppFragment() {
        MdBaseFragment fragment;
        // MMP gets EssAppFragment and every other pack type gets AppFragment. The cast to
        // AppFragment in onKeyUp depends on the pack type being MAP there.
        switch (application.getPackType()) {
            case MMP:
                if (essAppFragment == null) {
                    essAppFragment = EssAppFragment_.builder().build();
                }
                fragment = essAppFragment;
                break;
            default:
                if (appFragment == null) {
                    appFragment = AppFragment_.builder().build();
                }
                fragment = appFragment;
        }
        return fragment;
    }

    @Bean
    PatternBean patternBean;

    /**
     * Static flag that is true between onResume and onPause and can be read without an instance.
     */
    public static boolean isForeground = false;

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // The unlock check runs only when the application has not yet checked and this launch came
        // from "splash". Its result is stored, so once it returns true, later resumes skip the
        // check.
        if (!application.isCheckLock()) {
            if (!TextUtils.isEmpty(from) && from.equals("splash")) {
                boolean isNeedLock = patternBean.checkAndStartUnlockActivity(this);
                application.setCheckLock(isNeedLock);
            }
        }
    }

    private void goToMainActivity() {
        // Starts the main screen built by IntentBuilder in a new, cleared task and finishes this
        // one, so every tab is rebuilt.
        startActivity(IntentBuilder.buildMain("main").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Click(R.id.app_rbtn)
    void clickApp() {
        // Checking the button fires home_rg's listener, which does the actual tab switch.
        app_rbtn.setChecked(true);
    }

    @Click(R.id.me_rbtn)
    void clickMy() {
        me_rbtn.setChecked(true);
    }

    @Click(R.id.message_rbtn)
    void clickMessage() {
        message_rbtn.setChecked(true);
    }

    @Click(R.id.found_rbtn)
    void clickFound() {
        found_rbtn.setChecked(true);
    }

    void showFragment(int position) {
        // Positions 1 to 4 each show exactly one container; any other value hides all four.
        container_app.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        container_message.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        container_found.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        container_me.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
    }

    @Background
    void handleReadMessage() {
        // count starts at 0, so a failed query hides the badge. The finally block passes the count
        // to the UI thread whether or not the query threw.
        long count = 0;
        try {
            count = messageDao.countForUnread();
        } catch (SQLException e) {
            FxLog.e(e.getMessage());
        } finally {
            refreshReadMessage(count);
        }
    }

    /**
     * With REUSE, the call runs directly when already on the UI thread and is posted to it
     * otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshReadMessage(long count) {
        msg_count_tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(MdEvent.RefreshTaskCountEvent event) {
        TaskCountResult result = event.getResult();
        switch (application.getPackType()) {
            case MAP:
                // MAP shows the badge when the result has a task count, and MMP when its result
                // flag is set. A null result hides it, and other pack types leave it unchanged.
                app_count_tv.setVisibility(result != null && result.hasTaskCount() ? View.VISIBLE : View.GONE);
                break;
            case MMP:
                app_count_tv.setVisibility(result != null && result.isResult() ? View.VISIBLE : View.GONE);
                break;

            default:
                break;
        }
    }

    public void onEventMainThread(MdEvent.PushMessageChangeEvent event) {
        // Recounts unread messages in the background whenever pushed messages change.
        handleReadMessage();
    }

    public void onEventMainThread(MdEvent.RefreshThemeEvent event) {
        goToMainActivity();
    }

    public void onEventMainThread(MdEvent.RefreshLanguageEvent event) {
        goToMainActivity();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // On MAP, a pending edit in AppFragment consumes Back first. Otherwise Back launches the
        // home screen rather than finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (application.getPackType()) {
                case MAP:
                    if (((AppFragment) getAppFragment()).cancelEdit()) {
                        return true;
                    }
                    break;
                case MMP:
                    break;
                case MAP_OUT:
                    break;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            application.setLock(true); // 反跳至桌面，再进入的时候，会进入锁屏手势位置
            result = true;
        } else {
            // Keys other than Back get the default handling.
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Background
    public void checkForUpgrade(String sessionKey) {
        // Runs off the UI thread. Only a result accepted by mdRestErrorHandler reaches the dialog,
        // which still ignores null content or content without a new version.
        VersionResult result = application.getRestClient().getVersionUpdate(application.getUid(), "android", sessionKey, base_appkey);
        if (mdRestErrorHandler.checkResult(result)) {
            showDownloadDialog(result.getContent());
        }
    }

    @UiThread
    void showDownloadDialog(final VersionInfo mNewVersionInfo) {
        if (mNewVersionInfo != null && mNewVersionInfo.hasNewVerion()) {
            String updateTip = String.format(getString(R.string.tips_version_update), mNewVersionInfo.getVersion());
            String releaseNote = mNewVersionInfo.getReleaseNote();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.dialog_tips);
            builder.setMessage(updateTip + "\n" + releaseNote);
            // A forced update has no cancel button and cannot be dismissed with Back, so OK is the
            // only way out.
            if (!mNewVersionInfo.isForceUpdate()) {
                builder.setNegativeButton(R.string.cancel, null);
            } else {
                builder.setCancelable(false);
            }
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling the progress dialog cancels the running download task, if one
                    // exists.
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
                    // For example, version 2.1 gives the file name MAP2.1.apk, which is saved
                    // under URL.PACKAGEPATH.
                    String fileName = "MAP" + mNewVersionInfo.getVersion() + ".apk";
                    downloadApk(URL.getDownloadUrl(mNewVersionInfo.getBundle()), fileName);
                }
            });
            mDialog = builder.create();
            mDialog.show();

        }
    }

    /**
     * Shared by the OK handler and the download listener. The cancel listener stops mDownloadTask,
     * and the listener callbacks update or close mProgressDialog.
     */
    private DownloadTask mDownloadTask;
    private Dialog mProgressDialog;

    private void downloadApk(String url, String fileName) {
        DownloadTaskListener listener = new DownloadTaskListener() {

            @Override
            public void updateProcess(DownloadTask task) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    RadialProgressWidget widget = (RadialProgressWidget) mProgressDialog.findViewById(R.id.radial_view);
                    widget.setCurrentValue((int) task.getDownloadPercent());
                    // postInvalidate requests a redraw and, unlike invalidate, may be called from
                    // a thread other than the UI thread.
                    widget.postInvalidate();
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
                // On success, the dialog closes and the downloaded file goes to
                // SystemUtil.installApk. An error only closes the dialog and shows no message.
                SystemUtil.installApk(activity, task.getDownloadFilePath());
            }

            @Override
            public void errorDownload(DownloadTask task, Throwable error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        };
        try {
            // If the constructor throws MalformedURLException, no task is created or executed and
            // mDownloadTask keeps its previous value.
            mDownloadTask = new DownloadTask(this, url, URL.PACKAGEPATH, fileName, listener);
            mDownloadTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(MdEvent.LoginEvent event) {
        switch (event.getState()) {
            case Success:
                // The upgrade check runs only after a successful login with a stored user JID,
                // using the session key saved under user_sessionkey.
                if (!TextUtils.isEmpty(configuration.getUserJid())) {
                    String sessionKey = configuration.getString("user_sessionkey");
                    checkForUpgrade(sessionKey);
                }
                break;

            default:
                break;
        }
    }

}

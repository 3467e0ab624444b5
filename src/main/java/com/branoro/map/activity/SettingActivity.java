/*
 * Main settings screen that shows the current language, the cache size and whether the gesture
 * lock is enabled, and links to the related screens. Picking a different language saves the
 * locale, posts a RefreshLanguageEvent and relaunches this screen, so its texts reload. Clearing
 * the cache deletes files under URL.PACKAGEPATH on a background thread and updates the size label.
 * It then calls appBean.unzipApp and schedules appBean.loadApp on the UI thread two seconds later.
 * Logout is requested through LoginBean, and the Success state of the resulting LogoutEvent,
 * received via EventBus, opens the login screen.
 */
package com.branoro.map.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.AppBean;
import com.branoro.bean.LanguageBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ModuleBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.config.PackageType;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.util.FileUtil;
import com.branoro.common.util.SystemUtil;
import com.branoro.database.ModuleDao;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.widget.ActionSheet;
import com.morgoo.droidplugin.pm.PluginManager;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * 功能：设置
 */
@EActivity(R.layout.activity_setting) public class SettingActivity extends MdBaseActivity {
  @Bean LoginBean mMdLogin;
  @Bean ModuleBean moduleBean;
  @Bean AppBean appBean;
  @Bean ModuleDao moduleDao;
  @ViewById TextView setting_cache;
  @Bean SettingBean mSettingBean;
  @ViewById TextView setting_account_lock;
  @ViewById(R.id.setting_password_ll) View setting_password_ll;

  @ViewById(R.id.setting_debug_web_ll) View setting_debug_web_ll;
  @ViewById(R.id.setting_debug_native_ll) View setting_debug_native_ll;
  /**
   * Index into languages: 0 means English and 1 means otherLocale; it is derived from the current
   * locale in afterViews.
   */
  private int mLanguage;
  @Bean LanguageBean languageBean;
  @ViewById TextView setting_language_value;
  @StringArrayRes String[] languages;
  @StringArrayRes String[] en_languages;
  @ViewById View setting_cache_ll;
  @ViewById View setting_nes_msg_ll;
  /**
   * Locale saved for index 1; it defaults to Chinese and becomes Italian for the MAP_OUT package
   * type.
   */
  private Locale otherLocale = Locale.CHINESE;
  @App MapApplication mApplication;

  private PluginManager pluginManager;

  @AfterViews void afterViews() {
    pluginManager = PluginManager.getInstance();
    getCustomActionBar().setTitle(getString(R.string.settings));
    Locale locale = SystemUtil.getCurrentLocale(this);
    // Only the language code is compared, so any non-English locale, French for example, selects
    // index 1.
    if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
      mLanguage = 0;
    } else {
      mLanguage = 1;
    }
    // This must run before the label is set below, so that index 1 reads from en_languages and
    // maps to Italian.
    if (application.getPackType() == PackageType.MAP_OUT) {
      languages = en_languages;
      otherLocale = Locale.ITALIAN;
    }
    setting_language_value.setText(languages[mLanguage]);
    // The message and debug rows are hidden unconditionally.
    setting_nes_msg_ll.setVisibility(View.GONE);
    setting_debug_web_ll.setVisibility(View.GONE);
    setting_debug_native_ll.setVisibility(View.GONE);

    if(MapApplication_.getInstance().getPackType() == PackageType.MAP_OUT) {
      setting_password_ll.setVisibility(View.GONE);
      setting_nes_msg_ll.setVisibility(View.GONE);
    }

    // Measures the cache size on a background thread; the label is filled in later by
    // refreshCache.
    handleCache();
  }

  @Override protected void onResume() {
    super.onResume();
    // Refreshed in onResume so the label reflects changes made on the lock screens.
    if (mSettingBean.isLockPatternEnable()) {
      setting_account_lock.setText(R.string.setting_open_lock);
    } else {
      setting_account_lock.setText(R.string.setting_close_lock);
    }
  }

  /**
   * 点击修改密码
   */

  @Click(R.id.setting_password_ll) void clickPassword() {
    startActivity(MapIntentBuilder.buildResetPassword());
  }

  /**
   * 点击手势解锁
   */
  @Click(R.id.setting_account_ll) void clickAccount() {
    // Once a pattern exists the user goes to the lock management screen; otherwise straight to
    // pattern creation.
    if (mSettingBean.isLockPatternSet()) {
      startActivity(MapIntentBuilder.buildSettingLock());
    } else {
      startActivity(new Intent(MapIntentBuilder.buildSetLock()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
  }

  /**
   * 点击新消息提醒
   */
  @Click(R.id.setting_nes_msg_ll) void clickMessage() {
    startActivity(MapIntentBuilder.buildSettingMessage());
  }

  /**
   * 点击关于 版本更新 获得新特性
   */
  @Click(R.id.setting_about_ll) void clickAbout() {
    startActivity(MapIntentBuilder.buildSettingAbout());
  }

  /**
   * 点击语言修改
   */
  @Click(R.id.setting_languages_ll) void clickLanguage() {
    ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
      @Override public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

      }

      @Override public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Choosing the language already in use does nothing, so nothing is saved and the screen is
        // not relaunched.
        if (mLanguage != index) {
          mLanguage = index;
          switch (mLanguage) {
          case 0:
            languageBean.saveSettingLanguage(Locale.ENGLISH);
            break;
          case 1:
            languageBean.saveSettingLanguage(otherLocale);
            break;
          }
          setting_language_value.setText(languages[index]);
          // Notifies other subscribers before this screen relaunches itself.
          EventBus.getDefault().post(new MdEvent.RefreshLanguageEvent());
          goToThisActivity();
          // Passing zero for both animations suppresses the transition, so the relaunch is not
          // visible.
          overridePendingTransition(0, 0);
        }
      }
    };

    ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
        .setCancelButtonTitle(R.string.cancel)
        .setOtherButtonTitles(languages)
        .setCancelableOnTouchOutside(true).setListener(listener).build();
    actionSheet.show();
  }

  private void goToThisActivity() {
    // setFlags replaces any flags the built intent carried; the current instance finishes after
    // starting the new one.
    startActivity(IntentBuilder.buildSetting().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
    finish();
  }

  /**
   * 点击退出
   */
  @Click(R.id.config_exit) void clicklogout() {
    // The outcome arrives asynchronously as a LogoutEvent in onEventMainThread.
    mMdLogin.doLogout();
  }

  /**
   * 点击网络调试
   */
  @Click(R.id.setting_debug_web_ll) void clickWebDebug() {
    DebugActivity_.intent(this).start();
  }

  /**
   * 点击原生调试
   */
  @Click(R.id.setting_debug_native_ll) void clickNativeDebug() {
    DebugNativeActivity_.intent(this).start();
  }

  /**
   * 点击清理缓存
   */
  @Click(R.id.setting_cache_ll) void clickCache() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Back cannot dismiss the dialog; the user must confirm or cancel.
    builder.setCancelable(false);
    builder.setMessage(R.string.setting_cache);
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        handleClearCache();
      }
    });
    mDialog = builder.create();
    mDialog.show();
  }

  @Background void handleClearCache() {
    // The size is measured again right after deletion, so the label shows whatever remains.
    FileUtil.deleteFile(URL.PACKAGEPATH, false);
    long size = FileUtil.getAllSize(URL.PACKAGEPATH);
    refreshCache(size);
    // Runs on this background thread before the delayed load is scheduled.
    appBean.unzipApp();
    delayLoadApp();
  }

  /**
   * Runs on the UI thread two seconds after the clear-cache work schedules it.
   */
  @UiThread(delay = 2000) void delayLoadApp() {
    appBean.loadApp();
  }

  @Background void handleCache() {
    long size = FileUtil.getAllSize(URL.PACKAGEPATH);
    refreshCache(size);
  }

  @UiThread void refreshCache(long size) {
    // The byte count is converted to a readable size string for the label.
    setting_cache.setText(FileUtil.convertFileSize(size));
  }

  /**
   * EventBus calls onEventMainThread methods on the main thread. Only the Success state reacts;
   * other states are ignored.
   */
  public void onEventMainThread(MdEvent.LogoutEvent event) {
    switch (event.getState()) {
    case Success:
      startActivity(MapIntentBuilder.buildLogin(null,null));
      finish();
      break;
    }
  }
}

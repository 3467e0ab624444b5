package com.branoro.inject;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for ActivityModule.
 *
 * @see dagger.Module
 * @generated
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  private static final String[] INJECTS = { "members/com.branoro.map.activity.SplashActivity_", "members/com.branoro.map.activity.LoginActivity_", "members/com.branoro.map.activity.MainActivity_", "members/com.branoro.map.activity.ModuleDetailActivity_", "members/com.branoro.map.activity.ModuleWebActivity_", "members/com.branoro.map.activity.ModuleNativeActivity_", "members/com.branoro.map.activity.MyInfoActivity_", "members/com.branoro.map.activity.PdfDisplayActivity_", "members/com.branoro.map.activity.AppCategoryActivity_", "members/com.branoro.map.activity.ModuleListActivity_", "members/com.branoro.map.activity.ModuleSearchActivity_", "members/com.branoro.map.activity.FeedbackActiviy_", "members/com.branoro.map.activity.SettingActivity_", "members/com.branoro.map.activity.SettingAboutActivity_", "members/com.branoro.map.activity.SettingLockActivity_", "members/com.branoro.map.activity.SettingUnlockActivity_", "members/com.branoro.map.activity.SetLockActivity_", "members/com.branoro.map.activity.DebugActivity_", "members/com.branoro.map.activity.DebugNativeActivity_", "members/com.branoro.map.activity.ResetPasswordActivity_", "members/com.branoro.map.activity.ForgetPasswordActivity_", "members/com.branoro.map.activity.VCardInfoActivity_", "members/com.branoro.map.activity.ModuleChooserActivity_", "members/com.branoro.map.activity.ServiceGroupActivity_", "members/com.branoro.map.activity.ServiceChatActivity_", "members/com.branoro.map.activity.ServiceDetailActivity_", "members/com.branoro.map.activity.ServiceChatActivity_", "members/com.branoro.map.activity.ServiceSearchActivity_", "members/com.branoro.map.activity.ServiceAddActivity_", "members/com.branoro.map.activity.MessageListActivity_", "members/com.branoro.map.activity.MessageSearchActivity_", "members/com.branoro.map.activity.ServiceHistoryActivity_", "members/com.branoro.map.activity.WifiapActivity_", "members/com.branoro.map.activity.StampWifiapActivity_", "members/com.branoro.app.activity.MainActivity_", "members/com.branoro.app.activity.MessageActivity_" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ActivityModule$$ModuleAdapter() {
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, ActivityModule module) {
    map.contributeProvidesBinding("@com.branoro.inject.ActivityModule$ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.support.v7.app.ActionBarActivity", new ProvideActivityProvidesAdapter(module));
  }

  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      super("@com.branoro.inject.ActivityModule$ForActivity()/android.content.Context", true, "com.branoro.inject.ActivityModule", "provideActivityContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideActivityContext();
    }
  }

  public static final class ProvideActivityProvidesAdapter extends ProvidesBinding<ActionBarActivity> implements Provider<ActionBarActivity> {
    private final ActivityModule module;

    public ProvideActivityProvidesAdapter(ActivityModule module) {
      super("android.support.v7.app.ActionBarActivity", true, "com.branoro.inject.ActivityModule", "provideActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override public ActionBarActivity get() {
      return module.provideActivity();
    }
  }
}

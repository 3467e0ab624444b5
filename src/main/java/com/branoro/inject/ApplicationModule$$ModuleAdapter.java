package com.branoro.inject;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for ApplicationModule.
 *
 * @see dagger.Module
 * @generated
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  private static final String[] INJECTS = { "members/com.branoro.MapApplication_", "members/com.branoro.bean.BaseBean_", "members/com.branoro.bean.AppBean_", "members/com.branoro.bean.AdapterBean_", "members/com.branoro.bean.ApplicationBean_", "members/com.branoro.bean.LanguageBean_", "members/com.branoro.bean.LoginBean_", "members/com.branoro.bean.ModuleBean_", "members/com.branoro.bean.SettingBean_", "members/com.branoro.bean.ModuleBean_", "members/com.branoro.bean.PatternBean_", "members/com.branoro.bean.PluginBean_", "members/com.branoro.bean.SettingBean_", "members/com.branoro.bean.MailBean_", "members/com.branoro.bean.GaodeMapBean_", "members/com.branoro.plugin.MideaUserPlugin", "members/com.branoro.plugin.MideaCommonPlugin", "members/com.branoro.rest.MdRestErrorHandler_", "members/com.branoro.map.service.MapService_", "members/com.branoro.map.adapter.FavoriteGridAdapter_", "members/com.branoro.map.adapter.CategoryAdapter_", "members/com.branoro.map.adapter.ModuleListAdapter_", "members/com.branoro.map.adapter.DebugListAdapter_", "members/com.branoro.map.adapter.ModuleChooserListAdapter_", "members/com.branoro.map.adapter.ServiceListAdapter_", "members/com.branoro.map.adapter.ServiceGroupAdapter_", "members/com.branoro.map.adapter.ServiceMessageListAdapter_", "members/com.branoro.map.adapter.ServiceSearchAdapter_", "members/com.branoro.map.adapter.ServiceSubMenuAdapter_", "members/com.branoro.map.adapter.ServiceSearchAdapter_", "members/com.branoro.map.adapter.ServiceMessageMultAdapter_", "members/com.branoro.bean.ServiceBean_", "members/com.branoro.map.adapter.MessageAdapter_", "members/com.branoro.map.adapter.MessageListAdapter_", "members/com.branoro.map.adapter.ServiceHistoryListAdapter_", "members/com.branoro.ess.bean.EssBean_", "members/com.branoro.ess.bean.EssToolsBean_" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ApplicationModule$$ModuleAdapter() {
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, ApplicationModule module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.lannonix.unicorn.storage.interfaces.RyConfiguration", new ProvideConfigurationProvidesAdapter(module));
    map.contributeProvidesBinding("com.lannonix.unicorn.storage.interfaces.RyDirectory", new ProvideDirectoryProvidesAdapter(module));
    map.contributeProvidesBinding("de.greenrobot.event.EventBus", new ProvideEventBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(ApplicationModule module) {
      super("android.content.Context", true, "com.branoro.inject.ApplicationModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  public static final class ProvideConfigurationProvidesAdapter extends ProvidesBinding<RyConfiguration> implements Provider<RyConfiguration> {
    private final ApplicationModule module;
    private Binding<Context> context;

    public ProvideConfigurationProvidesAdapter(ApplicationModule module) {
      super("com.lannonix.unicorn.storage.interfaces.RyConfiguration", true, "com.branoro.inject.ApplicationModule", "provideConfiguration");
      this.module = module;
      setLibrary(true);
    }

    @Override @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public RyConfiguration get() {
      return module.provideConfiguration(context.get());
    }
  }

  public static final class ProvideDirectoryProvidesAdapter extends ProvidesBinding<RyDirectory> implements Provider<RyDirectory> {
    private final ApplicationModule module;
    private Binding<Context> context;

    public ProvideDirectoryProvidesAdapter(ApplicationModule module) {
      super("com.lannonix.unicorn.storage.interfaces.RyDirectory", true, "com.branoro.inject.ApplicationModule", "provideDirectory");
      this.module = module;
      setLibrary(true);
    }

    @Override @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public RyDirectory get() {
      return module.provideDirectory(context.get());
    }
  }

  public static final class ProvideEventBusProvidesAdapter extends ProvidesBinding<EventBus> implements Provider<EventBus> {
    private final ApplicationModule module;

    public ProvideEventBusProvidesAdapter(ApplicationModule module) {
      super("de.greenrobot.event.EventBus", true, "com.branoro.inject.ApplicationModule", "provideEventBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public EventBus get() {
      return module.provideEventBus();
    }
  }

  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader> implements Provider<ImageLoader> {
    private final ApplicationModule module;
    private Binding<Context> context;
    private Binding<RyDirectory> directory;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      super("com.nostra13.universalimageloader.core.ImageLoader", true, "com.branoro.inject.ApplicationModule", "provideImageLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule.class, getClass().getClassLoader());
      directory = (Binding<RyDirectory>) linker.requestBinding("com.lannonix.unicorn.storage.interfaces.RyDirectory", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(directory);
    }

    @Override public ImageLoader get() {
      return module.provideImageLoader(context.get(), directory.get());
    }
  }
}

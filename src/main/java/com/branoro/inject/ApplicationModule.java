/*
 * Supplies app-wide singletons to a Dagger graph: the application as Context, a preferences-backed
 * configuration, a storage directory, the event bus and a configured image loader. The generated
 * adapter's attach step asks the linker for the Context binding and feeds it to the configuration
 * and directory providers. The image loader needs both Context and RyDirectory, so those are
 * resolved before it is built. The adapter marks this module complete, so every dependency it has
 * must be bound by this module.
 */
package com.branoro.inject;

import android.app.Application;
import android.content.Context;

import com.branoro.MapApplication_;
import com.branoro.bean.AdapterBean_;
import com.branoro.bean.AppBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.BaseBean_;
import com.branoro.bean.GaodeMapBean_;
import com.branoro.bean.LanguageBean_;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.MailBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.bean.PatternBean_;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.bean.SettingBean_;
import com.branoro.ess.bean.EssBean_;
import com.branoro.ess.bean.EssToolsBean_;
import com.branoro.map.adapter.CategoryAdapter_;
import com.branoro.map.adapter.DebugListAdapter_;
import com.branoro.map.adapter.FavoriteGridAdapter_;
import com.branoro.map.adapter.MessageAdapter_;
import com.branoro.map.adapter.MessageListAdapter_;
import com.branoro.map.adapter.ModuleChooserListAdapter_;
import com.branoro.map.adapter.ModuleListAdapter_;
import com.branoro.map.adapter.ServiceGroupAdapter_;
import com.branoro.map.adapter.ServiceHistoryListAdapter_;
import com.branoro.map.adapter.ServiceListAdapter_;
import com.branoro.map.adapter.ServiceMessageListAdapter_;
import com.branoro.map.adapter.ServiceMessageMultAdapter_;
import com.branoro.map.adapter.ServiceSearchAdapter_;
import com.branoro.map.adapter.ServiceSubMenuAdapter_;
import com.branoro.map.service.MapService_;
import com.branoro.plugin.MideaCommonPlugin;
import com.branoro.plugin.MideaUserPlugin;
import com.branoro.rest.MdRestErrorHandler_;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.lannonix.unicorn.storage.impl.RyDirectoryImpl;
import com.lannonix.unicorn.storage.impl.RySharePreferencesConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;

import dagger.Provides;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;
import javax.inject.Singleton;

/**
 * 全局依赖注入
 */
@dagger.Module(
    includes = {},
    injects = {
        MapApplication_.class,BaseBean_.class, AppBean_.class, AdapterBean_.class,
        ApplicationBean_.class, LanguageBean_.class, LoginBean_.class,
        ModuleBean_.class, SettingBean_.class,
        ModuleBean_.class, PatternBean_.class,
        PluginBean_.class, SettingBean_.class, MailBean_.class,
        GaodeMapBean_.class, MideaUserPlugin.class,
        MideaCommonPlugin.class, MdRestErrorHandler_.class,
        MapService_.class, FavoriteGridAdapter_.class,
        CategoryAdapter_.class, ModuleListAdapter_.class,
        DebugListAdapter_.class, ModuleChooserListAdapter_.class,
        ServiceListAdapter_.class,ServiceGroupAdapter_.class, ServiceMessageListAdapter_.class,
        ServiceSearchAdapter_.class,ServiceSubMenuAdapter_.class,ServiceSearchAdapter_.class,
        ServiceMessageMultAdapter_.class,ServiceBean_.class,
        MessageAdapter_.class,MessageListAdapter_.class,
        ServiceHistoryListAdapter_.class, EssBean_.class,EssToolsBean_.class
    },
    library = true
)
public class ApplicationModule {
    // Set once by the constructor and handed out as the unqualified Context binding.
    private Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    // Key "android.content.Context", so any Context injected without a qualifier is the
    // application.
    @Provides @Singleton
    public Context provideApplicationContext() {
        return application;
    }

    @Qualifier @Documented @Retention(RetentionPolicy.RUNTIME)
    public @interface ForApplication { }

    // Built from the application Context, so settings are not tied to any activity.
    @Provides @Singleton
    public RyConfiguration provideConfiguration(Context context) {
        return new RySharePreferencesConfiguration(context);
    }

    // Package-private, but the generated adapter still calls it and registers it for the graph.
    @Provides @Singleton
    RyDirectory provideDirectory(Context context) {
        return new RyDirectoryImpl(context);
    }

    @Provides @Singleton
    public EventBus provideEventBus(){
        // Returns the library's process-wide default bus, so code that calls EventBus.getDefault()
        // directly shares it with injected code.
        return EventBus.getDefault();
    }

    @Provides @Singleton
    public ImageLoader provideImageLoader(Context applicationContext,RyDirectory directory){
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(applicationContext);

        // Three loader threads at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO makes the
        // most recently queued image load first.
        builder.threadPoolSize(3);
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);

        // If the storage directory reports no cache dir, images are cached in the application's
        // own cache dir instead. The cache keeps the size and file count below, dropping the least
        // recently used images.
        File cacheDir = directory.getCacheDir() != null ? directory.getCacheDir() : applicationContext.getCacheDir();
        try {
            // 100 * 1024 * 1024 = 104,857,600 bytes, capped at 1000 files; the null argument gives
            // this cache no reserve directory.
            builder.diskCache(new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 100 * 1024 * 1024, 1000));
        } catch (IOException e) {
            // Not opened there: the builder makes its own cache with the limits below.
        }

        // Same 100 MiB and 1000-file limits as the explicit cache, so both paths keep the same
        // bounds.
        builder.diskCacheSize(100 * 1024 * 1024);
        builder.diskCacheFileCount(1000);

        // Same naming scheme as the explicit cache, so cached files get hash-code names on either
        // path.
        builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());

        // The false argument turns off the decoder's logging.
        builder.imageDecoder(new BaseImageDecoder(false));
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        // The loader is a process-wide instance; it is initialised here with the built
        // configuration before the graph hands it out.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(builder.build());
        return imageLoader;
    }

}

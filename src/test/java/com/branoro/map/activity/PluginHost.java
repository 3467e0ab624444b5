package com.branoro.map.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.branoro.common.constans.MdEvent;
import com.morgoo.droidplugin.pm.PluginManager;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the part of DroidPlugin's package-manager hook under Robolectric: each package the
 * PluginManager stand-in installed becomes known to Robolectric's package manager with a launcher
 * activity (PACKAGE.MainActivity). Packages installed already are added at start; a module change
 * adds new ones before the screens hear of it (a higher EventBus priority).
 */
public class PluginHost {

    public static PluginHost start() throws RemoteException {
        PluginHost host = new PluginHost();
        host.onEventMainThread(null);
        EventBus.getDefault().register(host, 100);
        return host;
    }

    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) throws RemoteException {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (PackageInfo info : PluginManager.getInstance().getInstalledPackages(0)) {
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            pm.installPackage(info);
            ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".MainActivity");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }
}

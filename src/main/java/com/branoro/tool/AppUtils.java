package com.branoro.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

public class AppUtils {

    /**
     * The service intent made explicit (Android 5 starts services only so): aimed at the app's
     * own service that declares the action, or at least at the app's package.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(explicitIntent, 0);
        if (resolveInfo != null && resolveInfo.size() == 1) {
            ServiceInfo service = resolveInfo.get(0).serviceInfo;
            explicitIntent.setComponent(new ComponentName(service.packageName, service.name));
        }
        return explicitIntent;
    }
}

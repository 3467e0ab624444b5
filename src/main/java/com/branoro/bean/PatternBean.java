/*
 * Decides whether the lock-pattern screen must be shown, and starts it when needed.
 * checkAndStartUnlockActivity asks isUnLock, which first lets the caller's Filter exempt the root
 * context's class by its simple name. It then asks SettingBean whether a pattern is set and
 * enabled. isAppOnForeground separately reports whether this package's process is in the
 * foreground.
 */
package com.branoro.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.branoro.helper.IntentBuilder;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class PatternBean {


    @RootContext
    Context context;

    /**
     * Receives the simple class name of the root context; returning true exempts that context from
     * the lock.
     */
    public static interface Filter {
        boolean apply(String activityName);
    }

    @Bean
    SettingBean setting;

    /**
     * 检查当前应用是否运行在前台
     */
    protected boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The system may return null for the process list; that case counts as not in the
        // foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否无需解锁：当前activity被过滤，或手势密码未设置/未启用
     *
     * @param filter
     */
    protected boolean isUnLock(Filter filter) {
        // The filter is called unconditionally, so it must not be null.
        if (filter.apply(context.getClass().getSimpleName())) {
            return true;
        }
        boolean patternEnable = setting.isLockPatternEnable();
        boolean patternSet = setting.isLockPatternSet();

        // Net effect: a lock is required only when the pattern is both set and enabled. Set but
        // disabled unlocks, and so does not set.
        if (!patternSet) {
            return true;
        } else if (!patternEnable && patternSet) {
            return true;
        }
        return false;
    }

    /**
     * 跳转到密码解锁界面
     *
     * @param filter
     */
    public boolean checkAndStartUnlockActivity(Filter filter) {
        if (isUnLock(filter)) {
            return false;
        } else {
            // NEW_TASK lets the start work from a root context that is not an Activity. CLEAR_TOP
            // removes activities above an existing unlock screen instead of stacking a new one.
            // The method then returns true.
            context.startActivity(IntentBuilder.buildUnlock().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }
}

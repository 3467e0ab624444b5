/*
 * Stores and reads per-user preferences for the lock pattern, message reminders and a
 * do-not-disturb list. It works through the configuration object taken from RyConfigBean in
 * afterInject. Every setter writes through a save overload, which drops the value when no user jid
 * is present. The lock-pattern getters prefer a lookup qualified by the stored last-login uid,
 * then the plain key when a jid exists, and otherwise return an empty string or false. The message
 * getters need a jid, and the anti-harassment check also applies a fixed 23:00 to 08:00 window.
 */
package com.branoro.bean;

import android.text.TextUtils;

import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class SettingBean extends BaseBean {

    private static final String TAG = "SettingBean";

    @Bean
    RyConfigBean configBean;

    /**
     * Null until afterInject runs. Every method here dereferences it, so none of them may be
     * called before injection finishes.
     */
    RyConfiguration mRyConfiguration;

    @Override
    @AfterInject
    protected void afterInject() {
        super.afterInject();
        mRyConfiguration = configBean.getConfiguration();
    }

    /**
     * Without a logged-in jid the write is skipped without any signal to the caller; the other two
     * overloads follow the same rule.
     */
    protected void save(String key, boolean value) {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return;
        }
        RyConfiguration.Editor e = mRyConfiguration.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    protected void save(String key, String value) {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return;
        }
        RyConfiguration.Editor e = mRyConfiguration.edit();
        e.putString(key, value);
        e.apply();
    }


    protected void save(String key, Set<String> value) {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return;
        }
        RyConfiguration.Editor e = mRyConfiguration.edit();
        e.putStringSet(key, value);
        e.apply();
    }

    public void setLockPattern(String value) {
        save("user_lock_pattern", value);
    }

    public void setLockPatternSet(boolean isSet) {
        save("user_lock_pattern_is_set", isSet);
    }

    public void setLockPatternEnable(boolean value) {
        save("user_lock_pattern_enable", value);
    }

    public String getLockPattern() {
        // The uid-qualified lookup wins whenever a last-login uid is stored. The plain key, which
        // is the one setLockPattern writes, is read only when that uid is empty.
        String uid = mRyConfiguration.getString("sys_last_login_uid");
        if (!TextUtils.isEmpty(uid)) {
            return mRyConfiguration.getString(uid, "user_lock_pattern");
        }
        if (!TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return mRyConfiguration.getString("user_lock_pattern");
        } else {
            return "";
        }
    }

    public boolean isLockPatternSet() {
        String uid = mRyConfiguration.getString("sys_last_login_uid");
        if (!TextUtils.isEmpty(uid)) {
            return mRyConfiguration.getBoolean(uid, "user_lock_pattern_is_set");
        }
        if (!TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return mRyConfiguration.getBoolean("user_lock_pattern_is_set");
        } else {
            return false;
        }
    }

    public boolean isLockPatternEnable() {
        String uid = mRyConfiguration.getString("sys_last_login_uid");
        if (!TextUtils.isEmpty(uid)) {
            return mRyConfiguration.getBoolean(uid, "user_lock_pattern_enable");
        }
        if (!TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return mRyConfiguration.getBoolean("user_lock_pattern_enable");
        } else {
            return false;
        }
    }

    public boolean isSkipLockPattern() {
        String uid = mRyConfiguration.getString("sys_last_login_uid");
        if (!TextUtils.isEmpty(uid)) {
            return mRyConfiguration.getBoolean(uid, "user_lock_pattern_skip");
        }
        if (!TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return mRyConfiguration.getBoolean("user_lock_pattern_skip");
        } else {
            return false;
        }
    }

    public void setSkipLockPattern(boolean value) {
        save("user_lock_pattern_skip", value);
    }

    public boolean isNotifyMessageEnable() {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return false;
        }
        return mRyConfiguration.getBoolean("user_reminder_accept_msg");
    }


    public boolean isMessageVoiceEnable() {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return false;
        }
        return mRyConfiguration.getBoolean("user_reminder_voice_tip");
    }

    public boolean isMessageVibrateEnable() {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return false;
        }
        return mRyConfiguration.getBoolean("user_reminder_vibrate_tip");
    }

    public boolean isMessageShowContentEnable() {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return false;
        }
        return mRyConfiguration.getBoolean("user_reminder_show_message_content");
    }
    public boolean isMessageAntiHarassmentEnable() {
        // Both a jid and the stored flag are required before the clock is consulted. A disabled
        // flag gives false at any hour.
        if (!TextUtils.isEmpty(mRyConfiguration.getUserJid()) && mRyConfiguration.getBoolean("user_reminder_harass_time")) {
            return this.isInMessageAntiHarassmentTime();
        } else {
            return false;
        }
    }
    /**
     * 是否开启消息免打扰，不判断免打扰时间段
     */
    public boolean isOpenMessageAntiHarassment() {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return false;
        }
        return mRyConfiguration.getBoolean("user_reminder_harass_time");
    }

    /**
     * 是否开启->5次输入账号密码，进入手势密码
     */
    public boolean isVerifyPwdPattern5Times() {
        if (TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            return false;
        }
        return mRyConfiguration.getBoolean("user_verify_pwd_pattern");
    }
    /**
     * 当前是否处于消息免打扰时间段（23:00 - 08:00）
     */
    protected boolean isInMessageAntiHarassmentTime() {

        // Hour and minute are zero-padded and joined, so 07:05 parses to 705 and 23:10 to 2310.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int hourInt = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteInt = calendar.get(Calendar.MINUTE);

        String hourStr = (hourInt < 10 ? "0" + hourInt : "" + hourInt);
        String minuteStr = (minuteInt < 10 ? "0" + minuteInt : "" + minuteInt);

        int timeStart = 2300;
        int timeEnd = 800;
        boolean result = false;
        try {
            int intTime = Integer.valueOf(hourStr + minuteStr);
            // The window wraps midnight and includes both ends: 2300 and 800 count, while 2259 and
            // 801 do not.
            if (intTime >= timeStart || intTime <= timeEnd) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setMessageNotify(boolean value) {
        save("user_reminder_accept_msg", value);
    }

    public void setMessageVoice(boolean value) {
        save("user_reminder_voice_tip", value);
    }

    public void setMessageVibrate(boolean value) {
        save("user_reminder_vibrate_tip", value);
    }

    public void setMessageShowContent(boolean value) {
        save("user_reminder_show_message_content", value);
    }

    public void setMessageAntiHarassment(boolean value) {
        save("user_reminder_harass_time", value);
    }

    public void setVerifyPwdPattern(boolean value) {
        save("user_verify_pwd_pattern", value);
    }

    // 消息免打扰

    public void addDistuibSet(String value) {
        // getDisturbSet returns a fresh set, so the change reaches storage only through save.
        // Adding a value already present changes nothing but still rewrites the stored list.
        Set<String> sets = getDisturbSet();
        sets.add(value);
        save("user_no_disturb_list", sets);
    }

    /**
     * The set is written back even when the value was absent.
     */
    public void removeDistuibSet(String value) {
        Set<String> sets = getDisturbSet();
        if (sets.contains(value)) {
            sets.remove(value);
        }
        save("user_no_disturb_list", sets);
    }

    public boolean isDisturb(String value) {
        Set<String> sets = getDisturbSet();
        return sets.contains(value);
    }

    /**
     * Each call builds a new HashSet, which is empty when no jid is set. Callers can change it
     * without touching the stored list.
     */
    public Set<String> getDisturbSet() {
        Set<String> set = new HashSet<String>();
        if (!TextUtils.isEmpty(mRyConfiguration.getUserJid())) {
            set.addAll(mRyConfiguration.getStringSet("user_no_disturb_list"));
        }
        return set;
    }
}

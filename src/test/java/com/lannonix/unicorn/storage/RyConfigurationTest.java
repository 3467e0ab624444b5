/*
 * Checks that RySharePreferencesConfiguration keeps per-user settings apart from shared ones, and
 * that two instances on the same application context share state. The writer stores values after
 * setting alice's jid. A new reader finds the uid through the shared key and reads her settings
 * with it, then finds none of them after switching to bob.
 */
package com.lannonix.unicorn.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannonix.unicorn.storage.impl.RySharePreferencesConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RyConfigurationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** SettingBean writes with the plain key and reads with the last user's uid. */
    @Test
    public void plainKeyOfCurrentUserIsReadWithItsUid() {
        RyConfiguration writer = new RySharePreferencesConfiguration(context);
        // The jid is set before editing so that the plain keys below are stored for this user; the
        // reads further down find them under the uid "alice".
        writer.setUserJid("alice@127.0.0.1");
        writer.edit().putString("sys_last_login_uid", "alice")
                .putString("user_lock_pattern", "0124").putBoolean("user_lock_pattern_enable", true)
                .putStringSet("user_no_disturb_list", Collections.singleton("s1")).apply();

        // A second instance (Dagger's and RyConfigBean's are two) sees the same state.
        RyConfiguration reader = new RySharePreferencesConfiguration(context);
        String uid = reader.getString("sys_last_login_uid");
        assertEquals("alice", uid);
        assertEquals("0124", reader.getString(uid, "user_lock_pattern"));
        assertTrue(reader.getBoolean(uid, "user_lock_pattern_enable"));
        assertEquals(Collections.singleton("s1"), reader.getStringSet(uid, "user_no_disturb_list"));

        // Another user's settings are apart; shared keys are not; absent values read as empty.
        reader.setUserJid("bob@127.0.0.1");
        // Nothing was stored for bob, so a missing string reads as "", a missing boolean as false
        // and a missing set as an empty set rather than null.
        assertEquals("", reader.getString("user_lock_pattern"));
        assertFalse(reader.getBoolean("user_lock_pattern_enable"));
        assertTrue(reader.getStringSet("user_no_disturb_list").isEmpty());
        // sys_last_login_uid was also written after setUserJid, yet bob can read it, so it is kept
        // as a shared key and not a per-user one.
        assertEquals("alice", reader.getString("sys_last_login_uid"));
        assertEquals("0124", writer.getString("alice", "user_lock_pattern"));
    }
}

/*
 * Stores the app settings in one private SharedPreferences file and maps each logical key to a
 * stored key with storedKey. The plain-key getters and the editor work out the current uid from
 * the stored jid on each call, so whoever is signed in at that moment decides where a user key
 * lands; the uid forms use the uid they are given. Missing values fall back to "", false or an
 * empty set.
 */
package com.lannonix.unicorn.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.XMPPUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * RyConfiguration on one SharedPreferences file. All state (the current jid included) lives in
 * the file, so every instance sees the same settings. A user's key is stored as uid + "/" + key.
 */
public class RySharePreferencesConfiguration implements RyConfiguration {

    static final String PREFERENCES_NAME = "ry_configuration";
    /**
     * The jid's own stored key; it lacks the "user_" prefix, so it is shared and never tied to a
     * user.
     */
    static final String KEY_USER_JID = "sys_user_jid";
    static final String USER_PREFIX = "user_";

    private final SharedPreferences preferences;

    public RySharePreferencesConfiguration(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getUserJid() {
        return preferences.getString(KEY_USER_JID, "");
    }

    @Override
    public void setUserJid(String jid) {
        // null is stored as "", the same value getUserJid gives when nothing is stored.
        preferences.edit().putString(KEY_USER_JID, jid == null ? "" : jid).apply();
    }

    /** The stored name of a key for the current user. */
    String storedKey(String key) {
        // The uid is recomputed from the stored jid each time; e.g. jid "u@host" gives uid "u".
        return storedKey(XMPPUtils.parseName(getUserJid()), key);
    }

    static String storedKey(String uid, String key) {
        // Only "user_" keys with a non-empty uid are prefixed: ("u", "user_theme") gives
        // "u/user_theme", ("u", "sys_x") stays "sys_x", and with nobody signed in (uid "")
        // "user_theme" stays as is, a slot outside any user.
        if (key.startsWith(USER_PREFIX) && uid != null && uid.length() > 0) {
            return uid + "/" + key;
        }
        return key;
    }

    @Override
    public String getString(String key) {
        return preferences.getString(storedKey(key), "");
    }

    @Override
    public String getString(String uid, String key) {
        return preferences.getString(storedKey(uid, key), "");
    }

    @Override
    public boolean getBoolean(String key) {
        return preferences.getBoolean(storedKey(key), false);
    }

    @Override
    public boolean getBoolean(String uid, String key) {
        return preferences.getBoolean(storedKey(uid, key), false);
    }

    @Override
    public Set<String> getStringSet(String key) {
        // The set SharedPreferences returns must not be modified, so callers get a copy they may
        // change.
        return new HashSet<String>(preferences.getStringSet(storedKey(key), new HashSet<String>()));
    }

    @Override
    public Set<String> getStringSet(String uid, String key) {
        return new HashSet<String>(preferences.getStringSet(storedKey(uid, key), new HashSet<String>()));
    }

    @Override
    public Editor edit() {
        return new PreferencesEditor(preferences.edit());
    }

    /**
     * Inner class so each put resolves its key against the user current at the time of the put,
     * not of apply or commit.
     */
    private class PreferencesEditor implements Editor {
        private final SharedPreferences.Editor editor;

        PreferencesEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public Editor putString(String key, String value) {
            editor.putString(storedKey(key), value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(storedKey(key), value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> value) {
            // The set is copied so changes the caller makes after the put do not reach the pending
            // edit; null is passed on as is.
            editor.putStringSet(storedKey(key), value == null ? null : new HashSet<String>(value));
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(storedKey(key));
            return this;
        }

        @Override
        public void apply() {
            editor.apply();
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }
    }
}

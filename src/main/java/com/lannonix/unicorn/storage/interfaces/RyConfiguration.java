package com.lannonix.unicorn.storage.interfaces;

import java.util.Set;

/**
 * The app's settings. Keys starting with "user_" belong to a user: the plain-key forms reach the
 * current user's value (the user of getUserJid()), the forms with a uid reach that user's value, so
 * a value written with the plain key while user "u" is current reads back with ("u", key). Other
 * keys ("sys_..." and the rest) are shared by all users. An absent string reads as "", an absent
 * boolean as false, an absent set as an empty set.
 */
public interface RyConfiguration {

    /** The signed-in user's jid (uid@host), "" when nobody is. */
    String getUserJid();

    void setUserJid(String jid);

    String getString(String key);

    String getString(String uid, String key);

    boolean getBoolean(String key);

    boolean getBoolean(String uid, String key);

    Set<String> getStringSet(String key);

    Set<String> getStringSet(String uid, String key);

    /** Changes for the plain keys, written by apply() (or commit()). */
    Editor edit();

    interface Editor {

        Editor putString(String key, String value);

        Editor putBoolean(String key, boolean value);

        Editor putStringSet(String key, Set<String> value);

        Editor remove(String key);

        void apply();

        boolean commit();
    }
}

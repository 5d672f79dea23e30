package jp.valdelix.sdk.common;

import android.content.SharedPreferences;

/**
 * One module's preferences; every write is committed at once.
 */
public class PreferenceStore {
    /**
     * Null until open, which must come before any other call.
     */
    private SharedPreferences preferences;

    public void open(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String get(String key) {
        // Null when the key is missing. A key written as a Boolean makes SharedPreferences throw
        // ClassCastException here.
        return preferences.getString(key, null);
    }

    /** A Boolean is stored as a boolean, anything else as its string. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value is stored as a null string, which SharedPreferences treats as removing
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes before returning, so the value is stored once put ends.
        editor.commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}

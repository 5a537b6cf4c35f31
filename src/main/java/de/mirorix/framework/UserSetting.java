package de.mirorix.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Base class for settings kept in a named shared preferences file.
 */
public class UserSetting {

    private final SharedPreferences mPreferences;

    public UserSetting(Context context, String preferencesName) {
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * @return A copy of the stored set, which the caller may change, or the default value.
     */
    protected Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> stored = mPreferences.getStringSet(key, null);
        return stored == null ? defaultValue : new HashSet<>(stored);
    }

    /**
     * Stores the set; null removes the key.
     */
    protected void setStringSet(String key, Set<String> value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putStringSet(key, new HashSet<>(value)).apply();
        }
    }

    protected long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    protected void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}

/*
 * Wraps one private SharedPreferences file holding string values. A missing key reads as "".
 * Writes use apply, so they show at once in memory and reach disk later.
 */
package com.zalvavia.intouch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored session: the patient's name and the access token, kept in SharedPreferences.
 */
public class PreferencesManager {
    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("intouch_preferences", Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}

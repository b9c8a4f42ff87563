package com.picovr.achievement.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the library's own preferences file; each write is committed at once.
 */
public class SharedPrefUtil {
    private final SharedPreferences prefs;

    public SharedPrefUtil(Context c) {
        // The tests read the offline cache from this same file under CATCH_KEY.
        prefs = c.getSharedPreferences("achievement", Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        // commit writes synchronously, so the value is on disk before setValue returns.
        prefs.edit().putString(key, value).commit();
    }
}

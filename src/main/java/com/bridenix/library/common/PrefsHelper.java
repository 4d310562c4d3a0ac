/*
 * Reads, writes and removes string values by file name and key, opening the private preferences
 * file afresh on each call.
 */
package com.bridenix.library.common;

import android.content.Context;

/**
 * Strings kept in the SharedPreferences file named by file.
 */
public class PrefsHelper {

    public String getString(String file, String key, String defaultValue, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void saveString(String file, String key, String value, Context context) {
        // apply writes to disk in the background, while the new value can be read at once from the
        // same preferences.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void removeValue(String file, String key, Context context) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}

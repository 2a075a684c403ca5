/*
 * Wraps one private SharedPreferences file, opened by name, and reads and writes boolean values in
 * it.
 */
package com.iflytek.androidsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字打开的一份 SharedPreferences
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes synchronously on the calling thread before it returns, and its boolean
        // result is ignored.
        preferences.edit().putBoolean(key, value).commit();
    }
}

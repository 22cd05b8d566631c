/*
 * Reads and writes booleans and ints in one private SharedPreferences file, which each call
 * fetches by name from the given context.
 */
package com.velvonex.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置，保存在 SharedPreferences "velvonex_sdk"。
 */
public class PreferenceUtil {

    private static final String NAME = "velvonex_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0; booleans default to false unless a default is given.
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}

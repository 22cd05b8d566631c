/*
 * Thin wrappers over android.util.Log; every method except d(tag, msg) uses the fixed SDK tag.
 */
package com.velvonex.core.utils;

import android.util.Log;

/**
 * SDK 日志，统一使用 tag "VelvonexSDK"。
 */
public class LogUtil {

    private static final String TAG = "VelvonexSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

// Stand-in for com.facebook.soloader.SoLoader (React Native's native library loader): only what the SDK calls.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    /**
     * There are no native libraries on the JVM, so there is nothing to load.
     */
    public static void init(Context context, boolean nativeExopackage) {
    }
}

// Stand-in for React Native's com.facebook.react.bridge.WritableMap (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}

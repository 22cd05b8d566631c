// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps its values in a plain map.
 */
public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> mMap = new HashMap<>();

    @Override
    public String getString(String name) {
        return (String) mMap.get(name);
    }

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}

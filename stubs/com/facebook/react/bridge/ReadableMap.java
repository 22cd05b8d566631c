// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

public interface ReadableMap {

    String getString(String name);
}

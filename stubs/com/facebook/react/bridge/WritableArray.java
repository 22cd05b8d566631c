// Stand-in for React Native's com.facebook.react.bridge.WritableArray (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

public interface WritableArray {

    void pushMap(WritableMap map);

    int size();

    ReadableMap getMap(int index);
}

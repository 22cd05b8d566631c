// Stand-in for React Native's com.facebook.react.bridge.Arguments (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}

// Stand-in for React Native's com.facebook.react.bridge.Callback (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}

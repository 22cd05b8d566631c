// Stand-in for React Native's com.facebook.react.ReactApplication (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react.uimanager;

public abstract class ViewManager {

    public abstract String getName();
}

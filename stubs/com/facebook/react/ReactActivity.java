// Stand-in for React Native's com.facebook.react.ReactActivity (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react;

import android.app.Activity;

import javax.annotation.Nullable;

/**
 * An Activity that tells the ReactInstanceManager when it is in front (so the React context's
 * current activity is this one). Nothing is rendered.
 */
public abstract class ReactActivity extends Activity {

    @Nullable
    protected String getMainComponentName() {
        return null;
    }

    protected final ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }
}

// Stand-in for React Native's com.facebook.react.ReactNativeHost (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react;

import android.app.Application;

import java.util.List;

import javax.annotation.Nullable;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /**
     * Created once, on first call.
     */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected ReactInstanceManager createReactInstanceManager() {
        // Unlike React Native's, which sets getUseDeveloperSupport and more on a builder, this
        // stub passes only packages, bundle file and module name.
        return new ReactInstanceManager(mApplication, getPackages(), getJSBundleFile(), getJSMainModuleName());
    }

    @Nullable
    protected String getJSBundleFile() {
        return null;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}

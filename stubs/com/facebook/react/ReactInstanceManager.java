// Stand-in for React Native's com.facebook.react.ReactInstanceManager (the JS runtime cannot run on the JVM): only what the SDK calls.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Holds the packages and one ReactApplicationContext. No JS is run: the bundle file and module
 * name are only kept.
 */
public class ReactInstanceManager {

    private final List<ReactPackage> mPackages;
    private final ReactApplicationContext mReactContext;
    private final String mJSBundleFile;
    private final String mJSMainModuleName;
    private List<NativeModule> mNativeModules;

    public ReactInstanceManager(Context context, List<ReactPackage> packages, @Nullable String jsBundleFile,
                                String jsMainModuleName) {
        mPackages = new ArrayList<>(packages);
        mReactContext = new ReactApplicationContext(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        mJSBundleFile = jsBundleFile;
        mJSMainModuleName = jsMainModuleName;
    }

    @Nullable
    public ReactContext getCurrentReactContext() {
        // Never null here; the real manager gives null until its context has been built.
        return mReactContext;
    }

    /**
     * The modules made by each package's createNativeModules, created once on first call.
     */
    public List<NativeModule> getNativeModules() {
        if (mNativeModules == null) {
            mNativeModules = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
            }
        }
        return mNativeModules;
    }

    @Nullable
    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public String getJSMainModuleName() {
        return mJSMainModuleName;
    }

    public void onHostResume(Activity activity) {
        mReactContext.setCurrentActivity(activity);
    }

    public void onHostDestroy(Activity activity) {
        if (mReactContext.getCurrentActivity() == activity) {
            mReactContext.setCurrentActivity(null);
        }
    }
}

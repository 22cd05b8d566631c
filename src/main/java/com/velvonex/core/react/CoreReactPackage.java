/*
 * Registers the SDK's native code with React Native: one RNBridgeModule built on the given
 * context, and no custom view managers.
 */
package com.velvonex.core.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 向React Native注册SDK的原生模块（SDKBridgeModule），没有自定义View
 */
public class CoreReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new module is created each time React Native asks, bound to that
        // ReactApplicationContext.
        modules.add(new RNBridgeModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list tells React Native this package provides no native views.
        return Collections.emptyList();
    }
}

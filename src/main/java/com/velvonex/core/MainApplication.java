/*
 * Starts the app as a React Native host on top of the base application setup. The host is built
 * with the object, but its bundle lookup only runs later, when React creates its instance manager.
 * Developer support is off, so JavaScript comes from a bundle file, and a downloaded copy is
 * preferred over the packaged default.
 */
package com.velvonex.core;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.velvonex.core.react.BundleManager;
import com.velvonex.core.react.CoreReactPackage;
import com.velvonex.core.utils.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class MainApplication extends UnionApplication implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React loads the file chosen by getJSBundleFile instead
            // of a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new CoreReactPackage(),
                    new OrientationPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        protected ReactInstanceManager createReactInstanceManager() {
            return super.createReactInstanceManager();
        }

        @Nullable
        @Override
        protected String getJSBundleFile() {
            // Reads the static context that UnionApplication.onCreate sets, so this lookup depends
            // on that having run; when no file exists at the returned path, the default bundle
            // from super is used.
            File bundleFile = new File(BundleManager.getBundlePath(UnionApplication.getContext()));
            LogUtil.d("application bundle path: " + bundleFile);
            if (bundleFile.exists()) {
                LogUtil.d("user sdcard bundle");
                return bundleFile.getAbsolutePath();
            }
            return super.getJSBundleFile();
        }


    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader has to be initialized before React loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
        LogUtil.d("MainApplication onCreate");
    }

}

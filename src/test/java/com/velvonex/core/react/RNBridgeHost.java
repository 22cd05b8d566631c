/*
 * Base for the bridge tests; it plays both the game and the JS. Each test starts from a reset SDK
 * and a fresh local server, with a skin zip holding one bundle entry and, if a subclass asks, a
 * notice. setUp inits the SDK on a plain game activity, waits for the bundle file (and the
 * notice), calls login, starts the host activity that login launched, and finds the module named
 * SDKBridgeModule among the native modules. The helpers turn callback-style calls into blocking
 * ones: they collect the arguments into a list and wait until something arrives.
 */
package com.velvonex.core.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.WritableNativeMap;
import com.velvonex.TestSupport;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.stub.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Plays the game (init, login with a skin downloaded) and the JS (calls on SDKBridgeModule). */
abstract class RNBridgeHost {
    SdkServer mServer;
    Activity mGame;
    ReactHostActivity mHost;
    ActivityController<ReactHostActivity> mHostControl;
    RNBridgeModule mModule;
    /**
     * Receives the game's login answers: the account name on success, or "failure:" plus the
     * message.
     */
    final List<Object> mGameGot = new ArrayList<>();

    /**
     * Subclasses return true to publish a notice before init. setUp then also waits for the notice
     * to be read.
     */
    boolean withNotice() {
        return false;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        // Resets the module's static first-in state so that isFirstIn starts the same way in every
        // test.
        RNBridgeModule.resetFirstIn();
        mServer = TestSupport.startServer();
        // The zip holds one entry, assets/index.android.bundle, with a single byte. setUp later
        // waits for the bundle path to exist, so the download and unpack finish before login.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("assets/index.android.bundle"));
            out.write('1');
        }
        mServer.publishSkin(zip.toByteArray());
        if (withNotice()) {
            mServer.publishNotice("维护公告", "今晚维护");
        }
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK.getInstance().setLogoutCallBack(result(new ArrayList<>()));
        UnionSDK.getInstance().init(mGame, result(new ArrayList<>()));
        // Login must see both the bundle and, when requested, the notice, so the wait covers both.
        TestSupport.waitFor(() -> new File(BundleManager.getBundlePath(mGame)).exists()
                && (!withNotice() || new PushManager().getNoticeInfo() != null));
        UnionSDK.getInstance().login(mGame, result(mGameGot));
        // Must follow login, because open waits for the activity that login starts.
        mHost = open();
        // If no module is named SDKBridgeModule, mModule stays null and tests fail at their first
        // call.
        for (NativeModule m : ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getNativeModules()) {
            if (m.getName().equals("SDKBridgeModule")) {
                mModule = (RNBridgeModule) m;
            }
        }
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clears the property so the next test's setup does not inherit it.
        System.clearProperty("velvonex.server");
    }

    /** The host activity the game's login started. */
    ReactHostActivity open() throws InterruptedException {
        // Takes the activity start queued on the game and builds the host from that intent. The
        // controller is kept so tests can push configuration changes.
        TestSupport.waitFor(() -> shadowOf(mGame).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        mHostControl = Robolectric.buildActivity(ReactHostActivity.class, intent).setup();
        return mHostControl.get();
    }

    /** Calls the module as the JS does and waits for its callback's arguments. */
    static Object[] js(Consumer<com.facebook.react.bridge.Callback> call) throws InterruptedException {
        // Only the first callback's arguments are returned; any later calls to the callback are
        // collected but ignored.
        List<Object[]> got = new ArrayList<>();
        call.accept(got::add);
        TestSupport.waitFor(() -> got.size() > 0);
        return got.get(0);
    }

    static WritableNativeMap map(String... keyValues) {
        WritableNativeMap map = new WritableNativeMap();
        // Reads the arguments as key, value pairs: map("a", "1", "b", "2") puts a=1 and b=2. An
        // odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.putString(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static void register(String account, String password) throws InterruptedException {
        List<Object> got = new ArrayList<>();
        // Blocks until the success or failure is recorded. The outcome is not checked here, so a
        // failed registration shows only in later login assertions.
        NewAccountManager.register(account, password, "1", "0", result(got));
        TestSupport.waitFor(() -> !got.isEmpty());
    }

    static <T> UnionCallBack<T> result(List<Object> got) {
        return new UnionCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                // A LoginResponse is reduced to its account name so tests can compare plain
                // strings; any other result is added as it is.
                got.add(result instanceof LoginResponse ? ((LoginResponse) result).getUnionUserAccount() : result);
            }

            @Override
            public void onFailure(String msg) {
                got.add("failure:" + msg);
            }
        };
    }
}

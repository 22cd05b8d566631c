package com.velvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.action.LogicAction;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.stub.server.SdkServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: a fresh SDK state per test, the server stand-in and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Robolectric keeps static state between tests of one run: the SDK's singletons start anew. */
    public static void resetSdk() throws Exception {
        // Each of these classes must keep its singleton in a static field named sInstance.
        // Otherwise getDeclaredField throws NoSuchFieldException.
        Class<?>[] singletons = {UnionSDK.class, UserDao.class, AnalysisEventDao.class, LoginManager.class,
                VariableStatusCache.class, DeviceInfo.class, ObserverManager.class};
        for (Class<?> c : singletons) {
            set(c, "sInstance", null);
        }
        set(LogicAction.class, "sEventObserver", null);
        set(PushManager.class, "sNoticeInfo", null);
        // These statics are visible from here, so they are set directly; the private ones above go
        // through reflection.
        PushManager.sNoticeShowed = false;
        UnionSDK.sLogoutInnerCallback = null;
        UnionSDK.sLoginInnerCallback = null;
        UnionSDK.sPayInnerCallback = null;
        UnionSDK.sExitInnerCallback = null;
    }

    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // Reaches private fields too. Passing null as the target works only because these are
        // static fields.
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the server stand-in on a free port and points the SDK at it. */
    public static SdkServer startServer() throws Exception {
        SdkServer server = new SdkServer(SdkServer.DEFAULT_APP_KEY);
        // Port 0 lets the system choose a free port, and baseUrl reports the one it chose.
        server.start(0);
        com.velvonex.stub.server.AccountService.register(server);
        // Tests clear this property in tearDown so the next test points at its own server.
        System.setProperty("velvonex.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Drains the work posted to the main looper first, so answers posted back from network
            // threads get to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeps briefly between checks so the network threads can make progress.
            Thread.sleep(20);
        }
    }
}

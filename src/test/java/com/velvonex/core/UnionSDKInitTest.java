/*
 * Robolectric test that initialises the SDK against the test server started in setUp and checks
 * the init callback and the progress dialog; tearDown stops the server and clears the server
 * property. Its callback helper is shared with UnionSDKTest.
 */
package com.velvonex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.velvonex.TestSupport;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.stub.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionSDKInitTest {
    private SdkServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("velvonex.server");
    }

    @Test
    public void initReportsSuccessAndClosesTheDialogAfterTheSkinCheck() throws Exception {
        // Robolectric must create MainApplication as the application for this test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // Setting the logout callback before init makes init report success first; UnionSDKTest
        // shows a failure when this is skipped.
        UnionSDK.getInstance().setLogoutCallBack(callback(results, "logout"));
        UnionSDK.getInstance().init(game, callback(results, "init"));

        // Success is reported synchronously, before the main looper runs; the dialog closes only
        // after the skin check.
        assertEquals("init:success", results.get(0));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    static UnionCallBack<Object> callback(List<String> results, String name) {
        // Records "name:success" or "name:failure:msg" in call order, so tests assert that order
        // by index.
        return new UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                results.add(name + ":success");
            }

            @Override
            public void onFailure(String msg) {
                results.add(name + ":failure:" + msg);
            }
        };
    }
}

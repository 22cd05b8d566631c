/*
 * Runs the bridge with a notice published before init, so the host opens on the notice page. The
 * tests cover reading and closing the notice, which finishes the host and starts a new one with no
 * page extra. They also check that a login result waits until loginSuccess before it reaches the
 * game. Last come the module's smaller calls: event recording, the info alert, the screenshot
 * observer, a toast that also emits an event, and finishing.
 */
package com.velvonex.core.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.velvonex.TestSupport;
import com.velvonex.core.db.AnalysisEventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Starts on the notice page: a notice is published before init. */
@RunWith(RobolectricTestRunner.class)
public class RNBridgeNoticeTest extends RNBridgeHost {

    @Override
    boolean withNotice() {
        return true;
    }

    @Test
    public void noticeInfoThenCloseGoesOnToLogin() throws Exception {
        // The host was started with the page extra "notice" because a notice was waiting.
        assertEquals("notice", mHost.getIntent().getStringExtra("page"));
        String notice = (String) js(cb -> mModule.getNoticeInfo(cb))[0];
        assertTrue(notice.contains("维护公告"));
        // Closing finishes this host, and open() takes the next activity the game starts, which
        // has no page extra.
        mModule.closeNoticeInfo();
        assertTrue(mHost.isFinishing());
        assertNull(open().getIntent().getStringExtra("page"));
    }

    @Test
    public void loginSuccessHandsTheStoredResponseToTheGame() throws Exception {
        register("vxuser03", "secret3");
        js(cb -> mModule.localAction("login", map("account", "vxuser03", "password", "secret3"), cb));
        // The JS gets its answer from localAction, but the game gets nothing until loginSuccess is
        // called.
        assertTrue(mGameGot.isEmpty());
        mModule.loginSuccess();
        TestSupport.waitFor(() -> !mGameGot.isEmpty());
        assertEquals("vxuser03", mGameGot.get(0));
    }

    @Test
    public void eventAlertScreenPageShowAndFinish() throws Exception {
        mModule.sendEvent("sdk_rn_test_event");
        // sendEvent stores the event name in the analysis event table.
        assertTrue(AnalysisEventDao.getInstance(mHost).findAll().contains("sdk_rn_test_event"));

        mModule.showInfoAlert();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("AppId = 100001\n"));

        // screenPage(true) registers one observer on external images and screenPage(false) removes
        // it, counted by observers().
        mModule.screenPage(true);
        TestSupport.waitFor(() -> true);
        assertEquals(1, observers());
        mModule.screenPage(false);
        TestSupport.waitFor(() -> true);
        assertEquals(0, observers());

        // show with this message and 0 toasts it and also emits bind_tel_result with the message
        // "suc", the first emitted event.
        mModule.show("绑定成功", 0);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        List<ReactContext.EmittedEvent> emitted = ((ReactApplication) mHost.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getEmittedEvents();
        assertEquals("bind_tel_result", emitted.get(0).name);
        assertEquals("suc", ((WritableMap) emitted.get(0).data).getString("message"));

        mModule.finishActivity();
        assertTrue(mHost.isFinishing());
    }

    private int observers() {
        return shadowOf(mHost.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size();
    }
}

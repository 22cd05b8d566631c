/*
 * Tests the floating user-center button through the UnionSDK lifecycle calls, after the game has
 * logged in. The button shows on resume, hides on pause and after logout, and is detached on
 * destroy. Its tab list comes from the server's getFloatingTabInfo route and is fetched again on a
 * loop whose interval resetLoop changes. The last test calls UserCenterAdapter directly, giving it
 * a result with an unrelated request code and then one with the logout code.
 */
package com.velvonex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velvonex.TestSupport;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.adapter.UserCenterAdapter;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.stub.server.SdkServer;
import com.velvonex.usercenter.api.CallbackManagerImpl;
import com.velvonex.usercenter.bean.TabBean;
import com.velvonex.usercenter.ui.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest extends UcFlow {
    /**
     * LOGOUT is both the request code the user center is started with and the only one the adapter
     * passes to the logout callback.
     */
    private static final int LOGOUT = CallbackManagerImpl.RequestCodeOffset.Logout.toRequestCode();

    @Test
    public void buttonShowsOnResumeAfterLoginHidesOnPauseAndGoesOnDestroy() throws Exception {
        loggedInGame();
        View button = shownButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        // The first tab update holds three tabs, and the first points at /uc/account.html on the
        // server's base URL.
        List<TabBean> tabs = (List<TabBean>) updates().get(0).getSerializableExtra("tab_list");
        assertEquals(3, tabs.size());
        assertEquals(mServer.baseUrl() + "/uc/account.html", tabs.get(0).getUrl());

        UnionSDK.getInstance().onPause(mGame);
        assertEquals(View.GONE, button.getVisibility());
        UnionSDK.getInstance().onDestroy(mGame);
        // onDestroy detaches the button from its parent view.
        assertNull(button.getParent());
    }

    @Test
    public void tapOpensUserCenterWithTokenTabsAndTargetTab() throws Exception {
        // With a notice published before login, the tap opens the user center on its news tab.
        mServer.publishNotice("title", "text");
        loggedInGame();
        Intent intent = tap();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("player1", ((UnionUserInfo) intent.getSerializableExtra("token")).getUnion_user_account());
        assertEquals(3, ((List<?>) intent.getSerializableExtra("tab_list")).size());
        assertEquals("usercenter_button_news", intent.getStringExtra("target_tab"));
        // The user center is started for a result under LOGOUT so that its result can reach the
        // logout callback.
        assertEquals(LOGOUT, shadowOf(mGame).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void tabsAreFetchedAgainEveryLoopIntervalInMilliseconds() throws Exception {
        loggedInGame();
        shownButton();
        // Three minutes of looper time bring a second tab fetch. resetLoop(30000) then sets the
        // interval in milliseconds, so thirty seconds bring a third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        TestSupport.waitFor(() -> updates().size() == 2);
        UnionSDK.getInstance().resetLoop(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> updates().size() == 3);
    }

    @Test
    public void tapBeforeTheTabsCameToastsAndAsksAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // The route refuses every request, so the button never receives any tabs.
        mServer.route("/v1/userCenter/getFloatingTabInfo", form -> {
            asked.incrementAndGet();
            throw new SdkServer.Refusal("维护中");
        });
        loggedInGame();
        UnionSDK.getInstance().onResume(mGame);
        TestSupport.waitFor(() -> asked.get() == 1);
        // A tap with no tabs yet shows a loading toast, starts nothing, and triggers another fetch
        // of the tabs.
        button().performClick();
        assertEquals("用户中心加载中，请稍后再试～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mGame).getNextStartedActivity());
        TestSupport.waitFor(() -> asked.get() == 2);
    }

    @Test
    public void logoutHidesTheButtonAndResumeNoLongerShowsIt() throws Exception {
        loggedInGame();
        View button = shownButton();
        UnionSDK.getInstance().logout(mGame);
        // Once logged out, onResume no longer shows the button.
        UnionSDK.getInstance().onResume(mGame);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void registeredLogoutCallbackGetsOnlyTheLogoutRequestCodesResult() {
        UserCenterAdapter adapter = new UserCenterAdapter(Robolectric.buildActivity(Activity.class).get());
        adapter.registerLogoutCallback(callback("uc"));
        // A result under another request code does not reach the logout callback. Only the result
        // under LOGOUT does.
        adapter.onActivityResult(0x1001, Activity.RESULT_OK, null);
        assertFalse(mCalls.contains("uc:success"));
        adapter.onActivityResult(LOGOUT, Activity.RESULT_OK, null);
        assertTrue(mCalls.contains("uc:success"));
    }
}

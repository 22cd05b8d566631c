/*
 * Exercises the JavaScript bridge that the user centre registers on its WebView under the name
 * UnionSDK, fetched in open() from a freshly opened user centre. Every call goes through js, which
 * runs it on a new thread, waits for its result and then idles the main looper. That way any UI
 * work the bridge posts, such as finishing, toasts or view changes, has happened before the
 * asserts. The checks cover the info JSON handed to pages, event upload, tab point storage, the
 * logout paths that reach the game's callback from UcFlow, and the clipboard, browser and pay
 * hand-offs.
 */
package com.velvonex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.usercenter.ui.UserCenterActivity;
import com.velvonex.usercenter.ui.UserCenterJsInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/** Calls the JS interface as a page does: on the web view's JS thread, not the main one. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJsInterfaceTest extends UcFlow {
    private UserCenterActivity mUc;
    private UserCenterJsInterface mJs;

    @Before
    public void open() throws Exception {
        mUc = openUserCenter();
        mJs = (UserCenterJsInterface) shadowOf((WebView) mUc.findViewById(R.id.dalan_uc_web_view)).getJavascriptInterface("UnionSDK");
    }

    /**
     * FutureTask.get blocks until the thread ends and rethrows a failure inside the call as
     * ExecutionException, so a bridge exception fails the test.
     */
    private <T> T js(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        T result = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private void js(Runnable call) throws Exception {
        // Executors.callable wraps the Runnable to return null, so void calls take the same
        // thread-and-idle path.
        js(Executors.callable(call));
    }

    @Test
    public void infoCallsGiveDeviceGameAndUserJson() throws Exception {
        // The role data is uploaded through the SDK first, so getGameInfo has a role_id to report.
        UnionSDK.getInstance().uploadUserData(mGame, new JSONObject("{\"roleID\":\"r7\",\"action\":1}"));
        assertTrue(new JSONObject(js(mJs::getDeviceInfo)).has("device_info"));
        assertEquals("r7", new JSONObject(js(mJs::getGameInfo)).getString("role_id"));
        JSONObject user = new JSONObject(js(mJs::getUserInfo));
        assertEquals("player1", user.getString("union_user_account"));
        assertEquals("100001", user.getString("union_app_id"));
        assertEquals("demo_channel", user.getString("union_channel"));
    }

    @Test
    public void uploadDataRecordsTheEvent() throws Exception {
        js(() -> mJs.uploadData("uc_bind_phone"));
        assertTrue(AnalysisEventDao.getInstance(mUc).findAll().contains("uc_bind_phone"));
    }

    @Test
    public void hideTabPointStoresTheCountReadAndHidesThePoint() throws Exception {
        js(() -> mJs.hideTabPoint("uc_news"));
        // One notice was published in openUserCenter, and the stored value under the tab key is
        // that count of 1.
        assertEquals(1, PreferenceUtil.getInt(mUc, "uc_news"));
        View news = ((ViewGroup) mUc.findViewById(R.id.dalan_uc_lv_left_bar)).getChildAt(1);
        assertEquals(View.GONE, news.findViewById(R.id.dalan_uc_item_iv_ren_point).getVisibility());
    }

    @Test
    public void logoutClosesCallsTheGameAndToasts() throws Exception {
        // The logout reaches the game through the callback registered with setLogoutCallBack in
        // loggedInGame, which mCalls records.
        js(() -> mJs.logout("已退出登录"));
        assertTrue(mUc.isFinishing());
        assertTrue(mCalls.contains("logout:success"));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backToLoginAlsoAsksForTheLoginTab() throws Exception {
        js(() -> mJs.backToLogin("请重新登录"));
        assertTrue(mUc.isFinishing());
        assertTrue(mCalls.contains("logout:success"));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        // Beyond what the logout test checks, backToLogin also sets the is_show_login_tab
        // preference to true.
        assertTrue(PreferenceUtil.getBoolean(mUc, "is_show_login_tab"));
    }

    @Test
    public void copyTextAndJumpToBrowser() throws Exception {
        js(() -> mJs.copyText("ABC123"));
        ClipboardManager cm = (ClipboardManager) mUc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        js(() -> mJs.jumpToBrowser("https://example.com/help"));
        Intent intent = shadowOf(mUc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
    }

    @Test
    public void invokePayTypeByUcPaysByThatType() throws Exception {
        String url = mServer.baseUrl() + "/h5pay?order_sn=S1";
        // With this type and an order JSON whose h5_pay_info.url points at the test server, the
        // pay flow ends by starting an activity for that URL.
        js(() -> mJs.invokePayTypeByUc(33, "{\"union_order_sn\":\"S1\",\"h5_pay_info\":{\"url\":\"" + url + "\"}}"));
        assertEquals(url, shadowOf(mUc).getNextStartedActivity().getDataString());
    }
}

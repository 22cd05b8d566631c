/*
 * Checks UserCenterActivity as opened from the game's floating button with one notice published:
 * the left bar, the selected tab and its page, back handling, load errors, link handling, the
 * 30-second tab refresh and the file chooser. Each test gets a new user centre from open(). The
 * helpers read bar items by position, so tabs 0, 1 and 2 are the three bar items, and 1 is the
 * news tab. Clicks and timed work only take effect once the main looper is idled, which click and
 * the tests do explicitly.
 */
package com.velvonex.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.velvonex.TestSupport;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.darkhorse_res.R;
import com.velvonex.usercenter.ui.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest extends UcFlow {
    private UserCenterActivity mUc;
    private ListView mBar;

    @Before
    public void open() throws Exception {
        mUc = openUserCenter();
        mBar = mUc.findViewById(R.id.dalan_uc_lv_left_bar);
    }

    private int redPoint(int tab) {
        return mBar.getChildAt(tab).findViewById(R.id.dalan_uc_item_iv_ren_point).getVisibility();
    }

    private WebView shownWebView() {
        ViewGroup pages = mUc.findViewById(R.id.dalan_uc_flyt);
        // The first page in dalan_uc_flyt counts as shown if it is visible, otherwise the last
        // child is taken. After click(2) the news page is hidden, so the service page is returned;
        // after click(1) the first page is back.
        int i = pages.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : pages.getChildCount() - 1;
        return pages.getChildAt(i).findViewById(R.id.dalan_uc_web_view);
    }

    private void click(int tab) {
        // Passes the item view, with position and id both equal to tab, as a tap does; the idle
        // runs any work the click posts.
        mBar.performItemClick(mBar.getChildAt(tab), tab, tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barListsTheTabsAndTheTargetTabLoadsItsPage() {
        assertEquals(3, mBar.getChildCount());
        CheckedTextView news = mBar.getChildAt(1).findViewById(R.id.dalan_uc_item_ctv);
        assertEquals("公告", news.getText().toString());
        assertNotNull(news.getCompoundDrawables()[1]);
        assertEquals(View.GONE, redPoint(0));
        assertEquals(View.VISIBLE, redPoint(1));
        assertTrue(mBar.isItemChecked(1));
        assertEquals(mServer.baseUrl() + "/uc/news.html", shadowOf(shownWebView()).getLastLoadedUrl());
    }

    @Test
    public void clickingATabSwitchesToItsPageAndBackFollowsIt() {
        WebView news = shownWebView();
        click(2);
        WebView service = shownWebView();
        assertEquals(mServer.baseUrl() + "/uc/service.html", shadowOf(service).getLastLoadedUrl());
        assertTrue(AnalysisEventDao.getInstance(mUc).findAll().contains("uc_service"));

        click(1);
        // Returning to news gives back the same WebView, so its history survives the switch; back
        // then acts on that page only and keeps the activity open.
        assertSame(news, shownWebView());
        shadowOf(news).setCanGoBack(true);
        mUc.onBackPressed();
        assertEquals(1, shadowOf(news).getGoBackInvocations());
        assertEquals(0, shadowOf(service).getGoBackInvocations());
        assertFalse(mUc.isFinishing());
    }

    @Test
    public void backWithNoHistoryClosesWithResultOk() {
        mUc.onBackPressed();
        assertTrue(mUc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mUc).getResultCode());
    }

    @Test
    public void transparentSideCloses() {
        mUc.findViewById(R.id.dalan_uc_transparent).performClick();
        assertTrue(mUc.isFinishing());
    }

    @Test
    public void failedPageShowsNoNetworkAndReloadLoadsItAgain() {
        WebView web = shownWebView();
        View page = (View) web.getParent();
        String url = mServer.baseUrl() + "/uc/news.html";
        // The proxy marks this request as not for the main frame, so only a sub-resource failed.
        // The second call uses the older callback form with ERROR_HOST_LOOKUP (-2) and the page's
        // own URL, which counts as the page failing.
        shadowOf(web).getWebViewClient().onReceivedError(web, request("https://cdn.example/logo.png", false), null);
        assertEquals(View.VISIBLE, web.getVisibility()); // a failed image leaves the page up
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", url);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.dalan_uc_iv_no_net).getVisibility());
        // Loading another URL first shows that reload loads the page URL again, rather than
        // leaving the last URL as it was.
        web.loadUrl("about:blank");

        page.findViewById(R.id.dalan_uc_btn_reload).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void telLinkWithoutADialerIsKeptFromThePage() {
        // With checkActivities on, starting an Intent that no activity resolves throws, as with no
        // dialer installed; shouldOverrideUrlLoading must still return true so the tel: link is
        // not loaded in the page.
        shadowOf(mUc.getApplication()).checkActivities(true);
        WebView web = shownWebView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("tel:10086", true)));
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A dynamic proxy builds a WebResourceRequest with no WebView behind it: getUrl returns
        // the parsed url, and other calls, such as isForMainFrame, return mainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void tabsFetchedEvery30sWhileOpenRefreshTheBar() throws Exception {
        mUc.hideTabPoint("uc_news");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, redPoint(1));
        mServer.publishNotice("title2", "text2");
        // idleFor moves the main looper's clock on 30 s to fire the periodic tab fetch. The fetch
        // answers asynchronously, so waitFor polls for a second update broadcast (the first came
        // when the button was shown), and the 100 ms idle runs the bar update that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> updates().size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, redPoint(1));
    }

    @Test
    public void fileChooserResultReachesThePage() {
        WebView web = shownWebView();
        List<Uri[]> picked = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, null);
        Uri file = Uri.parse("content://files/1");
        // receiveResult hands the chooser Intent's result back to the activity, which passes the
        // picked URI to the page's callback as a one-element array.
        shadowOf(mUc).receiveResult(shadowOf(mUc).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get(0));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, null);
        // A cancel gives the callback null rather than an empty array, and a second chooser is
        // served after the first one completed.
        shadowOf(mUc).receiveResult(shadowOf(mUc).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(picked.get(1));
    }
}

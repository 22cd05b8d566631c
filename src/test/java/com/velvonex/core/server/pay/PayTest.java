/*
 * Tests payment through UnionSDK.pay against the local server with a logged-in account. The cases
 * are: the order form fields, opening H5 pay URLs, Alipay results through PayTask's settable
 * status, refused and network-failed orders, WeChat cases, order status queries, the
 * anti-addiction check, and paying from the user-centre web view. setUp clears PayManager's static
 * instance, activity and order number and the shared progress dialog, then inits, saves player1
 * and delivers a login response. Every callback writes into mResults as "name:success[:result]" or
 * "name:failure:msg".
 */
package com.velvonex.core.server.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.velvonex.TestSupport;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.stub.server.SdkServer;
import com.velvonex.usercenter.ui.BaseWebView;
import com.velvonex.usercenter.ui.UserCenterJsInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkServer mServer;
    private Activity mGame;
    private final List<String> mResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        // These statics outlive a test, so they are cleared before every setup to keep one test's
        // order out of the next.
        TestSupport.set(PayManager.class, "mInstance", null);
        TestSupport.set(PayManager.class, "mActivity", null);
        PayManager.mOrderSn = null;
        TestSupport.set(UiUtil.class, "sProgressDialog", null);
        mServer = TestSupport.startServer();
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK sdk = UnionSDK.getInstance();
        sdk.setLogoutCallBack(callback("logout"));
        sdk.init(mGame, callback("init"));
        // Waits until no dialog is showing before saving the account and answering login.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        LoginManager.saveAccount(mGame, "player1", "secret1", "token1");
        // Delivers an empty login response as the login answer; payBeforeTheLoginAnswer resets the
        // SDK to run without it.
        sdk.onLoginRsp(mGame, new UnionUserInfo());
        // Drops the init and login answers so each test's indices start at its first pay.
        mResults.clear();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("velvonex.server");
    }

    @Test
    public void orderCarriesThePayFieldsSignedAndItsChannelOpensTheOrder() throws Exception {
        List<Map<String, String>> forms = new ArrayList<>();
        String url = mServer.baseUrl() + "/h5pay?order_sn=UO1";
        // Records every order form and answers with order UO1 and its pay URL.
        mServer.route("/v1/PayNew/order", form -> {
            forms.add(form);
            return order("UO1", url);
        });
        UnionSDK.getInstance().pay(mGame, payInfo(33), callback("pay"));
        // mOrderSn being set shows that the order answer was handled.
        TestSupport.waitFor(() -> PayManager.mOrderSn != null);

        Map<String, String> form = forms.get(0);
        assertTrue(form.containsKey("sign")); // a sign that is sent is checked by the stand-in
        // 600 comes from payInfo's amount, "token" from its access token, and 33 from the pay type
        // passed in.
        assertEquals("600", form.get("product_amount"));
        assertEquals("token", form.get("access_token"));
        assertEquals("33", form.get("pay_type"));
        // For pay type 33 the order's URL opens in a VIEW intent.
        Intent opened = shadowOf(mGame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        assertEquals("UO1", PayManager.mOrderSn);
    }

    @Test
    public void alipayUnpaidFailsToTheGameAndRecordsTheCancelOrFailure() throws Exception {
        UnionSDK.getInstance().pay(mGame, payInfo(0), callback("pay")); // no pay_type: Alipay
        TestSupport.waitFor(() -> !mResults.isEmpty());
        // Without a preset PayTask status the payment fails with a null message and records the
        // cancel event.
        assertEquals("pay:failure:null", mResults.get(0));
        assertTrue(events().contains("sdk_alipay_cancel_client"));

        // Status "4000" also fails with a null message; the recorded event name ends with that
        // status.
        PayTask.setNextResultStatus("4000");
        UnionSDK.getInstance().pay(mGame, payInfo(1), callback("pay"));
        TestSupport.waitFor(() -> mResults.size() == 2);
        assertEquals("pay:failure:null", mResults.get(1));
        assertTrue(events().contains("sdk_alipay_fail_client4000"));
    }

    @Test
    public void payBeforeTheLoginAnswerStillOrdersAndAnswersTheGame() throws Exception {
        // Resets after setUp's login, so pay runs without onLoginRsp and still answers the game
        // with failure:null.
        TestSupport.resetSdk(); // no onLoginRsp yet
        UnionSDK.getInstance().pay(mGame, payInfo(1), callback("pay"));
        TestSupport.waitFor(() -> !mResults.isEmpty());
        assertEquals("pay:failure:null", mResults.get(0));
    }

    @Test
    public void alipayPaidSucceedsToTheGameAndSends504() throws Exception {
        List<Integer> whats = new ArrayList<>();
        // Collects the what value of every message; status "9000" leads to success and 504 among
        // them.
        ObserverManager.getInstance().addObserver(message -> whats.add(message.getWhat()));
        PayTask.setNextResultStatus("9000");
        UnionSDK.getInstance().pay(mGame, payInfo(1), callback("pay"));
        TestSupport.waitFor(() -> !mResults.isEmpty());
        assertEquals("pay:success", mResults.get(0));
        assertTrue(whats.contains(504));
    }

    @Test
    public void refusedOrderIsToastedAndRecordedCutTo60() throws Exception {
        String msg = "该商品已下架，暂时无法购买，请稍后再试或者联系客服处理，给您带来的不便我们深表歉意，谢谢理解";
        mServer.route("/v1/PayNew/order", form -> {
            throw new SdkServer.Refusal(msg);
        });
        UnionSDK.getInstance().pay(mGame, payInfo(1), callback("pay"));
        TestSupport.waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
        // The toast shows the full message, but the event is "sdk_order_fail_client_" plus the
        // message cut to 60 characters. The prefix has 22 characters, so 38 of the message remain.
        assertTrue(events().contains(("sdk_order_fail_client_" + msg).substring(0, 60)));
        // A refused order sets no order number.
        assertNull(PayManager.mOrderSn);

        mServer.stop(); // a network failure is toasted but not recorded
        UnionSDK.getInstance().pay(mGame, payInfo(1), callback("pay"));
        TestSupport.waitFor(() -> "网络错误～".equals(ShadowToast.getTextOfLatestToast()));
        // The network error is toasted, but no event is recorded with its text.
        assertFalse(events().contains("sdk_order_fail_client_网络错误～"));
    }

    @Test
    public void wechatH5WithoutUrlRecordsTheEmptyUri() throws Exception {
        // An empty URL for pay type 33 records an event and starts no activity.
        mServer.route("/v1/PayNew/order", form -> order("UO2", ""));
        UnionSDK.getInstance().pay(mGame, payInfo(33), callback("pay"));
        TestSupport.waitFor(() -> events().contains("sdk_wechat_uri_empty_client"));
        assertNull(shadowOf(mGame).getNextStartedActivity());
    }

    @Test
    public void wechatAppPayWithoutWechatAsksToInstallAndFailsToTheGame() throws Exception {
        // Pay type 6 without WeChat installed fails to the game and toasts the same message.
        UnionSDK.getInstance().pay(mGame, payInfo(6), callback("pay"));
        TestSupport.waitFor(() -> !mResults.isEmpty());
        assertEquals("pay:failure:请先安装微信", mResults.get(0));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderStatusIsUnpaidUntilTheServerMarksItPaid() throws Exception {
        UnionSDK.getInstance().pay(mGame, payInfo(1), callback("pay"));
        TestSupport.waitFor(() -> !mResults.isEmpty());
        // The first pay set the order number; the query answers false until markPaid marks that
        // order, then true.
        PayManager.getInstance().queryOrderPayStatus(mGame, callback("query"));
        TestSupport.waitFor(() -> mResults.size() == 2);
        assertEquals("query:success:false", mResults.get(1));

        mServer.markPaid(PayManager.mOrderSn);
        PayManager.getInstance().queryOrderPayStatus(mGame, callback("query"));
        TestSupport.waitFor(() -> mResults.size() == 3);
        assertEquals("query:success:true", mResults.get(2));
    }

    @Test
    public void antiAddictionAsksTheServerForTheLoggedInAccount() throws Exception {
        UnionSDK.getInstance().pay(mGame, payInfo(1), callback("pay"));
        TestSupport.waitFor(() -> !mResults.isEmpty());
        List<Object> answers = new ArrayList<>();
        // Returns true at once; the server's answer comes later through the callback as a
        // JSONObject with can_pay 1.
        assertTrue(PayManager.getInstance().isAntiAddiction(new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                answers.add(result);
            }

            @Override
            public void onFailure(String msg) {
                answers.add(msg);
            }
        }));
        TestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals(1, ((JSONObject) answers.get(0)).getInt("can_pay"));
    }

    @Test
    public void userCentrePayByTypeOpensTheChannel() throws Exception {
        BaseWebView webView = new BaseWebView(mGame);
        // The web view registers the JS interface under INTERFACE_NAME. invokePayTypeByUc with
        // type 33 and an order JSON opens the order's URL and sets the order number, without a
        // server call.
        UserCenterJsInterface js = (UserCenterJsInterface) shadowOf(webView)
                .getJavascriptInterface(UserCenterJsInterface.INTERFACE_NAME);
        js.invokePayTypeByUc(33, "{\"union_order_sn\":\"UO3\",\"h5_pay_info\":{\"url\":\"https://h5.example/p\"}}");
        assertEquals("https://h5.example/p", shadowOf(mGame).getNextStartedActivity().getDataString());
        assertEquals("UO3", PayManager.mOrderSn);
    }

    private List<String> events() {
        return AnalysisEventDao.getInstance(mGame).findAll();
    }

    /**
     * Builds the order answer's shape: union_order_sn plus h5_pay_info.url.
     */
    private static Map<String, Object> order(String orderSn, String url) {
        Map<String, Object> h5 = new HashMap<>();
        h5.put("url", url);
        Map<String, Object> order = new HashMap<>();
        order.put("union_order_sn", orderSn);
        order.put("h5_pay_info", h5);
        return order;
    }

    /**
     * Amount and total are both 600; only the pay type varies between tests.
     */
    private static PayInfo payInfo(int payType) {
        PayInfo info = new PayInfo();
        info.setAccess_token("token");
        info.setOutTradeNo("game-order-1");
        info.setProduct_amount(600);
        info.setTotal_charge(600);
        info.setProduct_name("60 gems");
        info.setPay_type(payType);
        return info;
    }

    private UnionCallBack<Object> callback(String name) {
        return new UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A null result gives just "name:success", as in "pay:success"; anything else is
                // appended, as in "query:success:false".
                mResults.add(name + ":success" + (result == null ? "" : ":" + result));
            }

            @Override
            public void onFailure(String msg) {
                mResults.add(name + ":failure:" + msg);
            }
        };
    }
}

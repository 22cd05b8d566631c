/*
 * Base class for the screen tests. Before each test it resets the SDK, starts a local SdkServer
 * and builds a plain Activity that the SDK takes as the game. After each test it stops the server
 * and clears the velvonex.server property. The helpers turn the SDK's asynchronous callbacks into
 * values that tests can wait for: callback writes success as the result and failure as "failure:"
 * plus the message, call blocks until one arrives, and waitForLogin reads mResult.
 */
package com.velvonex.darkhorse_ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velvonex.TestSupport;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.stub.server.AccountService;
import com.velvonex.stub.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** The game's side of the screen tests: the server stand-in, the login callback, views by id. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected SdkServer mServer;
    /**
     * mGame is the activity passed to every UnionSDK and NewAccountManager call, and its started
     * activities are what gameLogin follows.
     */
    protected Activity mGame;
    /** The game's login result: a LoginResponse or "failure:msg". */
    protected Object mResult;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        mServer = TestSupport.startServer();
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clearing the property keeps it from carrying into the next test.
        System.clearProperty("velvonex.server");
    }

    /** The game calls init and login; the screen login opens is started. */
    protected Activity gameLogin() throws Exception {
        // The logout and init callbacks discard what they get. Only the login callback writes
        // mResult.
        UnionSDK.getInstance().setLogoutCallBack(callback(r -> { }));
        UnionSDK.getInstance().init(mGame, callback(r -> { }));
        UnionSDK.getInstance().login(mGame, callback(r -> mResult = r));
        // The login screen is started asynchronously, so the test polls until a start is queued
        // before taking it.
        TestSupport.waitFor(() -> shadowOf(mGame).peekNextStartedActivity() != null);
        return next(mGame);
    }

    @SuppressWarnings("unchecked")
    protected static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the start it returns, so each call to next takes one
        // start. The screen is then built with that same intent and taken through setup, so it
        // sees the extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<?> c = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) c, intent).setup().get();
    }

    private static <T> UnionCallBack<T> callback(Consumer<Object> sink) {
        return new UnionCallBack<T>() {
            public void onSuccess(T result) {
                // A null success is stored as an empty string so that waits on a non-null value
                // still end.
                sink.accept(result == null ? "" : result);
            }

            public void onFailure(String msg) {
                sink.accept("failure:" + msg);
            }
        };
    }

    @SuppressWarnings("rawtypes")
    protected static Object call(Consumer<UnionCallBack> request) throws InterruptedException {
        Object[] answer = new Object[1];
        request.accept(callback(r -> answer[0] = r));
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so its effects are visible when
        // click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is checked, so a toast already showing the same text satisfies the
        // wait at once.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String waitForLogin() throws InterruptedException {
        TestSupport.waitFor(() -> mResult != null);
        // Success gives the union account name, and failure gives the whole "failure:msg" string.
        return mResult instanceof LoginResponse ? ((LoginResponse) mResult).getUnionUserAccount() : "" + mResult;
    }

    protected String current() {
        // The current account is kept in UserDao as the password stored under the key "cur".
        return UserDao.getInstance(mGame).findPassword("cur");
    }

    protected LoginResponse login(String account, String password) throws InterruptedException {
        UserInfo u = new UserInfo();
        u.setUserAccount(account);
        u.setPassword(password);
        // Auto-login is turned off so the request uses the given password.
        u.setIsAuto(UserInfo.FALSE);
        Object r = call(cb -> NewAccountManager.login(mGame, u, 1, cb));
        // A failure comes back as a string, which is reported as null.
        return r instanceof LoginResponse ? (LoginResponse) r : null;
    }

    /** An account registered by phone and code (named by its phone). */
    protected static LoginResponse phoneAccount(String phone) throws InterruptedException {
        // A loginOrRegister code is requested first, and the code AccountService recorded for the
        // phone is then used to register or log in.
        call(cb -> NewAccountManager.requestVerifyCode(phone, "loginOrRegister", cb));
        return (LoginResponse) call(cb -> NewAccountManager.registerOrLoginByTelAndVerifyCode(phone,
                AccountService.lastCode(phone), UserInfo.TRUE, cb));
    }
}

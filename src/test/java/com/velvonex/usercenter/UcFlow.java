/*
 * Gives user-centre tests a logged-in game and a way to open the user centre from it. Each test
 * starts from a reset SDK and a fresh local test server. A plain Activity plays the game, and
 * every callback it hands the SDK appends "name:success" or "name:failure" to mCalls.
 * openUserCenter runs the steps in the order they depend on: a notice is published, the game logs
 * in, onResume and a tab update broadcast bring the floating button, and the Intent its click
 * starts is used to build UserCenterActivity.
 */
package com.velvonex.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velvonex.TestSupport;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.stub.server.SdkServer;
import com.velvonex.usercenter.ui.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The game's part: init, a login as the login screens report it, onLoginRsp. */
abstract class UcFlow {
    SdkServer mServer;
    final List<String> mCalls = new ArrayList<>();
    Activity mGame;

    @Before
    public void startServer() throws Exception {
        TestSupport.resetSdk();
        mServer = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Clears the velvonex.server property so it does not carry into the next test.
        System.clearProperty("velvonex.server");
    }

    void loggedInGame() throws Exception {
        // setup() takes the Activity through to resumed; mGame is kept for button, updates and
        // tap.
        Activity game = mGame = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK sdk = UnionSDK.getInstance();
        sdk.setLogoutCallBack(callback("logout"));
        sdk.init(game, callback("init"));
        LoginManager.saveAccount(game, "player1", "pw123456", "tok");
        sdk.login(game, callback("login"));
        // Polls until login has started an Activity (the login screen); only after that is the
        // screen's success report played through sLoginInnerCallback.
        TestSupport.waitFor(() -> shadowOf(game).getNextStartedActivity() != null);
        UnionSDK.sLoginInnerCallback.onSuccess(null);
        sdk.onLoginRsp(game, new UnionUserInfo());
    }

    /** The floating button that onResume shows, once the first tabs have come. */
    View shownButton() throws Exception {
        UnionSDK.getInstance().onResume(mGame);
        TestSupport.waitFor(() -> updates().size() > 0);
        return button();
    }

    View button() {
        // The button is read as the last child of the decor view, which holds only while nothing
        // is added to the decor view after it.
        ViewGroup decor = (ViewGroup) mGame.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    /** The tab update broadcasts sent so far. */
    List<Intent> updates() {
        String action = UnionCode.IntentParam.getUserCenterUpdate(mGame);
        return shadowOf(mGame.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    Intent tap() throws Exception {
        shownButton().performClick();
        // getNextStartedActivity also removes the Intent from Robolectric's queue, so a second
        // call would not return it again.
        return shadowOf(mGame).getNextStartedActivity();
    }

    /** With a notice published (the news tab has a point): the user centre the button opens. */
    UserCenterActivity openUserCenter() throws Exception {
        mServer.publishNotice("title", "text");
        loggedInGame();
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, tap()).setup().get();
        // Runs what setup posted to the main looper so the bar and the pages exist before tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return uc;
    }

    <T> UnionCallBack<T> callback(String name) {
        return new UnionCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                mCalls.add(name + ":success");
            }

            @Override
            public void onFailure(String msg) {
                mCalls.add(name + ":failure");
            }
        };
    }
}

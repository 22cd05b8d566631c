/*
 * Drives the login screens end to end under Robolectric against the SdkServer that ScreenTestBase
 * starts. Each test first registers or saves accounts through NewAccountManager and LoginManager,
 * then opens the flow with gameLogin. It types into views and clicks them by id, and follows each
 * started screen with next. Outcomes are read from toasts, from the value the game's login
 * callback stores in mResult, and from the "cur" entry that current() reads from UserDao. A screen
 * started for a result does not return it on its own here, so one test hands the binding screen's
 * result to the login screen with receiveResult.
 */
package com.velvonex.darkhorse_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velvonex.TestSupport;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.AutoActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.SmsLoginActivity;
import com.velvonex.stub.server.AccountService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class LoginScreensTest extends ScreenTestBase {

    @Test
    public void accountLoginBindsAPhoneShowsSuccessAndReachesTheGame() throws Exception {
        // call blocks until the registration callback fires, so the account exists on the server
        // before the login screen submits it.
        call(cb -> NewAccountManager.register("alice", "secret12", UserInfo.TRUE, UserInfo.TRUE, cb));
        Activity login = gameLogin();
        assertTrue(login instanceof LoginActivity);
        // With no saved account, the plain login screen opens with an empty account field and the
        // quick-register link visible.
        assertEquals("", text(login, R.id.darkhorse_et_account));
        assertEquals(View.VISIBLE, login.findViewById(R.id.darkhorse_tv_quick_register).getVisibility());
        type(login, R.id.darkhorse_et_account, "alice");
        type(login, R.id.darkhorse_et_password, "secret12");
        click(login, R.id.darkhorse_chk_agreement);
        click(login, R.id.darkhorse_btn_enter_game);
        // The game gets no result yet: login first starts the phone-binding screen, though the
        // account is already stored as current.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("alice", current());

        Activity bind = next(login); // the server asks for a phone first
        type(bind, R.id.darkhorse_et_phone, "13800000001");
        click(bind, R.id.darkhorse_btn_send_code);
        waitForToast("验证码已发送");
        // A wrong code keeps the binding screen open with an error toast. The right code is then
        // read from AccountService, which keeps the last code sent to each phone.
        type(bind, R.id.darkhorse_et_code, "000000");
        click(bind, R.id.darkhorse_btn_confirm);
        waitForToast("验证码错误");
        type(bind, R.id.darkhorse_et_code, AccountService.lastCode("13800000001"));
        click(bind, R.id.darkhorse_btn_confirm);
        TestSupport.waitFor(bind::isFinishing);
        // mResult stays null until the binding screen's result reaches the login screen.
        // receiveResult passes it by hand with the binding screen's result code and intent.
        assertNull(mResult);
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("alice", waitForLogin());
        // Once a phone is bound, the response's display name is that phone and not the account
        // name.
        assertEquals("13800000001", ((LoginResponse) mResult).getUserShowName());

        Activity success = next(login);
        assertEquals("13800000001，欢迎回来", text(success, R.id.darkhorse_tv_login_suc_name));
        // The success banner finishes itself after a delay, and two seconds of main-looper time
        // are enough to reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(success.isFinishing());
    }

    @Test
    public void loginRefusesMistakesShowsDebugInfoAndTheAgreement() throws Exception {
        call(cb -> NewAccountManager.register("bob", "secret12", UserInfo.TRUE, UserInfo.TRUE, cb));
        Activity login = gameLogin();
        // This ticks the agreement box, so only the empty account field blocks the first attempt.
        click(login, R.id.darkhorse_chk_agreement);
        click(login, R.id.darkhorse_btn_enter_game);
        waitForToast("请输入账号");
        type(login, R.id.darkhorse_et_account, "bob");
        type(login, R.id.darkhorse_et_password, "wrong");
        // This click unticks the box again, so the attempt stops at the agreement check before any
        // request is sent.
        click(login, R.id.darkhorse_chk_agreement);
        click(login, R.id.darkhorse_btn_enter_game);
        waitForToast("请先勾选用户协议");
        click(login, R.id.darkhorse_chk_agreement);
        click(login, R.id.darkhorse_btn_enter_game);
        waitForToast("账号或密码错误");
        // A refused password leaves the game with no result and leaves no current account stored.
        assertNull(mResult);
        assertEquals("", current());

        // The agreement box is still ticked from the previous step. This account and password pair
        // opens a dialog titled Debug info.
        type(login, R.id.darkhorse_et_account, "######");
        type(login, R.id.darkhorse_et_password, "######");
        click(login, R.id.darkhorse_btn_enter_game);
        assertEquals("Debug info", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        click(login, R.id.darkhorse_tv_agreement);
        ArrayList<View> found = new ArrayList<>();
        // The agreement link starts a screen whose text contains the agreement's closing sentence
        // exactly once.
        next(login).getWindow().getDecorView().findViewsWithText(found, "注册或登录即表示您已阅读并同意本协议", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void savedAccountsFillPickDeleteAndLogInWithTheStoredToken() throws Exception {
        // a phone login keeps the token only
        LoginManager.saveAccount(mGame, "13900000002", "", phoneAccount("13900000002").getAutoLoginToken());
        // Two accounts end up saved: the phone account above and dave, whose password login comes
        // last.
        call(cb -> NewAccountManager.register("dave", "secret34", UserInfo.TRUE, UserInfo.TRUE, cb));
        login("dave", "secret34");
        Activity auto = gameLogin();
        // With a saved account, gameLogin lands on the auto-login screen, and changing account
        // from it opens the password login screen.
        click(auto, R.id.darkhorse_tv_change_account);
        Activity login = next(auto);
        assertEquals("dave", text(login, R.id.darkhorse_et_account));
        // The saved password is shown as six middle dots, not as plain text.
        assertEquals("······", text(login, R.id.darkhorse_et_password));

        ListView list = openList(login);
        // Row 0 is dave: deleting it clears the account field and leaves the phone account as the
        // one stored and current.
        assertEquals(2, list.getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.darkhorse_iv_item_delete).performClick();
        assertEquals("", text(login, R.id.darkhorse_et_account));
        assertEquals(1, UserDao.getInstance(login).findAllByTimeOrder().size());
        assertEquals("13900000002", current());
        // Picking the remaining row fills in its phone. Entering the game then logs in with the
        // token saved for it, since it has no password.
        openList(login).performItemClick(null, 0, 0);
        assertEquals("13900000002", text(login, R.id.darkhorse_et_account));
        click(login, R.id.darkhorse_btn_enter_game);
        assertEquals("13900000002", waitForLogin());
        // passwords and tokens stay in the app's own storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".velvonex").exists());
    }

    /**
     * Clicks the list arrow, which shows a popup, and returns the ListView inside the latest popup
     * window. A second call therefore reads the list as it is after a deletion.
     */
    private static ListView openList(Activity login) {
        click(login, R.id.darkhorse_iv_account_list);
        return shadowOf(login.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.darkhorse_lv_account);
    }

    @Test
    public void smsLoginSendsACodeAndLogsInWithIt() throws Exception {
        Activity login = gameLogin();
        click(login, R.id.darkhorse_tv_phone_login);
        Activity sms = next(login);
        assertTrue(sms instanceof SmsLoginActivity);
        click(sms, R.id.darkhorse_chk_agreement);
        // A seven-digit number is refused as a bad phone before any code is requested.
        type(sms, R.id.darkhorse_et_phone, "1370000");
        click(sms, R.id.darkhorse_btn_enter_game);
        waitForToast("请输入正确的手机号");
        type(sms, R.id.darkhorse_et_phone, "13700000003");
        // A valid phone with an empty code field is refused on the screen itself.
        click(sms, R.id.darkhorse_btn_enter_game);
        waitForToast("请输入验证码");
        click(sms, R.id.darkhorse_btn_send_code);
        waitForToast("验证码已发送");
        type(sms, R.id.darkhorse_et_code, AccountService.lastCode("13700000003"));
        click(sms, R.id.darkhorse_btn_enter_game);
        assertEquals("13700000003", waitForLogin());
        assertEquals("13700000003", current());

        // A separately built SMS login screen links back to the password login screen, so the two
        // screens switch either way.
        Activity again = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        click(again, R.id.darkhorse_tv_phone_login);
        assertTrue(next(again) instanceof LoginActivity);
    }

    @Test
    public void autoLoginShowsTheBannerThenLogsInWithTheSavedToken() throws Exception {
        // The phone account is saved with its token and an empty password, so the auto-login
        // screen has only the token to use.
        LoginManager.saveAccount(mGame, "13600000004", "", phoneAccount("13600000004").getAutoLoginToken());
        Activity auto = gameLogin();
        assertTrue(auto instanceof AutoActivity);
        // The banner is the account, two spaces, then the logging-in message.
        assertEquals("13600000004  努力登录中...", text(auto, R.id.tv_auth_account));
        // Four seconds of looper time let the auto-login send the token. The result then reaches
        // the game callback and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("13600000004", waitForLogin());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void autoLoginClearsThePasswordOnlyWhenTheServerRefusesTheToken() throws Exception {
        call(cb -> NewAccountManager.register("erin", "secret12", UserInfo.TRUE, UserInfo.TRUE, cb));
        // The password is right, but "stale" is not a token the server issued.
        LoginManager.saveAccount(mGame, "erin", "secret12", "stale");
        Activity auto = gameLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // When the server refuses the token, the game gets this failure and the login screen opens
        // with the account filled in but the password empty.
        assertEquals("failure:登录已失效，请重新登录", waitForLogin());
        Activity login = next(auto);
        assertEquals("erin", text(login, R.id.darkhorse_et_account));
        assertEquals("", text(login, R.id.darkhorse_et_password));

        // With the server stopped, the request fails on the network instead. mResult is cleared so
        // that waitForLogin waits for the new result.
        mServer.stop();
        mResult = null;
        auto = Robolectric.buildActivity(AutoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("failure:网络错误～", waitForLogin());
        // A network failure, unlike a refusal, leaves the masked saved password in the login
        // screen.
        assertEquals("······", text(next(auto), R.id.darkhorse_et_password));
    }

    @Test
    public void forgottenPasswordSetsANewOneByPhoneAndCode() throws Exception {
        // The login screen is opened first, before gina logs in below.
        Activity login = gameLogin();
        call(cb -> NewAccountManager.register("gina", "oldpass1", UserInfo.TRUE, UserInfo.TRUE, cb));
        LoginResponse gina = login("gina", "oldpass1");
        // The phone is bound through the API: a code is requested for bindTel, then sent along
        // with the account's auto-login token.
        call(cb -> NewAccountManager.requestVerifyCode("13400000006", "bindTel", cb));
        call(cb -> NewAccountManager.bindTel("gina", "13400000006", AccountService.lastCode("13400000006"),
                gina.getAutoLoginToken(), cb));

        click(login, R.id.darkhorse_tv_forget_pwd);
        Activity forget = next(login);
        type(forget, R.id.darkhorse_et_phone, "13400000006");
        click(forget, R.id.darkhorse_btn_send_code);
        waitForToast("验证码已发送");
        type(forget, R.id.darkhorse_et_code, "000000");
        type(forget, R.id.darkhorse_et_password, "newpass1");
        click(forget, R.id.darkhorse_btn_confirm);
        waitForToast("验证码错误");
        type(forget, R.id.darkhorse_et_code, AccountService.lastCode("13400000006"));
        click(forget, R.id.darkhorse_btn_confirm);
        // The reset screen finishes on success. The new password then logs in, and the old one is
        // refused, which login reports as null.
        TestSupport.waitFor(forget::isFinishing);
        assertEquals("gina", login("gina", "newpass1").getUnionUserAccount());
        assertNull(login("gina", "oldpass1"));
    }
}

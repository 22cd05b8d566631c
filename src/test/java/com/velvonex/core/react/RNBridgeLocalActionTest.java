/*
 * Drives localAction with an action name and a string map, as the JS would, against the local
 * server. The tests cover a random account with fast login, password and saved-entry login, SMS
 * login with the dialog for a phone already taken, binding a phone, password reset, and the QR
 * record. Each answer is a callback array: a status first (1 for success and 0 for failure in
 * these cases), then a message and any data. Verification codes are read back from AccountService
 * after send_msg, and the game's login answers come through mGameGot from the base class.
 */
package com.velvonex.core.react;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvonex.TestSupport;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.react.view.AccountDupDialog;
import com.velvonex.darkhorse_res.R;
import com.velvonex.stub.server.AccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNBridgeLocalActionTest extends RNBridgeHost {
    private static final String TEL = "13800000001";

    /**
     * keyValues are pairs passed to map, e.g. action("login", "account", a, "password", p).
     */
    private Object[] action(String action, String... keyValues) throws InterruptedException {
        return js(cb -> mModule.localAction(action, map(keyValues), cb));
    }

    private String sendCode(String phone) throws InterruptedException {
        // send_msg must answer {1} first; only then is there a code to read back for the phone.
        assertArrayEquals(new Object[]{1}, action("send_msg", "tel_num", phone, "type", "loginOrRegister"));
        return AccountService.lastCode(phone);
    }

    @Test
    public void randomAccountThenFastLoginRegistersLogsInAndSavesAScreenshot() throws Exception {
        Object[] random = action("random_account_pw");
        assertEquals(1, random[0]);
        assertEquals("获取成功", random[1]);
        // The answer carries the account at index 2 and its password at index 3.
        String account = (String) random[2];
        assertArrayEquals(new Object[]{1, "登录成功", account},
                action("fast_login", "account", account, "password", (String) random[3]));
        assertEquals("已将游戏账号信息保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(account, UserDao.getInstance(mHost).findPassword("cur"));
    }

    @Test
    public void loginWithPasswordOrSavedEntryAndAutoLogin() throws Exception {
        register("vxuser01", "secret1");
        assertArrayEquals(new Object[]{0, "账号或密码错误"}, action("login", "account", "vxuser01", "password", "bad"));
        // A failed login also reaches the game's callback, as "failure:" plus the same message.
        assertEquals("failure:账号或密码错误", mGameGot.get(0));
        assertArrayEquals(new Object[]{1, "登录成功", "vxuser01"},
                action("login", "account", "vxuser01", "password", "secret1"));
        // a saved-account entry: the stored password
        assertEquals(1, action("login", "account", "vxuser01", "password", "······")[0]);
        assertEquals(1, action("auto_login")[0]);
        // One failed and three successful logins leave a single item, the failure: these
        // successful logins add nothing to the game's callback.
        assertEquals(1, mGameGot.size());
    }

    @Test
    public void smsLoginRegistersANewPhoneAndAsksBeforeUsingATakenOne() throws Exception {
        // An empty phone number is rejected with status 0 and a message.
        assertArrayEquals(new Object[]{0, "请输入手机号"}, action("send_msg", "tel_num", "", "type", "x"));
        String code = sendCode(TEL);
        assertArrayEquals(new Object[]{1, "登录成功", TEL},
                action("sms_login", "phone", TEL, "code", code));
        // The game's login callback receives the phone number as the account.
        TestSupport.waitFor(() -> !mGameGot.isEmpty());
        assertEquals(TEL, mGameGot.get(0));
        assertEquals(TEL, UserDao.getInstance(mHost).findPassword("cur"));

        // a taken phone: the dialog's back answers -1000, its confirm goes on to log in
        for (int button : new int[]{R.id.darkhorse_tv_back_to_login, R.id.darkhorse_tv_darkhorse}) {
            List<Object[]> got = new ArrayList<>();
            mModule.localAction("sms_login", map("phone", TEL, "code", code), got::add);
            // Waits for a showing AccountDupDialog, so each pass works on the dialog its own
            // request opened.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountDupDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            TestSupport.waitFor(() -> !got.isEmpty());
            // Back answers -1000 and confirm answers 1.
            assertEquals(button == R.id.darkhorse_tv_darkhorse ? 1 : -1000, got.get(0)[0]);
        }
    }

    @Test
    public void askShowBindThenBindTelThenForgetPassword() throws Exception {
        register("vxuser02", "secret2");
        action("login", "account", "vxuser02", "password", "secret2");
        // Answers 1 before a phone is bound and 0 after.
        assertArrayEquals(new Object[]{1}, action("ask_show_bind", "account", "vxuser02"));
        // Code "1" is refused before any code has been sent to this phone.
        assertArrayEquals(new Object[]{0, "验证码错误"},
                action("bind_tel", "tel_num", "13800000002", "account", "vxuser02", "verify_code", "1"));
        String code = sendCode("13800000002");
        assertArrayEquals(new Object[]{1},
                action("bind_tel", "tel_num", "13800000002", "account", "vxuser02", "verify_code", code));
        assertArrayEquals(new Object[]{0}, action("ask_show_bind", "account", "vxuser02"));
        // The game's login answer for vxuser02 is awaited only after binding; this does not check
        // whether it arrived earlier.
        TestSupport.waitFor(() -> !mGameGot.isEmpty());
        assertEquals("vxuser02", mGameGot.get(0));

        // The code from the bind step is accepted again here, and the new password then logs in.
        assertArrayEquals(new Object[]{1}, action("forget_password", "tel_num", "13800000002",
                "union_password", "newpass", "verify_code", code));
        assertEquals(1, action("login", "account", "vxuser02", "password", "newpass")[0]);
    }

    @Test
    public void qrRecordAnswersTheCodeOrStatusZero() throws Exception {
        Object[] qr = action("get_qr_record");
        assertEquals(1, qr[0]);
        assertEquals("二维码获取成功", qr[1]);
        // Only the length of the returned code is checked, not its content.
        assertTrue(((String) qr[2]).length() > 100);
        assertEquals(DeviceInfo.getInstance().getAppName(), qr[3]);
        // With the server stopped, the answer is status 0, an empty code, and the app name as
        // before.
        mServer.stop();
        assertArrayEquals(new Object[]{0, "二维码获取失败", "", DeviceInfo.getInstance().getAppName()},
                action("get_qr_record"));
    }
}

/*
 * Tests the registration screens with the ScreenTestBase helpers. These cover quick start, which
 * gets a random account from the server and saves a screenshot of it, and the one-key and SMS
 * register screens along with switching between them. One test replaces quick start's server route
 * so the reply can be held back across a rotation. It checks that the rebuilt screen sends one
 * account request and keeps one media observer, which destroy removes.
 */
package com.velvonex.darkhorse_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.velvonex.TestSupport;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.AccountScreenActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.activity.SmsRegisterActivity;
import com.velvonex.stub.server.AccountService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class RegisterScreensTest extends ScreenTestBase {

    @Test
    public void quickStartRegistersARandomAccountSavesAScreenshotAndEntersTheGame() throws Exception {
        Activity login = gameLogin();
        click(login, R.id.darkhorse_tv_quick_register);
        Activity screen = next(login);
        // This toast follows the screenshot save. The image is counted in the app's own external
        // pictures directory, which holds exactly one file.
        waitForToast("已将游戏账号信息保存到相册");
        String account = text(screen, R.id.darkhorse_tv_screen_account);
        String password = text(screen, R.id.darkhorse_tv_screen_password);
        // Random accounts returned by the server start with "vx".
        assertTrue(account.startsWith("vx"));
        assertNotNull(((ImageView) screen.findViewById(R.id.darkhorse_img_screen_qr_code)).getDrawable());
        assertEquals(1, screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);

        // The login link opens the login screen with the new account and password already filled
        // in.
        click(screen, R.id.darkhorse_tv_login);
        Activity back = next(screen);
        assertEquals(account, text(back, R.id.darkhorse_et_account));
        assertEquals(password, text(back, R.id.darkhorse_et_password));

        // The quick-start screen still accepts enter-game. It logs in as the random account and
        // makes it current.
        click(screen, R.id.darkhorse_btn_enter_game);
        assertEquals(account, waitForLogin());
        assertEquals(account, current());
    }

    @Test
    public void quickStartTurnedWhileLoadingAsksOnceAndListensOnce() throws Exception {
        gameLogin();
        AtomicInteger asked = new AtomicInteger();
        Semaphore answer = new Semaphore(0);
        // Each request to this route is counted and then blocks on the semaphore until the test
        // releases it, so the reply is held back.
        mServer.route("/v1/OauthNew/randomAccountPw", form -> {
            asked.incrementAndGet();
            answer.acquireUninterruptibly();
            return Map.of("account", "vxturned", "password", "pw123456");
        });
        // setup sends the account request while the screen is being built, and that request is now
        // blocked in the route.
        ActivityController<AccountScreenActivity> screen = Robolectric.buildActivity(AccountScreenActivity.class).setup();
        ContentResolver resolver = screen.get().getContentResolver();
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change rebuilds the activity while the first request is still waiting.
        screen.configurationChange(turned); // the account is still on its way
        // The pause gives any second request from the rebuilt screen time to reach the route and
        // be counted before replies are freed.
        Thread.sleep(300);
        // Two permits are released so that a duplicate request would not stay blocked, and it
        // would show in the count.
        answer.release(2);
        waitForToast("已将游戏账号信息保存到相册");
        assertEquals(1, asked.get());
        // After the rebuild, exactly one observer watches the shared images URI.
        assertEquals(1, shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        // Pausing, stopping and destroying the screen must unregister that observer, leaving none.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void registerScreensKeepWhatWasTypedThenRegisterAndLogIn() throws Exception {
        gameLogin();
        Activity oneKey = Robolectric.buildActivity(OneKeyRegisterActivity.class).setup().get();
        // The one-key screen fetches a random account by itself, so the test waits until the field
        // holds one.
        TestSupport.waitFor(() -> text(oneKey, R.id.darkhorse_et_account).startsWith("vx"));
        String account = text(oneKey, R.id.darkhorse_et_account);
        type(oneKey, R.id.darkhorse_et_password, "typed123");
        // Switching to SMS registration carries the typed password over. Switching back carries
        // the edited password and keeps the same random account.
        click(oneKey, R.id.darkhorse_tv_change_type);
        Activity sms = next(oneKey);
        assertTrue(sms instanceof SmsRegisterActivity);
        assertEquals("typed123", text(sms, R.id.darkhorse_et_password));
        type(sms, R.id.darkhorse_et_password, "typed456");
        click(sms, R.id.darkhorse_tv_change_type);
        Activity again = next(sms);
        assertEquals(account, text(again, R.id.darkhorse_et_account));
        assertEquals("typed456", text(again, R.id.darkhorse_et_password));

        // Registering logs the game in as the random account, and a separate password login
        // confirms that typed456 was set.
        click(again, R.id.darkhorse_btn_register);
        assertEquals(account, waitForLogin());
        assertTrue(login(account, "typed456") != null);
    }

    @Test
    public void smsRegisterLogsInByPhoneAndSetsThePassword() throws Exception {
        gameLogin();
        Activity sms = Robolectric.buildActivity(SmsRegisterActivity.class).setup().get();
        type(sms, R.id.darkhorse_et_phone, "13500000005");
        click(sms, R.id.darkhorse_btn_send_code);
        // The send-code request runs asynchronously, so the test waits until AccountService has
        // recorded a code for the phone.
        TestSupport.waitFor(() -> AccountService.lastCode("13500000005") != null);
        type(sms, R.id.darkhorse_et_code, AccountService.lastCode("13500000005"));
        type(sms, R.id.darkhorse_et_password, "phone123");
        click(sms, R.id.darkhorse_btn_register);
        assertEquals("13500000005", waitForLogin());
        // The phone serves as the account name, and the password typed on the screen is set on it.
        assertTrue(login("13500000005", "phone123") != null);
    }
}

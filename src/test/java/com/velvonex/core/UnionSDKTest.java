/*
 * Robolectric tests of UnionSDK's flows against the test server: init with its skin check, the
 * login paths, the notice, the floating user-centre button through the lifecycle, logout, exit,
 * role upload and the application's start-up calls. Each test starts from reset SDK singletons and
 * SdkInfo and a fresh server on a free port; routes set on mServer change the server's answer for
 * one path. Network answers arrive on other threads, so tests run the main looper until a
 * condition holds instead of asserting right away.
 */
package com.velvonex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvonex.TestSupport;
import com.velvonex.core.action.LogicAction;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.BundleManager;
import com.velvonex.core.react.ReactHostActivity;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.AutoActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.stub.server.SdkServer;

import cn.playmad.ads.gtch.google.com.playmadsdk.PlayMad;
import com.qq.e.track.GDTTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnionSDKTest {
    /**
     * Path of the skin check request; tests route it to refuse, block or change the answer.
     */
    private static final String SKIN = "/v1/rn/find";
    private SdkServer mServer;
    private Application mApp;
    private final List<String> mResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        resetSdkInfo();
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        System.clearProperty("velvonex.server");
        resetSdkInfo();
    }

    /** SdkInfo keeps the role and the meta-data it read for the whole run. */
    private static void resetSdkInfo() throws Exception {
        // Clearing the instance and calling init again makes it reread the application's
        // meta-data, so a channel set by one test does not reach the next.
        TestSupport.set(SdkInfo.class, "sInstance", null);
        SdkInfo.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static UnionSDK sdk() {
        return UnionSDK.getInstance();
    }

    private Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** init as the game calls it, then waits until the skin check has closed the progress dialog. */
    private Activity init(Activity game) throws Exception {
        sdk().init(game, UnionSDKInitTest.callback(mResults, "init"));
        // The latest dialog right after init is its progress dialog; it closes when the skin check
        // ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        return game;
    }

    private static UnionCallBack<LoginResponse> login(List<LoginResponse> responses) {
        return new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                responses.add(result);
            }

            @Override
            public void onFailure(String msg) {
            }
        };
    }

    private static String opened(Activity game) {
        // getNextStartedActivity consumes the intent, so each call sees only a start not yet read,
        // or null.
        Intent next = shadowOf(game).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static byte[] skinZip(String js) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream before toByteArray, so the zip's central directory
        // is written.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The single entry's content becomes the bundle file the SDK unzips, which the test
            // reads back as js.
            zip.putNextEntry(new ZipEntry("assets/index.android.bundle"));
            zip.write(js.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    @Test
    public void initDownloadsAndUnzipsThePublishedSkinAndLoginOpensTheReactHost() throws Exception {
        mServer.publishSkin(skinZip("skin-v1"));
        sdk().setLogoutCallBack(UnionSDKInitTest.callback(mResults, "logout"));
        Activity game = init(game());
        File bundle = new File(BundleManager.getBundlePath(game));
        // The unzipped bundle holds exactly the published text.
        assertEquals("skin-v1", new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8));

        sdk().login(game, login(new ArrayList<>()));
        // With a bundle on disk, login opens the React host instead of LoginActivity.
        assertEquals(ReactHostActivity.class.getName(), opened(game));

        // the same MD5 again: nothing is downloaded or unzipped
        bundle.delete();
        init(game);
        assertFalse(bundle.exists());
    }

    @Test
    public void skinCheckKeepsTheBundleOnRefusalAndDeletesItWhenTheServerHasNone() throws Exception {
        File bundle = new File(BundleManager.getBundlePath(mApp));
        bundle.getParentFile().mkdirs();
        // An old bundle is planted so each server answer can be seen keeping or deleting it.
        Files.write(bundle.toPath(), "old".getBytes());
        mServer.route(SKIN, form -> {
            throw new SdkServer.Refusal("维护中");
        });
        Activity game = init(game());
        // A refusal leaves the planted bundle in place.
        assertTrue(bundle.exists());
        // init before setLogoutCallBack: onFailure, then init still runs
        assertTrue(mResults.get(0).startsWith("init:failure:"));
        assertEquals("init:success", mResults.get(1));

        // An empty list means no skin, so the bundle is deleted.
        mServer.route(SKIN, form -> new ArrayList<>());
        init(game);
        assertFalse(bundle.exists());

        // Rewritten because the previous step deleted it; a map with status 0 must delete it too.
        bundle.getParentFile().mkdirs();
        Files.write(bundle.toPath(), "old".getBytes());
        mServer.route(SKIN, form -> Collections.singletonMap("status", 0));
        init(game);
        assertFalse(bundle.exists());
    }

    @Test
    public void loginBeforeTheSkinCheckEndsOpensLoginActivityAfterIt() throws Exception {
        // The latch holds the server's skin answer on its thread until countDown, so the skin
        // check stays open.
        CountDownLatch gate = new CountDownLatch(1);
        mServer.route(SKIN, form -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new SdkServer.Refusal("interrupted");
            }
            return new ArrayList<>();
        });
        Activity game = game();
        sdk().setLogoutCallBack(UnionSDKInitTest.callback(mResults, "logout"));
        sdk().init(game, UnionSDKInitTest.callback(mResults, "init"));
        // Login lands while the check is still running.
        sdk().login(game, login(new ArrayList<>()));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing starts while the check waits.
        assertNull(opened(game));

        gate.countDown();
        // peekNextStartedActivity leaves the intent in place for opened to read.
        TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The empty skin answer leaves no bundle, so the native LoginActivity opens.
        assertEquals(LoginActivity.class.getName(), opened(game));
    }

    @Test
    public void loginWithASavedAccountAutoLogsInAndHandsTheResponseToTheGame() throws Exception {
        // Registers the account on the server first, so the saved credentials can log in.
        NewAccountManager.register("gamer01", "secret01", "1", "0", UnionSDKInitTest.callback(mResults, "register"));
        TestSupport.waitFor(() -> mResults.contains("register:success"));
        LoginManager.saveAccount(mApp, "gamer01", "secret01", "");
        mServer.route("/v1/OauthNew/askWeatherShowBindTel", form -> false);
        Activity game = init(game());
        List<LoginResponse> responses = new ArrayList<>();
        sdk().login(game, login(responses));

        // A saved account makes login start AutoActivity rather than LoginActivity.
        Intent auto = shadowOf(game).getNextStartedActivity();
        assertEquals(AutoActivity.class.getName(), auto.getComponent().getClassName());
        // Building the activity from the started intent runs the auto-login; idleFor advances the
        // main looper's clock four seconds so delayed steps run.
        Robolectric.buildActivity(AutoActivity.class, auto).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestSupport.waitFor(() -> !responses.isEmpty());
        assertEquals("gamer01", responses.get(0).getUnionUserAccount());
        assertTrue(PreferenceUtil.getBoolean(mApp, "is_login"));
        // Auto-login also records the sdk_second_autologin analysis event.
        assertTrue(AnalysisEventDao.getInstance(mApp).findAll().contains("sdk_second_autologin"));
    }

    @Test
    public void aPendingNoticeOpensFirstAndLoginFollowsWhenItReturnsOk() throws Exception {
        mServer.publishNotice("活动", "双倍经验");
        Activity game = init(game());
        // The notice is fetched during init; login is called only once it is held.
        TestSupport.waitFor(() -> new PushManager().getNoticeInfo() != null);
        sdk().login(game, login(new ArrayList<>()));

        assertEquals(LogicAction.NOTICE_REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // Robolectric lists a start for result both among results and among started activities, so
        // this read sees the same intent.
        Intent notice = shadowOf(game).getNextStartedActivity();
        assertEquals("notice", notice.getStringExtra("page"));
        ReactHostActivity host = Robolectric.buildActivity(ReactHostActivity.class, notice).setup().get();
        // Going back from the notice page sets RESULT_OK on the host.
        host.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());

        // The host's result is not routed back by itself, so it is fed to the SDK: a cancel starts
        // nothing, while OK continues to LoginActivity.
        sdk().onActivityResult(LogicAction.NOTICE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(opened(game));
        sdk().onActivityResult(LogicAction.NOTICE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), opened(game));
    }

    /** The user centre's floating button, laid over the game's window. */
    private static View floatButton(Activity game) {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            // Matched by label text because the button has no id; null means it was never created
            // or was removed.
            if (child instanceof TextView && ((TextView) child).getText().toString()
                    .equals(game.getString(R.string.dalan_uc_float_label))) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void onLoginRspGivesTheUserCentreTheAccountAndShowsTheNoticeOnce() throws Exception {
        // The saved account is what onLoginRsp writes into the info below.
        LoginManager.saveAccount(mApp, "gamer01", "secret01", "token01");
        List<String> tabAccounts = new ArrayList<>();
        mServer.route("/v1/userCenter/getFloatingTabInfo", form -> {
            // Records the account sent with each tab request.
            tabAccounts.add(form.get("union_user_account"));
            return new ArrayList<>();
        });
        mServer.publishNotice("活动", "双倍经验");
        Activity game = init(game());
        TestSupport.waitFor(() -> new PushManager().getNoticeInfo() != null);

        UnionUserInfo info = new UnionUserInfo();
        sdk().onLoginRsp(game, info);
        assertEquals("gamer01", info.getUnion_user_account());
        assertEquals("notice", shadowOf(game).getNextStartedActivity().getStringExtra("page"));
        // A second login response opens no notice: it is shown once.
        sdk().onLoginRsp(game, new UnionUserInfo());
        assertNull(opened(game));

        // onResume shows the button only when is_login is set; showing it starts the tab loop,
        // whose first request carries the account.
        PreferenceUtil.putBoolean(mApp, "is_login", true);
        sdk().onResume(game);
        assertEquals(View.VISIBLE, floatButton(game).getVisibility());
        TestSupport.waitFor(() -> !tabAccounts.isEmpty());
        assertEquals("gamer01", tabAccounts.get(0));
    }

    @Test
    public void logoutCallsTheGameAndHidesTheFloatingButton() throws Exception {
        sdk().setLogoutCallBack(UnionSDKInitTest.callback(mResults, "logout"));
        Activity game = init(game());
        PreferenceUtil.putBoolean(mApp, "is_login", true);
        sdk().onResume(game);

        sdk().logout(game);
        assertTrue(mResults.contains("logout:success"));
        // The button created by onResume stays attached, only hidden.
        assertEquals(View.GONE, floatButton(game).getVisibility());
        assertFalse(PreferenceUtil.getBoolean(mApp, "is_login"));
    }

    @Test
    public void lifecycleShowsAndHidesTheButtonAndDestroyEndsTheLogin() throws Exception {
        sdk().setLogoutCallBack(UnionSDKInitTest.callback(mResults, "logout"));
        Activity game = init(game());
        sdk().onCreate(game, null);
        sdk().onResume(game);
        // Without is_login no button is created at all.
        assertNull(floatButton(game));

        PreferenceUtil.putBoolean(mApp, "is_login", true);
        sdk().onResume(game);
        assertEquals(View.VISIBLE, floatButton(game).getVisibility());
        sdk().onPause(game);
        assertEquals(View.GONE, floatButton(game).getVisibility());
        List<String> actions = new ArrayList<>();
        // onResume and onPause also broadcast their actions on the application.
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        assertTrue(actions.containsAll(Arrays.asList("com.dalan.onResume", "com.dalan.onPause")));

        sdk().onDestroy(game);
        // onDestroy removes the button and clears is_login; a later logout no longer reaches the
        // game's callback.
        assertNull(floatButton(game));
        assertFalse(PreferenceUtil.getBoolean(mApp, "is_login"));
        sdk().logout(game);
        assertFalse(mResults.contains("logout:success"));
    }

    @Test
    public void exitReachesTheGameThroughBothButtonsAndContinuesWithoutAContext() {
        Activity game = game();
        List<String> calls = new ArrayList<>();
        ExitCallBack exit = new ExitCallBack() {
            @Override
            public void onExit() {
                calls.add("exit");
            }

            @Override
            public void onContinueGame() {
                calls.add("continue");
            }
        };
        sdk().exit(game, exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts before the next exit call.
        shadowOf(Looper.getMainLooper()).idle();
        sdk().exit(game, exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no context no dialog can be shown, so the game is told to continue at once.
        sdk().exit(null, exit);
        assertEquals(Arrays.asList("exit", "continue", "continue"), calls);
    }

    @Test
    public void uploadedRoleGoesOutInTheNextRequestAndAction4IsIgnored() throws Exception {
        List<String> extraData = new ArrayList<>();
        mServer.route("/v1/PackCenterSDK/getEventNotice", form -> {
            extraData.add(form.get("extra_data"));
            return new ArrayList<>();
        });
        Activity game = game();
        // Role data is uploaded before init; action 4 carries another role id that must not
        // replace it.
        sdk().uploadUserData(game, new JSONObject("{\"action\":1,\"roleID\":\"r42\",\"roleName\":\"剑客\",\"serverName\":\"一区\"}"));
        sdk().uploadUserData(game, new JSONObject("{\"action\":4,\"roleID\":\"r99\"}"));
        init(game);
        // init's event-notice request carries the stored role in extra_data.
        TestSupport.waitFor(() -> !extraData.isEmpty());

        JSONObject role = new JSONObject(extraData.get(0)).getJSONObject("role");
        assertEquals("r42", role.getString("role_id"));
        assertEquals("剑客", role.getString("role_name"));
        assertEquals("一区", role.getString("role_server"));
        long online = role.getLong("role_online_time");
        assertTrue(online >= 0 && online < 60);
    }

    @Test
    public void appStartCallsTheTrackerAndPlayMadOnlyForAGoogleChannel() throws Exception {
        // Both call lists are static, so they are cleared before the first onCreate.
        GDTTracker.CALLS.clear();
        PlayMad.CALLS.clear();
        mApp.onCreate();
        assertEquals(Arrays.asList("init(ANDROID)", "activateApp"), GDTTracker.CALLS);
        assertTrue(PlayMad.CALLS.isEmpty());

        // The channel meta-data is changed in place on the package info, then SdkInfo is reset so
        // the second onCreate reads google_play.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.metaData.putString("VELVONEX Channel", "google_play");
        TestSupport.set(SdkInfo.class, "sInstance", null);
        mApp.onCreate();
        // The second list was empty before, so both entries come from the google_play start.
        assertEquals(Arrays.asList("init", "sendOpenEvent"), PlayMad.CALLS);
    }
}

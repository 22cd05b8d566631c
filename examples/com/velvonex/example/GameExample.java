/*
 * Drives the SDK from the game's side under Robolectric. play starts a local SdkServer with
 * AccountService registered and publishes its base URL in the velvonex.server system property. It
 * then creates GameActivity, whose onCreate calls setLogoutCallBack, init and login on the
 * UnionSDK singleton in that order. The test pumps the main looper until the activity records a
 * started screen, prints that screen's simple class name and stops the server. Every callback only
 * prints its outcome, so the printed lines are the whole result.
 */
package com.velvonex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.stub.server.AccountService;
import com.velvonex.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's side: starts the server stand-in, then (under Robolectric, which starts MainApplication
 * from the manifest) a game activity that calls setLogoutCallBack, init and login, and prints what
 * comes back and which screen opened. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            UnionSDK sdk = UnionSDK.getInstance();
            sdk.setLogoutCallBack(print("logout"));
            sdk.init(this, print("init"));
            sdk.login(this, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    System.out.println("login: onSuccess " + response);
                }

                @Override
                public void onFailure(String msg) {
                    System.out.println("login: onFailure " + msg);
                }
            });
        }
    }

    @Test
    public void play() throws Exception {
        SdkServer server = new SdkServer(SdkServer.DEFAULT_APP_KEY);
        server.start(0);
        AccountService.register(server);
        // Set before the activity is built, so the property is already in place when onCreate
        // calls into the SDK.
        System.setProperty("velvonex.server", server.baseUrl());
        System.out.println("server stand-in: " + server.baseUrl());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent next = null;
        // Waits at most 500 rounds of 20 ms, about 10 seconds, and stops early once an Intent is
        // seen. Each round idles the main looper so tasks posted there run, then takes the next
        // started activity, which the shadow removes from its queue.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(game).getNextStartedActivity();
            Thread.sleep(20);
        }
        // Keeps only the text after the last dot, so
        // com.velvonex.darkhorse_ui.activity.LoginActivity prints as LoginActivity. A null Intent
        // means nothing was started within the wait.
        System.out.println("screen opened: " + (next == null ? "none" : next.getComponent().getClassName().replaceAll(".*\\.", "")));
        server.stop();
    }

    /**
     * Builds a callback that prefixes each result or failure message with name, e.g. "init:
     * onSuccess ...".
     */
    static UnionCallBack<Object> print(String name) {
        return new UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                System.out.println(name + ": onSuccess " + result);
            }

            @Override
            public void onFailure(String msg) {
                System.out.println(name + ": onFailure " + msg);
            }
        };
    }
}

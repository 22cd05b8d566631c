/*
 * Lifecycle hooks that a game's Activity forwards to the SDK, one per Activity callback, with
 * onActivityResult passing the request code, result code and returned Intent.
 */
package com.velvonex.core.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 游戏 Activity 的生命周期，由游戏转发给 SDK。
 */
public interface IActivityLifecycle {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

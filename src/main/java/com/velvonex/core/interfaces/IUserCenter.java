/*
 * Contract for a user-center component: it is initialised with an application context and released
 * by the caller, receives the logged-in user, registers a logout callback, shows or hides a
 * floating window, and forwards activity results, window focus changes and loop duration resets.
 */
package com.velvonex.core.interfaces;

import android.content.Context;
import android.content.Intent;

import com.velvonex.core.common.bean.UnionUserInfo;

public interface IUserCenter {
    void init(Context applicationContext);

    void release() throws Exception;

    void setUserInfo(UnionUserInfo userInfo);

    void registerLogoutCallback(UnionCallBack callback) throws Exception;

    void showFloatWindow(Context context) throws Exception;

    void hideFloatWindow(Context context) throws Exception;

    void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception;

    void resetLoop(int duration);

    void onWindowFocusChanged(boolean hasFocus);
}

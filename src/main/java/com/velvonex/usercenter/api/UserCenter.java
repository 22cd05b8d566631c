/*
 * Exposes the user-center floating window to the rest of the SDK through IUserCenter, handing
 * display, hiding, user data, the polling interval and cleanup to a FloatWindowManager. init must
 * be called first: it creates the window manager and the logout CallbackManager and sets the flag
 * that the show, hide, resetLoop and release paths check. Logout callbacks are registered against
 * a fixed request code and fire when the host passes matching activity results through
 * onActivityResult.
 */
package com.velvonex.usercenter.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.interfaces.IUserCenter;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.usercenter.exception.UserCenterException;
import com.velvonex.usercenter.widget.FloatWindowManager;

public class UserCenter implements IUserCenter {

    private Context mContext;
    /**
     * Set by init; the show, hide, resetLoop and release paths check it.
     */
    private boolean isInit = false;
    private FloatWindowManager mFloatWindowManager;
    private CallbackManager mLogoutCallbackManager;

    @Override
    public void init(Context context) {
        isInit = true;
        this.mContext = context;
        mFloatWindowManager = new FloatWindowManager(mContext);
        mLogoutCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Checks the manager for null instead of isInit, so user info passed before init is dropped.
     */
    @Override
    public void setUserInfo(UnionUserInfo userInfo) {
        if(mFloatWindowManager != null){
            mFloatWindowManager.setUserInfo(userInfo);
        }
    }

    @Override
    public void showFloatWindow(Context context) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        Log.d("UserCenterInfo","UserCenter showFloatWindow");
        mFloatWindowManager.show();
    }

    @Override
    public void hideFloatWindow(Context context) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        Log.d("UserCenterInfo","UserCenter hideFloatWindow");
        mFloatWindowManager.hide();
    }

    @Override
    public void release() {
        if (isInit) {
            mFloatWindowManager.release();
            Log.d("UserCenterInfo","UserCenter release");
        }
    }

    /**
     * Has no init guard, so init must have run because the callback manager is created there;
     * results are routed to the callback registered for their request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLogoutCallbackManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void registerLogoutCallback(final UnionCallBack callBack) {
        // Only a manager made by CallbackManager.Factory supports registration, so any other
        // implementation is rejected with UserCenterException.
        if(!(mLogoutCallbackManager instanceof CallbackManagerImpl)) {
            throw new UserCenterException("Unexpected CallbackManager, " +
                    "please use the provided Factory.");
        }
        ((CallbackManagerImpl) mLogoutCallbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Logout.toRequestCode(),
                new CallbackManagerImpl.Callback(){
                    @Override
                    public void onActivityResult(int responseCode, Intent data) {
                        // Any result for the logout request code counts as success: responseCode
                        // and data are ignored, and the caller receives null.
                        callBack.onSuccess(null);
                    }
                }
        );
    }

    /**
     * Shows the window again whenever the activity regains focus; this path has no isInit check,
     * so init must already have run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus) {
            LogUtil.d("onWindowFocusChanged");
            mFloatWindowManager.show();
        }
    }

    @Override
    public void resetLoop(int interval) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        // The interval is passed unchanged to the window manager.
        mFloatWindowManager.resetLoop(interval);
    }
}

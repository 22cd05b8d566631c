/*
 * Wraps a user-center implementation that is loaded by reflection from a class name, and forwards
 * float-window, user-info, focus, activity-result, logout-callback and loop calls to it. The
 * instance is created and initialised once in the constructor. Every later method calls it inside
 * a try block that only prints failures. If loading fails, mUserCenter stays null, and each
 * forwarded call throws a NullPointerException that its own catch swallows, so the adapter does
 * nothing.
 */
package com.velvonex.core.adapter;

import android.content.Context;
import android.content.Intent;

import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.interfaces.IUserCenter;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;

public class UserCenterAdapter {
    private Context mContext;
    private IUserCenter mUserCenter;

    public UserCenterAdapter(Context context) {
        mContext = context;
        try {
            // The named class must have a public no-argument constructor and implement
            // IUserCenter. A missing class, a failed construction or a wrong type ends in the
            // catch with mUserCenter still null. init runs only after a successful cast, so a
            // failure inside init leaves an instance that is assigned but not initialised.
            Class clazz = Class.forName("com.velvonex.usercenter.api.UserCenter");
            mUserCenter = (IUserCenter) clazz.newInstance();
            mUserCenter.init(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFloatWindow() {
        try {
            mUserCenter.showFloatWindow(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFloatWindow() {
        try {
            mUserCenter.hideFloatWindow(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        try {
            mUserCenter.setUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            mUserCenter.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            mUserCenter.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            mUserCenter.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerLogoutCallback(UnionCallBack callBack) {
        try {
            mUserCenter.registerLogoutCallback(callBack);
            // Reached only when registration did not throw.
            LogUtil.d("UserCenterAdapter registerLogoutCallback success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetLoop(int secondsCount) {
        try {
            mUserCenter.resetLoop(secondsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Keeps login state. isFirstIn and saveAccount work on the local UserDao account store, and
 * LoginInnerCallback wraps the game's login callback. The wrapper records a successful login in
 * preferences and then delivers both outcomes to the game on the UI thread. The activity set with
 * setActivity is used only to find a Context for that preference write.
 */
package com.velvonex.core.server.login;

import android.app.Activity;
import android.content.Context;

import com.velvonex.core.UnionApplication;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;

import java.util.List;

/**
 * 登录状态管理：本地账号的保存、是否首次进入、登录结果回调给游戏
 */
public class LoginManager {
    private static LoginManager sInstance;
    private Activity mActivity;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Only its application context is used, in getContext.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 本地没有保存过任何账号即为首次进入
     */
    public static boolean isFirstIn(Context context) {
        List<UserInfo> userInfos = UserDao.getInstance(context).findAllByTimeOrder();
        // A null result from the DAO is treated like an empty list.
        return userInfos == null || userInfos.isEmpty();
    }

    /**
     * 保存账号并设为当前账号
     */
    public static void saveAccount(Context context, String account, String password, String token) {
        UserDao userDao = UserDao.getInstance(context);
        // The account is saved first and then marked current with the "cur" update, so the account
        // marked current is the one just stored.
        userDao.save(account, password, token);
        userDao.update("cur", account);
    }

    /**
     * Tries the set activity, then UnionSDK's context, then the application context, and uses the
     * first one that exists. The first two are turned into their application context.
     */
    private Context getContext() {
        if (mActivity != null) {
            return mActivity.getApplicationContext();
        }
        if (UnionSDK.getInstance().mContext != null) {
            return UnionSDK.getInstance().mContext.getApplicationContext();
        }
        return UnionApplication.getContext();
    }

    /**
     * Non-static inner class, so it is created through a LoginManager instance and uses that
     * instance's getContext.
     */
    public class LoginInnerCallback implements UnionCallBack<LoginResponse> {
        private UnionCallBack<LoginResponse> mGameCallBack;

        public LoginInnerCallback(UnionCallBack<LoginResponse> gameCallBack) {
            mGameCallBack = gameCallBack;
        }

        @Override
        public void onSuccess(final LoginResponse response) {
            LogUtil.d("LoginInnerCallback onSuccess: " + response);
            // Written before the game callback is posted, so the flag is already true when the
            // game handles success. Failures leave it unchanged.
            PreferenceUtil.putBoolean(getContext(), "is_login", true);
            // The game's callback is handed to UiUtil.runOnUiThread rather than called on the
            // thread that delivered the response.
            UiUtil.runOnUiThread(() -> mGameCallBack.onSuccess(response));
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LoginInnerCallback onFailure: " + msg);
            UiUtil.runOnUiThread(() -> mGameCallBack.onFailure(msg));
        }
    }
}

/*
 * Single entry point a game calls for SDK init, login, pay, logout, exit and activity lifecycle
 * forwarding, with most of the work handed to one LogicAction. Callers are expected to call
 * setLogoutCallBack, then init, then login. Init starts the bundle load behind a progress dialog,
 * and a login that arrives before that load finishes is parked and later replayed by
 * skinLoadFinish. Login may first show a notice screen, and an OK result from it, delivered
 * through onActivityResult, continues to the real login. The user info stored by onLoginRsp is
 * what pay later sends with the order.
 */
package com.velvonex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.core.action.LogicAction;
import com.velvonex.core.action.VerifyAction;
import com.velvonex.core.adapter.UserCenterAdapter;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.JhGameInfo;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.IActivityLifecycle;
import com.velvonex.core.interfaces.IUnionSdk;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.BundleManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class UnionSDK implements IActivityLifecycle, IUnionSdk {
    public Context mContext;
    private UserCenterAdapter mUserCenterAdpater;
    private UnionUserInfo mUserInfo;
    private static UnionSDK sInstance;
    /**
     * Each of these static wrappers is replaced by its matching entry point on every call.
     * sLogoutInnerCallback is also cleared in onDestroy, so an init after a destroy needs
     * setLogoutCallBack again.
     */
    public static LogicAction.LogoutInnerCallback sLogoutInnerCallback = null;
    public static LogicAction.ExitInnerCallback sExitInnerCallback = null;
    public static PayManager.PayInnerCallback sPayInnerCallback = null;
    public static LoginManager.LoginInnerCallback sLoginInnerCallback = null;
    /**
     * True once the bundle load started by init has reported either success or failure;
     * onInnerRelease sets it back to false.
     */
    private boolean mSkinLoadComplete = false;
    /**
     * Set when login arrives before the bundle load has completed; skinLoadFinish clears it and
     * runs reLogin a single time.
     */
    private boolean mLoginNotConsume = false;
    private LogicAction mLogicAction;

    private UnionSDK() {
        mLogicAction = new LogicAction();
    }

    /**
     * Created lazily on the first call, after which the same object is returned.
     */
    public static UnionSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSDK();
        }
        return sInstance;
    }

    @Override
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK setLogoutCallBack");
        // A null callback throws instead of reporting, because there is nothing to report through.
        if (unionCallBack == null) {
            String errorMessage = "UnionSDK logout fail,UnionCallBack can not be null";
            throw new RuntimeException(errorMessage);

        }
        sLogoutInnerCallback = mLogicAction.new LogoutInnerCallback(unionCallBack);
    }

    @Override
    public void init(Context context, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK init");
        // The wrapper is built before the null checks so that the context check below can report
        // its failure through it.
        LogicAction.InitInnerCallback initInnerCallback = mLogicAction.new InitInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            String errorMessage = "UnionSDK init fail,UnionCallBack can not be null";
            throw new RuntimeException(errorMessage);
        }
        if (context == null) {
            String errorMessage = "UnionSDK init fail,context can not be null";
            LogUtil.e(errorMessage);
            //如果callback回调不为空则要回调报错
            initInnerCallback.onFailure(errorMessage);
        } else {
            // Reports the missing logout callback as a failure, and execution continues into the
            // initialization below either way.
            if (sLogoutInnerCallback == null) {
                String errorMessage = "UnionSDK init fail,請把setLogoutCallBack放在init接口前調用";
                LogUtil.e(errorMessage);
                initInnerCallback.onFailure(errorMessage);
            }
            mLogicAction.init(context, initInnerCallback);
            mContext = context;
            mUserCenterAdpater = new UserCenterAdapter(context);
            // The dialog stays up until skinLoadFinish hides it, and both outcomes of the bundle
            // load call skinLoadFinish.
            UiUtil.showProgressDialog(mContext);
            BundleManager.getInstance().init(context, new UnionCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    mSkinLoadComplete = true;
                    skinLoadFinish();
                }

                @Override
                public void onFailure(String msg) {
                    // A failed load is treated the same as a successful one, so a parked login
                    // does not wait on the bundle.
                    mSkinLoadComplete = true;
                    skinLoadFinish();
                }
            });
            VerifyAction.verifySign(context);
        }
    }

    /**
     * Runs when the bundle load completes. For example, if login came in earlier, mLoginNotConsume
     * is true here, so it is cleared and reLogin fires once.
     */
    private void skinLoadFinish() {
        UiUtil.hideProgressDialog(mContext);
        if (mLoginNotConsume) {
            mLoginNotConsume = false;
            reLogin();
        }

    }

    @Override
    public void login(Context context, UnionCallBack<LoginResponse> unionCallBack) {
        LogUtil.d("UnionSDK login");
        // Stored before the null check; on a null context the failure is reported through it and
        // nothing else happens.
        sLoginInnerCallback = LoginManager.getInstance().new LoginInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            String errorMessage = "UnionCallBack<LoginResponse> can not be null.";
            throw new RuntimeException(errorMessage);
        }
        if (context == null) {
            String errorMessage = "UnionSDK login fail,context can not be null";
            LogUtil.e(errorMessage);
            sLoginInnerCallback.onFailure(errorMessage);
        } else {
            if (!mSkinLoadComplete) {
                mLoginNotConsume = true;
            } else {
                reLogin();
            }
        }
    }

    /**
     * When there is notice text that has not been shown yet, the notice opens with
     * NOTICE_REQUEST_CODE so that onActivityResult can start the login after it returns RESULT_OK;
     * otherwise login starts right away. Both paths use mContext, which init sets and onDestroy
     * clears.
     */
    public void reLogin() {
        PushManager pushManager = new PushManager();
        if (pushManager.getNoticeInfo() != null && pushManager.getNoticeInfo().length() > 0 && !PushManager.sNoticeShowed) {
            mLogicAction.notice(mContext, LogicAction.NOTICE_REQUEST_CODE);
        } else {
            mLogicAction.login(mContext, sLoginInnerCallback);
        }
    }

    @Override
    public void onLoginRsp(Context context, UnionUserInfo userInfo) {
        LogUtil.d("UnionSDK onLoginRsp");
        LogUtil.d("UnionSDK UnionUserInfo = " + userInfo);
        // The account is overwritten with the value the user DAO's findPassword returns for the
        // key "cur", replacing whatever the response carried.
        userInfo.setUnion_user_account(UserDao.getInstance(context.getApplicationContext()).findPassword("cur"));
        mUserCenterAdpater.setUserInfo(userInfo);
        this.mUserInfo = userInfo;
        // The notice shown after a login response uses request code 0 rather than
        // NOTICE_REQUEST_CODE.
        if (!PushManager.sNoticeShowed){
            mLogicAction.notice(context, 0);
        }
    }

    @Override
    public void logout(Context context, UnionCallBack... logoutInnerCallback) {
        // Reports through the wrapper stored by setLogoutCallBack, then hides the floating window
        // if init has created the adapter.
        mLogicAction.logout(context, sLogoutInnerCallback);
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
    }

    @Override
    public void uploadUserData(Activity context, JSONObject params) {
        // optInt returns 0 when "action" is missing, so such params are still recorded and only
        // action 4 is skipped; optString returns a default rather than throwing for absent keys.
        if (params != null && params.optInt("action") != 4) {
            JhGameInfo jhGameInfo = new JhGameInfo();
            LogUtil.d("" + params);
            jhGameInfo.setRole_id(params.optString("roleID"));
            jhGameInfo.setRole_level(params.optString("roleLevel"));
            jhGameInfo.setRole_name(params.optString("roleName"));
            jhGameInfo.setServer_id(params.optString("serverID"));
            jhGameInfo.setServer_name(params.optString("serverName"));
            LogUtil.d("jhGameInfo:" + jhGameInfo.toString());
            SdkInfo.getInstance().setRoleInfo(jhGameInfo);
        }
    }

    @Override
    public void pay(Context context, final PayInfo payInfo, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK pay");
        LogUtil.d("setUserInfo = " + mUserInfo);
        LogUtil.d("payInfo = " + payInfo);
        sPayInnerCallback = new PayManager.PayInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            String errorMessage = "UnionSDK pay fail,UnionCallBack can not be null";
            throw new RuntimeException(errorMessage);
        }
        if (context == null) {
            String errorMessage = "UnionSDK pay fail,context can not be null";
            LogUtil.e(errorMessage);
            sPayInnerCallback.onFailure(errorMessage);
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_invoke_action_client", context));
            // payInfo must be non-null, since getClass() on null throws NullPointerException. The
            // loop below only logs: for example, a field holding Integer 0 logs "<name> can not be
            // 0", and the order is still sent.
            Class<?> cls = payInfo.getClass();
            Field[] fields = cls.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                try {
                    // union_extend and pay_type are allowed to be null or zero.
                    if (f.getName().equals("union_extend") || f.getName().equals("pay_type")) {

                    } else if (f.get(payInfo) == null) {
                        String errorMessage = f.getName() + " can not be " + f.get(payInfo);
                        LogUtil.e(errorMessage);
                    } else if (f.get(payInfo).getClass().getName().equals("java.lang.Integer")) {
                        if ((Integer) f.get(payInfo) == 0) {
                            String errorMessage = f.getName() + " can not be " + f.get(payInfo);
                            LogUtil.e(errorMessage);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // mUserInfo is set only by onLoginRsp; before a login response there is nothing to
            // check, and the order is sent all the same.
            fields = mUserInfo == null ? new Field[0] : mUserInfo.getClass().getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                try {
                    // union_app_id and union_channel may be null; a null in any other field of the
                    // user info is only logged.
                    if (f.getName().equals("union_app_id") || f.getName().equals("union_channel")) {

                    } else if (f.get(mUserInfo) == null) {
                        String errorMessage = f.getName() + " can not be " + f.get(mUserInfo);
                        LogUtil.e(errorMessage);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Runs regardless of what the checks above logged.
            mLogicAction.pay(context, mUserInfo, payInfo);
        }
    }


    @Override
    public void exit(Context context, ExitCallBack exitCallBack) {
        LogUtil.d("UnionSDK exit");
        sExitInnerCallback = mLogicAction.new ExitInnerCallback(exitCallBack);
        if (exitCallBack == null) {
            String errorMessage = "UnionSDK exit fail,UnionCallBack can not be null";
            throw new RuntimeException(errorMessage);
        }
        // A null context is answered with onContinueGame, so the game keeps running instead of
        // exiting.
        if (context == null) {
            String errorMessage = "UnionSDK exit fail,context can not be null";
            LogUtil.e(errorMessage);
            sExitInnerCallback.onContinueGame();
        } else {
            mLogicAction.exit(context);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d("UnionSDK onCreate");
        // Observers receive code 501 here, 503 on resume and 502 on pause, each with the activity
        // as payload.
        ObserverManager.getInstance().notifyObservers(new EventMessage(501, activity));
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionSDK onStart");
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("UnionSDK onResume");
        // The floating window reappears only while the stored "is_login" flag is true and init has
        // created the adapter; onPause hides it again.
        if (PreferenceUtil.getBoolean(activity.getApplicationContext(), "is_login") && mUserCenterAdpater != null) {
            mUserCenterAdpater.showFloatWindow();
        }

        ObserverManager.getInstance().notifyObservers(new EventMessage(503, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onResume"));
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.d("onWindowFocusChanged");
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("UnionSDK onPause");
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(502, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onPause"));
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionSDK onStop");
        activity.sendBroadcast(new Intent().setAction("com.dalan.onStop"));
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionSDK onDestroy");
        // Clearing the flag keeps onResume from showing the window until it is set again. Dropping
        // the logout wrapper means setLogoutCallBack must come before the next init.
        PreferenceUtil.putBoolean(activity.getApplicationContext(), "is_login", false);
        sLogoutInnerCallback = null;
        // With mContext null, reLogin and the login that follows the notice have no context until
        // init runs again.
        mContext = null;
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.release();
        }
        DeviceInfo.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("UnionSDK onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionSDK onActivityResult");
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.onActivityResult(requestCode, resultCode, data);
        }
        // Continues the login that reLogin deferred once the notice activity finishes with
        // RESULT_OK; any other result leaves that login pending.
        if (requestCode == LogicAction.NOTICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mLogicAction.login(mContext, sLoginInnerCallback);
        }
    }

    public void resetLoop(int minute) {
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.resetLoop(minute);
        }
    }

    /**
     * Returns login gating to its pre-init state: the next login waits for a new bundle load, and
     * the notice can be shown again.
     */
    public void onInnerRelease() {
        mSkinLoadComplete = false;
        mLoginNotConsume = false;
        PushManager.sNoticeShowed = false;
    }

    public Context getContext() {
        return mContext;
    }
}

/*
 * Implements the UnionSDK entry points. init stamps the init time, registers one process-wide
 * observer that stores named events through AnalysisEventDao, asks PushManager for notice info and
 * reports success at once. login stores its callback in UnionSDK.sLoginInnerCallback and opens one
 * of three screens. notice, pay and exit open the notice page, hand the order to PayManager, or
 * show a confirm dialog. Of the inner callback classes, only LogoutInnerCallback clears state and
 * switches to the UI thread; the others forward on the calling thread.
 */
package com.velvonex.core.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.BundleManager;
import com.velvonex.core.react.ReactHostActivity;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_ui.activity.AutoActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;

import java.io.File;

/**
 * UnionSDK各接口的具体逻辑
 */
public class LogicAction {

    /**
     * 0x1001 is 4097. A caller can pass it to notice so that onActivityResult can tell the notice
     * page's result apart.
     */
    public static int NOTICE_REQUEST_CODE = 0x1001;

    /**
     * 把命名事件写入统计表，只注册一次
     */
    private static ObserverManager.Observer sEventObserver;

    public void init(Context context, InitInnerCallback initInnerCallback) {
        LogUtil.d("LogicAction init");
        // Seconds since the epoch, not milliseconds.
        VariableStatusCache.SDK_INIT_TIME = System.currentTimeMillis() / 1000;
        if (sEventObserver == null) {
            final AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(context.getApplicationContext());
            sEventObserver = new ObserverManager.Observer() {
                @Override
                public void update(EventMessage message) {
                    if (!TextUtils.isEmpty(message.getEvent())) {
                        analysisEventDao.add(message.getEvent());
                    }
                }
            };
            ObserverManager.getInstance().addObserver(sEventObserver);
        }
        new PushManager().requestNoticeInfo();
        // Success is reported on the calling thread as soon as requestNoticeInfo returns; init has
        // no failure path here.
        initInnerCallback.onSuccess("初始化成功");
    }

    /**
     * 有已下载的皮肤时打开RN页面，否则有当前账号时自动登录，再否则打开账号登录页
     */
    public void login(Context context, LoginManager.LoginInnerCallback loginInnerCallback) {
        LogUtil.d("LogicAction login");
        // 登录页面从UnionSDK.sLoginInnerCallback取回调
        UnionSDK.sLoginInnerCallback = loginInnerCallback;
        Class<?> page;
        // The checks run in order, so a downloaded bundle file wins even when a current account
        // exists. findPassword("cur") returns the current account name, so a non-empty value means
        // AutoActivity can resume an earlier login.
        if (new File(BundleManager.getBundlePath(context)).exists()) {
            page = ReactHostActivity.class;
        } else if (!TextUtils.isEmpty(UserDao.getInstance(context).findPassword("cur"))) {
            page = AutoActivity.class;
        } else {
            page = LoginActivity.class;
        }
        UiUtil.startActivity(context, page);
    }

    public void logout(Context context, LogoutInnerCallback logoutInnerCallback) {
        LogUtil.d("LogicAction logout");
        // Without a callback nothing is reported and the login flag stays as it was, because only
        // LogoutInnerCallback.onSuccess clears it.
        if (logoutInnerCallback == null) {
            LogUtil.e("UnionSDK logout fail,请先调用setLogoutCallBack");
            return;
        }
        // Logout makes no server call here; the wrapped callback clears the flag and hands off to
        // the UI thread.
        logoutInnerCallback.onSuccess(null);
    }

    /**
     * 有公告时打开公告页
     */
    public void notice(Context context, int requestCode) {
        if (TextUtils.isEmpty(new PushManager().getNoticeInfo())) {
            return;
        }
        // Marked as shown before the page opens, whether or not the user then reads it.
        PushManager.sNoticeShowed = true;
        Intent intent = new Intent(context, ReactHostActivity.class);
        intent.putExtra(ReactHostActivity.EXTRA_PAGE, ReactHostActivity.PAGE_NOTICE);
        // An Activity gets the result back under requestCode. Other contexts cannot receive a
        // result, and they need FLAG_ACTIVITY_NEW_TASK to start an activity outside a task.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void pay(Context context, UnionUserInfo userInfo, PayInfo payInfo) {
        // PayManager is initialised with the user and the raw order before pay runs. The result
        // goes to the static UnionSDK.sPayInnerCallback.
        PayManager.getInstance().init(userInfo, payInfo);
        // 游戏未指定支付方式时默认支付宝
        int payType = payInfo.getPay_type() == 0 ? 1 : payInfo.getPay_type();
        PayManager.getInstance().pay(context, payInfo, payType, UnionSDK.sPayInnerCallback);
    }

    public void exit(Context context) {
        // The dialog cannot be dismissed with back or an outside tap, so it ends only through a
        // button. Each button calls onExit or onContinueGame on the static
        // UnionSDK.sExitInnerCallback, read at click time.
        new AlertDialog.Builder(context)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UnionSDK.sExitInnerCallback.onExit();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UnionSDK.sExitInnerCallback.onContinueGame();
                    }
                })
                .show();
    }

    /**
     * 登出回调：清除登录状态后在主线程通知游戏
     */
    public class LogoutInnerCallback implements UnionCallBack {
        /**
         * The game's callback must be non-null, since both methods call it without a check.
         */
        private UnionCallBack mUnionCallBack;

        public LogoutInnerCallback(UnionCallBack unionCallBack) {
            mUnionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(final Object result) {
            LogUtil.d("LogoutInnerCallback onSuccess");
            // The is_login flag is cleared only when the SDK still holds a context; the game is
            // told in either case.
            Context context = UnionSDK.getInstance().getContext();
            if (context != null) {
                PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", false);
            }
            // Posted to the UI thread after the flag is cleared, so the game's callback runs there
            // even when onSuccess is called from a background thread.
            UiUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUnionCallBack.onSuccess(result);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LogoutInnerCallback onFailure: " + msg);
            UiUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUnionCallBack.onFailure(msg);
                }
            });
        }
    }

    /**
     * Logs and forwards to the game's callback on the same thread; unlike logout, it clears
     * nothing.
     */
    public class InitInnerCallback implements UnionCallBack {
        private UnionCallBack mUnionCallBack;

        public InitInnerCallback(UnionCallBack unionCallBack) {
            mUnionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object result) {
            LogUtil.d("InitInnerCallback onSuccess");
            mUnionCallBack.onSuccess(result);
        }

        @Override
        public void onFailure(String msg) {
            LogUtil.d("InitInnerCallback onFailure: " + msg);
            mUnionCallBack.onFailure(msg);
        }
    }

    /**
     * Logs and forwards each dialog choice to the game's ExitCallBack on the calling thread.
     */
    public class ExitInnerCallback implements ExitCallBack {
        private ExitCallBack mExitCallBack;

        public ExitInnerCallback(ExitCallBack exitCallBack) {
            mExitCallBack = exitCallBack;
        }

        @Override
        public void onExit() {
            LogUtil.d("ExitInnerCallback onExit");
            mExitCallBack.onExit();
        }

        @Override
        public void onContinueGame() {
            LogUtil.d("ExitInnerCallback onContinueGame");
            mExitCallBack.onContinueGame();
        }
    }
}

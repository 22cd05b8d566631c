/*
 * Drives a registration screen bridged to React Native. It fetches generated account credentials
 * and a QR code through NewAccountManager and returns each result to a JS callback as status 1 for
 * success or 0 for failure, followed by a message and data. The progress dialog that
 * getRegisterInfo shows is hidden again when a load finishes, either on failure or through
 * commonLoadComplete, which counts finished loads in pairs. The class also saves a screenshot of
 * the account info and watches for user screenshots so it can report an event. destroy stops the
 * observer that registerSnapShotObsever creates.
 */
package com.velvonex.core.react.module;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.ScreenManager;
import com.velvonex.core.utils.SnapShotObserver;
import com.velvonex.core.utils.UiUtil;

public class RegisterScreenLogic {

    /**
     * Number of loads (registration info and QR code) counted before the completion counter wraps
     * back to zero.
     */
    private static final int MAX_REQUEST_LOAD_COUNT = 2;
    private Activity mContext;
    /**
     * Read and written only inside the synchronized commonLoadComplete.
     */
    private volatile int loadCompleteCount = 0;
    /**
     * Bound to the thread that constructs this object; destroy clears any pending messages on it.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last user info returned by a successful getRegisterInfo.
     */
    private UserInfo mUserInfo;
    private SnapShotObserver mSnapShotObsever;

    public RegisterScreenLogic(Activity context) {
        this.mContext = context;
    }

    public void getRegisterInfo(Callback callback) {
        UiUtil.showProgressDialog(mContext);
        NewAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    mUserInfo = userInfo;
                    // Callback arguments are status 1, message, account, then password.
                    callback.invoke(1, "获取成功", userInfo.getUserAccount(), userInfo.getPassword());
                    commonLoadComplete();
                } else {
                    // A null payload goes through the same failure path, so the dialog is hidden
                    // and the JS side receives status 0.
                    onFailure("数据解析失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(mContext);
                showFailView(msg);
                callback.invoke(0, msg);
            }
        });
    }

    public void getQrCode(final Callback callback) {
        NewAccountManager.getQrCode(210, new UnionCallBack<String>() {
            @Override
            public void onSuccess(String qrCode) {
                // An empty or null QR string is reported with status 0 and an empty code.
                if (!TextUtils.isEmpty(qrCode)) {
                    if (callback != null) {
                        callback.invoke(1, "二维码获取成功", qrCode, DeviceInfo.getInstance().getAppName());
                    }
                } else {
                    if (callback != null) {
                        callback.invoke(0, "二维码获取成功", "", DeviceInfo.getInstance().getAppName());
                    }
                }
                // Runs after both branches, so the counter advances whatever the QR content is.
                commonLoadComplete();
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("二维码:onFailure" + msg);
                if (callback != null) {
                    callback.invoke(0, "二维码获取失败", "", DeviceInfo.getInstance().getAppName());
                }
                // A failure also counts as a finished load, so the progress dialog is hidden.
                commonLoadComplete();
            }
        });
    }

    private void showFailView(String msg) {
                UiUtil.showLongToast(mContext, msg);
    }

    //加载成功之后的一些操作
    private synchronized void commonLoadComplete() {
        UiUtil.hideProgressDialog(mContext);
        loadCompleteCount++;
        // For example, once register info and QR code both complete, the counter goes 1 then 2 and
        // is reset to 0 for the next pair of loads.
        if (loadCompleteCount == MAX_REQUEST_LOAD_COUNT) {
            loadCompleteCount = 0;
        }
    }

    public void screenshot() {
        // The toast is shown only when ScreenManager reports that the capture succeeded.
        boolean shoted = ScreenManager.takeScreenShot(mContext);
        if (shoted) {
            UiUtil.showShortToast(mContext, "已将游戏账号信息保存到相册");
        }
    }

    public void registerSnapShotObsever() {
        // The observer is created and started on the UI thread.
        mContext.runOnUiThread(()->{
            mSnapShotObsever = new SnapShotObserver(mContext);
            mSnapShotObsever.registerCallback(new SnapShotObserver.SnapShotListener() {
                @Override
                public void onSnapShot() {
                    LogUtil.d("用户手动截图啦~, 上报统计");
                    // Each manual screenshot sends the quickstart screenshot event to every
                    // registered observer.
                    ObserverManager.getInstance().notifyObservers(
                            new EventMessage("sdk_quickstart_UserScreenshot", mContext));
                }
            });
            mSnapShotObsever.startListener();
        });
    }

    public void destroy() {
        mContext.runOnUiThread(()->{
            // Runs on the UI thread, the same thread that created and started the observer.
            handler.removeCallbacksAndMessages(null);
            mSnapShotObsever.stopListener();
            mSnapShotObsever = null;
        });
    }
}

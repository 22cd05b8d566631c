/*
 * Bridge object that page scripts call. Each annotated method runs on a WebView background thread,
 * not the main thread. The getters return Gson-serialized JSON strings, and the actions reach the
 * hosting UserCenterActivity by casting the web view's context. This requires the web view to sit
 * directly in that activity and setWebView to have been called first. Payment is started through
 * reflection, so this class does not refer to the pay classes at compile time.
 */
package com.velvonex.usercenter.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class UserCenterJsInterface {
    /**
     * Name that page scripts use for this object, e.g. UnionSDK.getDeviceInfo().
     */
    public static final String INTERFACE_NAME = "UnionSDK";
    private BaseWebView mWebView;

    void setWebView(BaseWebView webView) {
        mWebView = webView;
    }

    /**
     * 设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getDeviceInfo");
        Gson gson = new Gson();
        String deviceInfo = gson.toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  " + deviceInfo);
        return deviceInfo;
    }

    @JavascriptInterface
    public String getGameInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 jhGameInfo");
        Gson gson = new Gson();
        String gameInfo = gson.toJson(SdkInfo.getInstance().getRoleInfo());
        LogUtil.i("UserCenterJsInterface:" + gameInfo);
        return gameInfo;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Stays the empty string if anything throws, including a ClassCastException when the
        // context is not a UserCenterActivity.
        String userInfo = "";
        try {
            LogUtil.i("UserCenterJsInterface JS 调起 getUserInfo");
            UserCenterActivity userCenterActivity = (UserCenterActivity) mWebView.getContext();
            Gson gson = new Gson();
            userInfo = gson.toJson(userCenterActivity.getUserInfo());
            LogUtil.i("getUserInfo =  " + userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @JavascriptInterface
    public void uploadData(String event) {
        try {
            // While the flag is set, the first "sdk_recharge_init" event is skipped and clears the
            // flag; later ones are recorded as usual.
            if ("sdk_recharge_init".equals(event)
                    && VariableStatusCache.needUploadPayInit) {
                VariableStatusCache.needUploadPayInit = false;
                LogUtil.d("sdk_recharge_init 预加载不上报");
            } else {
                LogUtil.i("UserCenterJsInterface JS 调起 uploadData event = " + event);
                AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(mWebView.getContext());
                analysisEventDao.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hideTabPoint(String event) {
        LogUtil.i("UserCenterJsInterface JS 调起 hideTabPoint event = " + event);
        UserCenterActivity userCenterActivity = (UserCenterActivity) mWebView.getContext();
        // Delegates to the activity, which posts its view changes to the UI thread itself.
        userCenterActivity.hideTabPoint(event);
    }

    @JavascriptInterface
    public void logout(String toast) {
        LogUtil.i("UserCenterJsInterface JS 调起  logout");
        UserCenterActivity userCenterActivity = (UserCenterActivity) mWebView.getContext();
        // Finishes the screen, notifies the SDK logout callback, then posts the toast through a
        // UI-thread helper because this call arrives off the main thread.
        userCenterActivity.finish();
        UnionSDK.sLogoutInnerCallback.onSuccess(null);
        UiUtil.showShortToastOnUiThread(mWebView.getContext(), toast);
    }

    @JavascriptInterface
    public void backToLogin(String toast) {
        LogUtil.i("UserCenterJsInterface JS 调起 backToLogin");
        UserCenterActivity userCenterActivity = (UserCenterActivity) mWebView.getContext();
        // Stores the login-tab flag before finishing; the rest matches logout.
        PreferenceUtil.putBoolean(userCenterActivity, "is_show_login_tab", true);
        userCenterActivity.finish();
        UnionSDK.sLogoutInnerCallback.onSuccess(null);
        UiUtil.showShortToastOnUiThread(mWebView.getContext(), toast);
    }

    @JavascriptInterface
    public void copyText(String text) {
        LogUtil.i("UserCenterJsInterface JS 调起 copyText");
        ClipboardManager cm = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(clipData);
    }

    @JavascriptInterface
    public void jumpToBrowser(String url) {
        LogUtil.i("UserCenterJsInterface JS 调起 jumpToBrowser");
        UiUtil.jumpToBrowser(mWebView.getContext(), url);
    }

    @JavascriptInterface
    public void invokePayTypeByUc(final int type, String extra) {
        LogUtil.i("PayJsInterface JS 调起  invokePayType"
                + "  type: " + type + ", extra: " + extra);
        try {
            // Any missing class, missing method or malformed extra JSON is caught here and only
            // printed.
            Class payManagerClass = Class.forName("com.velvonex.core.server.pay.PayManager");
            Method getInstanceMethod = payManagerClass.getDeclaredMethod("getInstance");
            // Method.invoke ignores the receiver argument for a static method, so passing the
            // Class object works if getInstance is static.
            Object payManager = getInstanceMethod.invoke(payManagerClass);

            Method payPlatformMethod = payManagerClass.getDeclaredMethod("payPlatform", Context.class, int.class, JSONObject.class, UnionCallBack.class);
            // extra must be a JSON object string; the callback only logs success or failure.
            payPlatformMethod.invoke(payManager, mWebView.getContext(), type, new JSONObject(extra), new UnionCallBack() {
                @Override
                public void onSuccess(Object data) {
                    LogUtil.d("pay onSuccess");
                }

                @Override
                public void onFailure(String error) {
                    LogUtil.d("pay onFailure");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

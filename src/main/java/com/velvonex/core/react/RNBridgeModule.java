/*
 * React Native module that JS reaches as "SDKBridgeModule". Calls from JS are routed mostly to
 * NativeLogic and to the local account store in UserDao, where the row keyed "cur" holds the
 * current account name. sendMsg pushes events back through the device event emitter. mIsFirstIn is
 * a static cache of the first-launch flag that is shared by all instances: isFirstIn fills it, and
 * deleteAccount or resetFirstIn clear it.
 */
package com.velvonex.core.react;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 和JS对话的类
 */
public class RNBridgeModule extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private static final String BIND_TEL_RESULT = "bind_tel_result";

    private ReactContext mContext;

    /**
     * Tri-state: -1 means not yet computed, 1 means first launch and 0 means not.
     */
    protected static int mIsFirstIn = -1;

    public RNBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * JS端使用的模块名
     */
    @Override
    public String getName() {
        // JS looks this module up under this exact name, not the class name.
        return "SDKBridgeModule";
    }

    /**
     * 本地行为，根据action分发给NativeLogic处理
     */
    @ReactMethod
    public void localAction(String action, ReadableMap parameters, Callback result) {
        // Dispatch compares action against the ReactConstants.Method strings. An unmatched action
        // takes no branch, and result is never invoked.
        LogUtil.d("localAction -> action:" + action);
        if (action.equals(ReactConstants.Method.BIND_TEL)) {
            NativeLogic.getInstance().bindTel(parameters, result);
        } else if (action.equals(ReactConstants.Method.SEND_MSG)) {
            NativeLogic.getInstance().sendMsg(parameters, result);
        }  else if (action.equals(ReactConstants.Method.SMS_LOGIN)) {
            NativeLogic.getInstance().smsLogin(parameters, result);
        }  else if (action.equals(ReactConstants.Method.AUTO_REGISTER)) {
            // These three actions, random account, QR record and auto login, ignore parameters and
            // pass only the callback.
            NativeLogic.getInstance().getRegisterInfo(result);
        } else if (action.equals(ReactConstants.Method.GET_QR_RECORD)) {
            NativeLogic.getInstance().getQrCode(result);
        }  else if (action.equals(ReactConstants.Method.LOGIN)) {
            NativeLogic.getInstance().login(parameters, result);
        }  else if (action.equals(ReactConstants.Method.AUTO_LOGIN)) {
            NativeLogic.getInstance().autoLogin(result);
        } else if (action.equals(ReactConstants.Method.ASK_SHOW_BIND)) {
            NativeLogic.getInstance().askBindPhone(parameters, result);
        }  else if (action.equals(ReactConstants.Method.FORGET_PASSWORD)) {
            NativeLogic.getInstance().forgetPsd(parameters, result);
        } else if (action.equals(ReactConstants.Method.FAST_LOGIN)) {
            NativeLogic.getInstance().fastRegister(parameters, result);
        }
    }

    /**
     * 向JS发送事件
     *
     * @param message
     * @param eventName
     */
    public void sendMsg(String message, String eventName) {
        // JS receives an object {message: <text>} and must subscribe to eventName through
        // DeviceEventEmitter.
        WritableMap event = Arguments.createMap();
        event.putString("message", message);
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, event);
    }

    /**
     * 测试Toast
     *
     * @param message
     * @param duration
     */
    @ReactMethod
    public void show(String message, int duration) {
        UiUtil.showShortToast(getReactApplicationContext(), message);
        // After the toast, a "suc" message is emitted on the bind_tel_result event.
        sendMsg("suc", BIND_TEL_RESULT);
    }

    /**
     * 测试关闭当前的Activity
     */
    @ReactMethod
    public void finishActivity() {
        getCurrentActivity().finish();
    }

    /**
     * 传递js声明的标识key
     *
     * @return
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Exported to JS once as module constants. SMS_TEL and SMS_REGISTER_KEY match the key
        // names in ReactConstants.BindTelType.
        Map<String, Object> constants = new HashMap<>();
        constants.put("SMS_TEL", "bindTel");
        constants.put("SMS_REGISTER_KEY", "loginOrRegister");
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    /**
     * 获取当前账号信息
     *
     * @param callback
     */
    @ReactMethod
    public void getCurrentAccount(Callback callback) {
        // The current account name is stored as the value under the pseudo-account "cur", which
        // deleteAccount rewrites.
        String nativeAccount = UserDao.getInstance(mContext).findPassword("cur");
        LogUtil.d("nativeAccount:" + nativeAccount);
        callback.invoke(nativeAccount);
    }

    @ReactMethod
    public void getAccountList(Callback callback) {
        LogUtil.d("native method:getAccountList");
        // Each account becomes {key: account} in time order. A null or empty list still invokes
        // the callback, with an empty array.
        List<UserInfo> nativeAccountList = UserDao.getInstance(mContext).findAllByTimeOrder();
        WritableArray writableAccountArray = new WritableNativeArray();
        if (nativeAccountList != null && nativeAccountList.size() > 0) {

            for (int i = 0; i < nativeAccountList.size(); i++) {
                UserInfo data = nativeAccountList.get(i);
                LogUtil.d(data.getUserAccount());
                WritableMap writableAccountMap = new WritableNativeMap();
                writableAccountMap.putString("key", data.getUserAccount());
                writableAccountArray.pushMap(writableAccountMap);
            }
        }
        callback.invoke(writableAccountArray);
    }

    @ReactMethod
    @Deprecated
    public void showAlert(String title, String message, String buttonRight, int buttonLeftId, Callback cancelCallback) {
    }

    @ReactMethod
    public void deleteAccount(String account, Callback callback) {

        // The account is removed first. If it was the current one, "cur" is cleared and then
        // pointed at the first remaining account in time order. For example, if A is deleted while
        // current and B and C remain, "cur" becomes whichever of B and C comes first. If none
        // remain, it stays "".
        UserDao userDao = UserDao.getInstance(mContext);

        // 删除这个账号
        userDao.delete(account);

        // 删除的是当前账号时，改用最近的账号作为当前账号
        String currentAccount = userDao.findPassword("cur");
        if (account.equals(currentAccount)) {
            userDao.update("cur", "");
            List<UserInfo> remainLs = userDao.findAllByTimeOrder();
            if (remainLs.size() > 0) {
                userDao.update("cur", remainLs.get(0).getUserAccount());
            }

        }
        // The success code 1 is always returned. The first-launch cache is then cleared, so the
        // next isFirstIn call queries LoginManager again.
        callback.invoke(1);
        resetFirstIn();
    }

    @ReactMethod
    public void loginSuccess() {
        NativeLogic.getInstance().outLoginSuccess();
    }

    @ReactMethod
    public void getNoticeInfo(Callback callback) {
        // The notice data is passed to JS as its toString text.
        String noticeInfo = new PushManager().getNoticeInfo().toString();
        callback.invoke(noticeInfo);
    }

    @ReactMethod
    public void closeNoticeInfo() {
        // Closes the notice screen and then starts the login flow again through UnionSDK.
        getCurrentActivity().finish();
        UnionSDK.getInstance().reLogin();
    }

    @ReactMethod
    public void sendEvent(String event) {
        // Wraps the JS event name with the context and broadcasts it to every registered observer.
        ObserverManager.getInstance().notifyObservers(new EventMessage(event, mContext));
    }

    @ReactMethod
    public void isFirstIn(Callback callback) {

        // Only the first call, or the first after a reset, asks LoginManager. Later calls reuse
        // the cached 1 or 0.
        if (mIsFirstIn == -1) {
            mIsFirstIn = LoginManager.isFirstIn(mContext) ? 1 : 0;
        }

        boolean isFirstIn = (mIsFirstIn == 1);
        LogUtil.d("原生：isFirstIn" + isFirstIn);

        callback.invoke(isFirstIn);
    }

    @ReactMethod
    public void showInfoAlert() {
        // Debug dialog built on the current activity, listing app, SDK, engine, system and device
        // identifiers.
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() +
                "\nSdkVersion = " + SdkInfo.getInstance().getSdkVersion() +
                "\napplication_version = " + DeviceInfo.getInstance().getVersionCode() +
                "\nSystemVersion = " + DeviceInfo.getInstance().getSystemVersion() +
                "\nRnEngineVersion = " + SdkInfo.getInstance().getRnEngineVersion() +
                "\nIMEI = " + DeviceInfo.getInstance().getIMEI());
        builder.setTitle("Debug info");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //按钮事件
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Static so that code outside this module can force isFirstIn to re-read LoginManager.
     */
    public static void resetFirstIn() {

        mIsFirstIn = -1;

    }

    @ReactMethod
    public void screenPage(boolean show) {
        NativeLogic.getInstance().screenPage(show);
    }

    @ReactMethod
    public void showAccountDialog(String currentAccount, Callback callback) {
        // NativeLogic takes the callback first and the account second, the reverse of this
        // method's order.
        NativeLogic.getInstance().showAccountDialogMainThread(callback, currentAccount);
    }
}

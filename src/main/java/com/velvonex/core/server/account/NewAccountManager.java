/*
 * Builds each account request's parameters (the server public params, the request's own fields,
 * then the signature) and hands them to one shared AccountManager. login also stores the returned
 * account locally before calling back. The other methods pass the caller's callback straight
 * through, so their replies arrive as AccountManager delivers them.
 */
package com.velvonex.core.server.account;

import android.content.Context;

import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.LogUtil;

import java.util.Map;

/**
 * 组装账号接口的请求参数（公共参数 + 各自字段 + 签名），交给 AccountManager 发送
 */
public class NewAccountManager {
    /**
     * Stateless sender shared by all the static methods.
     */
    private static final AccountManager sAccountManager = new AccountManager();

    /**
     * Takes alternating key and value arguments; keys must be Strings or the cast below throws
     * ClassCastException.
     */
    private static Map<String, Object> buildParams(Object... keyValues) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        // The test i + 1 < length stops at the last full pair, so an odd trailing key is dropped.
        // Example: ("type", 2) adds type=2 to the public params before signing, and an empty call
        // sends only the public params.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // null 按 "" 签名，与表单里发送的值一致
            params.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        // The signature is added only after every field has been put into the map.
        return ServiceInfo.putSignAndExtraData(params);
    }

    /**
     * 账号密码登录或自动登录（isAuto 为 TRUE 时用 token），成功后保存账号并设为当前账号
     */
    public static void login(final Context context, final UserInfo userInfo, int loginFrom,
                             final UnionCallBack<LoginResponse> callBack) {
        // Only the exact value UserInfo.TRUE counts as auto login; any other value, or null, uses
        // the password.
        boolean isAuto = UserInfo.TRUE.equals(userInfo.getIsAuto());
        // One credential is sent: the password for a normal login or the token for auto login,
        // with the other sent as "".
        Map<String, Object> params = buildParams(
                "union_user_account", userInfo.getUserAccount(),
                "union_password", isAuto ? "" : userInfo.getPassword(),
                "auto_login_token", isAuto ? userInfo.getAutoToken() : "",
                "is_first_in", userInfo.getIsFirstIn(),
                "login_from", loginFrom);
        sAccountManager.login(params, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                LogUtil.d("登录成功: " + response);
                // The account saved is the one the server returns, with the password from userInfo
                // and the new token. This happens before the caller is told of success.
                LoginManager.saveAccount(context, response.getUnionUserAccount(), userInfo.getPassword(),
                        response.getAutoLoginToken());
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("登录失败: " + msg);
                callBack.onFailure(msg);
            }
        });
    }

    public static void checkBindTel(String account, String token, UnionCallBack<Boolean> callBack) {
        // The check is made by account and auto-login token.
        sAccountManager.checkBindTel(buildParams("union_user_account", account, "auto_login_token", token), callBack);
    }

    public static void getRegisterInfo(UnionCallBack<UserInfo> callBack) {
        // No request-specific fields, so only the public params and the signature are sent.
        sAccountManager.getRegisterInfo(buildParams(), callBack);
    }

    public static void getQrCode(int type, UnionCallBack<String> callBack) {
        sAccountManager.getQrCode(buildParams("type", type), callBack);
    }

    public static void register(String account, String password, String isFirstIn, String isAuto,
                                UnionCallBack callBack) {
        // isFirstIn and isAuto are passed through as the strings given.
        sAccountManager.register(buildParams("union_user_account", account, "union_password", password,
                "is_first_in", isFirstIn, "is_auto", isAuto), callBack);
    }

    public static void bindTel(String account, String phone, String verifyCode, String token, UnionCallBack callBack) {
        sAccountManager.bindTel(buildParams("union_user_account", account, "tel_num", phone,
                "verify_code", verifyCode, "auto_login_token", token), callBack);
    }

    public static void requestVerifyCode(String phone, String type, UnionCallBack callBack) {
        sAccountManager.requestSMSCode(buildParams("tel_num", phone, "type", type), callBack);
    }

    public static void forgetPassword(String tel, String newPassword, String verifyCode, UnionCallBack callBack) {
        sAccountManager.forgetPassword(buildParams("tel_num", tel, "union_password", newPassword,
                "verify_code", verifyCode), callBack);
    }

    public static void verifyPhoneDuplicate(String phone, UnionCallBack<Boolean> callBack) {
        sAccountManager.verifyPhoneDuplicate(buildParams("tel_num", phone), callBack);
    }

    /**
     * 手机号 + 验证码注册或登录；账号由调用方保存
     */
    public static void registerOrLoginByTelAndVerifyCode(String phone, String code, String isFirstIn,
                                                         UnionCallBack<LoginResponse> callBack) {
        // Unlike login, nothing is saved locally on success.
        sAccountManager.registerOrLoginByTelAndVerifyCode(buildParams("tel_num", phone, "verify_code", code,
                "is_first_in", isFirstIn), callBack);
    }
}

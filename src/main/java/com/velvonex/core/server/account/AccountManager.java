/*
 * Sends each account request to its URL through BHttpUtil, using the params map as given; signing
 * is done by callers such as NewAccountManager. Replies arrive as a content string. Some methods
 * pass that string straight to the caller, getRegisterInfo reads account and password from it, and
 * the rest use postForObject to turn it into a LoginResponse or Boolean with Gson. A reply that
 * cannot be converted is reported as onFailure with PARSE_ERROR, while network failures keep
 * BHttpUtil's message.
 */
package com.velvonex.core.server.account;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.common.constants.Url;
import com.velvonex.core.interfaces.IAccountHelper;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.BHttpUtil;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 账号相关接口的网络请求，每个方法对应一个接口；content 按回调类型解析
 */
public class AccountManager implements IAccountHelper {
    /**
     * Failure message for any reply that cannot be parsed.
     */
    private static final String PARSE_ERROR = "数据解析失败";
    /**
     * One Gson instance shared by every postForObject call on this manager.
     */
    private final Gson mGson = new Gson();

    @Override
    public void getQrCode(Map<String, Object> params, UnionCallBack<String> callBack) {
        // The callback gets the raw content string; no parsing is done here.
        BHttpUtil.getInstance().postResult(Url.OAUTH_GET_QR_CODE_URL, params, callBack);
    }

    @Override
    public void login(Map<String, Object> params, UnionCallBack<LoginResponse> callBack) {
        postForObject(Url.OAUTH_NEW_LOGIN_URL, params, LoginResponse.class, callBack);
    }

    @Override
    public void requestSMSCode(Map<String, Object> params, UnionCallBack callBack) {
        // The callback receives the content unparsed.
        BHttpUtil.getInstance().postResult(Url.OAUTH_GET_VERIFY_CODE, params, callBack);
    }

    @Override
    public void registerOrLoginByVerifyCode(Map<String, Object> params, UnionCallBack<LoginResponse> callBack) {
        postForObject(Url.OAUTH_REGIST_LOGIN_VERIFY_CODE, params, LoginResponse.class, callBack);
    }

    @Override
    public void getRegisterInfo(Map<String, Object> params, final UnionCallBack<UserInfo> callBack) {
        BHttpUtil.getInstance().postResult(Url.OAUTH_RANDOM_ACCOUNT_PSD, params, new UnionCallBack<String>() {
            @Override
            public void onSuccess(String content) {
                UserInfo userInfo = new UserInfo();
                try {
                    JSONObject json = new JSONObject(content);
                    // optString gives "" for a missing key, so an object without account or
                    // password still succeeds with empty fields. Only content that is not a JSON
                    // object fails.
                    userInfo.setUserAccount(json.optString("account"));
                    userInfo.setPassword(json.optString("password"));
                } catch (JSONException e) {
                    LogUtil.e("getRegisterInfo: " + e.getMessage());
                    callBack.onFailure(PARSE_ERROR);
                    return;
                }
                callBack.onSuccess(userInfo);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    @Override
    public void register(Map<String, Object> params, UnionCallBack callBack) {
        BHttpUtil.getInstance().postResult(Url.OAUTH_REGISTER, params, callBack);
    }

    @Override
    public void registerOrLoginByTelAndVerifyCode(Map<String, Object> params, UnionCallBack<LoginResponse> callBack) {
        postForObject(Url.OAUTH_LOGIN_SMS_NEW_URL, params, LoginResponse.class, callBack);
    }

    @Override
    public void bindTel(Map<String, Object> params, UnionCallBack callBack) {
        BHttpUtil.getInstance().postResult(Url.OAUTH_BIND_TEL, params, callBack);
    }

    @Override
    public void registerByPassword(Map<String, Object> params, UnionCallBack<LoginResponse> callBack) {
        postForObject(Url.OAUTH_REGIST_BY_PASSWORD, params, LoginResponse.class, callBack);
    }

    @Override
    public void forgetPassword(Map<String, Object> params, UnionCallBack callBack) {
        BHttpUtil.getInstance().postResult(Url.OAUTH_FORGET_PASSWORD, params, callBack);
    }

    @Override
    public void resetPassword(Map<String, Object> params, UnionCallBack callBack) {
        BHttpUtil.getInstance().postResult(Url.RESET_PASSWORD_URL, params, callBack);
    }

    @Override
    public void verifyPhoneDuplicate(Map<String, Object> params, UnionCallBack callBack) {
        // Content such as true or false maps to a Boolean, which the untyped callback receives as
        // an Object.
        postForObject(Url.OAUTH_VERIFY_PHONE_URL, params, Boolean.class, callBack);
    }

    @Override
    public void checkBindTel(Map<String, Object> params, UnionCallBack<Boolean> callBack) {
        postForObject(Url.OAUTH_CHECK_BIND_TEL, params, Boolean.class, callBack);
    }

    /**
     * 请求成功后把 content 用 Gson 解析成 clazz 再回调
     */
    private <T> void postForObject(String url, Map<String, Object> params, final Class<T> clazz,
                                   final UnionCallBack<T> callBack) {
        // Wraps the caller's typed callback in a String callback, so parsing happens between
        // BHttpUtil and the caller.
        BHttpUtil.getInstance().postResult(url, params, new UnionCallBack<String>() {
            @Override
            public void onSuccess(String content) {
                T result = null;
                try {
                    // Gson fills fields by their names in the JSON. Example: content
                    // {"union_user_account":"a1"} with LoginResponse.class gives an object whose
                    // getUnionUserAccount() is "a1".
                    result = mGson.fromJson(content, clazz);
                } catch (JsonParseException e) {
                    LogUtil.e(url + " 解析失败: " + e.getMessage());
                }
                // Covers both a caught parse error and content that Gson maps to null, such as an
                // empty or "null" string, so callers never get a null result in onSuccess.
                if (result == null) {
                    callBack.onFailure(PARSE_ERROR);
                } else {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}

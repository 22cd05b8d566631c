package com.velvonex.core.interfaces;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.server.login.LoginResponse;

import java.util.Map;

/**
 * Account operations sent to the server. Each method takes a map of request parameters and reports
 * its result only through the callback. The return type is void, so callers must not expect a
 * result synchronously. Methods that pass a raw UnionCallBack make no promise about the type of a
 * successful result.
 */
public interface IAccountHelper {
    /**
     * 获取登陆二维码
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void getQrCode(Map<String, Object> params, UnionCallBack<String> callBack);

    /**
     * 登陆
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void login(Map<String, Object> params, UnionCallBack<LoginResponse> callBack);

    /**
     * 发送验证码
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void requestSMSCode(Map<String, Object> params, UnionCallBack callBack);

    /**
     * 注册或登陆
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void registerOrLoginByVerifyCode(Map<String, Object> params, UnionCallBack<LoginResponse> callBack);

    /**
     * 获取账号密码
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void getRegisterInfo(Map<String, Object> params, UnionCallBack<UserInfo> callBack);

    /**
     * 注册
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void register(Map<String, Object> params, UnionCallBack callBack);

    /**
     * 注册并登陆
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void registerOrLoginByTelAndVerifyCode(Map<String, Object> params, UnionCallBack<LoginResponse> callBack);

    /**
     * 绑定手机号
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void bindTel(Map<String, Object> params, UnionCallBack callBack);

    /**
     * 密码注册
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void registerByPassword(Map<String, Object> params, UnionCallBack<LoginResponse> callBack);

    /**
     * 忘记密码
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void forgetPassword(Map<String, Object> params, UnionCallBack callBack);

    /**
     * 重置密码
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void resetPassword(Map<String, Object> params, UnionCallBack callBack);

    /**
     * 验证手机号重复性
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void verifyPhoneDuplicate(Map<String, Object> params, UnionCallBack callBack);

    /**
     * 验证手机号是否已绑定
     *
     * @param params 请求参数
     * @param callBack 回调
     */
    void checkBindTel(Map<String, Object> params, UnionCallBack<Boolean> callBack);
}

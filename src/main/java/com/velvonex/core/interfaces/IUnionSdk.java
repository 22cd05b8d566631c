package com.velvonex.core.interfaces;

import android.app.Activity;
import android.content.Context;

import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.server.login.LoginResponse;

import org.json.JSONObject;

/**
 * Entry points the game calls. init takes the application context, while the other methods take
 * the current context or activity.
 */
public interface IUnionSdk {
    /**
     * @param appContext Application Context
     * @param initListener 初始化
     */
    void init(Context appContext, UnionCallBack initListener);

    /**
     * @param context
     * @param callBack 登陆回调
     */
    void login(Context context, UnionCallBack<LoginResponse> callBack);

    /**
     * @param callBack 注销时回调
     */
    void setLogoutCallBack(UnionCallBack callBack);

    /**
     * @param context 上下文
     * @param userInfo 登陆成功的用户信息
     */
    void onLoginRsp(Context context, UnionUserInfo userInfo);

    /**
     * 注销游戏帐号
     *
     * @param context 上下文
     * @param callBacks 可变长UnionCallBack,errorCallBack写在成功回调之前,
     *                  eg:logout(context,ec1,ec2,sc1,sc2)也可以logout(context,sc1,sc2)
     */
    void logout(Context context, UnionCallBack... callBacks);

    /**
     * 退出游戏
     *
     * @param context 上下文
     * @param callback 退出时回调
     */
    void exit(Context context, ExitCallBack callback);

    /**
     * 支付游戏
     *
     * @param context 上下文
     * @param payInfo 支付带入参数
     * @param callback 支付回调
     */
    void pay(Context context, PayInfo payInfo, UnionCallBack callback);

    /**
     * 上传用户信息
     *
     * @param activity activity
     * @param jsUserInfo 定义内容
     */
    void uploadUserData(Activity activity, JSONObject jsUserInfo);

}

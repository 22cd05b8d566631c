/*
 * Holds login and register page state in memory so it survives switching between those pages:
 * typed text, password visibility, agreement check states and the temporary account from quick
 * start. It is a lazily created singleton with plain getters and setters. clear() resets the page
 * fields, while the temporary account stays until clearTempAccountInfo. Two public static fields
 * hold SDK-wide values outside the instance.
 */
package com.velvonex.core.server.account;

import android.text.TextUtils;

/**
 * 登录、注册页面之间切换时暂存的状态（输入内容、勾选状态等），以及快速开始生成的临时账号
 */
public class VariableStatusCache {
    /**
     * SDK 初始化时间（Unix 秒）
     */
    public static long SDK_INIT_TIME = 0;
    /**
     * 支付页预加载时的 sdk_recharge_init 不上报
     */
    public static boolean needUploadPayInit = false;

    /**
     * Tri-state agreement box: INIT means the user has made no choice yet, which differs from an
     * explicit CHECKED or NOTCHECK.
     */
    public enum CheckEnum {
        INIT, CHECKED, NOTCHECK
    }

    private static VariableStatusCache sInstance;

    private CheckEnum mLoginAgreeChecked = CheckEnum.INIT;
    private CheckEnum mSmsAgreeChecked = CheckEnum.INIT;
    private String mLoginAccount = "";
    private String mLoginPsd = "";
    /**
     * The login password starts hidden, while the register password (mRegisterPsdShowed) starts
     * shown.
     */
    private boolean mLoginPsdShowed = false;
    private boolean mCanShowPsd = true;
    private boolean mRegisterEnterVisible = false;

    private String mRegisterAccount = "";
    private String mRegisterPsd = "";
    private boolean mRegisterPsdShowed = true;
    private boolean mPortrolCheck = true;

    /**
     * An empty string means there is no temporary account; hasTempAccount tests exactly this.
     */
    private String mTempAccount = "";

    private VariableStatusCache() {
    }

    public static VariableStatusCache getInstance() {
        if (sInstance == null) {
            sInstance = new VariableStatusCache();
        }
        return sInstance;
    }

    public CheckEnum isLoginAgreeChecked() {
        return mLoginAgreeChecked;
    }

    public void setLoginAgreeChecked(CheckEnum loginAgreeChecked) {
        mLoginAgreeChecked = loginAgreeChecked;
    }

    public CheckEnum isSmsAgreeChecked() {
        return mSmsAgreeChecked;
    }

    public String getLoginAccount() {
        return mLoginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        mLoginAccount = loginAccount;
    }

    public String getLoginPsd() {
        return mLoginPsd;
    }

    public void setLoginPsd(String loginPsd) {
        mLoginPsd = loginPsd;
    }

    public boolean isLoginPsdShowed() {
        return mLoginPsdShowed;
    }

    public void setLoginPsdShowed(boolean loginPsdShowed) {
        mLoginPsdShowed = loginPsdShowed;
    }

    public boolean canShowPsd() {
        return mCanShowPsd;
    }

    public void setCanShowPsd(boolean canShowPsd) {
        mCanShowPsd = canShowPsd;
    }

    public boolean isRegisterEnterVisible() {
        return mRegisterEnterVisible;
    }

    public void setRegisterEnterVisible(boolean registerEnterVisible) {
        mRegisterEnterVisible = registerEnterVisible;
    }

    public String getRegisterAccount() {
        return mRegisterAccount;
    }

    public void setRegisterAccount(String registerAccount) {
        mRegisterAccount = registerAccount;
    }

    public String getRegisterPsd() {
        return mRegisterPsd;
    }

    public void setRegisterPsd(String registerPsd) {
        mRegisterPsd = registerPsd;
    }

    public boolean isRegisterPsdShowed() {
        return mRegisterPsdShowed;
    }

    public void setRegisterPsdShowed(boolean registerPsdShowed) {
        mRegisterPsdShowed = registerPsdShowed;
    }

    public boolean isPortrolCheck() {
        return mPortrolCheck;
    }

    public void setPortrolCheck(boolean portrolCheck) {
        mPortrolCheck = portrolCheck;
    }

    /**
     * 注册页首次进入时是否需要自动获取随机账号：还没有暂存的注册账号（未获取过也未输入过）
     */
    public boolean getAutoAccount() {
        // Example: once "abc" has been fetched or typed, this returns false and no new random
        // account is fetched; after clear() it returns true again.
        return TextUtils.isEmpty(mRegisterAccount);
    }

    /**
     * 快速开始注册成功的临时账号，登录成功后清除；只有 hasTempAccount 读取，密码不保存
     */
    public void saveTempAccounInfo(String account, String password) {
        mTempAccount = account;
    }

    public void clearTempAccountInfo() {
        mTempAccount = "";
    }

    public boolean hasTempAccount() {
        // True for any non-empty account, false for "" or null.
        return !TextUtils.isEmpty(mTempAccount);
    }

    /**
     * 清除页面暂存的输入状态（临时账号保留到登录成功）
     */
    public void clear() {
        // Each field goes back to its declared starting value, so the pages open as they did on
        // first entry.
        mLoginAgreeChecked = CheckEnum.INIT;
        mLoginAccount = "";
        mLoginPsd = "";
        mLoginPsdShowed = false;
        mCanShowPsd = true;
        mRegisterEnterVisible = false;
        mRegisterAccount = "";
        mRegisterPsd = "";
        mRegisterPsdShowed = true;
        mPortrolCheck = true;
    }
}

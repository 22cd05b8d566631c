/*
 * Holds one account's login fields. UserDao.findAllByTimeOrder fills the account, password and
 * token from the local table.
 */
package com.velvonex.core.common.bean;

/**
 * 一次登录请求的账号信息。
 */
public class UserInfo {

    /**
     * String constants rather than booleans; isFirstIn and isAuto are likewise Strings.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    /**
     * 登录来自账号登录页面
     */
    public static final int IS_FROM_PAGE_LOGIN = 1;
    /**
     * 登录来自注册页面
     */
    public static final int IS_FROM_PAGE_REGISTER = 2;

    private String userAccount;
    private String password;
    private String autoToken;
    private String isFirstIn;
    private String isAuto;
    /**
     * pageTag has a setter but no getter. In this class only toString reads it, and it is 0 until
     * set.
     */
    private int pageTag;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public String getIsFirstIn() {
        return isFirstIn;
    }

    public void setIsFirstIn(String isFirstIn) {
        this.isFirstIn = isFirstIn;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public void setPageTag(int pageTag) {
        this.pageTag = pageTag;
    }

    @Override
    public String toString() {
        // 日志中不输出密码和token
        return "UserInfo{userAccount='" + userAccount + "', isFirstIn='" + isFirstIn
                + "', isAuto='" + isAuto + "', pageTag=" + pageTag + "}";
    }
}

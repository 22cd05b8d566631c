/*
 * Holds the login reply that Gson fills from the server content. The field names are the JSON
 * keys, so renaming a field breaks parsing. Getters expose the account, display name and
 * auto-login token.
 */
package com.velvonex.core.server.login;

/**
 * 登录结果，由服务器登录接口返回的 content 经 Gson 解析而来
 */
public class LoginResponse {
    private String union_user_id;
    private String union_user_account;
    private String user_show_name;
    /**
     * Stored locally by NewAccountManager.login for later automatic login.
     */
    private String auto_login_token;
    private String tel;

    public String getUnionUserAccount() {
        return union_user_account;
    }

    public String getUserShowName() {
        return user_show_name;
    }

    public void setUserShowName(String userShowName) {
        this.user_show_name = userShowName;
    }

    public String getAutoLoginToken() {
        return auto_login_token;
    }

    /**
     * Leaves out auto_login_token, so logging the response, as NewAccountManager.login does, does
     * not print the token.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "union_user_id='" + union_user_id + '\'' +
                ", union_user_account='" + union_user_account + '\'' +
                ", user_show_name='" + user_show_name + '\'' +
                ", tel='" + tel + '\'' +
                '}';
    }
}

/*
 * Holds the app id, channel and account the game passes in after its own login. LogicAction.pay
 * hands it to PayManager.init along with the order.
 */
package com.velvonex.core.common.bean;

import java.io.Serializable;

/**
 * 游戏登录成功后交给 SDK 的用户信息，用于支付和用户中心。
 */
public class UnionUserInfo implements Serializable {

    /**
     * Implementing Serializable lets instances travel as Intent extras or Bundle values; every
     * field is a String, so they serialize directly.
     */
    private String union_app_id;
    private String union_channel;
    private String union_user_account;

    public String getUnion_app_id() {
        return union_app_id;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public String getUnion_channel() {
        return union_channel;
    }

    public void setUnion_channel(String union_channel) {
        this.union_channel = union_channel;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    @Override
    public String toString() {
        return "UnionUserInfo{union_app_id='" + union_app_id + "', union_channel='" + union_channel
                + "', union_user_account='" + union_user_account + "'}";
    }
}

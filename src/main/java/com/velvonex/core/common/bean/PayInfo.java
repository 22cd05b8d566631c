/*
 * Carries one order from the game into LogicAction.pay, which passes it to PayManager together
 * with the user info. Fields are set one by one through setters with no validation, and the int
 * fields are 0 until set. The only value the shown code adjusts is pay_type: LogicAction.pay reads
 * it and uses 1 when it is 0, without writing back into this object.
 */
package com.velvonex.core.common.bean;

/**
 * 游戏发起支付时填写的订单信息。金额类字段为整数，pay_type 为 0 时按支付宝处理。
 */
public class PayInfo {

    private String access_token;
    private String outTradeNo;
    private String async_callback_url;
    /**
     * product_amount, rate and total_charge are whole numbers. No conversion or cross-check
     * between them happens here, so the caller supplies consistent values.
     */
    private int product_amount;
    private String product_desc;
    private String product_id;
    private String product_name;
    private int rate;
    private String role_id;
    private String role_name;
    private int total_charge;
    private String currency_code;
    private String server_id;
    /**
     * Defaults to 0 when never set, and LogicAction.pay then uses 1. For example, an unset
     * pay_type is paid with type 1, while 2 stays 2.
     */
    private int pay_type;
    private String extend;
    /**
     * Neither extend field is parsed here; both are carried as given.
     */
    private String union_extend;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getAsync_callback_url() {
        return async_callback_url;
    }

    public void setAsync_callback_url(String async_callback_url) {
        this.async_callback_url = async_callback_url;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public int getPay_type() {
        return pay_type;
    }

    /**
     * Setting 0 explicitly has the same effect as not setting the field, because the default
     * choice in LogicAction.pay keys on the value 0.
     */
    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getUnion_extend() {
        return union_extend;
    }

    public void setUnion_extend(String union_extend) {
        this.union_extend = union_extend;
    }

    /**
     * Lists every field except access_token in declaration order. Ints are unquoted, strings are
     * in single quotes, and null strings print as 'null'.
     */
    @Override
    public String toString() {
        // 日志中不输出access_token
        return "PayInfo{outTradeNo='" + outTradeNo + "'"
                + ", async_callback_url='" + async_callback_url + "'"
                + ", product_amount=" + product_amount
                + ", product_desc='" + product_desc + "'"
                + ", product_id='" + product_id + "'"
                + ", product_name='" + product_name + "'"
                + ", rate=" + rate
                + ", role_id='" + role_id + "'"
                + ", role_name='" + role_name + "'"
                + ", total_charge=" + total_charge
                + ", currency_code='" + currency_code + "'"
                + ", server_id='" + server_id + "'"
                + ", pay_type=" + pay_type
                + ", extend='" + extend + "'"
                + ", union_extend='" + union_extend + "'}";
    }
}

/*
 * Maps a numeric pay type to a new IPay: 1 gives AliPay, 6 gives WXPay, and 33 gives NowPayWechat.
 * Any other value gives null. Each call builds a fresh object, so no payment state carries over
 * between calls.
 */
package com.velvonex.core.server.pay;

import com.velvonex.core.interfaces.IPay;

class PayFactory {

    /**
     * 获取支付方式实例
     *
     * @param payType 支付方式
     * @return IPay，未知支付方式返回null
     */
    static IPay getPayInstance(int payType) {
        IPay iPayer;

        switch (payType) {
            case 1:
                iPayer = new AliPay();
                break;
            case 6:
                iPayer = new WXPay();
                break;
            case 33: //现在支付 - 微信支付
                iPayer = new NowPayWechat();
                break;

            default:
                iPayer = null;
                break;
        }
        return iPayer;
    }
}

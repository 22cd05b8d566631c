/*
 * Starts a WeChat app payment from the wx_pay_info object in the order JSON: it registers the app
 * id, checks that the client is installed, copies the payment fields into a PayReq and sends it.
 * Failures before or at sending go to onFailure. After a successful send the method calls neither
 * callback method, and onActivityResult does nothing.
 */
package com.velvonex.core.server.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvonex.core.interfaces.IPay;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;

import org.json.JSONObject;

/**
 * 微信APP支付：用订单的wx_pay_info拉起微信客户端，支付结果由服务器确认。
 */
public class WXPay implements IPay {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void pay(Context context, JSONObject jsonObject, UnionCallBack unionCallBack) {
        LogUtil.i(getClass().getSimpleName() + " jsonObject: " + jsonObject);
        // A null order, or one without a wx_pay_info object, fails with "订单参数错误" before the WeChat
        // API is touched.
        JSONObject wxPayInfo = jsonObject == null ? null : jsonObject.optJSONObject("wx_pay_info");
        if (wxPayInfo == null) {
            unionCallBack.onFailure("订单参数错误");
            return;
        }
        String appId = wxPayInfo.optString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        // The app id is registered before the install check and sendReq.
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            // The user sees a toast, and the caller gets the same message.
            UiUtil.showShortToast(context, "请先安装微信");
            unionCallBack.onFailure("请先安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        // Each field is copied by its key in wx_pay_info; a missing key becomes "" rather than
        // failing here.
        req.partnerId = wxPayInfo.optString("partnerid");
        req.prepayId = wxPayInfo.optString("prepayid");
        req.packageValue = wxPayInfo.optString("package");
        req.nonceStr = wxPayInfo.optString("noncestr");
        req.timeStamp = wxPayInfo.optString("timestamp");
        req.sign = wxPayInfo.optString("sign");
        // A false return means the request was not handed to WeChat. A true return only means it
        // was sent, not that the payment succeeded.
        if (!api.sendReq(req)) {
            unionCallBack.onFailure("微信支付调起失败");
        }
    }
}

/*
 * Pays by opening a server-supplied web URL with ACTION_VIEW so that the WeChat client takes over.
 * The URL comes from "url" inside the "h5_pay_info" object of the order JSON. The callback passed
 * to pay is never called and onActivityResult does nothing, so the result has to be learned by
 * other means.
 */
package com.velvonex.core.server.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velvonex.core.interfaces.IPay;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;

import org.json.JSONObject;

//现在支付-微信支付
public class NowPayWechat implements IPay {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    @Override
    public void pay(Context context, JSONObject jsonObject, UnionCallBack unionCallBack) {
        // A null order JSON makes pay return silently.
        if (jsonObject != null) {
            LogUtil.d(jsonObject.toString());
            //获取h5_pay_info
            JSONObject jsonPay = jsonObject.optJSONObject("h5_pay_info");
            String wechatUrl = jsonPay.optString("url");
            //调用系统浏览器拉起微信客户端
            if (!TextUtils.isEmpty(wechatUrl)) {
                try {
                    Intent wechatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wechatUrl));
                    // If nothing on the device can open the URL, startActivity throws. The catch
                    // then shows a toast asking the user to install WeChat first.
                    context.startActivity(wechatIntent);
                } catch (Exception e) {
                    UiUtil.showShortToast(context, "请先安装微信");
                    e.printStackTrace();
                }
            } else {
                // A missing or empty URL is reported as an observer event whose payload is this
                // instance, not the context.
                ObserverManager.getInstance().notifyObservers(new EventMessage(
                        "sdk_wechat_uri_empty_client", this));
            }
        }

    }
}

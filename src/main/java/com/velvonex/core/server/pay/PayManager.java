/*
 * Singleton that runs a purchase. pay stores the PayInfo and activity, builds order fields with
 * getPayParamsNative and asks PayHttpHelper to create the order. On success, payPlatform saves the
 * server's "union_order_sn" in static mOrderSn and hands the response JSON to the IPay that
 * PayFactory picks. queryOrderPayStatus later checks that saved order number. The activity is kept
 * in a static SoftReference that PayInnerCallback also reads to move results onto the UI thread.
 * init supplies the user that getUnionUserInfo and isAntiAddiction read.
 */
package com.velvonex.core.server.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.httpServer.PayHttpHelper;
import com.velvonex.core.interfaces.IPay;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayManager {
    /**
     * Replaced by init and by every pay call. Both order-parameter builders read whichever PayInfo
     * was stored last.
     */
    private PayInfo mPayInfo;
    /**
     * Static so the nested PayInnerCallback can reach it. Being a SoftReference, get() can return
     * null once the collector clears it under memory pressure.
     */
    private static SoftReference<Activity> mActivity;
    /**
     * The channel from the latest payPlatform call, and the only target that onActivityResult
     * forwards to.
     */
    private IPay mIPay;

    private PayManager() {
    }

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static PayManager getInstance() {
        if (mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }

    private static PayManager mInstance;
    private UnionUserInfo mUnionUserInfo;
    /**
     * Set by payPlatform from the order response. It is null before any order, and "" if the
     * response had no "union_order_sn".
     */
    public static String mOrderSn;

    public void init(UnionUserInfo unionUserInfo, PayInfo payInfo) {
        mUnionUserInfo = unionUserInfo;
        mPayInfo = payInfo;
    }

    public void pay(final Context context, PayInfo payInfo, final int platform, final UnionCallBack payCallBack) {
        // Same as the five-argument pay, but with no order callback.
        pay(context, payInfo, platform, payCallBack, null);
    }

    public void pay(final Context context, PayInfo payInfo, final int platform, final UnionCallBack payCallBack, final UnionCallBack orderCallback) {

        LogUtil.d("PayManager pay, platform is = " + platform);
        mPayInfo = payInfo;
        // The context must be an Activity, or this cast throws before any request is made.
        mActivity = new SoftReference<>((Activity) context);

        Map<String, Object> params = getPayParamsNative();
        UiUtil.showProgressDialog(context);
        PayHttpHelper.getInstance().requestNewOrder(params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UiUtil.hideProgressDialog(mActivity.get());
                // orderCallback succeeds as soon as the channel has been started. It signals that
                // the order was created, not that the payment finished.
                payPlatform(mActivity.get(), platform, jsonObject, payCallBack);
                if (orderCallback != null) orderCallback.onSuccess(null);
            }

            @Override
            public void onFailure(String msg) {
                // Every order failure raises the general "sdk_pay_error" event. uploadError then
                // adds a more detailed event carrying the message.
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_error",
                        context));
                uploadError(context, msg, "sdk_order_fail_client");
                UiUtil.hideProgressDialog(mActivity.get());
                UiUtil.showShortToastOnUiThread(mActivity.get(), msg);
                if (orderCallback != null) orderCallback.onFailure(msg);
            }
        });

    }

    public void queryOrderPayStatus(final Context context, final UnionCallBack callBack) {
        UiUtil.showProgressDialog(context);
        Map<String, Object> params = new HashMap<>();
        // This uses the order number from the latest payPlatform call, so the query only makes
        // sense after an order has been created.
        params.put("order_sn", mOrderSn);
        PayHttpHelper.getInstance().queryOrderPayStatus(params, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuc) {
                LogUtil.d("queryOrderPayStatus:" + isSuc);
                UiUtil.hideProgressDialog(context);
                if (callBack != null) callBack.onSuccess(isSuc);
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(context);
                LogUtil.e(msg);
                if (callBack != null) callBack.onFailure(msg);
                // A failed status query raises the same general error event that a failed order
                // does.
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_pay_error",
                        context));
            }
        });
    }

    /**
     * 下单失败上报
     *
     * @param context 上下文
     * @param msg     错误信息
     * @param event   上报事件名
     */
    private void uploadError(Context context, String msg, String event) {
        try {
            LogUtil.d("requestOrder onFailure:" + msg);
            // The fixed network-error text is not reported, so only other failure messages become
            // events.
            if (!"网络错误～".equals(msg)) {
                String eventResut = event + "_" + msg;
                // Event names are cut to 60 characters. "sdk_order_fail_client_" is 22 characters,
                // so only the first 38 characters of the message survive.
                if (eventResut.length() > 60) {
                    eventResut = eventResut.substring(0, 60);
                }
                ObserverManager.getInstance().notifyObservers(new EventMessage(eventResut, context));
            }
        } catch (Exception e) {
            // Any exception is swallowed so that reporting cannot break the failure path that
            // called it.
            e.printStackTrace();
        }
    }

    public void payPlatform(Context context, int platform, JSONObject jsonObject, UnionCallBack payCallBack) {
        if (jsonObject != null) {
            // A null response leaves the previous order number in place.
            mOrderSn = jsonObject.optString("union_order_sn");
        }
        mActivity = new SoftReference<>((Activity) context);
        // A new channel object replaces the old one, so later onActivityResult calls go only to
        // this payment.
        mIPay = PayFactory.getPayInstance(platform);
        mIPay.pay(context, jsonObject, payCallBack);
    }


    public Map<String, Object> getPayParamsNative() {
        // TreeMap keeps the keys in sorted order. Numeric fields become strings through
        // String.valueOf or by concatenation.
        Map<String, Object> orderParams = new TreeMap<>();
        orderParams.put("access_token", mPayInfo.getAccess_token());
        orderParams.put("out_trade_no", mPayInfo.getOutTradeNo());
        orderParams.put("async_callback_url", mPayInfo.getAsync_callback_url());
        orderParams.put("product_amount", String.valueOf(mPayInfo.getProduct_amount()));
        orderParams.put("product_desc", mPayInfo.getProduct_desc());
        orderParams.put("product_id", mPayInfo.getProduct_id());
        orderParams.put("product_name", mPayInfo.getProduct_name());
        orderParams.put("rate", String.valueOf(mPayInfo.getRate()));
        orderParams.put("role_id", mPayInfo.getRole_id());
        orderParams.put("role_name", mPayInfo.getRole_name());
        orderParams.put("total_charge", String.valueOf(mPayInfo.getTotal_charge()));
        orderParams.put("currency_code", mPayInfo.getCurrency_code());
        orderParams.put("server_id", mPayInfo.getServer_id());
        orderParams.put("pay_type", mPayInfo.getPay_type() + "");
        // 日志中不输出access_token
        Map<String, Object> logParams = new TreeMap<>(orderParams);
        logParams.remove("access_token");
        LogUtil.d("orderParams = " + new Gson().toJson(logParams));
        return orderParams;
    }

    /**
     * Builds the public parameters plus access_token, with a sign computed over those public
     * parameters merged with the order fields. It adds extra_data after signing. It then adds
     * extend and, when present, union_extend to the order map after signing, so neither is covered
     * by the sign, and nests that map under "order".
     */
    @Deprecated
    public Map<String, Object> getPayParams() {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", mPayInfo.getAccess_token());
        // 参与签名的内容,order
        Map<String, String> orderParams = new TreeMap<>();

        orderParams.put("out_trade_no", mPayInfo.getOutTradeNo());
        orderParams.put("async_callback_url", mPayInfo.getAsync_callback_url());
        orderParams.put("product_amount", String.valueOf(mPayInfo.getProduct_amount()));
        orderParams.put("product_desc", mPayInfo.getProduct_desc());
        orderParams.put("product_id", mPayInfo.getProduct_id());
        orderParams.put("product_name", mPayInfo.getProduct_name());
        orderParams.put("rate", String.valueOf(mPayInfo.getRate()));
        orderParams.put("role_id", mPayInfo.getRole_id());
        orderParams.put("role_name", mPayInfo.getRole_name());
        orderParams.put("total_charge", String.valueOf(mPayInfo.getTotal_charge()));
        orderParams.put("currency_code", mPayInfo.getCurrency_code());
        orderParams.put("server_id", mPayInfo.getServer_id());
        orderParams.put("pay_type", mPayInfo.getPay_type() + "");

        Map<String, Object> data = new TreeMap<>();
        data.putAll(params);
        // Order fields are merged last, so on a duplicate key the order value is the one that gets
        // signed.
        data.putAll(orderParams);
        // 签名
        params.put("sign", ServiceInfo.getSign(data));
        // extraData参数
        params.put("extra_data", DeviceInfo.getInstance().getExtraData());

        // extend与union_extend不参与签名

        orderParams.put("extend", mPayInfo.getExtend());
        // union_extend is sent only when it is non-empty and not the literal "{}".
        if (!TextUtils.isEmpty(mPayInfo.getUnion_extend()) && !"{}".equals(mPayInfo.getUnion_extend()))
            orderParams.put("union_extend", mPayInfo.getUnion_extend());

        LogUtil.d("orderParams = " + new Gson().toJson(orderParams));
        params.put("order", orderParams);
        // 日志中不输出access_token
        Map<String, Object> logParams = new TreeMap<>(params);
        // The copy is shallow: only the top-level access_token is left out of the log, and the
        // nested order map is the same object.
        logParams.remove("access_token");
        LogUtil.d("Pay Params = " + new Gson().toJson(logParams));
        return params;
    }

    /**
     * 将支付结果回调转发给当前支付方式
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Nothing happens until payPlatform has chosen a channel.
        if (mIPay != null) {
            mIPay.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public UnionUserInfo getUnionUserInfo() {
        // A null user produces a toast and comes back as null.
        if (mUnionUserInfo == null) {
            UiUtil.showShortToast(mActivity.get(), "setUserInfo is null");
            return null;
        }

        // The app id and channel are overwritten from SdkInfo on every call, so values the caller
        // set on the user object are replaced.
        mUnionUserInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
        mUnionUserInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());
        LogUtil.d("getUnionUserInfo " + mUnionUserInfo);
        return mUnionUserInfo;
    }

    public PayInfo getPaymentInfo() {
        return mPayInfo;
    }

    /**
     * Always returns true right away. The real answer reaches unionCallBack later from
     * PayHttpHelper, and init must have set the user first.
     */
    public boolean isAntiAddiction(UnionCallBack unionCallBack) {
        // 添加公共参数
        Map<String, Object> signParams = ServiceInfo.getServerPublicParams();

        // 需要单独处理的参数
        signParams.put("union_user_account", mUnionUserInfo.getUnion_user_account());

        Map<String, Object> params = ServiceInfo.putSignAndExtraData(signParams);

        PayHttpHelper.getInstance().antiAddictionForPay(params, unionCallBack);
        return true;
    }

    /**
     * Wraps a caller's callback. Results are posted to the UI thread of the stored activity while
     * it is alive; otherwise they are delivered directly on the calling thread.
     */
    public static class PayInnerCallback implements UnionCallBack {
        private UnionCallBack unionCallBack;

        public PayInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;

        }

        @Override
        public void onSuccess(Object o) {
            LogUtil.d("PayInnerCallback onSuccess");
            // mActivity here is the outer static field, the same one as PayManager.mActivity.
            if (null == PayManager.mActivity || null == mActivity.get()) {
                unionCallBack.onSuccess(null);
            } else {
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unionCallBack.onSuccess(null);
                    }
                });
            }
            // The event payload is the SoftReference itself, not the activity, and it is posted
            // even when the reference has been cleared.
            ObserverManager.getInstance().notifyObservers(new EventMessage(
                    504, PayManager.mActivity));
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("PayInnerCallback onFailure :" + msg);
            // Unlike onSuccess, the failure path posts no observer event.
            if (null == PayManager.mActivity || null == mActivity.get()) {
                unionCallBack.onFailure(msg);
                return;
            }
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }

}

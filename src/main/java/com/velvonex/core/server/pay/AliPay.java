/*
 * Pays through the Alipay SDK and turns its result into calls on the caller's callback. pay stores
 * the context and callback, reads the "alipay_info" string from the order JSON and passes it to
 * invokeAlipay. invokeAlipay runs the blocking PayTask.pay on a new thread and posts the raw
 * result string to payHandler. The handler runs on the looper of the thread that built this
 * object, parses the string with PayResult and calls onSuccess or onFailure. For a cancel or any
 * other unlisted status it also posts an observer event. pay must run first, since the handler
 * reads the callback that pay stores.
 */
package com.velvonex.core.server.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.velvonex.core.interfaces.IPay;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class AliPay implements IPay {

    /**
     * Message code the worker thread uses to post the Alipay result string to payHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The handler only logs this code and calls no callback.
     */
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Set on each pay call, so a newer payment replaces the callback that a result still in
     * progress will be delivered to.
     */
    private UnionCallBack mUnionCallBack;

    /**
     * Used only as the payload of observer events, and only when it is not null.
     */
    private Context mContext;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * callbacks run there rather than on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw SDK string, and the status is then compared as
                    // text, not as a number.
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtil.d("alipay payResult: " + payResult);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        LogUtil.d("alipay success");
                        mUnionCallBack.onSuccess(null);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为“8000”则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                        // 最终交易是否成功以服务端异步通知为准（小概率状态）
                        LogUtil.d("alipay in process");
                        // The caller gets onFailure for the pending case too, so it cannot tell
                        // pending from failed through this callback.
                        mUnionCallBack.onFailure(null);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 用户取消支付
                        LogUtil.d("cancel");
                        mUnionCallBack.onFailure(null);
                        if (mContext != null) {
                            // A cancel is reported under a fixed event name, with no status
                            // appended.
                            ObserverManager.getInstance().notifyObservers(new EventMessage(
                                    "sdk_alipay_cancel_client", mContext));
                        }
                    } else {
                        // 其他值就可以判断为支付失败，包括系统返回的错误
                        LogUtil.d("alipay fail");
                        mUnionCallBack.onFailure(null);
                        if (mContext != null) {
                            // The status is appended to the event name, so a status of "4000"
                            // gives "sdk_alipay_fail_client4000".
                            ObserverManager.getInstance().notifyObservers(new EventMessage(
                                    "sdk_alipay_fail_client" + resultStatus, mContext));
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    LogUtil.d("alipay, check result");
                    break;
                }
                default:
                    LogUtil.d("alipay fail.");
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void pay(Context context, JSONObject jsonObject, UnionCallBack unionCallBack) {
        LogUtil.i(getClass().getSimpleName() + " jsonObject: " + jsonObject.toString());

        this.mContext = context;

        mUnionCallBack = unionCallBack;

        try {
            // 获取alipay_info

            String payInfo = jsonObject.getString("alipay_info");
            // The context must be an Activity. Only JSONException is caught below, so any other
            // context type throws out of pay.
            invokeAlipay((Activity) context, payInfo);

        } catch (JSONException e) {
            // A missing "alipay_info" key ends here, and no callback is called for this payment.
            e.printStackTrace();
        }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void invokeAlipay(final Activity activity, final String orderInfo) {
        LogUtil.i(getClass().getSimpleName() + " invokeAlipay, payInfo: " + orderInfo);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
                // thread rather than the caller's.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Handing off through the handler moves result handling back to the handler's
                // thread before any callback runs.
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}

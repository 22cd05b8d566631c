/*
 * Sends the three payment requests through BHttpUtil, each with its params first passed through
 * signParams, and turns the server's content string into a JSONObject before calling the caller
 * back. JsonCallBack is the shared adapter: it parses content, reports parse errors as failures,
 * and hands a parsed object to the onJson of each request. Network failures reach the caller's
 * onFailure with the message unchanged.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.constants.Url;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.BHttpUtil;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付相关的服务器请求：下单、查询订单状态、支付前防沉迷校验。
 */
public class PayHttpHelper {

    private static PayHttpHelper sInstance;

    private PayHttpHelper() {
    }

    /**
     * Synchronized so two threads calling at the same moment still create a single instance.
     */
    public static synchronized PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    /**
     * 下单
     */
    public void requestNewOrder(Map<String, Object> params, final UnionCallBack<JSONObject> callBack) {
        BHttpUtil.getInstance().postResult(Url.REQUEST_ORDER_NEW, signParams(params), new JsonCallBack(callBack) {
            @Override
            void onJson(JSONObject content) {
                callBack.onSuccess(content);
            }
        });
    }

    /**
     * 查询订单支付状态，pay_status为1表示已支付
     */
    public void queryOrderPayStatus(Map<String, Object> params, final UnionCallBack<Boolean> callBack) {
        BHttpUtil.getInstance().postResult(Url.QUERY_ORDER_PAY_STATUS_URL, signParams(params), new JsonCallBack(callBack) {
            @Override
            void onJson(JSONObject content) {
                // optInt yields 0 when pay_status is missing or not a number, so such a reply
                // reports false (not paid) rather than a failure.
                callBack.onSuccess(content.optInt("pay_status") == 1);
            }
        });
    }

    /**
     * 支付前防沉迷校验
     */
    public void antiAddictionForPay(Map<String, Object> params, final UnionCallBack callBack) {
        BHttpUtil.getInstance().postResult(Url.ANTI_ADDICTION_FOR_PAY, signParams(params), new JsonCallBack(callBack) {
            @Override
            void onJson(JSONObject content) {
                callBack.onSuccess(content);
            }
        });
    }

    /**
     * 未签名的参数补上公共参数和签名；空值按""签名，与表单发出的值一致
     */
    private Map<String, Object> signParams(Map<String, Object> params) {
        // A map that already has "sign" is taken as fully built and sent unchanged, without public
        // params or a second signature.
        if (params.containsKey("sign")) {
            return params;
        }
        Map<String, Object> signParams = ServiceInfo.getServerPublicParams();
        // Caller values are put after the public params, so a caller key with the same name
        // overrides the public value.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Example: {"amount": null} is sent and signed as amount="".
            signParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return ServiceInfo.putSignAndExtraData(signParams);
    }

    /**
     * 把服务器返回的content解析为JSONObject
     */
    private abstract static class JsonCallBack implements UnionCallBack<String> {
        private UnionCallBack mCallBack;

        JsonCallBack(UnionCallBack callBack) {
            mCallBack = callBack;
        }

        abstract void onJson(JSONObject content);

        @Override
        public void onSuccess(String content) {
            JSONObject json;
            try {
                // Content that is not a JSON object, such as an array or plain text, throws here
                // and ends in onFailure.
                json = new JSONObject(content);
            } catch (JSONException e) {
                LogUtil.e("pay content: " + content);
                mCallBack.onFailure("数据解析失败");
                return;
            }
            // onJson is reached only after a successful parse, so subclasses never receive an
            // unparsed reply.
            onJson(json);
        }

        @Override
        public void onFailure(String msg) {
            mCallBack.onFailure(msg);
        }
    }
}

package com.velvonex.usercenter.util;

import com.velvonex.core.utils.BHttpUtil;

import java.util.Map;

import okhttp3.Callback;

/**
 * Form posts of the user centre, sent through the SDK's one OkHttp client.
 */
public class HttpUtil {
    private static HttpUtil mInstance;

    private HttpUtil() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls all get the same instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtil();
        }
        return mInstance;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        // Asynchronous: OkHttp calls the callback on its own thread, not on the main thread.
        BHttpUtil.getInstance().newPostCall(url, params).enqueue(callback);
    }
}

/*
 * Holds one shared OkHttp client, created lazily by getInstance, which the form POSTs here and
 * DownloadUtils both reuse. A request passes through newPostCall, then post, then postResult:
 * newPostCall encodes the map as a form body, post enqueues it and turns transport errors and
 * non-2xx statuses into onFailure, and postResult parses the ret/msg/content envelope. An
 * interceptor on the client may rewrite each request's scheme, host and port from a system
 * property before it is sent.
 */
package com.velvonex.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.velvonex.core.interfaces.UnionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK 唯一的 OkHttp 客户端和表单请求。
 * 系统属性 velvonex.server（如 http://127.0.0.1:8085）不为空时，所有请求改发到该地址，路径和参数不变。
 */
public class BHttpUtil {

    private static final String SERVER_PROPERTY = "velvonex.server";

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from each
     * building a client.
     */
    private static BHttpUtil sInstance;
    private final OkHttpClient mClient;
    private final Gson mGson = new Gson();

    private BHttpUtil() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The property is read on every request, so setting or clearing it at runtime
                    // affects later calls without rebuilding the client.
                    Request request = chain.request();
                    String server = System.getProperty(SERVER_PROPERTY);
                    if (server != null && !server.isEmpty()) {
                        // An unparsable value gives null here, and the request then goes out
                        // unchanged.
                        HttpUrl base = HttpUrl.parse(server);
                        if (base != null) {
                            // Only scheme, host and port are replaced, so a request for
                            // /user/login reaches /user/login on the override server; when the
                            // override has no explicit port, base.port() supplies the scheme
                            // default, 80 or 443.
                            HttpUrl url = request.url().newBuilder()
                                    .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                            request = request.newBuilder().url(url).build();
                        }
                    }
                    return chain.proceed(request);
                })
                .build();
    }

    public static synchronized BHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BHttpUtil();
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * application/x-www-form-urlencoded 的 POST；Map、List 等值以 JSON 文本提交
     */
    public Call newPostCall(String url, Map<String, Object> params) {
        // params must be non-null, since its entries are iterated directly.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            String text;
            if (value == null) {
                // A null value becomes an empty field rather than being skipped, so the key is
                // still sent.
                text = "";
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                text = String.valueOf(value);
            } else {
                // Other objects become JSON text; for example, a List of 1 and 2 is sent as [1,2].
                text = mGson.toJson(value);
            }
            builder.add(entry.getKey(), text);
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return mClient.newCall(request);
    }

    /**
     * Runs asynchronously; with callbackOnUiThread false, the callback runs on OkHttp's worker
     * thread.
     */
    public void post(String url, Map<String, Object> params, boolean callbackOnUiThread, BCallback callback) {
        LogUtil.d("post " + url);
        newPostCall(url, params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callbackOnUiThread, () -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status such as 404 becomes an IOException with the message
                        // HTTP 404, so callers handle it like a network error.
                        IOException e = new IOException("HTTP " + response.code());
                        deliver(callbackOnUiThread, () -> callback.onFailure(e));
                        return;
                    }
                    // The body is read fully into a String before the finally block closes the
                    // response, so the callback never touches a closed stream.
                    String body = response.body().string();
                    deliver(callbackOnUiThread, () -> callback.onResponse(body));
                } catch (IOException e) {
                    deliver(callbackOnUiThread, () -> callback.onFailure(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 表单 POST，解析 {"ret":1,"msg":...,"content":...}，在主线程回调：
     * ret 为 1 时回调 content 文本，否则回调 msg
     */
    public void postResult(String url, Map<String, Object> params, UnionCallBack<String> callBack) {
        post(url, params, true, new BCallback() {
            @Override
            public void onResponse(String body) {
                LogUtil.d("postResult " + url + " : " + body);
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt returns 0 when ret is missing or not numeric, so such replies go to
                    // onFailure with msg, which is empty when absent.
                    if (json.optInt("ret") == 1) {
                        // isNull is true both for a missing key and for a JSON null, which gives
                        // an empty string; a nested object or array is passed on as its JSON text.
                        callBack.onSuccess(json.isNull("content") ? "" : json.optString("content"));
                    } else {
                        callBack.onFailure(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    callBack.onFailure("数据解析失败");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.e("postResult " + url + " fail: " + e.getMessage());
                // The real transport error is only logged; callers get this fixed message.
                callBack.onFailure("网络错误～");
            }
        });
    }

    private void deliver(boolean onUiThread, Runnable runnable) {
        if (onUiThread) {
            // A new main-looper Handler is made for each call, and posting means the callback runs
            // later even when post was called from the main thread.
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}

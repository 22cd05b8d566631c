package com.velvonex.core.utils;

import java.io.IOException;

/**
 * BHttpUtil.post 的回调：onResponse 收到响应体，onFailure 为网络错误或非 2xx 响应。
 */
public interface BCallback {

    void onResponse(String body);

    /**
     * Receives network errors and, from BHttpUtil.post, non-2xx responses wrapped as an
     * IOException.
     */
    void onFailure(IOException e);
}

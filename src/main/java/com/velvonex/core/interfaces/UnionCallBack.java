/*
 * Generic result callback: onSuccess carries a typed result, and onFailure carries a message
 * string.
 */
package com.velvonex.core.interfaces;

/**
 * SDK 的通用结果回调。
 */
public interface UnionCallBack<T> {

    void onSuccess(T result);

    void onFailure(String msg);
}

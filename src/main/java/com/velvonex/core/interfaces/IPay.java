/*
 * One payment channel: pay starts payment from the order JSON returned by the server, and
 * onActivityResult receives what the payment screen returns.
 */
package com.velvonex.core.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * 一种支付渠道：用下单结果拉起支付，并接收支付页面的返回结果。
 */
public interface IPay {

    void pay(Context context, JSONObject orderJson, UnionCallBack callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

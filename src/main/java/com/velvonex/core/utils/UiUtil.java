/*
 * Main-thread UI helpers for the SDK screens: one shared progress dialog, toasts, activity and
 * browser launches, click-event reporting, and input checks. Each input check shows a toast for
 * the first rule that fails and returns false. Dialog show and hide go through runOnUiThread, so
 * they may be called from any thread.
 */
package com.velvonex.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;

public class UiUtil {

    /**
     * 同一时间只显示一个进度框
     */
    private static ProgressDialog sProgressDialog;

    /**
     * 在主线程执行：已在主线程时直接执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showProgressDialog(Context context) {
        // Only a running Activity can host a dialog window; other contexts and finishing
        // activities are ignored with a warning.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            LogUtil.w("showProgressDialog: context is not a running Activity");
            return;
        }
        runOnUiThread(() -> {
            if (sProgressDialog != null && sProgressDialog.isShowing()) {
                // Repeated calls from the same activity while the dialog shows keep it; a dialog
                // owned by another activity is dismissed and replaced.
                if (sProgressDialog.getOwnerActivity() == context) {
                    return;
                }
                sProgressDialog.dismiss();
            }
            sProgressDialog = new ProgressDialog(context);
            sProgressDialog.setOwnerActivity((Activity) context);
            sProgressDialog.setMessage("加载中...");
            // The dialog cannot be closed with back, so hideProgressDialog must be called on both
            // success and failure.
            sProgressDialog.setCancelable(false);
            sProgressDialog.show();
        });
    }

    public static void hideProgressDialog(Context context) {
        runOnUiThread(() -> {
            // Clears whatever dialog is held, whichever activity showed it, and nulls the field so
            // the next show creates a fresh one.
            if (sProgressDialog != null) {
                if (sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
                sProgressDialog = null;
            }
        });
    }

    public static void showShortToast(Context context, String msg) {
        // Toast.makeText needs a thread with a Looper; from a background thread, use
        // showShortToastOnUiThread instead.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(Context context, String msg) {
        runOnUiThread(() -> showShortToast(context, msg));
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void startActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startAndFinishActivity(Activity activity, Class<?> clazz) {
        startActivity(activity, clazz);
        // finish runs after the start request, so the new screen takes this one's place in the
        // back stack.
        activity.finish();
    }

    /**
     * 控件的 tag 为统计事件名时，上报该事件
     */
    public static void onClick(Context context, View view) {
        Object tag = view.getTag();
        // A view without a non-empty String tag reports nothing.
        if (tag instanceof String && !TextUtils.isEmpty((String) tag)) {
            ObserverManager.getInstance().notifyObservers(new EventMessage((String) tag, context));
        }
    }

    /**
     * 校验账号和密码输入，isRegister 为 true 时（注册）还要求密码至少 6 位
     */
    public static boolean validateInputAccountPsd(Context context, String account, String password, boolean isRegister) {
        if (TextUtils.isEmpty(account)) {
            showShortToast(context, "请输入账号");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast(context, "请输入密码");
            return false;
        }
        // Length is checked only for registration; login accepts any non-empty password.
        if (isRegister && password.length() < 6) {
            showShortToast(context, "密码不能少于6位");
            return false;
        }
        return true;
    }

    public static boolean validateSmsInput(Context context, String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            showShortToast(context, "请输入手机号");
            return false;
        }
        // matches requires the whole string to fit: 11 digits starting with 1, so a 10-digit input
        // or one containing letters fails.
        if (!phone.matches("1\\d{10}")) {
            showShortToast(context, "请输入正确的手机号");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            showShortToast(context, "请输入验证码");
            return false;
        }
        return true;
    }

    public static void jumpToBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Base screen for account and phone input pages; it maps IInputView calls onto plain Activity
 * operations. Its static sendVerifyCode is also called directly by screens that do not extend it,
 * to request an SMS code and lock the send button for 60 seconds.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_ui.present.IInputView;

/**
 * Base of the screens with account or phone inputs.
 */
public abstract class BaseEditTextActivity extends BaseActivity implements IInputView {

    /**
     * Sends a verify code to the phone and counts 60 s down on the send button meanwhile.
     */
    static void sendVerifyCode(final Activity activity, final TextView btnSend, String phone, String type) {
        // Uses the same rule as UiUtil.validateSmsInput, a 1 followed by ten digits; no timer
        // starts on bad input.
        if (TextUtils.isEmpty(phone) || !phone.matches("1\\d{10}")) {
            UiUtil.showShortToast(activity, "请输入正确的手机号");
            return;
        }
        // The button is locked before the request, so repeated taps cannot send a second request.
        btnSend.setEnabled(false);
        final CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left, counting down once per second.
                btnSend.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btnSend.setEnabled(true);
                btnSend.setText("获取验证码");
            }
        }.start();
        NewAccountManager.requestVerifyCode(phone, type, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                UiUtil.showShortToast(activity, "验证码已发送");
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("发送验证码失败：" + msg);
                // cancel stops the ticks, and calling onFinish directly restores the button at
                // once so the user can retry.
                timer.cancel();
                timer.onFinish();
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startActivity(Class<?> cls) {
        UiUtil.startActivity(this, cls);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoginSuccessView(String userName) {
        showLoginSucView(userName);
    }
}

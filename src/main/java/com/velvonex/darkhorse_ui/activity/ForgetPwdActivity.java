/*
 * Resets a password by phone. The user requests an SMS code and enters it with a new password; on
 * success the screen closes and asks the user to log in again. Clicks on send-code, confirm and
 * back all arrive in onClick, and the request runs behind the shared progress dialog.
 */
package com.velvonex.darkhorse_ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

/**
 * Sets a new password for the account bound to a phone, checked by a verify code.
 */
public class ForgetPwdActivity extends BaseActivity {
    /**
     * Type value passed with this screen's code request.
     */
    public static final String SMS_TYPE_FORGET = "forgetPassword";

    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPassword;
    private Button mBtnSendCode;
    private Button mBtnConfirm;
    private TextView mTvBack;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_forget_pwd);
    }

    @Override
    protected void initView() {
        mEtPhone = (EditText) findViewById(R.id.darkhorse_et_phone);
        mEtCode = (EditText) findViewById(R.id.darkhorse_et_code);
        mEtPassword = (EditText) findViewById(R.id.darkhorse_et_password);
        mBtnSendCode = (Button) findViewById(R.id.darkhorse_btn_send_code);
        mBtnConfirm = (Button) findViewById(R.id.darkhorse_btn_confirm);
        mTvBack = (TextView) findViewById(R.id.darkhorse_tv_back);
    }

    @Override
    protected void initListener() {
        mBtnSendCode.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read and trimmed on every click, so spaces around the number do not fail the format
        // check.
        String phone = mEtPhone.getText().toString().trim();
        if (v == mBtnSendCode) {
            BaseEditTextActivity.sendVerifyCode(this, mBtnSendCode, phone, SMS_TYPE_FORGET);
        } else if (v == mBtnConfirm) {
            // Phone and code are trimmed, but the new password is taken exactly as typed, so
            // leading or trailing spaces become part of it.
            resetPassword(phone, mEtCode.getText().toString().trim(), mEtPassword.getText().toString());
        } else if (v == mTvBack) {
            finish();
        }
    }

    private void resetPassword(String phone, String code, String password) {
        if (!UiUtil.validateSmsInput(this, phone, code)) {
            return;
        }
        // Only emptiness is checked; no minimum length applies here, unlike registration in
        // UiUtil.
        if (TextUtils.isEmpty(password)) {
            UiUtil.showShortToast(this, "请输入新密码");
            return;
        }
        UiUtil.showProgressDialog(this);
        // Arguments go in the order phone, new password, then code.
        NewAccountManager.forgetPassword(phone, password, code, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                UiUtil.hideProgressDialog(ForgetPwdActivity.this);
                UiUtil.showShortToast(ForgetPwdActivity.this, "密码修改成功，请重新登录");
                // Closes with no result, returning to whichever screen opened this one.
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // The dialog is hidden before the toast on both paths, and the form keeps its
                // input for a retry.
                UiUtil.hideProgressDialog(ForgetPwdActivity.this);
                UiUtil.showShortToast(ForgetPwdActivity.this, msg);
            }
        });
    }
}

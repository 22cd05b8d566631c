/*
 * Phone register screen with a phone field, a code field and a PasswordEditText. On open it fills
 * the password, its show toggle and the agreement box from VariableStatusCache. Before it switches
 * to OneKeyRegisterActivity or back to login, saveCache writes these back and stops onDestroy from
 * clearing the cache; any other exit clears it. The register itself runs in
 * EnterGameByRegisterView, which reads getAccount, getPassword and getCode.
 */
package com.velvonex.darkhorse_ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.view.EnterGameByRegisterView;
import com.velvonex.darkhorse_ui.view.PasswordEditText;

/**
 * Register with phone, verify code and password. Shares the password, its show state and the
 * agreement with the account register screen through VariableStatusCache.
 */
public class SmsRegisterActivity extends BaseEditTextActivity {
    private EditText mEtPhone;
    private EditText mEtCode;
    private Button mBtnSendCode;
    private PasswordEditText mPasswordView;
    private EnterGameByRegisterView mRegisterView;
    /**
     * Only saveCache sets this to false; while it is true, onDestroy clears VariableStatusCache.
     */
    private boolean mNeedResetCache = true;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_sms_register);
        mEtPhone = (EditText) findViewById(R.id.darkhorse_et_phone);
        mEtCode = (EditText) findViewById(R.id.darkhorse_et_code);
        mBtnSendCode = (Button) findViewById(R.id.darkhorse_btn_send_code);

        mPasswordView = new PasswordEditText(this);
        mPasswordView.onCreate();

        mRegisterView = new EnterGameByRegisterView(this);
        mRegisterView.onCreate();
        // The back-to-login link calls this listener before it starts LoginActivity and finishes,
        // so the form is saved before the screen goes.
        mRegisterView.setChangeLoginListener(() -> saveCache());
        mRegisterView.setOnTvChangeTypeClickListener(v -> {
            // Saved before finish, so onDestroy, which runs later, sees mNeedResetCache as false
            // and keeps the values.
            saveCache();
            UiUtil.startActivity(this, OneKeyRegisterActivity.class);
            overridePendingTransition(0, 0);
            finish();
        });
    }

    @Override
    protected void initView() {
        // These are the values a previous saveCache left; after a clear the form opens with the
        // cache's reset values.
        setPassword(VariableStatusCache.getInstance().getRegisterPsd());
        mPasswordView.setChecked(VariableStatusCache.getInstance().isRegisterPsdShowed());
        mRegisterView.getChkAgreement().setChecked(VariableStatusCache.getInstance().isPortrolCheck());
    }

    @Override
    protected void initListener() {
        mBtnSendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBtnSendCode) {
            sendVerifyCode(this, mBtnSendCode, getAccount(), SmsLoginActivity.SMS_TYPE_LOGIN);
        }
    }

    /**
     * The account field of the register cache is left to the account register screen.
     */
    private void saveCache() {
        VariableStatusCache.getInstance().setRegisterPsd(getPassword());
        VariableStatusCache.getInstance().setRegisterPsdShowed(mPasswordView.isPsdChecked());
        VariableStatusCache.getInstance().setPortrolCheck(mRegisterView.getChkAgreement().isChecked());
        mNeedResetCache = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    public String getCode() {
        // The code is trimmed the same way as the phone.
        return mEtCode.getText().toString().trim();
    }

    @Override
    public void setAccount(String account) {
        mEtPhone.setText(account);
    }

    @Override
    public void setPassword(String password) {
        mPasswordView.getEditText().setText(password);
    }

    /**
     * The phone number.
     */
    @Override
    public String getAccount() {
        return mEtPhone.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Unlike the phone and the code, the password is not trimmed, so spaces typed in it are
        // kept.
        return mPasswordView.getEditText().getText().toString();
    }
}

/*
 * Phone-and-code login screen. The phone and code fields back the IInputView getters and setters,
 * and the send-code button passes the typed phone to the inherited sendVerifyCode. The switch to
 * account login moves to LoginActivity with no animation and keeps VariableStatusCache; any other
 * destroy clears it.
 */
package com.velvonex.darkhorse_ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.view.EnterGameByLoginView;

/**
 * Phone and verify-code login. The enter button, quick register, agreement and the switch back to
 * account login are EnterGameByLoginView's; the login itself is LoginPresent's.
 */
public class SmsLoginActivity extends BaseEditTextActivity {
    /**
     * This type is sent with the verify-code request, and SmsRegisterActivity sends the same
     * value.
     */
    public static final String SMS_TYPE_LOGIN = "loginOrRegister";

    private EditText mEtPhone;
    private EditText mEtCode;
    private Button mBtnSendCode;
    private EnterGameByLoginView mEnterView;
    /**
     * Stays true unless the screen switches back to account login, which keeps the cached form.
     */
    private boolean mNeedResetCache = true;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        // The container layout is set first and inflaterLayout then adds the SMS form, so the
        // field lookups below must come after it.
        inflaterLayout(R.layout.darkhorse_activity_sms_login);
        mEtPhone = (EditText) findViewById(R.id.darkhorse_et_phone);
        mEtCode = (EditText) findViewById(R.id.darkhorse_et_code);
        mBtnSendCode = (Button) findViewById(R.id.darkhorse_btn_send_code);

        mEnterView = new EnterGameByLoginView(this);
        mEnterView.onCreate();
        mEnterView.setOnChangeTypeListener(v -> {
            // Set before finish, so the later onDestroy keeps the cached form for the account
            // login screen.
            mNeedResetCache = false;
            UiUtil.startActivity(this, LoginActivity.class);
            // Passing 0, 0 turns off the transition animations for this swap between the two login
            // screens.
            overridePendingTransition(0, 0);
            finish();
        });
    }

    @Override
    protected void initView() {
        // The flag held in VariableStatusCache decides whether the quick-register link shows.
        mEnterView.setTvQuickRegisterVisible(VariableStatusCache.getInstance().isRegisterEnterVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListener() {
        mBtnSendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBtnSendCode) {
            sendVerifyCode(this, mBtnSendCode, getAccount(), SMS_TYPE_LOGIN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    @Override
    public void setAccount(String account) {
        mEtPhone.setText(account);
    }

    @Override
    public void setPassword(String password) {
        mEtCode.setText(password);
    }

    /**
     * The phone number.
     */
    @Override
    public String getAccount() {
        // Trimmed, so spaces around the number are dropped before sendVerifyCode gets it.
        return mEtPhone.getText().toString().trim();
    }

    /**
     * The verify code.
     */
    @Override
    public String getPassword() {
        return mEtCode.getText().toString().trim();
    }
}

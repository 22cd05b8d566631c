/*
 * Collects a phone and an SMS code, sends them with the account's saved token to bind the phone,
 * and returns the phone to the caller on success. Callers start it with enter, which passes the
 * account name. Send-code, confirm and back clicks are all routed through onClick. While binding,
 * the shared progress dialog blocks input and is hidden on either outcome.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

/**
 * Binds a phone to the account that just logged in. Answers RESULT_OK with the phone in
 * EXTRA_DATA_PHONE; closing it answers RESULT_CANCELED.
 */
public class BindTelActivity extends BaseActivity {
    public static final String EXTRA_DATA_PHONE = "extra_data_phone";
    /**
     * Set by enter and read back into mAccount in initVariable.
     */
    private static final String EXTRA_ACCOUNT = "extra_account";
    /**
     * Type value passed to sendVerifyCode for this screen's code request.
     */
    public static final String SMS_TYPE_BIND_TEL = "bindTel";

    private String mAccount;
    private EditText mEtPhone;
    private EditText mEtCode;
    private Button mBtnSendCode;
    private Button mBtnConfirm;
    private TextView mTvBack;

    /**
     * requestCode comes back in the caller's onActivityResult with the result chosen in bindTel or
     * by the back button.
     */
    public static void enter(Activity activity, String account, int requestCode) {
        Intent intent = new Intent(activity, BindTelActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initVariable() {
        // The shared container layout is set before inflaterLayout is given this screen's form.
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_bind_tel);
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
    }

    @Override
    protected void initView() {
        mEtPhone = (EditText) findViewById(R.id.darkhorse_et_phone);
        mEtCode = (EditText) findViewById(R.id.darkhorse_et_code);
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
        // super.onClick runs first for every click, and the phone is read and trimmed even for
        // back.
        super.onClick(v);
        String phone = mEtPhone.getText().toString().trim();
        if (v == mBtnSendCode) {
            BaseEditTextActivity.sendVerifyCode(this, mBtnSendCode, phone, SMS_TYPE_BIND_TEL);
        } else if (v == mBtnConfirm) {
            bindTel(phone, mEtCode.getText().toString().trim());
        } else if (v == mTvBack) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void bindTel(final String phone, String code) {
        // Checks run in this order: empty phone, bad format, empty code; each failure shows its
        // own toast and stops here.
        if (!UiUtil.validateSmsInput(this, phone, code)) {
            return;
        }
        UiUtil.showProgressDialog(this);
        // The token is looked up locally for the same account right before the request.
        String token = UserDao.getInstance(this).findToken(mAccount);
        NewAccountManager.bindTel(mAccount, phone, code, token, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                UiUtil.hideProgressDialog(BindTelActivity.this);
                UiUtil.showShortToast(BindTelActivity.this, "绑定成功");
                Intent data = new Intent();
                data.putExtra(EXTRA_DATA_PHONE, phone);
                // Returns the trimmed phone that passed validation, not whatever the field holds
                // later.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(BindTelActivity.this);
                // On failure the screen stays open with the message, so the user can correct the
                // input and retry.
                UiUtil.showShortToast(BindTelActivity.this, msg);
            }
        });
    }
}

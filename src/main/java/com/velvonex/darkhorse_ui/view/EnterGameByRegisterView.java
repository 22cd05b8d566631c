/*
 * Register controls shared by the account and SMS register screens, looked up from the host
 * activity's layout. The host must implement IInputView, because initVariable casts it to build a
 * LoginPresent. Tapping register validates the form and the agreement box. SMS register then
 * registers and logs in through loginByTel with the password; account register calls
 * NewAccountManager.register and then logs in with the same account and password. The change-type
 * link only calls the host's listener, while the login link calls its listener and then replaces
 * the screen with LoginActivity.
 */
package com.velvonex.darkhorse_ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvonex.core.common.analysis.AnalysisManager;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.ReactConstants;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseEditTextActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.ProtocolActivity;
import com.velvonex.darkhorse_ui.activity.SmsRegisterActivity;
import com.velvonex.darkhorse_ui.present.IInputView;
import com.velvonex.darkhorse_ui.present.LoginPresent;

/**
 * Binds the register button, the agreement, the register-type switch and the back-to-login link
 * of the account register and the SMS register screens. A registration logs in at once.
 */
public class EnterGameByRegisterView extends IComponentView implements View.OnClickListener {
    private BaseEditTextActivity mActivity;
    private Button mBtnRegister;
    private CheckBox mChkAgreement;
    private TextView mTvAgreement;
    private TextView mTvChangeType;
    private TextView mTvLogin;
    private LoginPresent mLoginPresent;
    private ChangeLoginListener mChangeLoginListener;
    private View.OnClickListener mOnTvChangeTypeClickListener;

    public EnterGameByRegisterView(BaseEditTextActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mBtnRegister = (Button) mActivity.findViewById(R.id.darkhorse_btn_register);
        mChkAgreement = (CheckBox) mActivity.findViewById(R.id.darkhorse_chk_agreement);
        mTvAgreement = (TextView) mActivity.findViewById(R.id.darkhorse_tv_agreement);
        mTvChangeType = (TextView) mActivity.findViewById(R.id.darkhorse_tv_change_type);
        mTvLogin = (TextView) mActivity.findViewById(R.id.darkhorse_tv_login);
        // The cast throws ClassCastException for a host that does not implement IInputView.
        mLoginPresent = new LoginPresent((IInputView) mActivity);
    }

    @Override
    protected void initView() {
        // The link names the other register type: account register on the SMS screen, phone
        // register on the account screen.
        mTvChangeType.setText(mActivity instanceof SmsRegisterActivity ? "账号注册" : "手机注册");
    }

    @Override
    protected void initListener() {
        mBtnRegister.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mTvChangeType.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity, v);
        if (v == mBtnRegister) {
            register();
        } else if (v == mTvAgreement) {
            UiUtil.startActivity(mActivity, ProtocolActivity.class);
        } else if (v == mTvChangeType) {
            if (mOnTvChangeTypeClickListener != null) {
                mOnTvChangeTypeClickListener.onClick(v);
            }
        } else if (v == mTvLogin) {
            if (mChangeLoginListener != null) {
                // The listener runs before the host is finished, so the host can save its form
                // while its views still exist.
                mChangeLoginListener.onChangeLogin();
            }
            UiUtil.startAndFinishActivity(mActivity, LoginActivity.class);
        }
    }

    private void register() {
        String account = mActivity.getAccount();
        String password = mActivity.getPassword();
        // SMS register checks the phone and code, then the password the same way account register
        // does, then the agreement. The first check that fails returns before the progress dialog
        // is shown.
        if (mActivity instanceof SmsRegisterActivity) {
            String code = ((SmsRegisterActivity) mActivity).getCode();
            if (!UiUtil.validateSmsInput(mActivity, account, code)
                    || !UiUtil.validateInputAccountPsd(mActivity, account, password, true) || !checkAgreement()) {
                return;
            }
            UiUtil.showProgressDialog(mActivity);
            // LoginPresent hides the progress dialog shown here in each callback path of
            // loginByTel, including a failed password set.
            mLoginPresent.loginByTel(account, code, password);
            return;
        }
        if (!UiUtil.validateInputAccountPsd(mActivity, account, password, true) || !checkAgreement()) {
            return;
        }
        UiUtil.showProgressDialog(mActivity);
        NewAccountManager.register(account, password, UserInfo.TRUE, UserInfo.TRUE, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                AnalysisManager.newInstance().register();
                // The dialog stays up through the login and LoginPresent hides it.
                // IS_FROM_PAGE_REGISTER makes the login first-in and skips the bind-phone check.
                mLoginPresent.login(account, password, ReactConstants.LoginFromType.FROM_LOGIN, UserInfo.IS_FROM_PAGE_REGISTER);
            }

            @Override
            public void onFailure(String msg) {
                // Only the failure path hides the dialog here; after a successful register it
                // stays up until the login callbacks.
                UiUtil.hideProgressDialog(mActivity);
                UiUtil.showShortToast(mActivity, msg);
            }
        });
    }

    private boolean checkAgreement() {
        // An unchecked agreement shows a toast asking the user to tick it and blocks the register.
        if (!mChkAgreement.isChecked()) {
            UiUtil.showShortToast(mActivity, "请先勾选用户协议");
            return false;
        }
        return true;
    }

    /**
     * Exposed so SmsRegisterActivity can save the box state to VariableStatusCache and restore it
     * from there.
     */
    public CheckBox getChkAgreement() {
        return mChkAgreement;
    }

    public void setChangeLoginListener(ChangeLoginListener changeLoginListener) {
        mChangeLoginListener = changeLoginListener;
    }

    public void setOnTvChangeTypeClickListener(View.OnClickListener listener) {
        mOnTvChangeTypeClickListener = listener;
    }

    public interface ChangeLoginListener {
        void onChangeLogin();
    }
}

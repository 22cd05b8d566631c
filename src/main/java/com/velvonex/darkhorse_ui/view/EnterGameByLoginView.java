/*
 * Drives the shared lower part of the account-login and SMS-login screens: the enter-game button,
 * the quick-register and switch-login-type links, the agreement link and the agreement checkbox.
 * initVariable looks up these views in the host activity and sets the checkbox from
 * VariableStatusCache, based on which screen hosts it and whether this is the first entry. It also
 * creates the LoginPresent, and initListener then routes every click and checkbox change back into
 * this object. Entering the game reads the account and password from the host, checks the
 * agreement and the input, and passes them to LoginPresent, whose activity results are forwarded
 * through onActivityResult. The host must be a BaseEditTextActivity that also implements
 * IInputView.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.react.ReactConstants;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.AccountScreenActivity;
import com.velvonex.darkhorse_ui.activity.BaseEditTextActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.ProtocolActivity;
import com.velvonex.darkhorse_ui.activity.SmsLoginActivity;
import com.velvonex.darkhorse_ui.present.IInputView;
import com.velvonex.darkhorse_ui.present.LoginPresent;

public class EnterGameByLoginView extends IComponentView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Host screen: it supplies the views, the typed account and password and the first-entry flag,
     * and it is cast to IInputView for the presenter.
     */
    private BaseEditTextActivity mActivity;
    private Button mBtnEnterGame;
    private TextView mTvQuickRegister;
    private TextView mTvChangeType;
    private CheckBox mCbBox;
    private TextView mTvAgreen;
    private LoginPresent mLoginPresent;
    /**
     * Optional hooks set by the host; each stays null until its setter is called, and onClick
     * calls it only when it is non-null.
     */
    private OnChangeRegisterListener mChangeRegisterListener;
    private View.OnClickListener mOnChangeTypeListener;

    public EnterGameByLoginView(BaseEditTextActivity activity) {
        mActivity = activity;
    }

    /**
     * Must run before initListener, any click or onActivityResult, because those dereference the
     * views and the presenter assigned here.
     */
    @Override
    protected void initVariable() {
        mBtnEnterGame = (Button) mActivity.findViewById(R.id.darkhorse_btn_enter_game);
        mTvQuickRegister = (TextView) mActivity.findViewById(R.id.darkhorse_tv_quick_register);
        mTvChangeType = (TextView) mActivity.findViewById(R.id.darkhorse_tv_phone_login);
        mTvAgreen = (TextView) mActivity.findViewById(R.id.darkhorse_tv_agreement);
        mCbBox = (CheckBox) mActivity.findViewById(R.id.darkhorse_chk_agreement);

        // Branches on which screen hosts the view; a host matching neither name keeps the layout's
        // own checkbox state and tags.
        if (mActivity.getLocalClassName().equals(LoginActivity.class.getName())) {
            // Tags differ by screen and by first or later entry, and every clicked view carrying
            // them is passed to UiUtil.onClick.
            mTvQuickRegister.setTag("sdk_accountlogin_quickstart");
            mTvChangeType.setText("手机登录");
            // On first entry the box starts checked only when the cache holds CHECKED; on later
            // entries INIT also counts, so only an explicit unchecked state leaves it clear.
            // Example: with the cache still at INIT, the first visit shows an empty box and a
            // later visit a ticked one.
            if (mActivity.isFirstIn()) {
                if (VariableStatusCache.getInstance().isLoginAgreeChecked() == VariableStatusCache.CheckEnum.CHECKED) {
                    mCbBox.setChecked(true);
                } else {
                    mCbBox.setChecked(false);
                }
                mBtnEnterGame.setTag("sdk_first_accountlogin_in");
            } else {
                if (VariableStatusCache.CheckEnum.INIT == VariableStatusCache.getInstance().isLoginAgreeChecked() ||
                        VariableStatusCache.getInstance().isLoginAgreeChecked() == VariableStatusCache.CheckEnum.CHECKED) {
                    mCbBox.setChecked(true);
                } else {
                    mCbBox.setChecked(false);
                }
                mTvChangeType.setTag("sdk_second_accountlogin_smslogin");
                mBtnEnterGame.setTag("sdk_second_accountlogin_in");
            }
        } else if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())) {
            mTvQuickRegister.setTag("sdk_smslogin_quickstart");
            mTvChangeType.setText("账号登录");
            if (mActivity.isFirstIn()) {
                if (VariableStatusCache.getInstance().isSmsAgreeChecked() == VariableStatusCache.CheckEnum.CHECKED) {
                    mCbBox.setChecked(true);
                } else {
                    mCbBox.setChecked(false);
                }
                mTvChangeType.setTag("sdk_first_smslogin_accountlogin");
                mBtnEnterGame.setTag("sdk_first_smslogin_in");
            } else {
                if (VariableStatusCache.CheckEnum.INIT == VariableStatusCache.getInstance().isSmsAgreeChecked() ||
                        VariableStatusCache.getInstance().isSmsAgreeChecked() == VariableStatusCache.CheckEnum.CHECKED) {
                    mCbBox.setChecked(true);
                } else {
                    mCbBox.setChecked(false);
                }
                mTvChangeType.setTag("sdk_second_smslogin_accountlogin");
                mBtnEnterGame.setTag("sdk_second_smslogin_in");
            }
        }
        // Only the background changes to the disabled look; the button stays clickable, so login
        // checks the box again and shows a toast instead.
        if (!mCbBox.isChecked()) {
            mBtnEnterGame.setBackgroundResource(R.drawable.darkhorse_shape_button_unenable);
        }
        // The cast fails at run time unless the host activity implements IInputView.
        mLoginPresent = new LoginPresent((IInputView) mActivity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        mBtnEnterGame.setOnClickListener(this);
        mTvQuickRegister.setOnClickListener(this);
        mTvChangeType.setOnClickListener(this);
        mTvAgreen.setOnClickListener(this);
        mCbBox.setOnCheckedChangeListener(this);
    }


    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setTvQuickRegisterVisible(int visibility) {
        mTvQuickRegister.setVisibility(visibility);
    }


    @Override
    public void onClick(View v) {
        // Every click, whatever its target, goes to UiUtil.onClick first and is then dispatched by
        // view id.
        UiUtil.onClick(mActivity, v);
        int id = v.getId();
        if (id == mTvQuickRegister.getId()) {
            if (null != mChangeRegisterListener) {
                mChangeRegisterListener.onChangeRegister();
            }
            UiUtil.startAndFinishActivity(mActivity, AccountScreenActivity.class);
        } else if (id == mBtnEnterGame.getId()) {
            login();
        } else if (id == mTvChangeType.getId()) {
            // Switching login type is left entirely to the host's listener; with none set, tapping
            // the link does nothing beyond the UiUtil.onClick call.
            if (null != mOnChangeTypeListener) {
                mOnChangeTypeListener.onClick(mTvChangeType);
            }
        } else if (id == mTvAgreen.getId()) {
            UiUtil.startActivity(mActivity, ProtocolActivity.class);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the debug-info input, the
     * agreement box, then input validation chosen by host type; only after all pass is the
     * progress dialog shown and the request started. A host that is neither LoginActivity nor
     * SmsLoginActivity skips validation.
     */
    private void login() {
        if(!showApkInfo()) {
            if (!mCbBox.isChecked()) {
                // The toast asks the user to tick the user agreement first, and no request is
                // sent.
                UiUtil.showShortToast(mActivity, "请先勾选用户协议");
                return;
            }
            String account = mActivity.getAccount();
            String password = mActivity.getPassword();
            // Account screens validate with validateInputAccountPsd, while the SMS screen uses
            // validateSmsInput on the same two fields.
            if (mActivity instanceof LoginActivity) {
                if (!UiUtil.validateInputAccountPsd(mActivity, account, password, false)) {
                    return;
                }
            } else if (mActivity instanceof SmsLoginActivity) {
                if (!UiUtil.validateSmsInput(mActivity, account, password)) {
                    return;
                }
            }
            UiUtil.showProgressDialog(mActivity);
            mLoginPresent.login(account, password, ReactConstants.LoginFromType.FROM_LOGIN, UserInfo.IS_FROM_PAGE_LOGIN);
        }
    }


    /**
     * Returns true when both the account and password fields hold exactly "######", after showing
     * a dialog with app id, SDK version, app version code, system version and IMEI; login then
     * stops. Any other input returns false with no side effects. Example: account "######" with
     * password "abc" returns false and goes on to the normal checks.
     */
    private boolean showApkInfo() {
        boolean result = false;
        String account = mActivity.getAccount();
        String password = mActivity.getPassword();
        if(account.equals("######") && password.equals("######")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() + "\n" +
                    "SdkVersion = " + SdkInfo.getInstance().getSdkVersion() + "\n" +
                    "application_version = " + DeviceInfo.getInstance().getVersionCode() + "\n" +
                    "SystemVersion = " + DeviceInfo.getInstance().getSystemVersion() + "\n" +
                    "IMEI = " + DeviceInfo.getInstance().getIMEI());
            builder.setTitle("Debug info");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            result = true;
        }
        return result;
    }

    /**
     * Needs initVariable to have run first, since the presenter is created there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLoginPresent.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Sets the enabled background when the box is ticked and the disabled one when it is
        // cleared, matching the initial state set in initVariable.
        if (buttonView.getId() == mCbBox.getId()) {
            if (isChecked) {
                mBtnEnterGame.setBackgroundResource(R.drawable.darkhorse_selector_color_btn);
            } else {
                mBtnEnterGame.setBackgroundResource(R.drawable.darkhorse_shape_button_unenable);
            }
        }
        UiUtil.onClick(mActivity, buttonView);
    }

    public void setChangeRegisterListener(OnChangeRegisterListener changeRegisterListener) {
        mChangeRegisterListener = changeRegisterListener;
    }

    public void setOnChangeTypeListener(View.OnClickListener onChangeTypeListener) {
        mOnChangeTypeListener = onChangeTypeListener;
    }

    /**
     * Reports the live checkbox state, which can differ from what VariableStatusCache held when
     * the view was set up.
     */
    public boolean agreeChecked() {
        return mCbBox.isChecked();
    }


    /**
     * Implemented by a host that must react when the user leaves for quick registration.
     */
    public interface OnChangeRegisterListener {
        void onChangeRegister();
    }


}

package com.velvonex.darkhorse_ui.present;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.view.AccountDupDialog;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_ui.activity.BindTelActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.SmsLoginActivity;

/**
 * Login of the native screens: account login (then the bind-phone check) and phone login. On
 * success it shows the success view, hands the response to the game and closes the screen; the
 * caller shows the progress dialog, this class hides it.
 */
public class LoginPresent {
    /**
     * onActivityResult acts only on this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_BIND_PHONE = Integer.MAX_VALUE - 2;
    /**
     * The password field shows this when it holds a saved account's password or token.
     */
    public static final String SAVED_PASSWORD = "······";

    private IInputView mView;
    /**
     * Holds the last successful response; onActivityResult may change its show name before
     * handlerLoginSuccess uses it.
     */
    private LoginResponse mResultResponse;

    public LoginPresent(IInputView view) {
        mView = view;
    }

    /**
     * On the SMS login screen account is the phone and password the verify code.
     */
    public void login(String account, String password, int loginFrom, final int pageTag) {
        final Activity activity = mView.getActivity();
        // On the SMS screen loginFrom and pageTag are ignored.
        if (activity instanceof SmsLoginActivity) {
            smsLogin(account, password);
            return;
        }
        UserDao userDao = UserDao.getInstance(activity);
        // A login right after registering always counts as first in.
        boolean firstIn = pageTag == UserInfo.IS_FROM_PAGE_REGISTER || LoginManager.isFirstIn(activity);
        // Stays empty unless the field shows SAVED_PASSWORD.
        String autoToken = "";
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        userInfo.setIsFirstIn(firstIn ? UserInfo.TRUE : UserInfo.FALSE);
        userInfo.setIsAuto(UserInfo.FALSE);
        // A saved account: the stored password is sent, or the token when no password is stored.
        if (SAVED_PASSWORD.equals(password)) {
            autoToken = userDao.findToken(account);
            String passwordDb = userDao.findPassword(account);
            userInfo.setPassword(passwordDb);
            // Token login only when a token exists and no password is stored; with both, the
            // password is sent.
            if (!TextUtils.isEmpty(autoToken) && TextUtils.isEmpty(passwordDb)) {
                userInfo.setIsAuto(UserInfo.TRUE);
            }
        }
        userInfo.setAutoToken(autoToken);
        userInfo.setPageTag(pageTag);
        LogUtil.d("开始登录了..." + userInfo);
        NewAccountManager.login(activity, userInfo, loginFrom, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                VariableStatusCache.getInstance().clearTempAccountInfo();
                mResultResponse = result;
                // The register screens do not pass activity results on, so a fresh account is not
                // asked to bind a phone here.
                if (pageTag != UserInfo.IS_FROM_PAGE_LOGIN) {
                    UiUtil.hideProgressDialog(activity);
                    handlerLoginSuccess();
                    return;
                }
                final String unionUserAccount = result.getUnionUserAccount();
                // The progress dialog stays shown until this check answers.
                NewAccountManager.checkBindTel(unionUserAccount, result.getAutoLoginToken(), new UnionCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean needBind) {
                        UiUtil.hideProgressDialog(activity);
                        // true: the phone must be bound first; onActivityResult finishes the login.
                        if (needBind) {
                            // The screen stays open; the login completes in onActivityResult.
                            BindTelActivity.enter(activity, unionUserAccount, REQUEST_CODE_BIND_PHONE);
                        } else {
                            handlerLoginSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(activity);
                        // A failed check does not block the login; it is treated as no bind
                        // needed.
                        handlerLoginSuccess();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    private void smsLogin(final String phone, final String code) {
        final Activity activity = mView.getActivity();
        // A phone that already belongs to an account asks first, as the React Native screens do.
        NewAccountManager.verifyPhoneDuplicate(phone, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isDuplicate) {
                // The progress dialog from the caller stays up through loginByTel.
                if (!isDuplicate) {
                    loginByTel(phone, code, null);
                } else {
                    UiUtil.hideProgressDialog(activity);
                    AccountDupDialog.showAccountDupDialog(activity, phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shown again because it was hidden before the dialog opened.
                            UiUtil.showProgressDialog(activity);
                            loginByTel(phone, code, null);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second choice drops the SMS login and opens account login
                            // instead.
                            mView.startActivity(LoginActivity.class);
                            mView.finishActivity();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    /**
     * Registers or logs in by phone and verify code. A non-empty password (SMS register) is then
     * set as the account's password with the same code.
     */
    public void loginByTel(final String phone, final String code, final String password) {
        final Activity activity = mView.getActivity();
        String isFirstIn = LoginManager.isFirstIn(activity) ? UserInfo.TRUE : UserInfo.FALSE;
        NewAccountManager.registerOrLoginByTelAndVerifyCode(phone, code, isFirstIn, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                mResultResponse = loginResponse;
                // Saved with an empty password and the token, so a later login by the saved
                // account sends the token.
                LoginManager.saveAccount(activity, loginResponse.getUnionUserAccount(), "", loginResponse.getAutoLoginToken());
                if (TextUtils.isEmpty(password)) {
                    UiUtil.hideProgressDialog(activity);
                    handlerLoginSuccess();
                    return;
                }
                // Reuses the same verify code to set the new password.
                NewAccountManager.forgetPassword(phone, password, code, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        UiUtil.hideProgressDialog(activity);
                        handlerLoginSuccess();
                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(activity);
                        UiUtil.showShortToast(activity, "密码设置失败：" + msg);
                        // The account is already logged in, so a failed password still completes
                        // the login after the toast.
                        handlerLoginSuccess();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    private void handlerLoginSuccess() {
        // With no response the screen only closes; no success view and no game callback.
        if (mResultResponse != null) {
            mView.showLoginSuccessView(mResultResponse.getUserShowName());
            if (UnionSDK.sLoginInnerCallback != null) {
                UnionSDK.sLoginInnerCallback.onSuccess(mResultResponse);
            }
        }
        // Finishing comes after the success view is shown and the game is told.
        mView.finishActivity();
    }

    /**
     * A bound phone becomes the display name; a cancelled bind leaves the screen open.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            // RESULT_OK without data still completes the login with the old show name.
            if (data != null) {
                String phone = data.getStringExtra(BindTelActivity.EXTRA_DATA_PHONE);
                // An empty phone keeps the server's show name.
                if (mResultResponse != null && !TextUtils.isEmpty(phone)) {
                    mResultResponse.setUserShowName(phone);
                }
            }
            handlerLoginSuccess();
        }
    }
}

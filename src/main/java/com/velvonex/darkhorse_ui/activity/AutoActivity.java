/*
 * Shows a banner with the last account, then logs it in automatically and, when the server asks,
 * routes through phone binding before reporting success. initView reads the account and slides the
 * banner in, and after SHOW_TIME the banner slides out; the end of that animation starts
 * autoLogin. Results go to the callback taken from UnionSDK in initVariable: success after the
 * bind-phone check or after BindTelActivity returns OK, and failure together with opening
 * LoginActivity. Tapping change account cancels the pending slide-out and opens the login screen
 * instead.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.ReactConstants;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

public class  AutoActivity extends BaseActivity {


    private UserDao                    mUserDao;
    private Handler                    mHandler           = new Handler();
    private TextView                   mTvAccount;
    private TextView                   mTvChange;
    private LinearLayout               mRoot;
    /**
     * Held from the login answer until handlerLoginSuccess, and its display name may be replaced
     * by onActivityResult.
     */
    private LoginResponse mResultResponse;
    /**
     * Shared callback read from UnionSDK.sLoginInnerCallback; it receives both the final success
     * and the login failure.
     */
    private UnionCallBack<LoginResponse> unionCallBack;
    private String mAccount           = "";
    private static final long            SHOW_TIME     = 3000;
    /**
     * Matched in onActivityResult to tell the phone-binding result apart from other results.
     */
    private static final int             REQUEST_CODE_BIND_PHONE=Integer.MAX_VALUE-1;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_second_login);
        mUserDao = UserDao.getInstance(this);
        unionCallBack = UnionSDK.sLoginInnerCallback;
    }

    @Override
    protected void initView() {
        mTvAccount = (TextView) findViewById(R.id.tv_auth_account);
        mTvChange = (TextView) findViewById(R.id.darkhorse_tv_change_account);
        mRoot = (LinearLayout) findViewById(R.id.ll_dialog_root);
        // The account name is read from the store under the key "cur".
        mAccount = mUserDao.findPassword("cur");
        initLoginView();
        animationIn();
    }

    private void initLoginView() {
        mTvAccount.setText(mAccount + "  努力登录中...");
    }

    private void autoLogin() {
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_autologin", this));
        String password = mUserDao.findPassword(mAccount);
        String token = mUserDao.findToken(mAccount);

        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(mAccount);
        userInfo.setPassword(password);
        userInfo.setAutoToken(token);
        userInfo.setIsFirstIn(UserInfo.FALSE);
        // Auto mode is TRUE only when a token is stored for the account; otherwise login goes by
        // password alone.
        if (TextUtils.isEmpty(token)) {
            userInfo.setIsAuto(UserInfo.FALSE);
        } else {
            userInfo.setIsAuto(UserInfo.TRUE);
        }
        userInfo.setPageTag(UserInfo.IS_FROM_PAGE_LOGIN);

        UiUtil.showProgressDialog(this);
        NewAccountManager.login(this, userInfo, ReactConstants.LoginFromType.FROM_LOGIN,
                new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse result) {
                        if (result != null) {
                            mResultResponse = result;
                            final String unionUserAccount = result.getUnionUserAccount();
                            // The token is looked up for the account name the server returned.
                            String token = mUserDao.findToken(unionUserAccount);
                            NewAccountManager.checkBindTel(unionUserAccount, token, new UnionCallBack<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    UiUtil.hideProgressDialog(AutoActivity.this);
                                    if (result) {//返回true表示需要绑定手机号
                                        BindTelActivity.enter(AutoActivity.this, unionUserAccount, REQUEST_CODE_BIND_PHONE);
                                    } else {
                                        handlerLoginSuccess();
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    UiUtil.hideProgressDialog(AutoActivity.this);
                                    // A failed bind check does not block login; it is treated as
                                    // no binding needed.
                                    handlerLoginSuccess();
                                }
                            });


                        }
                    }

                    @Override
                    public void onFailure(String content) {
                        UiUtil.hideProgressDialog(AutoActivity.this);
                        // The failure is reported to the SDK callback before the login screen
                        // opens.
                        unionCallBack.onFailure(content);
                        finish();
                        //数据解析失败或网络错误时不清空密码 其他失败则清空
                        if (!TextUtils.isEmpty(content) && !content.equals("数据解析失败") && !content.equals("网络错误～")) {
                            startLoginActivity(true);
                        } else {
                            startLoginActivity(false);
                        }

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void finishUI() {
        overridePendingTransition(0, R.anim.darkhorse_slide_top_out);
        finish();
    }


    private void animationIn() {
        mRoot.startAnimation(AnimationUtils.loadAnimation(this, R.anim.darkhorse_slide_top_in));
        // This posted slide-out is what the change-account tap removes.
        mHandler.postDelayed(()->animationOut() , SHOW_TIME);
    }


    private void animationOut() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.darkhorse_slide_top_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Login starts only after the banner has fully slid out.
                autoLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the banner at its slid-out end position instead of snapping back while login runs.
        animation.setFillAfter(true);
        mRoot.startAnimation(animation);
    }


    @Override
    protected void initListener() {
        mTvChange.setOnClickListener((v)->{
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_autologin_switch", AutoActivity.this));
            // Removes the posted slide-out, so a tap within SHOW_TIME means no automatic login
            // starts.
            mHandler.removeCallbacksAndMessages(null);
            finish();
            startLoginActivity(false);
        });
    }


    /**
     * Shows the success screen and passes the response to the callback when there is one; the
     * activity finishes in either case.
     */
    private void handlerLoginSuccess() {
        if (mResultResponse != null) {
            showLoginSucView(mResultResponse.getUserShowName());
            if (unionCallBack != null) {
                unionCallBack.onSuccess(mResultResponse);
            }
        }
        finish();
    }

    private void startLoginActivity(boolean psdClear) {
        Intent intent = new Intent(this, LoginActivity.class);
        // Tells the login screen whether to clear the saved password.
        intent.putExtra("psdClear", psdClear);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK completes the login here; a returned phone number then becomes the
        // display name.
        if(requestCode == REQUEST_CODE_BIND_PHONE && resultCode == Activity.RESULT_OK){
            if(data != null){
                String phone = data.getStringExtra("extra_data_phone");
                if(mResultResponse != null && !TextUtils.isEmpty(phone)){
                    mResultResponse.setUserShowName(phone);
                }
            }
            handlerLoginSuccess();
        }
    }
}

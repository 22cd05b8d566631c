/*
 * Shows a newly registered quick-start account with its password and a QR image, then takes a
 * screenshot of the screen once both have loaded. The base onCreate runs initView, which sends the
 * entry events and starts initData. initData fires two independent requests: account info followed
 * by registration, and the QR image. Their callbacks report to commonLoadComplete, which waits for
 * two completions before taking the shot, or holds it in haveShotEventNotCansume until onResume if
 * the screen is paused. Offline failures are retried through mHandler, the enter button logs in
 * with the fetched credentials, and onDestroy reports how long the screen stayed open.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.ReactConstants;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PicUtils;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.present.IInputView;
import com.velvonex.darkhorse_ui.present.LoginPresent;
import com.velvonex.core.utils.ScreenManager;
import com.velvonex.core.utils.SnapShotObserver;
import com.ta.utdid2.android.utils.NetworkUtils;

public class AccountScreenActivity extends BaseActivity implements IInputView {

    private static final String TEST_PIC_URL = "https://ss3.baidu.com/7LsWdDW5_xN3otqbppnN2DJv/pass/;q=90;g=0/sign=89d3ad62fa246b603742ba7ddbc37d71/728da9773912b31b878b3e188a18367adab4e118.jpg";
    private TextView  mTvGameName,
            mTvPassword,
            mTvToLogin,
            mTvAccount,
            mTvScreenHint;
    private ImageView mImgScreenQRCode;
    private Button    mBtEnter;
    private LoginPresent   mLoginPresent;
    private UserInfo       mUserInfo;
    private SnapShotObserver mSnapShotObsever;
    private Bitmap qrBitmap;
    private volatile int loadCompleteCount = 0;//已完成的请求数
    private int mResidenceTime = 0;//进入时间, 销毁时变为停留时长(秒)
    private Handler mHandler   = new Handler();
    private int  retryCount = 0;//重试的次数
    private boolean loadFail = false;//代表接口没有请求成功
    /**
     * Set when both loads finished with success and cleared by screenshot(), so a shot that came
     * due while paused runs once on the next onResume.
     */
    private boolean haveShotEventNotCansume = false;
    /**
     * Kept in step with onResume/onPause so a screenshot is only taken while the screen is in
     * front.
     */
    private boolean isResume                = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_account_screen);
        // Reports screenshots the user takes by hand as an event; the observer is stopped in
        // onDestroy and before onConfigurationChanged starts a new one.
        mSnapShotObsever = new SnapShotObserver(this);
        mSnapShotObsever.registerCallback(new SnapShotObserver.SnapShotListener() {
            @Override
            public void onSnapShot() {
                LogUtil.d("用户手动截图啦~, 上报统计");
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_UserScreenshot", AccountScreenActivity.this));
            }
        });
        mSnapShotObsever.startListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        if (haveShotEventNotCansume) {
            // The deferred shot runs 500 ms after resume, not inside onResume itself.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenshot();
                }
            }, 500);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }


    @Override
    protected void initView() {
        mImgScreenQRCode = (ImageView) findViewById(R.id.darkhorse_img_screen_qr_code);
        mTvGameName = (TextView) findViewById(R.id.darkhorse_tv_screen_game_name);
        mTvPassword = (TextView) findViewById(R.id.darkhorse_tv_screen_password);
        mTvAccount = (TextView) findViewById(R.id.darkhorse_tv_screen_account);
        mBtEnter = (Button) findViewById(R.id.darkhorse_btn_enter_game);
        mTvToLogin = (TextView) findViewById(R.id.darkhorse_tv_login);
        mTvScreenHint = (TextView) findViewById(R.id.darkhorse_tv_screen_hint);
        mTvGameName.setText(DeviceInfo.getInstance().getAppName());
        // A new presenter is made on every init run, including after a configuration change.
        mLoginPresent = new LoginPresent(this);
        // A configuration change runs initView again: the entry events, the requests and the entry
        // time belong to the first run only.
        if (mResidenceTime != 0) {
            return;
        }
        // isFirstIn is cached by the base class, so the first-run checks here and in onClick
        // agree.
        if (isFirstIn()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_first_user", this));
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_user", this));
        initData();
        // Epoch seconds; a non-zero value also marks that the entry work above is done.
        mResidenceTime = (int) (System.currentTimeMillis() / 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs the init chain again without recreating the activity; the stored user info and QR
        // bitmap are then restored, because setContentView replaces every view. initVariable
        // starts a new screenshot observer, so the old one stops first.
        mSnapShotObsever.stopListener();
        initVariable();
        initView();
        initListener();
        showUserInfoView();
        mImgScreenQRCode.setImageBitmap(qrBitmap);
    }

    /**
     * Both requests run in parallel with no order between them, and their callbacks touch the
     * views directly. A successful registration, a failed info request and either QR outcome each
     * count once toward commonLoadComplete.
     */
    private void initData() {
        UiUtil.showProgressDialog(this);
        NewAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                // A null info fails like an unreadable answer.
                if (info != null) {
                    loadFail = false;
                    mUserInfo = info;
                    showUserInfoView();
                    // Registers the fetched account and password; the progress dialog stays up
                    // until this call answers.
                    NewAccountManager.register(info.getUserAccount(), info.getPassword(), UserInfo.TRUE, UserInfo.TRUE, new UnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            commonLoadComplete(true);
                            // The credentials are cached only after registration succeeds.
                            VariableStatusCache.getInstance().saveTempAccounInfo(mUserInfo.getUserAccount(), mUserInfo.getPassword());
                            UiUtil.hideProgressDialog(AccountScreenActivity.this);
                        }

                        @Override
                        public void onFailure(String msg) {
                            UiUtil.hideProgressDialog(AccountScreenActivity.this);
                            showFailView(msg);
                        }
                    });
                } else {
                    onFailure("数据解析失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(AccountScreenActivity.this);
                showFailView(msg);
                if (!NetworkUtils.isConnectInternet(AccountScreenActivity.this)) {//无网络 等到有网了再自动请求 最多请求3次
                    // Only when offline does a retry start; online failures just show the message.
                    retryRequest();
                }
                loadFail = true;//注册接口失败
                // Counted with needShot false; since loadFail is already true, no shot is taken
                // even if this is the second completion.
                commonLoadComplete(false);
            }
        });
        NewAccountManager.getQrCode(210, new UnionCallBack<String>() {

            @Override
            public void onSuccess(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    // Kept in qrBitmap so onConfigurationChanged can put it back after the views
                    // are rebuilt.
                    qrBitmap = PicUtils.stringtoBitmap(msg);
                    mImgScreenQRCode.setImageBitmap(qrBitmap);
                }
                commonLoadComplete(true);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("二维码:onFailure" + msg);
                //不显示二维码
                commonLoadComplete(true);
            }
        });
    }

    /**
     * Checks the network every 2000 ms until it is back, then reruns initData while retryCount is
     * at most 2, so at most three retries (0→1, 1→2, 2→3) follow in total.
     */
    private void retryRequest() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isConnectInternet(AccountScreenActivity.this)) {
                    if (retryCount <= 2) {
                        ++retryCount;
                        initData();
                    }
                } else {
                    mHandler.postDelayed(this, 2000);
                }
            }
        }, 2000);
    }

    /**
     * 两个接口都完成后才处理截图
     */
    private synchronized void commonLoadComplete(boolean needShot) {
        // Trace: QR succeeds (count 1), registration succeeds (count 2), the count resets to 0,
        // needShot is true and loadFail false, so the shot is taken now or on resume. If the info
        // request fails instead, loadFail is true and no shot follows.
        ++loadCompleteCount;
        // The count resets at two, so a retried round of initData counts from zero again.
        if (loadCompleteCount >= 2) {
            loadCompleteCount = 0;
            if (needShot && !loadFail) {//需要截屏并且接口成功
                haveShotEventNotCansume = true;
                if (isResume) {//倘若到这里时候 isResume为false 那就等到onResume在处理
                    LogUtil.d("开始截图：" + mTvAccount.getText().toString());
                    screenshot();
                }
            }
        }
    }

    private void showUserInfoView() {
        // mUserInfo is null until the info request succeeds; the view check lets
        // onConfigurationChanged call this before any info has arrived.
        if (mUserInfo != null && mTvAccount != null) {
            mTvAccount.setText(mUserInfo.getUserAccount());
            mTvPassword.setText(mUserInfo.getPassword());
        }
    }

    private void screenshot() {
        // Cleared before the shot so onResume does not take it again.
        haveShotEventNotCansume = false;
        boolean shoted = ScreenManager.takeScreenShot(this);
        if (shoted) {
            // The toast appears only when ScreenManager reports that the shot was taken.
            UiUtil.showShortToast(this, "已将游戏账号信息保存到相册");
        }
    }

    //请求失败 显示失败提示
    private void showFailView(String msg) {
        UiUtil.showLongToast(this, msg);
    }


    @Override
    protected void initListener() {
        mBtEnter.setOnClickListener(this);
        mTvToLogin.setOnClickListener(this);
    }

    /**
     * Does nothing until account info has loaded.
     */
    private void login() {
        if (mUserInfo != null) {
            UiUtil.showProgressDialog(this);
            mLoginPresent.login(mUserInfo.getUserAccount(), mUserInfo.getPassword(), ReactConstants.LoginFromType.FROM_LOGIN, UserInfo.IS_FROM_PAGE_REGISTER);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler forwards every click to UiUtil.onClick before the branches below.
        super.onClick(v);
        if (mBtEnter == v) {
            if (isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_first_login", this));
            }
            login();
        } else if (mTvToLogin == v) {
            if (isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_first_return", this));
            }
            // Without loaded info the login screen opens empty; otherwise it opens filled with the
            // registered account and password.
            if(mUserInfo == null){
                LoginActivity.enter(this);
                finish();
                return;
            }
            LoginActivity.enter(this, mUserInfo.getUserAccount(), mUserInfo.getPassword());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //统计进入这个页面的停留时长
        mResidenceTime = (int) (System.currentTimeMillis() / 1000 - mResidenceTime);
        LogUtil.d("停留时长: " + mResidenceTime);
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_stay_" + mResidenceTime, this));

        mSnapShotObsever.stopListener();
        // Drops pending retries and any deferred screenshot so none runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * The input accessors are empty; login uses mUserInfo rather than typed fields.
     */
    @Override
    public void setAccount(String account) {

    }

    @Override
    public void setPassword(String password) {

    }

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startActivity(Class<?> activity) {

    }

    @Override
    public Activity getActivity() {
        // Hands the presenter this activity as its context.
        return AccountScreenActivity.this;
    }

    @Override
    public void showLoginSuccessView(String userName) {
        // Opens the login-success screen through the base helper with the given name.
        showLoginSucView(userName);
    }
}

/*
 * An account-and-password login screen, inflated into a shared container layout. initVariable
 * builds the account, password and enter-game components and sends first-visit or repeat-visit
 * observer events. initView then fills the fields from VariableStatusCache or the saved users,
 * then from intent extras, with each later source overwriting the earlier one. The quick-register
 * link's visibility is mirrored in mIsEnterViewVisible so it can be written to the cache.
 * Switching to SMS login saves the form and clears mNeedResetCache, so onDestroy keeps the cache;
 * any other exit clears it.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.present.IRegisterView;
import com.velvonex.darkhorse_ui.view.AccountEditText;
import com.velvonex.darkhorse_ui.view.EnterGameByLoginView;
import com.velvonex.darkhorse_ui.view.PasswordEditText;

import java.util.List;

public class LoginActivity extends BaseEditTextActivity implements IRegisterView {
    /**
     * Intent extra keys written by enter and read back in initVariable.
     */
    public static final String ACCOUNT_FLAG = "account_flag";
    public static final String PASSWORD_FLAG = "password_flag";

    private AccountManager mAccountManager;
    private LoginManager.LoginInnerCallback mUnionCallBack;

    private TextView mTvForgetPwd;
    private ImageView mIvCorner;
    private View mContent;

    private AccountEditText mAccountView;
    private PasswordEditText mPasswordView;
    private EnterGameByLoginView mEnterView;
    private String mAccount;

    private boolean psdClear;

    /**
     * Empty or null values are left out of the intent, so getStringExtra later returns null and
     * initView falls back to the cached or saved-user values.
     */
    public static void enter(Context context, String account, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(account)) {
            intent.putExtra(ACCOUNT_FLAG, account);
        }
        if (!TextUtils.isEmpty(password)) {
            intent.putExtra(PASSWORD_FLAG, password);
        }
        context.startActivity(intent);
    }

    public static void enter(Context context, String account) {
        enter(context, account, null);
    }

    public static void enter(Context context) {
        enter(context, null, null);
    }


    /**
     * Stays true unless saveCache runs; onDestroy clears the shared VariableStatusCache only while
     * it is true.
     */
    private boolean mNeedResetCache = true;
    private String mPassword;
    /**
     * Mirrors the quick-register link's visibility; saveCache stores it as the register-enter
     * flag.
     */
    private boolean mIsEnterViewVisible = false;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_login);

        mAccount = getIntent().getStringExtra(ACCOUNT_FLAG);
        // Read with a literal key rather than a constant; when true, initView blanks the password
        // as its final step, overriding every other source.
        psdClear = getIntent().getBooleanExtra("psdClear", false);
        mPassword = getIntent().getStringExtra(PASSWORD_FLAG);

        /*
         * ************************************** mAccountView start ************************************************************
         */
        mAccountView = new AccountEditText(this);
        mAccountView.onCreate();
        mAccountView.setOnResetAccountInfoListener(this::onResetAccountInfo);
        mAccountView.setOnClearAccountInfoListener(this::onClearAccountInfo);
        // Each account text change re-runs the visibility rule, with isHasObject true so an empty
        // field shows the link.
        mAccountView.setOnAccountChange((s) -> {
            refreshRegisterFlag(s, true);
        });

        /*
         * ************************************** mPasswordView start ************************************************************
         */
        mPasswordView = new PasswordEditText(this);
        mPasswordView.onCreate();

        /*
         * ************************************** mEnterView start ************************************************************
         */
        mEnterView = new EnterGameByLoginView(this);
        mEnterView.onCreate();
        // switching to register does nothing here
        mEnterView.setChangeRegisterListener(() -> {

        });

        // saveCache must run before toSmsLoginActivity, because that method calls finish and
        // onDestroy checks mNeedResetCache.
        mEnterView.setOnChangeTypeListener(v -> {
            saveCache();
            toSmsLoginActivity();
        });

        mContent = findViewById(android.R.id.content);

        mIvCorner = (ImageView) findViewById(R.id.darkhorse_iv_corner);
        mTvForgetPwd = (TextView) findViewById(R.id.darkhorse_tv_forget_pwd);
        mTvForgetPwd.setVisibility(View.VISIBLE);

        // Sets a different tag on the forgot-password view per branch. The "_all" event fires
        // every time the screen is built; the "_single" event fires only while its static flag is
        // still false, and then sets the flag.
        if (isFirstIn()) {
            mTvForgetPwd.setTag("sdk_first_accountlogin_forget");
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountlogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenLogin) {
                UnionCode.VariableCode.sIsFirstOpenLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountlogin_single", this));
            }
        } else {
            mTvForgetPwd.setTag("sdk_second_accountlogin_forget");
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenLogin) {
                UnionCode.VariableCode.sIsFirstSecondOpenLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_single", this));
            }
        }

        mAccountManager = new AccountManager();
        mUnionCallBack = UnionSDK.sLoginInnerCallback;

        // Must run after mEnterView is created, since it sets the link's visibility.
        initQuikeView();
    }

    final void onResetAccountInfo(UserInfo info) {
        resetViewValue(info);
    }

    final void onClearAccountInfo(UserInfo info) {
        clearViewValue(info);
    }

    /**
     * The link can show only when isFirstIn() is true or no saved users exist. Otherwise it is
     * hidden. With isHasObject true it then shows only for empty text: "" shows it, "abc" hides
     * it. With isHasObject false it always shows. A null user list counts as empty.
     */
    private void refreshRegisterFlag(String s, boolean isHasObject) {
        List<UserInfo> userInfos = UserDao.getInstance(this).findAllByTimeOrder();
        if (isFirstIn() || userInfos == null || userInfos.size() == 0) {
            if (isHasObject) {
                if (TextUtils.isEmpty(s)) {
                    mEnterView.setTvQuickRegisterVisible(View.VISIBLE);
                    mIsEnterViewVisible = true;
                } else {
                    mEnterView.setTvQuickRegisterVisible(View.GONE);
                    mIsEnterViewVisible = false;
                }
            } else {
                mEnterView.setTvQuickRegisterVisible(View.VISIBLE);
                mIsEnterViewVisible = true;
            }
        } else {
            mIsEnterViewVisible = false;
            mEnterView.setTvQuickRegisterVisible(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the account component, which is not re-created on
        // rotation here.
        mAccountView.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initView() {
        setConner(BaseActivity.Conner.CONNER_PHONE);
        mPasswordView.setViewVisibility(R.id.darkhorse_iv_clear_password, View.GONE);
        mPasswordView.getEditText().setHint("请输入密码");
        mAccountView.getEditText().setHint("请输入帐号或手机号");

        // With no cached login account, the first entry of the time-ordered saved users is loaded,
        // but only on a repeat visit. Otherwise the cached account, password and show-password
        // state are restored.
        if (TextUtils.isEmpty(VariableStatusCache.getInstance().getLoginAccount())) {
            List<UserInfo> userInfos = mAccountView.getUserInfos();
            if (userInfos != null && userInfos.size() > 0) {
                if (!isFirstIn()) {
                    resetViewValue(userInfos.get(0));
                }
            }
        } else {
            mAccountView.getEditText().setText(VariableStatusCache.getInstance().getLoginAccount());
            mPasswordView.getEditText().setText(VariableStatusCache.getInstance().getLoginPsd());
            mPasswordView.setChecked(VariableStatusCache.getInstance().isLoginPsdShowed());
            mPasswordView.getChkShowPsd().setVisibility(VariableStatusCache.getInstance().canShowPsd() ? View.VISIBLE : View.GONE);
        }
        // An account passed in the intent overrides both cache and saved user. Its password
        // replaces the field, or blanks it when none was passed.
        if (!TextUtils.isEmpty(mAccount)) {
            mAccountView.getEditText().setText(mAccount);
            if (TextUtils.isEmpty(mPassword)) {
                mPasswordView.getEditText().setText("");
            } else {
                mPasswordView.getEditText().setText(mPassword);
            }
        }
        if (psdClear) {
            mPasswordView.getEditText().setText("");
        }
    }

    @Override
    protected void initListener() {
        mTvForgetPwd.setOnClickListener(this);
        mIvCorner.setOnClickListener(this);
    }

    /**
     * Fills the password with a fixed placeholder rather than the stored secret whenever a token
     * or password exists. It unchecks and hides the show-password toggle, then sets the account
     * text.
     */
    private void resetViewValue(UserInfo info) {
        if (TextUtils.isEmpty(info.getAutoToken()) && TextUtils.isEmpty(info.getPassword())) {
            mPasswordView.getEditText().setText("");
        } else {
            mPasswordView.getEditText().setText("······");
        }
        mAccountView.getEditText().setText(info.getUserAccount());
        mPasswordView.setChecked(false);
        mPasswordView.setViewVisibility(R.id.darkhorse_chk_show_pwd, View.GONE);
    }

    /**
     * Blanks the fields only when the removed user is the one on display, re-enabling the
     * show-password toggle and the link. The first-in marker is always reset and visibility is
     * recomputed with isHasObject false. That shows the link if isFirstIn() is now true or no
     * saved users remain.
     */
    private void clearViewValue(UserInfo info) {
        String text = mAccountView.getEditText().getText().toString();
        if (!TextUtils.isEmpty(text) && text.equals(info.getUserAccount())) {
            mPasswordView.getEditText().setText("");
            mAccountView.getEditText().setText("");
            mPasswordView.setChecked(true);
            mPasswordView.setViewVisibility(R.id.darkhorse_chk_show_pwd, View.VISIBLE);
            mEnterView.setTvQuickRegisterVisible(View.VISIBLE);
        }

        resetIsFirstIn();
        refreshRegisterFlag(null, false);
    }

    @Override
    protected void resetIsFirstIn() {
        // Sets the inherited marker that isFirstIn() reads; clearViewValue depends on this running
        // before refreshRegisterFlag.
        mIsFirstIn = 1;
    }

    private void initQuikeView() {
        List<UserInfo> userInfos = UserDao.getInstance(this).findAllByTimeOrder();
        // First case: the link shows on a first visit when there is no temp account or the
        // register entry was cached as visible. Second case: it hides when saved users exist or a
        // temp account has the entry cached as hidden. Otherwise it shows. Example: repeat visit,
        // no saved users, no temp account gives the third case, so the link shows.
        if (isFirstIn() && (!VariableStatusCache.getInstance().hasTempAccount() || VariableStatusCache.getInstance().isRegisterEnterVisible())) {
            mEnterView.setTvQuickRegisterVisible(View.VISIBLE);
            mIsEnterViewVisible = true;
        } else if ((userInfos != null && userInfos.size() != 0) || (VariableStatusCache.getInstance().hasTempAccount() && !VariableStatusCache.getInstance().isRegisterEnterVisible())) {
            mEnterView.setTvQuickRegisterVisible(View.GONE);
            mIsEnterViewVisible = false;
        } else {
            mEnterView.setTvQuickRegisterVisible(View.VISIBLE);
            mIsEnterViewVisible = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The content is hidden on pause unless the activity is finishing, and onResume shows it
        // again.
        if (!isFinishing()) {
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setAccount(String s) {
        mAccountView.getEditText().setText(s);
    }

    @Override
    public void setPassword(String s) {
        mPasswordView.getEditText().setText(s);
    }

    @Override
    public String getAccount() {
        return mAccountView.getEditText().getText().toString();
    }

    @Override
    public String getPassword() {
        return mPasswordView.getEditText().getText().toString();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startActivity(Class<?> clazz) {
        // Only OneKeyRegisterActivity gets the extra exit transition.
        if (clazz.equals(OneKeyRegisterActivity.class)) {
            UiUtil.startActivity(this, clazz);
            overridePendingTransitionExit();
        } else {
            UiUtil.startActivity(this, clazz);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoginSuccessView(String s) {
        showLoginSucView(s);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == mTvForgetPwd.getId()) {
            UiUtil.startActivity(this, ForgetPwdActivity.class);
        } else if (id == mIvCorner.getId()) {

        }
    }

    private void toSmsLoginActivity() {
        UiUtil.startActivity(this, SmsLoginActivity.class);
        // Zero animations make the switch to SMS login instant; finish then destroys this screen
        // with the cache kept.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Clears mNeedResetCache first, then copies account, password, agreement state, show-password
     * state, the toggle's visibility and the link flag into the cache, where initView and
     * initQuikeView read them.
     */
    private void saveCache() {
        mNeedResetCache = false;

        VariableStatusCache.getInstance().setLoginAccount(getAccount());
        VariableStatusCache.getInstance().setLoginPsd(getPassword());
        // The boolean agreement state is mapped to CheckEnum.
        VariableStatusCache.getInstance().setLoginAgreeChecked(mEnterView.agreeChecked() ? VariableStatusCache.CheckEnum.CHECKED
                : VariableStatusCache.CheckEnum.NOTCHECK);
        VariableStatusCache.getInstance().setLoginPsdShowed(mPasswordView.isPsdChecked());
        VariableStatusCache.getInstance().setCanShowPsd(mPasswordView.getChkShowPsd().getVisibility() == View.VISIBLE);
        VariableStatusCache.getInstance().setRegisterEnterVisible(mIsEnterViewVisible);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only exits that did not pass through saveCache wipe the cached form.
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the enter-game component.
        mEnterView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideIvClear() {

    }
}

/*
 * A deprecated account registration screen using the same container and component pattern as the
 * login screen. initVariable builds the account, password and register components, sends
 * first-visit or repeat-visit observer events, and creates a RegisterPresent with this activity as
 * its view. It then restores the register fields from VariableStatusCache. Both the change-login
 * and change-type listeners save the form and clear mNeedResetCache, so onDestroy keeps the cache
 * after them and clears it after any other exit.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.present.IRegisterView;
import com.velvonex.darkhorse_ui.present.RegisterPresent;
import com.velvonex.darkhorse_ui.view.AccountEditText;
import com.velvonex.darkhorse_ui.view.EnterGameByRegisterView;
import com.velvonex.darkhorse_ui.view.IComponentEditText;
import com.velvonex.darkhorse_ui.view.PasswordEditText;

@Deprecated
public class OneKeyRegisterActivity extends BaseEditTextActivity implements View.OnClickListener, IRegisterView {

    private ImageView mIvCorner;
    /**
     * Typed as the interface, so only its methods, such as getEditText and setViewVisibility, are
     * used on it.
     */
    private IComponentEditText mAccountView;
    private PasswordEditText mPasswordView;
    private EnterGameByRegisterView mRegisterView;
    /**
     * Set to this in initVariable and used as the context by startActivity.
     */
    private OneKeyRegisterActivity mContext;
    private RegisterPresent mRegisterPresent;
    private View mContent;

    private boolean mNeedResetCache = true;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_one_key_register);
        /*
         * ************************************** mAccountView start ************************************************************
         */
        mAccountView = new AccountEditText(this);
        mAccountView.onCreate();

        /*
         * ************************************** mPasswordView start ************************************************************
         */
        mPasswordView = new PasswordEditText(this);
        mPasswordView.onCreate();

        /*
         * ************************************** mRegisterView start ************************************************************
         */
        mRegisterView = new EnterGameByRegisterView(this);
        mRegisterView.onCreate();
        // Only saves the form; this listener starts no navigation itself.
        mRegisterView.setChangeLoginListener(() -> {
            saveCache();
        });
        mRegisterView.setOnTvChangeTypeClickListener(view -> {
            saveCache();
            toSmsRegisterActivity();
        });

        mContent = findViewById(android.R.id.content);
        mIvCorner = (ImageView) findViewById(R.id.darkhorse_iv_corner);

        // The "_all" event fires on every build. The "_single" event fires only while its static
        // flag is false, which then becomes true.
        if (isFirstIn()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountregister_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenAccountRegister) {
                UnionCode.VariableCode.sIsFirstOpenAccountRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountregister_single", this));
            }
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountregister_all", this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenAccountRegister) {
                UnionCode.VariableCode.sIsFirstSecondOpenAccountRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountregister_single", this));
            }
        }

        mContext = this;

        // The restore calls below write into the components created above, so they must stay after
        // those onCreate calls.
        mRegisterPresent = new RegisterPresent(this);
        setAccount(VariableStatusCache.getInstance().getRegisterAccount());
        setPassword(VariableStatusCache.getInstance().getRegisterPsd());
        mPasswordView.getChkShowPsd().setChecked(VariableStatusCache.getInstance().isRegisterPsdShowed());
        // Restores the register-side cache values, which are separate from the login fields saved
        // by LoginActivity.
        mRegisterView.getChkAgreement().setChecked(VariableStatusCache.getInstance().isPortrolCheck());
    }

    @Override
    protected void initView() {
        setConner(BaseActivity.Conner.CONNER_PHONE);

        // Asks the presenter for registration info only on a first visit with the cached
        // auto-account flag set.
        if (isFirstIn() && VariableStatusCache.getInstance().getAutoAccount()) {
            mRegisterPresent.getRegisterInfo();
        }
    }

    @Override
    protected void initListener() {
        mIvCorner.setOnClickListener(this);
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
        // Unlike LoginActivity, no target class gets a special exit transition here.
        UiUtil.startActivity(mContext, clazz);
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
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The content is hidden on pause unless finishing, and onResume shows it again.
        if (!isFinishing()) {
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void toSmsRegisterActivity() {
        UiUtil.startActivity(this, SmsRegisterActivity.class);
        // Zero animations make the switch instant; finish runs after saveCache has cleared
        // mNeedResetCache.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Stores the register-side account, password, agreement and show-password state for the next
     * screen, then marks the cache as kept.
     */
    private void saveCache() {
        VariableStatusCache.getInstance().setRegisterAccount(getAccount());
        VariableStatusCache.getInstance().setRegisterPsd(getPassword());
        VariableStatusCache.getInstance().setPortrolCheck(mRegisterView.getChkAgreement().isChecked());
        VariableStatusCache.getInstance().setRegisterPsdShowed(mPasswordView.getChkShowPsd().isChecked());
        mNeedResetCache = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared only when no save happened during this screen's life.
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    @Override
    public void hideIvClear() {
        // Hides the clear buttons of both fields through their components.
        mAccountView.setViewVisibility(R.id.darkhorse_iv_clear_account, View.GONE);
        mPasswordView.setViewVisibility(R.id.darkhorse_iv_clear_password, View.GONE);
    }
}

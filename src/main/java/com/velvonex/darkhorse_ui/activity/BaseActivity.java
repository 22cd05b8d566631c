/*
 * Base for the SDK's screens: it fixes the creation order, hides the keyboard on touches no view
 * handled, pins resources to the default configuration, and offers shared helpers for transitions,
 * the login-success screen and a cached first-run check. onCreate removes the title bar and then
 * calls initVariable, initView and initListener in that order; the subclasses here set their
 * content view in initVariable.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {


    /**
     * Tri-state cache for isFirstIn: -1 means not yet queried, 1 means first run, 0 means not.
     */
    protected int mIsFirstIn = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it runs before initVariable.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Returns whether the keyboard was hidden, in place of the default touch handling.
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    //使用默认配置(如字体缩放)获取资源
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // Runs on every call, so each resource lookup uses a fresh default configuration.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected void inflaterLayout(@LayoutRes int layoutResID) {
        // The current layout must contain darkhorse_flyt_container; the view is inflated without a
        // parent, so its root layout attributes are dropped and FrameLayout defaults apply.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.darkhorse_flyt_container);
        View inflaterView = getLayoutInflater().inflate(layoutResID, null);
        frameLayout.addView(inflaterView);
    }

    /**
     * Activity常用设置
     */
    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    @Deprecated
    protected void setConner(Conner conner) {
    }

    public void overridePendingTransitionEnter() {
        // Forward transition: the new screen slides in from the right and the old one slides out
        // to the left.
        overridePendingTransition(R.anim.darkhorse_slide_from_right, R.anim.darkhorse_slide_to_left);
    }

    public void overridePendingTransitionExit() {
        // Reverse of the enter transition, for going back.
        overridePendingTransition(R.anim.darkhorse_slide_from_left, R.anim.darkhorse_slide_to_right);
    }

    protected void showLoginSucView(String userName) {
        LoginSucActivity.enter(this, userName);
    }

    protected enum Conner {
        CONNER_NONE(0),
        CONNER_PHONE(1000),
        CONNER_USER(2000);

        private final int value;

        private Conner(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is forwarded to UiUtil first; subclasses call super before their own
        // handling.
        UiUtil.onClick(this, v);
    }

    public boolean isFirstIn() {
        if (mIsFirstIn == -1) {
            // LoginManager is queried only once and the answer is cached in mIsFirstIn.
            mIsFirstIn = LoginManager.isFirstIn(this) ? 1 : 0;
        }
        return mIsFirstIn == 1;
    }

    protected void resetIsFirstIn() {
        // Forces the next isFirstIn call to query LoginManager again.
        mIsFirstIn = -1;
    }
}
